// Stand-in for EMI's runtime reload: re-runs every discovered plugin into a fresh recipe list,
// with the widgets each recipe adds, for the game to read.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EmiReloadManager {
    /** The @EmiEntrypoint plugins the game discovered. */
    public static final List<EmiPlugin> PLUGINS = new CopyOnWriteArrayList<>();
    private static volatile Map<EmiRecipe, List<Object>> recipes = Map.of();

    private EmiReloadManager() {
    }

    public static synchronized void reload() {
        Map<EmiRecipe, List<Object>> fresh = new LinkedHashMap<>();
        for (EmiPlugin plugin : PLUGINS) {
            plugin.register(recipe -> {
                WidgetHolder holder = new WidgetHolder();
                recipe.addWidgets(holder);
                fresh.put(recipe, holder.widgets);
            });
        }
        recipes = fresh;
    }

    /** @return each recipe with the widgets it added */
    public static Map<EmiRecipe, List<Object>> getRecipes() {
        return recipes;
    }
}
