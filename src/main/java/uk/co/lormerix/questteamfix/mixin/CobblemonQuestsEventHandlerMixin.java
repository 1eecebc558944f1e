/*
 * A Mixin redirect in the Cobblemon Quests event handler's getTeamData(UUID) replaces its
 * getTeamByID call with getTeamForPlayerID. A player's UUID then resolves to the team they
 * currently belong to. The require, expect and allow values of 1 make the injection fail unless
 * exactly one matching call site exists.
 */
package uk.co.lormerix.questteamfix.mixin;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.Optional;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "winterwolfsv.cobblemon_quests.events.CobblemonQuestsEventHandler", remap = false)
public abstract class CobblemonQuestsEventHandlerMixin {
    /**
     * Looks up the team the player currently belongs to instead of a team whose ID equals the player's UUID.
     */
    @Redirect(
        method = "getTeamData(Ljava/util/UUID;)Ldev/ftb/mods/ftbquests/quest/TeamData;",
        at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbteams/data/TeamManagerImpl;getTeamByID(Ljava/util/UUID;)Ljava/util/Optional;"),
        remap = false,
        require = 1,
        expect = 1,
        allow = 1
    )
    private Optional<Team> lormerix$currentTeamForPlayer(TeamManagerImpl teams, UUID playerId) {
        // The handler receives this Optional exactly as it would have received getTeamByID's
        // result.
        return teams.getTeamForPlayerID(playerId);
    }
}
