package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's server stopped event. */
public class ServerStoppedEvent extends Event {
}
