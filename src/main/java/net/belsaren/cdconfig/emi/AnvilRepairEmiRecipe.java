/*
 * Describes one anvil repair for the EMI recipe viewer, in which the item plus its repair material
 * gives the same item back. The constructor builds fixed input and output lists that EMI uses for
 * lookups. addWidgets lays out a single row whose first slot is generated from a random source
 * seeded with this instance's seed, so it shows a partly damaged copy of the item.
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

public class AnvilRepairEmiRecipe implements EmiRecipe {

    private final ResourceLocation id;
    private final Item item;
    private final Item repairMaterial;
    @SuppressWarnings("unused")
    private final ItemDurabilityRule rule;
    /**
     * Each recipe instance picks its own seed and hands it to the generated slot, so separate
     * recipes draw separate damage values.
     */
    private final int seed = new Random().nextInt();
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;

    public AnvilRepairEmiRecipe(ResourceLocation id, Item item, Item repairMaterial, ItemDurabilityRule rule) {
        this.id = id;
        this.item = item;
        this.repairMaterial = repairMaterial;
        this.rule = rule;
        this.inputs = List.of(EmiStack.of(item), EmiStack.of(repairMaterial));
        this.outputs = List.of(EmiStack.of(item));
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return VanillaEmiRecipeCategories.ANVIL_REPAIRING;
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
        // The width is the sum of the row's pieces, 3 + 16 + 9 + 23 + 16 + 58, which comes to 125
        // pixels.
        return 3 + 16 + 9 + 23 + 16 + 58;
    }

    @Override
    public int getDisplayHeight() {
        return 18;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addTexture(EmiTexture.PLUS, 27, 3);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 75, 1);

        // The first slot is rebuilt from the seeded random source, so it shows a worn copy of the
        // item rather than a fixed stack.
        widgets.addGeneratedSlot(r -> randomlyDamaged(r), seed, 0, 0);
        widgets.addSlot(EmiStack.of(repairMaterial), 49, 0);

        widgets.addSlot(EmiStack.of(item), 107, 0).recipeContext(this);
    }

    private EmiStack randomlyDamaged(Random random) {
        ItemStack stack = new ItemStack(item);
        // getMaxDamage goes through ItemStackDurabilityMixin, so a configured item reports its
        // rule's maximum here.
        int maxDamage = stack.getMaxDamage();
        if (maxDamage > 0) {
            // nextInt(maxDamage) yields 0 to maxDamage - 1, so the stack is never shown fully
            // broken; for example, 384 gives 0 to 383. The maxDamage > 0 check keeps nextInt from
            // receiving a zero bound.
            stack.setDamageValue(random.nextInt(maxDamage));
        }
        return EmiStack.of(stack);
    }
}
