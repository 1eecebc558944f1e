package winterwolfsv.cobblemon_quests.events;

import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.UUID;

/** Stand-in for Cobblemon Quests' event handler. */
public class CobblemonQuestsEventHandler {
    public TeamData getTeamData(UUID playerUuid) { return TeamManagerImpl.INSTANCE.getTeamByID(playerUuid).map(team -> new TeamData(team.getId())).orElse(null); }
}
