package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Stand-in for Minecraft's player connection: keeps what the client gets. */
public class ServerGamePacketListenerImpl {
    public final List<CustomPacketPayload> received = new ArrayList<>();
    public Component disconnectReason;

    public void send(CustomPacketPayload payload) { received.add(payload); }
    /**
     * Only records the reason; the game also closes the connection.
     */
    public void disconnect(Component reason) { disconnectReason = reason; }
}
