package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for FTB Quests' team data message. */
public record SyncTeamDataMessage(TeamData data) implements CustomPacketPayload {
    public Type<SyncTeamDataMessage> type() { return new Type<>(new ResourceLocation("ftbquests", "sync_team_data_message")); }
}
