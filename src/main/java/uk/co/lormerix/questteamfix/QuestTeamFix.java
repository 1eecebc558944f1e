/*
 * Registers this mod's server-side lifecycle hooks on the NeoForge event bus, which keep
 * QuestSyncGate's per-connection state bounded. A logout drops that player's entry, a server stop
 * drops every entry, and every 20th post-tick runs the timeout sweep.
 */
package uk.co.lormerix.questteamfix;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Cobblemon Quests / FTB Teams compatibility fixes. */
@Mod(QuestTeamFix.ID)
public final class QuestTeamFix {
    /**
     * Serves both as the mod ID and as the logger name that QuestSyncGate also uses.
     */
    public static final String ID = "lormerix_quest_team_fix";

    public QuestTeamFix() {
        NeoForge.EVENT_BUS.addListener(this::playerLoggedOut);
        NeoForge.EVENT_BUS.addListener(this::serverStopped);
        NeoForge.EVENT_BUS.addListener(this::serverTick);
        System.getLogger(ID).log(System.Logger.Level.INFO,
            "Cobblemon Quests compatibility 1.0.1 loaded: current-team credit and ordered initial quest sync.");
    }

    private void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) QuestSyncGate.forget(player);
    }

    private void serverStopped(ServerStoppedEvent event) {
        QuestSyncGate.clear();
    }

    private void serverTick(ServerTickEvent.Post event) {
        // Runs on ticks 0, 20, 40 and so on, which is about once a second at the standard 20 ticks
        // per second, so a timed-out sync is noticed within roughly a second.
        if (event.getServer().getTickCount() % 20 == 0) QuestSyncGate.expirePending();
    }
}
