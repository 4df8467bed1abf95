// Stand-in for Minecraft's BowItem.
package net.minecraft.world.item;

public class BowItem extends Item {
    /** The draw's strength, from 0 to 1, growing evenly over a full draw of 20 ticks. */
    public static float getPowerForTime(int charge) {
        return Math.min(charge / 20.0F, 1.0F);
    }
}
