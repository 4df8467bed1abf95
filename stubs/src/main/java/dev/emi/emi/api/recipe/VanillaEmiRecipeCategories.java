// Stand-in for EMI's VanillaEmiRecipeCategories: the categories the mod's recipes go in.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory CRAFTING = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("minecraft", "crafting"));
    public static final EmiRecipeCategory ANVIL_REPAIRING = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "anvil_repairing"));

    private VanillaEmiRecipeCategories() {
    }
}
