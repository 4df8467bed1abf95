// Stand-in for Minecraft's Player: main hand, creative mode and blocking.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public boolean creative;
    public boolean blocking;

    public Player(Level level) {
        super(level);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /**
     * Reads a plain flag here; vanilla reads the player's abilities.
     */
    public boolean hasInfiniteMaterials() {
        return creative;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
