package net.belsaren.cdconfig.network;

import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Reloads the local durability config when the client player logs out.
 */
public class ClientConfigSyncResetHandler {
    /**
     * Instance method, so it only fires if an instance of this class, not the class itself, is
     * registered on the event bus.
     */
    @SubscribeEvent
    public void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reload from the local file, discarding any server-synced values.
        DurabilityConfigManager.load(FMLPaths.CONFIGDIR.get());
    }
}
