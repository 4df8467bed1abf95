// The stand-in game: does the host's part of NeoForge and EMI when a player starts single-player.
// It reads the mods' META-INF/neoforge.mods.toml, constructs each @Mod class with a mod bus,
// posts the registration events, runs EMI's first reload over the @EmiEntrypoint plugins and logs
// in one player; as a program it then runs server console commands from standard input and logs
// the player out at the end of input. The mixins are applied before, by StandInMixinService.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.runtime.EmiReloadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public final class StandInGame {
    private static final List<String> DISCOVERED = List.of(Type.getDescriptor(Mod.class), Type.getDescriptor(EmiEntrypoint.class));
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();
    public static ServerLevel level;
    public static CommandDispatcher<CommandSourceStack> dispatcher;

    private StandInGame() {
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        CommandSourceStack console = new CommandSourceStack(4, message -> System.out.println(message.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) continue;
            try {
                dispatcher.execute(line.strip().replaceFirst("^/", ""), console);
            } catch (RuntimeException e) {
                System.out.println("Command failed: " + e);
            }
        }
        logOut();
    }

    /** Starts the game in gameDir once per run; later calls keep the running game. */
    public static synchronized void start(Path gameDir) throws Exception {
        if (level != null) return;
        FMLPaths.gameDir = gameDir;
        registerItems();
        ModList.get().mods.addAll(List.of("minecraft", "neoforge", "emi"));
        List<Class<?>> discovered = new ArrayList<>();
        for (URL toml : modFiles()) {
            ModList.get().mods.addAll(tomlValues(toml, "mods", "modId"));
            discovered.addAll(annotatedClasses(Path.of(toml.toURI()).getParent().getParent()));
        }
        for (Class<?> type : discovered) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && ModList.get().isLoaded(mod.value())) {
                // Needs a public constructor taking only the mod bus; FML also accepts
                // constructors taking the mod container or the side.
                type.getConstructor(IEventBus.class).newInstance(MOD_BUS);
            }
            if (type.isAnnotationPresent(EmiEntrypoint.class)) {
                EmiReloadManager.PLUGINS.add((EmiPlugin) type.getConstructor().newInstance());
            }
        }
        // Only payload registration goes on the mod bus here; NeoForge posts many more mod bus
        // events, such as registry events, during loading.
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        EmiReloadManager.reload();
        // One level and one player stand in for both server and client; a real single-player game
        // keeps separate client and server worlds.
        level = new ServerLevel();
        logIn();
    }

    public static void logIn() {
        ServerPlayer player = new ServerPlayer(level);
        level.players().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void logOut() {
        level.players().clear();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    /** The vanilla bows, and the other mods' items the config names, as plain items. */
    private static void registerItems() throws IOException {
        // Registers the bows as their vanilla classes and every other listed id as a plain Item,
        // so those items have none of their own behavior.
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", "bow"), new BowItem());
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", "crossbow"), new CrossbowItem());
        try (BufferedReader ids = new BufferedReader(new InputStreamReader(
                StandInGame.class.getResourceAsStream("/registered-items.txt"), StandardCharsets.UTF_8))) {
            ids.lines().forEach(id -> BuiltInRegistries.ITEM.register(ResourceLocation.tryParse(id), new Item()));
        }
    }

    static List<URL> modFiles() throws IOException {
        return Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"));
    }

    static List<String> tomlValues(URL toml, String table, String key) {
        List<Config> entries = new TomlParser().parse(toml).getOrElse(table, List.of());
        return entries.stream().map(entry -> entry.<String>get(key)).toList();
    }

    /** Finds the @Mod and @EmiEntrypoint classes of a mod file by their bytes, as FML scans it. */
    private static List<Class<?>> annotatedClasses(Path root) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> DISCOVERED.contains(a.desc))) {
                    found.add(Class.forName(node.name.replace('/', '.')));
                }
            }
        }
        return found;
    }
}
