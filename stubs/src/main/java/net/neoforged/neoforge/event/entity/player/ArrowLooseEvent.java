// Stand-in for NeoForge's ArrowLooseEvent: a player releases a bow.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;

    public ArrowLooseEvent(Player player, ItemStack bow) {
        super(player);
        this.bow = bow;
    }

    public ItemStack getBow() {
        return bow;
    }
}
