package net.belsaren.cdconfig.emi;

import dev.emi.emi.runtime.EmiReloadManager;

/**
 * The only class outside the plugin that touches EMI; callers check that EMI is loaded. Has EMI
 * rebuild its recipes, which runs CDConfigEmiPlugin again on the rules now loaded.
 */
public final class EmiRecipeReloadHelper {

    private EmiRecipeReloadHelper() {
    }

    public static void reload() {
        EmiReloadManager.reload();
    }
}
