/*
 * Two Mixin injections bracket the lambda in RequestTeamDataMessage's handler, which receives the
 * player and their TeamData. The HEAD injection opens the gate's bypass for the team snapshot, and
 * the RETURN injection releases held quest packets. Those packets therefore reach the client after
 * the snapshot the handler sends. require = 1 makes loading fail if the lambda cannot be found.
 */
package uk.co.lormerix.questteamfix.mixin;

import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.lormerix.questteamfix.QuestSyncGate;

@Mixin(targets = "dev.ftb.mods.ftbquests.net.RequestTeamDataMessage", remap = false)
public abstract class QuestHandshakeMixin {
    /**
     * Lets the team data snapshot through while held quest packets stay queued, then releases them once the
     * request handler has finished.
     */
    @Inject(method = "lambda$handle$0(Lnet/minecraft/server/level/ServerPlayer;Ldev/ftb/mods/ftbquests/quest/TeamData;)V", at = @At("HEAD"), require = 1)
    private static void lormerix$beginTeamSnapshot(ServerPlayer player, TeamData data, CallbackInfo ci) {
        // Runs before the handler body, so the snapshot it sends is let through rather than
        // queued.
        QuestSyncGate.beginAcknowledgement(player);
    }

    @Inject(method = "lambda$handle$0(Lnet/minecraft/server/level/ServerPlayer;Ldev/ftb/mods/ftbquests/quest/TeamData;)V", at = @At("RETURN"), require = 1)
    private static void lormerix$releaseAfterTeamSnapshot(ServerPlayer player, TeamData data, CallbackInfo ci) {
        // RETURN injections run at the lambda's normal returns, so the release happens only after
        // the handler body has completed.
        QuestSyncGate.finishAcknowledgement(player);
    }
}
