package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's server-side player. */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    /**
     * Random here, where a real player takes it from its profile.
     */
    private final UUID uuid = UUID.randomUUID();

    public UUID getUUID() { return uuid; }
}
