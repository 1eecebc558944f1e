/*
 * Drives the mod through stubbed hosts. login gives a player a solo team and sends two quest sync
 * packets through Architectury's sendToPlayer, where the mixin can hold them. credited asks the
 * Cobblemon Quests handler which team the player counts for. requestTeamData runs the team data
 * request and lists what the client has received. The team manager, the gate and the event bus are
 * static, so players and held packets from one test stay visible to later ones.
 */
package uk.co.lormerix.questteamfix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.RequestTeamDataMessage;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

import winterwolfsv.cobblemon_quests.events.CobblemonQuestsEventHandler;

/** Plays the host's part: in the tests, and in main, the example. */
class QuestTeamFixTest {
    static {
        // Runs the mod's constructor once, when the class loads, so its setup comes before any
        // test or main sends a packet or posts an event.
        new QuestTeamFix();
    }

    static void send(ServerPlayer player, String namespace, String path) {
        // The lambda implements CustomPacketPayload, whose only method is type(). Each call
        // therefore sends an anonymous payload identified only by namespace and path.
        NetworkManager.sendToPlayer(player, () -> new CustomPacketPayload.Type<>(new ResourceLocation(namespace, path)));
    }

    static ServerPlayer login() {
        ServerPlayer player = new ServerPlayer();
        // Joining a team whose id is the player's own UUID gives each new player a solo team.
        // TeamData.get and the handler both need this.
        TeamManagerImpl.INSTANCE.join(player.getUUID(), player.getUUID());
        // This packet reaches the connection at once. The editing-mode packet after it stays
        // pending until the team data request, which is why the logout test counts 1 held packet
        // per login.
        send(player, "ftbquests", "sync_quests_message");
        send(player, "ftbquests", "sync_editing_mode");
        return player;
    }

    static UUID credited(ServerPlayer player) {
        // The solo team made at login, whose id is the player's UUID, keeps the handler from
        // returning null here. A null result would make teamId() throw.
        return new CobblemonQuestsEventHandler().getTeamData(player.getUUID()).teamId();
    }

    static List<String> requestTeamData(ServerPlayer player) {
        RequestTeamDataMessage.handle(player);
        // Returns the path of every payload the client has received so far, in send order,
        // including login's packets.
        return player.connection.received.stream().map(payload -> payload.type().id().getPath()).toList();
    }

    /**
     * Prints the team each player is credited with, the count still held for the solo player after
     * a party_sync, and what its client has after the team data request. It then posts logout and
     * server stop.
     */
    public static void main(String[] args) {
        ServerPlayer inParty = login(), alone = login();
        // Moves inParty into a new random team. Its old solo team stays in the manager, and alone
        // keeps the team whose id is its own UUID.
        UUID party = TeamManagerImpl.INSTANCE.join(inParty.getUUID(), UUID.randomUUID()).getId();
        System.out.println("party " + party + " credited " + credited(inParty) + "; alone " + alone.getUUID() + " credited " + credited(alone));
        send(alone, "cobblemon", "party_sync");
        System.out.println(QuestSyncGate.pendingCount(alone) + " held; client got " + requestTeamData(alone));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alone));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    @Test
    void creditsTheTeamThePlayerIsInNow() {
        ServerPlayer inParty = login(), alone = login();
        // The credit must follow the player's current team, which is the party from the second
        // join and not the solo team made at login.
        assertEquals(TeamManagerImpl.INSTANCE.join(inParty.getUUID(), UUID.randomUUID()).getId(), credited(inParty));
        assertEquals(alone.getUUID(), credited(alone));
    }

    @Test
    void releasesHeldPacketsInOrderAndForgetsThemOnLogoutOrServerStop() {
        ServerPlayer player = login(), leaving = login(), staying = login();
        send(player, "cobblemon", "party_sync");
        // First the quest sync that login let through, then party_sync, then the team data reply.
        // The editing-mode packet held since login follows, and then one more team data message.
        assertEquals(List.of("sync_quests_message", "party_sync", "sync_team_data_message", "sync_editing_mode", "sync_team_data_message"), requestTeamData(player));
        // Logout clears only the leaving player's queue, so staying still has its one held login
        // packet until ServerStoppedEvent clears it.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
        assertEquals(0, QuestSyncGate.pendingCount(leaving));
        assertEquals(1, QuestSyncGate.pendingCount(staying));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertEquals(0, QuestSyncGate.pendingCount(staying));
    }

    @Test
    void disconnectsAClientWhoseQueuePassesTheLimitAndDropsItsQuestPackets() {
        ServerPlayer player = login();
        // 8,192 sends of one quest packet push the queue past the gate's limit, so that limit is
        // at most this count.
        for (int i = 0; i < 8_192; i++) send(player, "ftbquests", "sync_editing_mode");
        // Only the text before " Please" is compared, so the rest of the reason can change without
        // breaking the test.
        assertEquals("Your quest book could not finish synchronizing.", player.connection.disconnectReason.getString().split(" Please")[0]);
        // After the disconnect, the held packets are gone and even the team data reply is not
        // delivered. Only the packet that login let through remains.
        assertEquals(List.of("sync_quests_message"), requestTeamData(player));
    }
}
