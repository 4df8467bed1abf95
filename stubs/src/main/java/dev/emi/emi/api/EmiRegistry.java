// Stand-in for EMI's EmiRegistry: where plugins add their recipes.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;

@FunctionalInterface
public interface EmiRegistry {
    void addRecipe(EmiRecipe recipe);
}
