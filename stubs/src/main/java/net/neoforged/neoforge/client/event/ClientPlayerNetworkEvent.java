// Stand-in for NeoForge's ClientPlayerNetworkEvent: LoggingOut is fired when the client player
// leaves the world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
