/*
 * Describes a shapeless crafting repair for the EMI viewer, in which two copies of an item combine
 * into one. Inputs and outputs are fixed stacks used for EMI's lookups. addWidgets draws a 3x3
 * grid whose first two cells, along with the large output slot, are generated from random sources
 * derived from one per-instance seed. Damage is based on the rule's resolveMaxDamage, so the
 * inputs appear about half worn and the output appears undamaged.
 */
package net.belsaren.cdconfig.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;
import java.util.Random;

import net.belsaren.cdconfig.config.ItemDurabilityRule;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CraftingRepairEmiRecipe implements EmiRecipe {

    private final ResourceLocation id;
    private final Item item;
    private final ItemDurabilityRule rule;
    private final int seed = new Random().nextInt();
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;

    public CraftingRepairEmiRecipe(ResourceLocation id, Item item, ItemDurabilityRule rule) {
        this.id = id;
        this.item = item;
        this.rule = rule;
        // The item is listed twice because the repair consumes two copies, matching the two filled
        // grid cells.
        this.inputs = List.of(EmiStack.of(item), EmiStack.of(item));
        this.outputs = List.of(EmiStack.of(item));
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return VanillaEmiRecipeCategories.CRAFTING;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return inputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    @Override
    public int getDisplayWidth() {
        return 118;
    }

    @Override
    public int getDisplayHeight() {
        // The height is three grid rows of 18 pixels each, giving 54.
        return 54;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 60, 18);
        widgets.addTexture(EmiTexture.SHAPELESS, 97, 0);

        for (int i = 0; i < 9; i++) {
            // The cell index maps to a column and row; for example, i = 4 gives x = 18 and y = 18,
            // the grid centre.
            int x = (i % 3) * 18;
            int y = (i / 3) * 18;
            // Only cells 0 and 1, at (0,0) and (18,0), hold inputs; the other seven are empty
            // slots that still draw the grid background.
            if (i == 0 || i == 1) {
                // seed + i gives the two inputs different seeds. Cell 2 is empty, so the output's
                // seed + 2 does not repeat either input's seed.
                widgets.addGeneratedSlot(r -> randomlyDamaged(r, true), seed + i, x, y);
            } else {
                widgets.addSlot(EmiStack.of(ItemStack.EMPTY), x, y);
            }
        }

        widgets.addGeneratedSlot(r -> randomlyDamaged(r, false), seed + 2, 92, 14)
                .large(true).recipeContext(this);
    }

    private EmiStack randomlyDamaged(Random random, Boolean isInput) {
        ItemStack stack = new ItemStack(item);
        // The rule's maximum is used directly instead of the stack's, which keeps the shown damage
        // in line with the configured value.
        int maxDamage = rule.resolveMaxDamage();
        if (maxDamage > 0) {
            if (isInput) {
                // Damage is half the maximum plus up to 4 percent more. For example, 500 gives 250
                // plus 0 to 19, so 250 to 269. Math.max(1, ...) keeps the bound positive when the
                // maximum is below 25, where 4 percent truncates to 0; a maximum of 24 therefore
                // always gives 12.
                stack.setDamageValue(maxDamage / 2 + random.nextInt(Math.max(1, (int) (maxDamage * 0.04))));
            } else {
                stack.setDamageValue(0);
            }
        }
        return EmiStack.of(stack);
    }
}
