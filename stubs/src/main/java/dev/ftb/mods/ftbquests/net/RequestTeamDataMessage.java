package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for FTB Quests' team data request: the reply is its first lambda. */
public final class RequestTeamDataMessage {
    public static void handle(ServerPlayer player) {
        Consumer<TeamData> reply = data -> NetworkManager.sendToPlayer(player, new SyncTeamDataMessage(data));
        reply.accept(TeamData.get(player));
    }
}
