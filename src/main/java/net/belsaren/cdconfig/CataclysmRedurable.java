/*
 * Entry point for the mod, run on both client and server. The constructor loads the durability
 * rules from the config folder, then registers event handlers and the network payload. When a
 * player joins, or an operator reloads, the server exports its rules as JSON and sends them in a
 * sync payload. The client replaces its own rules with the received ones and, if EMI is loaded,
 * reloads the recipe view. The same DurabilityConfigManager state serves both the disk load and
 * the sync.
 */
package net.belsaren.cdconfig;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.belsaren.cdconfig.emi.EmiRecipeReloadHelper;
import net.belsaren.cdconfig.network.ClientConfigSyncResetHandler;
import net.belsaren.cdconfig.network.DurabilityConfigSyncPayload;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Mod Cataclysm Redurable principal.
 */
@Mod(CataclysmRedurable.MOD_ID)
public class CataclysmRedurable {

    public static final String MOD_ID = "cataclysmredurable";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CataclysmRedurable(IEventBus modEventBus) {
        // Cargar configuraciones desde la carpeta de configuración.
        Path configDir = FMLPaths.CONFIGDIR.get();
        // Loading happens before any handler is registered, so rules already exist when the first
        // event arrives.
        DurabilityConfigManager.load(configDir);
        LOGGER.info("[{}] Loaded durability configuration.", MOD_ID);

        // Registrar manejadores de evento
        NeoForge.EVENT_BUS.register(this);
        // The instance's @SubscribeEvent methods do the actual durability work for hits, block
        // breaks, shots, item use and anvil repair.
        NeoForge.EVENT_BUS.register(new DurabilityEventHandler());

        // Registramos listener para payloads.
        modEventBus.addListener(this::registerPayloads);

        // Registro de handler exclusivo del cliente, con guarda para no
        // cargarlo en el servidor dedicado.
        if (FMLEnvironment.dist.isClient()) {
            // Only client installs get this handler; a dedicated server never registers it.
            NeoForge.EVENT_BUS.register(new ClientConfigSyncResetHandler());
        }
    }

    /**
     * Registra el payload de sincronización. Común a cliente y servidor.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payloads registered here carry the version string "1", which the NeoForge registrar
        // attaches to them.
        PayloadRegistrar registrar = event.registrar("1");
        // Al recibir la sync se aplican las reglas y, en cliente con EMI,
        // se recargan las recetas.
        registrar.playToClient(
                DurabilityConfigSyncPayload.TYPE,
                DurabilityConfigSyncPayload.STREAM_CODEC,
                (DurabilityConfigSyncPayload payload, IPayloadContext context) -> {
                    // The rule swap and the EMI reload run in one queued task, so the reload
                    // always sees the rules just applied.
                    context.enqueueWork(() -> {
                        DurabilityConfigManager.applySynced(payload.json());
                        // EMI classes are reached only on a client with EMI present, so servers
                        // and installs without EMI never touch them.
                        if (FMLEnvironment.dist.isClient() && ModList.get().isLoaded("emi")) {
                            EmiRecipeReloadHelper.reload();
                        }
                    });
                });
    }

    /**
     * Envia la sincronización al jugador que entra en el mundo.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get a packet; the event's entity is not always a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // The joining client's own rules are overwritten with the server's current rules.
            String json = DurabilityConfigManager.exportRulesAsJson();
            PacketDistributor.sendToPlayer(serverPlayer, new DurabilityConfigSyncPayload(json));
        }
    }

    /**
     * Registra el comando /cataclysmredurability reload.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The reload subcommand needs permission level 2.
        event.getDispatcher().register(
                Commands.literal("cataclysmredurability")
                        .then(Commands.literal("reload")
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> {
                                    // Re-reads the same config folder the constructor used,
                                    // replacing the rules in memory.
                                    Path configDir = FMLPaths.CONFIGDIR.get();
                                    DurabilityConfigManager.load(configDir);
                                    
                                    // Propagar a todos los clientes conectados
                                    String json = DurabilityConfigManager.exportRulesAsJson();
                                    // Broadcasting right after the reload keeps every connected
                                    // client's rules equal to the server's.
                                    PacketDistributor.sendToAllPlayers(new DurabilityConfigSyncPayload(json));
                                    
                                    ctx.getSource().sendSuccess(() -> Component.translatable("cataclysmreduration.command"), true);
                                    // Returning 1 reports one successful execution to Brigadier.
                                    return 1;
                                }))
        );
    }
}
