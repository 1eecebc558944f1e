package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Stand-in for FTB Teams' team manager. */
public final class TeamManagerImpl {
    public static final TeamManagerImpl INSTANCE = new TeamManagerImpl();
    private final Map<UUID, Team> teams = new HashMap<>(), playerTeams = new HashMap<>();

    public Optional<Team> getTeamByID(UUID teamId) { return Optional.ofNullable(teams.get(teamId)); }
    public Optional<Team> getTeamForPlayerID(UUID playerId) { return Optional.ofNullable(playerTeams.get(playerId)); }

    /** Moves a player to a team, made on first use. */
    public Team join(UUID playerId, UUID teamId) { Team team = teams.computeIfAbsent(teamId, Team::new); playerTeams.put(playerId, team); return team; }
}
