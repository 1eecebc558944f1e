/*
 * Cancels Architectury's sendToPlayer at its head whenever QuestSyncGate.hold returns true for the
 * player and payload. This gives the gate control over when a packet goes out.
 */
package uk.co.lormerix.questteamfix.mixin;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.lormerix.questteamfix.QuestSyncGate;

/**
 * The target is named by string, and remap = false keeps the method name and descriptor exactly as
 * written. require = 1 makes Mixin fail when the class loads if the injection matches nothing,
 * instead of skipping it silently.
 */
@Mixin(targets = "dev.architectury.networking.NetworkManager", remap = false)
public abstract class NetworkManagerMixin {
    /** Drops a send that the quest sync gate holds for an ordered release. */
    @Inject(method = "sendToPlayer(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", at = @At("HEAD"), cancellable = true, require = 1)
    private static void lormerix$holdQuestPacket(ServerPlayer player, CustomPacketPayload payload, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole original body, so this call writes nothing to the
        // connection. When hold returns false, the send goes on unchanged.
        if (QuestSyncGate.hold(player, payload)) ci.cancel();
    }
}
