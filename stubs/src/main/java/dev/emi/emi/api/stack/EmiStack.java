// Stand-in for EMI's EmiStack: one item stack shown in the viewer.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record EmiStack(ItemStack getItemStack) implements EmiIngredient {
    public static EmiStack of(Item item) {
        return new EmiStack(new ItemStack(item));
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack);
    }
}
