// Stand-in for Minecraft's Enchantment: a registered enchantment, levels live on the stacks.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
