package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for FTB Quests' team data. */
public record TeamData(UUID teamId) {
    public static TeamData get(ServerPlayer player) { return new TeamData(TeamManagerImpl.INSTANCE.getTeamForPlayerID(player.getUUID()).orElseThrow().getId()); }
}
