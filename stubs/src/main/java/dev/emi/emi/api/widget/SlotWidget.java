// Stand-in for EMI's SlotWidget: a slot showing an ingredient.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

public class SlotWidget {
    private final EmiIngredient stack;
    private boolean large;
    private EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack) {
        this.stack = stack;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    /**
     * Only stored here; EMI draws a large slot bigger.
     */
    public SlotWidget large(boolean large) {
        this.large = large;
        return this;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }
}
