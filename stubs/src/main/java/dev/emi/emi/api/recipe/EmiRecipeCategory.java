// Stand-in for EMI's EmiRecipeCategory.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record EmiRecipeCategory(ResourceLocation id) {
}
