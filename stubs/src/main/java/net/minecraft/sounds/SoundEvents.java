// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ITEM_BREAK = new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.item.break"));

    private SoundEvents() {
    }
}
