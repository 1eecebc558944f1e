package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

/** Stand-in for FTB Teams' team. */
public record Team(UUID getId) {
}
