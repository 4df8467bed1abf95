/*
 * Checks the wear rules by posting NeoForge events for hits, damage taken, block breaks, released
 * bows and stopped item use, then reading the damage of the stacks involved. JUnit makes a new
 * instance for each test, so each gets a fresh player on the shared level, while level.tick()
 * advances the shared clock that the per-tick and per-shot limits read. The game is started once,
 * and no test here changes the config.
 */
package net.belsaren.cdconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

class WearTest {

    private final ServerLevel level = StandInGame.level;
    /**
     * A new ServerPlayer per test, so creative mode set in one test does not carry into another.
     */
    private final ServerPlayer player = new ServerPlayer(level);

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    private ItemStack hold(String id) {
        ItemStack stack = Game.stack(id);
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    private static void hit(LivingEntity victim, Entity attacker) {
        // The victim is the entity damaged and the attacker is the source's entity.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(victim, new DamageSource(attacker)));
    }

    @Test
    void hitWearsTheMainHandByItsCategoryExceptInCreative() {
        ItemStack sword = hold("cataclysm:soul_render");
        hit(new LivingEntity(level), player);
        assertEquals(1, sword.getDamageValue());

        ItemStack pickaxe = hold("ignissoulfires:ignitium_pickaxe");
        hit(new LivingEntity(level), player);
        // The test expects a hit not to wear the pickaxe.
        assertEquals(0, pickaxe.getDamageValue());

        player.creative = true;
        hold("cataclysm:soul_render");
        hit(new LivingEntity(level), player);
        // hold put a new stack in the hand, so the hand is read again here.
        assertEquals(0, player.getMainHandItem().getDamageValue());
    }

    @Test
    void unbreakingLetsEachPointThroughWithChanceOneInLevelPlusOne() {
        ItemStack sword = hold("cataclysm:soul_render");
        Holder<Enchantment> unbreaking = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
        sword.set(DataComponents.ENCHANTMENTS, Map.of(unbreaking, 3));
        // Unbreaking 3 lets a point through with chance 1/(3+1) = 0.25, so 400 hits expect 100
        // damage with a standard deviation of sqrt(400 × 0.25 × 0.75) ≈ 8.7.
        for (int i = 0; i < 400; i++) {
            hit(new LivingEntity(level), player);
        }
        // 100 expected; the bounds are more than five standard deviations away.
        assertTrue(sword.getDamageValue() > 50 && sword.getDamageValue() < 150, "damage " + sword.getDamageValue());
    }

    @Test
    void wearToTheMaximumBreaksTheItem() {
        List<Object> shown = new ArrayList<>();
        // Both anonymous subclasses record into shown, so the assertion checks the break sound,
        // the broken-slot callback and their order.
        ServerLevel soundLevel = new ServerLevel() {
            @Override
            public void playSound(Player by, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
                shown.add(sound);
            }
        };
        ServerPlayer breaker = new ServerPlayer(soundLevel) {
            @Override
            public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
                shown.add(slot);
            }
        };
        ItemStack sword = Game.stack("cataclysm:soul_render");
        sword.setDamageValue(499);
        breaker.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // Damage 499 of 500 plus one point reaches the maximum, so the stack is emptied.
        hit(new LivingEntity(level), breaker);
        assertTrue(sword.isEmpty());
        assertEquals(List.of(SoundEvents.ITEM_BREAK, EquipmentSlot.MAINHAND), shown);
    }

    @Test
    void damageTakenWearsEachConfiguredArmourPiece() {
        ItemStack helmet = Game.stack("cataclysm:cursium_helmet");
        ItemStack chestplate = Game.stack("cataclysm:ignitium_chestplate");
        ItemStack sword = Game.stack("cataclysm:soul_render");
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        // The test expects the sword in the leg slot to stay unworn while the helmet and
        // chestplate each lose one point.
        player.setItemSlot(EquipmentSlot.LEGS, sword);
        hit(player, new LivingEntity(level));
        assertEquals(List.of(1, 1, 0), List.of(helmet.getDamageValue(), chestplate.getDamageValue(), sword.getDamageValue()));
    }

    @Test
    void breakingABlockWearsTheToolOncePerPositionAndTick() {
        ItemStack pickaxe = hold("ignissoulfires:ignitium_pickaxe");
        BlockPos pos = new BlockPos(3, 60, -7);
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player));
        // A second break at the same position in the same tick is not counted.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player));
        assertEquals(1, pickaxe.getDamageValue());
        level.tick();
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player));
        // After a tick the same position counts again, and a different position counts as well,
        // giving 3.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(3, 61, -7), player));
        assertEquals(3, pickaxe.getDamageValue());
    }

    @Test
    void shotsWearTheBowAndRepeatsWithinFourTicksAreDropped() {
        ItemStack bow = hold("cataclysm:cursed_bow");
        // Shots fall at ticks 0, 3, 6 and 10; the gap is measured from the previous shot whether
        // it counted or not, so the gaps of 3 are dropped and the gap of 4 counts.
        int[] waits = {0, 3, 3, 4};
        int[] expected = {1, 1, 1, 2};
        for (int i = 0; i < waits.length; i++) {
            for (int t = 0; t < waits[i]; t++) {
                level.tick();
            }
            NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player, bow, 20));
            assertEquals(expected[i], bow.getDamageValue(), "shot " + i);
        }
    }

    @Test
    void stoppingUseWearsShieldsAndGauntlets() {
        ItemStack shield = Game.stack("cataclysm:bulwark_of_the_flame");
        ItemStack gauntlet = hold("cataclysm:gauntlet_of_guard");
        // The shield wears though the event only names it and it is not held.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(player, shield));
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(player, gauntlet));
        assertEquals(List.of(1, 1), List.of(shield.getDamageValue(), gauntlet.getDamageValue()));
    }
}
