/*
 * Drives anvil repair by posting AnvilUpdateEvent on the NeoForge bus with a damaged configured
 * item on the left and a material stack on the right, then reads the output stack, the material
 * cost and the level cost. The last test checks the limits kept on a configured stack's damage and
 * components. The shared game is started once for the class; no test here rewrites the config, so
 * none restores it.
 */
package net.belsaren.cdconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** Anvil repair, and the durability rules the mixin puts on every stack. */
class RepairTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    private static ItemStack damaged(String id, int damage) {
        ItemStack stack = Game.stack(id);
        stack.setDamageValue(damage);
        return stack;
    }

    private static AnvilUpdateEvent anvil(ItemStack left, String material, int count, String name) {
        ItemStack right = Game.stack(material);
        // Game.stack gives a count of 1, so shrink(1 - count) leaves exactly count: for 5 it is
        // shrink(-4), which grows the stack to 5.
        right.shrink(1 - count);
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, name));
    }

    @Test
    void anvilRepairsAQuarterPerMaterialUsingOnlyTheNeededOnes() {
        ItemStack sword = damaged("cataclysm:soul_render", 300);
        // With a maximum of 500 each ingot repairs a quarter, 125, so 300 damage needs three: 300
        // - 375 clamps to 0, costing 3 ingots and 3 levels, and the two extra ingots stay unused.
        AnvilUpdateEvent plenty = anvil(sword, "cataclysm:cursium_ingot", 5, "");
        assertEquals(List.of(0, 3, 3L), List.of(plenty.getOutput().getDamageValue(), plenty.getMaterialCost(), plenty.getCost()));

        // Two ingots repair 250, leaving 300 - 250 = 50; a null name adds no cost, like the empty
        // one above.
        AnvilUpdateEvent short2 = anvil(sword, "cataclysm:cursium_ingot", 2, null);
        assertEquals(List.of(50, 2, 2L), List.of(short2.getOutput().getDamageValue(), short2.getMaterialCost(), short2.getCost()));
        // The input stack keeps its 300 damage, so the event's output is a separate stack.
        assertEquals(300, sword.getDamageValue());
    }

    @Test
    void renamingCostsOneMoreLevelUnlessTheNameIsUnchanged() {
        ItemStack sword = damaged("cataclysm:soul_render", 100);
        AnvilUpdateEvent renamed = anvil(sword, "cataclysm:cursium_ingot", 1, "Blade");
        // One ingot costs one level and the new name adds one more.
        assertEquals(2L, renamed.getCost());
        assertEquals("Blade", renamed.getOutput().getHoverName().getString());

        AnvilUpdateEvent same = anvil(sword, "cataclysm:cursium_ingot", 1, sword.getHoverName().getString());
        assertEquals(1L, same.getCost());
        assertFalse(same.getOutput().has(DataComponents.CUSTOM_NAME));
    }

    @Test
    void anvilGivesNothingForAWrongMaterialDisabledRepairOrAnUndamagedItem() {
        assertTrue(anvil(damaged("cataclysm:soul_render", 100), "cataclysm:ignitium_ingot", 1, "").getOutput().isEmpty());
        assertTrue(anvil(damaged("cataclysm:meat_shredder", 100), "cataclysm:witherite_ingot", 1, "").getOutput().isEmpty());
        assertTrue(anvil(damaged("cataclysm:soul_render", 0), "cataclysm:cursium_ingot", 1, "").getOutput().isEmpty());
    }

    @Test
    void configuredStacksFollowTheRuleWhateverWritesTheirDamage() {
        ItemStack sword = Game.stack("cataclysm:soul_render");
        sword.set(DataComponents.UNBREAKABLE, true);
        assertEquals(500, sword.getMaxDamage());
        assertTrue(sword.isDamageableItem());
        assertFalse(sword.has(DataComponents.UNBREAKABLE));

        // Damage is clamped to 0..500: 620 reads back as 500 and -3 as 0.
        sword.setDamageValue(620);
        assertEquals(500, sword.getDamageValue());
        sword.setDamageValue(-3);
        assertEquals(0, sword.getDamageValue());

        sword.setDamageValue(40);
        // The test expects neither hurtAndBreak nor a direct write of the DAMAGE component to move
        // the value from 40.
        sword.hurtAndBreak(10, StandInGame.level, null, item -> { });
        sword.set(DataComponents.DAMAGE, 7);
        assertEquals(40, sword.getDamageValue());

        ItemStack material = Game.stack("cataclysm:cursium_ingot");
        assertEquals(0, material.getMaxDamage());
        assertFalse(material.isDamageableItem());
    }
}
