// Stand-in for NeoForge's ArrowLooseEvent: a player releases a bow after drawing it for some ticks.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;
    private final int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, int charge) {
        super(player);
        this.bow = bow;
        this.charge = charge;
    }

    public ItemStack getBow() {
        return bow;
    }

    public int getCharge() {
        return charge;
    }
}
