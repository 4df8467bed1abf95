// Stand-in for FML's ModList: the ids of the mods the stand-in game loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Set<String> mods = new ConcurrentSkipListSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
