// Stand-in for Minecraft's Item: a plain item type, registered by id in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
}
