package net.belsaren.cdconfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import standin.StandInGame;

/**
 * The stand-in game as the tests share it: started once per run in target/test-game, from no
 * config file, with the default file kept to restore after a test that changes it.
 */
final class Game {

    static final Path CONFIG = Path.of("target", "test-game", "config", "cataclysm-redurable-config.json");
    private static String defaultConfig;

    private Game() {
    }

    static synchronized void start() throws Exception {
        if (defaultConfig == null) {
            Files.deleteIfExists(CONFIG);
            StandInGame.start(Path.of("target", "test-game"));
            defaultConfig = Files.readString(CONFIG);
        }
    }

    static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(id)).orElseThrow());
    }

    /** Writes the config file and runs the reload command as an operator. */
    static void reload(String json) throws Exception {
        Files.writeString(CONFIG, json);
        StandInGame.dispatcher.execute("cataclysmredurability reload", new CommandSourceStack(2, message -> { }));
    }

    static void restore() throws Exception {
        reload(defaultConfig);
    }
}
