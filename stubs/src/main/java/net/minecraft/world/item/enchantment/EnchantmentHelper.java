// Stand-in for Minecraft's EnchantmentHelper: reads a stack's enchantment level.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the level from a plain map component, where Minecraft's stacks hold an ItemEnchantments
 * object; a missing enchantment gives 0.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, Map.<Holder<Enchantment>, Integer>of()).getOrDefault(enchantment, 0);
    }
}
