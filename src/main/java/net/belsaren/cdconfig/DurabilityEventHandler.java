/*
 * Applies configured durability loss to items, with rules looked up by item registry id.
 * Server-side handlers cover several cases: hits dealt with the main-hand item, armor worn when
 * taking damage, block breaks, bow shots, and item use that stops (shields and throwables). Each
 * handler resolves a rule, makes sure the stack has damage components, and hands off to
 * applyDurabilityDamage, which rolls Unbreaking and breaks the item when its damage reaches the
 * maximum. Two static maps, shared by every handler instance, drop repeated events per player
 * within a short tick window. A separate anvil handler replaces repair with the rule's material
 * and fraction.
 */
package net.belsaren.cdconfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.belsaren.cdconfig.config.ItemDurabilityRule;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Maneja los eventos relacionados con el daño/uso de ítems para aplicar
 * descuentos de durabilidad. Es público para que pueda registrarse desde
 * CataclysmRedurable.
 */
public final class DurabilityEventHandler {

    /**
     * Only worn armor slots; held items are not worn down by damage taken.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Filtros de eventos duplicados por jugador y clave.
     *
     * Para roturas de bloque limitamos 1 descuento por clave por tick; para
     * acciones de ítem se usa una ventana de varios ticks.
     */
    private static final Map<String, Long> RECENT_BLOCK_BREAKS = new ConcurrentHashMap<>();
    /**
     * Keys are "playerUUID@something" strings and values are the game tick of the last event; the
     * static concurrent maps are shared across all handler instances.
     */
    private static final Map<String, Long> RECENT_ITEM_ACTIONS = new ConcurrentHashMap<>();

    /** Ventana anti-duplicado en ticks para ArrowLooseEvent / UseItemStop. */
    private static final long ITEM_ACTION_DEDUPE_WINDOW_TICKS = 4L;

    /**
     * The put always stores the new tick, even for a duplicate, so the window slides. For example,
     * events at ticks 100 and 102 make 102 a duplicate (2 < 4). A later event at 106 measures from
     * 102, gets 4, which is not under 4, and passes.
     */
    private static boolean isDuplicateItemAction(UUID playerId, String actionKey, long gameTime) {
        String key = playerId + "@" + actionKey;
        Long lastTick = RECENT_ITEM_ACTIONS.put(key, gameTime);
        if (lastTick != null && (gameTime - lastTick) < ITEM_ACTION_DEDUPE_WINDOW_TICKS) {
            return true;
        }
        // Pruning runs only once the map holds more than 256 keys, and then drops entries older
        // than five ticks before now.
        if (RECENT_ITEM_ACTIONS.size() > 256) {
            RECENT_ITEM_ACTIONS.entrySet().removeIf(e -> e.getValue()
                    < gameTime - (ITEM_ACTION_DEDUPE_WINDOW_TICKS + 1));
        }
        return false;
    }

    /**
     * Here only a second event for the same player and block position in the exact same tick
     * counts as a duplicate.
     */
    private static boolean isDuplicateBlockBreak(UUID playerId, BlockPos pos, long gameTime) {
        String key = playerId + "@" + pos.asLong();
        Long lastTick = RECENT_BLOCK_BREAKS.put(key, gameTime);
        if (lastTick != null && lastTick == gameTime) {
            return true;
        }
        if (RECENT_BLOCK_BREAKS.size() > 256) {
            // Same size-triggered pruning as for item actions, with a fixed five-tick age.
            RECENT_BLOCK_BREAKS.entrySet().removeIf(e -> e.getValue() < gameTime - 5);
        }
        return false;
    }

    // ─── LivingDamageEvent ──────────────────────

    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        // getEntity is the causing entity, so a projectile hit also wears whatever the shooting
        // player holds in the main hand.
        if (event.getSource().getEntity() instanceof Player attacker
                && !attacker.level().isClientSide) {

            ItemStack mainHand = attacker.getMainHandItem();
            ItemDurabilityRule rule = resolveRule(mainHand);
            if (rule != null
                    && rule.enableDurability
                    && rule.damagePerHit > 0) {
                // Components must exist before applying damage, because applyDurabilityDamage
                // reads the damage and max damage values from the stack.
                ensureDamageableComponents(mainHand, rule);

                applyDurabilityDamage(mainHand, rule.damagePerHit, attacker, EquipmentSlot.MAINHAND);
            }
        }

        // ── Desgaste de armadura de la entidad que RECIBE el daño ────────────

        if (event.getEntity() instanceof LivingEntity victim
                && !victim.level().isClientSide) {
            // This runs separately from the attacker branch, so one event can wear both the
            // attacker's weapon and the victim's armor.
            damageEquippedArmor(victim);
        }
    }

    // ── Método auxiliar: desgaste de armadura equipada ──────────────────────

        private static void damageEquippedArmor(LivingEntity wearer) {
                // Each armor piece is judged by its own rule and damagePerHitTaken; a missing or
                // disabled rule only skips that slot.
                for (EquipmentSlot slot : ARMOR_SLOTS) {
                        ItemStack armor = wearer.getItemBySlot(slot);
                        if (armor.isEmpty()) continue;

                        ItemDurabilityRule rule = resolveRule(armor);
                        if (rule == null
                                        || !rule.enableDurability
                                        || rule.damagePerHitTaken <= 0) continue;

                        ensureDamageableComponents(armor, rule);
                        applyDurabilityDamage(armor, rule.damagePerHitTaken, wearer, slot);
                }
        }

    // ── BreakEvent (bloque roto) ────────────────────────────────────────────

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Break events can arrive without a player; those and client-side events are ignored.
        if (player == null || player.level().isClientSide) return;

        // Deduplicamos por clave (jugador + posición) en el mismo tick.
        long gameTime = player.level().getGameTime();
        // The dedupe check runs before the rule lookup, so every break is recorded, whatever the
        // held item.
        if (isDuplicateBlockBreak(player.getUUID(), event.getPos(), gameTime)) {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();
        ItemDurabilityRule rule = resolveRule(mainHand);
        if (rule == null) return;
        if (!rule.enableDurability) return;
        if (rule.damagePerBlockBreak <= 0) return;

        ensureDamageableComponents(mainHand, rule);

        applyDurabilityDamage(mainHand, rule.damagePerBlockBreak, player, EquipmentSlot.MAINHAND);
    }

    // ── Método central de aplicación de daño + rotura ───────────────────────

        private static void applyDurabilityDamage(ItemStack stack, int amount, LivingEntity entity, EquipmentSlot slot) {
                // Zero or negative amounts never heal an item; they are simply ignored.
                if (amount <= 0) return;
        // Players with infinite materials (creative mode) take no durability loss.
        if (entity instanceof Player player && player.hasInfiniteMaterials()) return;

        // Aplicar Unbreaking usando el ENCHANTMENT dinámico del entity.
        int amountTrasUnbreaking = applyUnbreakingReduction(stack, amount, entity);
        // A roll can absorb every point, and then the stack is left untouched.
        if (amountTrasUnbreaking <= 0) return;

        int nuevoDamage = stack.getDamageValue() + amountTrasUnbreaking;
        // A break happens once the total reaches the maximum. For example, damage 248 with max 250
        // plus 2 points gives 250, so the item breaks instead of staying at 250.
        if (nuevoDamage >= stack.getMaxDamage()) {
            // The item is captured before shrink, because a stack shrunk to zero reads as empty
            // and no longer reports the original item.
            Item brokenItem = stack.getItem();
            stack.shrink(1);
            entity.level().playSound(null,
                    entity.blockPosition(),
                    SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS,
                    0.8f,
                    0.8f + entity.level().getRandom().nextFloat() * 0.4f);
            // Lets the entity run its own equipment-broken handling for this slot after the stack
            // is gone.
            entity.onEquippedItemBroken(brokenItem, slot);
        } else {
            // Below the maximum, the stack simply stores the new damage total.
            stack.setDamageValue(nuevoDamage);
        }
    }

    /**
     * Simula la mecánica de Unbreaking: cada punto de daño tiene una probabilidad
     * de 1/(nivel+1) de ser aplicado.
     *
     * @return la cantidad de daño que realmente debe aplicarse
     */
    private static int applyUnbreakingReduction(ItemStack stack, int amount, LivingEntity entity) {
        // Unbreaking is looked up in the level's enchantment registry; getOrThrow throws if the
        // entry is absent.
        Holder<Enchantment> unbreaking = entity.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.UNBREAKING);
        int level = EnchantmentHelper.getItemEnchantmentLevel(unbreaking, stack);
        // An unenchanted stack takes the full amount.
        if (level <= 0) return amount;

        RandomSource random = entity.level().getRandom();
        int aplicado = 0;
        // Each point survives with chance 1/(level+1). At level 3 each point has a 25% chance, so
        // 4 points average 1 applied.
        for (int i = 0; i < amount; i++) {
            if (random.nextInt(level + 1) == 0) {
                aplicado++;
            }
        }
        return aplicado;
    }

    // ── Inicialización de Components (con auto-reparación de componentes faltantes) ─

    private static void ensureDamageableComponents(ItemStack stack, ItemDurabilityRule rule) {
        // Callers already check enableDurability; this repeats the check so the stack is never
        // changed for a disabled rule.
        if (!rule.enableDurability) return;

        // Si el ítem tiene el componente Unbreakable, lo eliminamos para que
        // setDamageValue pueda trabajar.
        if (stack.has(DataComponents.UNBREAKABLE)) {
            // Removing Unbreakable changes the stack itself, so the item stays breakable after
            // this call.
            stack.remove(DataComponents.UNBREAKABLE);

        }

        // Auto-reparación: si falta MAX_DAMAGE
        if (!stack.has(DataComponents.MAX_DAMAGE)) {
            // Items that had no durability get the rule's maximum, which lets stacks without
            // MAX_DAMAGE be worn down too.
            stack.set(DataComponents.MAX_DAMAGE, rule.resolveMaxDamage());
        }
        // Auto-reparación: si falta DAMAGE
        if (!stack.has(DataComponents.DAMAGE)) {
            // Damage starts at zero, so a newly made damageable item begins at full durability.
            stack.set(DataComponents.DAMAGE, 0);
        }


    }

    // ── ArrowLooseEvent (arco disparado) ────────────────────────────────────

    @SubscribeEvent
    public void onArrowLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        // Too short a draw shoots no arrow, as the bow itself decides.
        if (BowItem.getPowerForTime(event.getCharge()) < 0.1F) return;
        ItemStack bow = event.getBow();
        long gameTime = player.level().getGameTime();

        // The dedupe key is the item id, so repeated loose events for the same bow type inside
        // four ticks count once.
        String itemKey = String.valueOf(BuiltInRegistries.ITEM.getKey(bow.getItem()));
        // Deduping happens before the rule check here, so shots with rule-less bows still record a
        // timestamp.
        if (isDuplicateItemAction(player.getUUID(), itemKey, gameTime)) return;

        ItemDurabilityRule rule = resolveRule(bow);
        if (rule == null) return;
        if (!rule.enableDurability) return;
        if (rule.damagePerShot <= 0) return;

        // The slot comes from identity with the main-hand stack; anything else is treated as the
        // offhand.
        EquipmentSlot slot = (bow == player.getMainHandItem()) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ensureDamageableComponents(bow, rule);
        applyDurabilityDamage(bow, rule.damagePerShot, player, slot);
    }

    // ── LivingEntityUseItemEvent (escudo / ítem lanzable) ────────────────────

    @SubscribeEvent
    public void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide) return;

        ItemStack used = event.getItem();
        // Bows and crossbows are left out of this handler.
        if (used.getItem() instanceof BowItem || used.getItem() instanceof CrossbowItem) return;

        ItemDurabilityRule rule = resolveRule(used);
        if (rule == null) return;
        if (!rule.enableDurability) return;

        long gameTime = player.level().getGameTime();
        String itemKey = String.valueOf(BuiltInRegistries.ITEM.getKey(used.getItem()));
        // Unlike onArrowLoose, deduping here comes after the rule checks, so rule-less items are
        // never recorded.
        if (isDuplicateItemAction(player.getUUID(), itemKey, gameTime)) return;

        boolean estabaBloqueando = player.isBlocking();
        int cantidad;
        // A rule with only damagePerBlock set charges block damage on any use stop. For example,
        // block 2 and shot 0 gives 2 even when the player was not blocking. Otherwise the choice
        // follows isBlocking at the moment of the stop.
        if (rule.damagePerBlock > 0 && rule.damagePerShot <= 0) {
            cantidad = rule.damagePerBlock;
            estabaBloqueando = true;
        } else {
            cantidad = estabaBloqueando ? rule.damagePerBlock : rule.damagePerShot;
        }

        // A chosen amount of zero, such as a non-blocking stop on a rule without damagePerShot,
        // costs nothing.
        if (cantidad <= 0) return;

        EquipmentSlot slot = (used == player.getMainHandItem()) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ensureDamageableComponents(used, rule);
        applyDurabilityDamage(used, cantidad, player, slot);
    }

    // ── AnvilUpdateEvent (reparación en yunque) ─────────────────────────────

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Both anvil slots must be filled for this handler to take over.
        if (left.isEmpty() || right.isEmpty()) return;

        ItemDurabilityRule rule = resolveRule(left);
        if (rule == null || !rule.enableDurability || !rule.enableRepair) return;
        if (rule.repairItem == null || rule.repairItem.isBlank()) return;

        ResourceLocation repairId = ResourceLocation.tryParse(rule.repairItem);
        ResourceLocation rightId = BuiltInRegistries.ITEM.getKey(right.getItem());
        // The right item's registry id must exactly match the parsed repairItem; an unparsable id
        // never matches.
        if (repairId == null || !repairId.equals(rightId)) return;

        // Asegurar componentes de durabilidad antes de leer el daño
        ensureDamageableComponents(left, rule);

        int currentDamage = left.getDamageValue();
        // Undamaged items produce no custom output, so the anvil falls back to its normal
        // behavior.
        if (currentDamage <= 0) return;

        int maxDamage = rule.resolveMaxDamage();
        // Repair per material is the rule's max damage times repairFraction, with a minimum of 1.
        // For example, 1000 × 0.25 gives 250; damage 600 needs ceil(600/250) = 3 materials; with
        // only 2 available, 2 are used and damage drops to 100.
        int repairPerMaterial = Math.max(1, (int) Math.round(maxDamage * rule.repairFraction));
        int materialsAvailable = right.getCount();
        int materialsNeeded = (int) Math.ceil((double) currentDamage / repairPerMaterial);
        // No more materials are consumed than the damage needs or the right stack holds.
        int materialsToUse = Math.min(materialsAvailable, materialsNeeded);
        if (materialsToUse <= 0) return;

        // Damage is clamped so the last material cannot push it below zero.
        int newDamage = Math.max(0, currentDamage - (materialsToUse * repairPerMaterial));
        // The output is a copy, so the left input stays unchanged until the result is taken.
        ItemStack output = left.copy();
        output.setDamageValue(newDamage);

        long cost = materialsToUse;
        String name = event.getName();
        // A non-blank name that differs from the output's current name renames the item and adds
        // one level to the cost.
        if (name != null && !name.isBlank() && !name.equals(output.getHoverName().getString())) {
            output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            cost += 1;
        }

        event.setOutput(output);
        // Material cost is how many right-slot items the anvil consumes on taking the output.
        event.setMaterialCost(materialsToUse);
        // Cost is the level price: one per material, plus one for a rename.
        event.setCost(cost);
    }

    // ── Resolución de regla por tipo de ítem ────────────────────────────────

    private static ItemDurabilityRule resolveRule(ItemStack stack) {
        // Empty stacks never have a rule.
        if (stack.isEmpty()) return null;
        Item item = stack.getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return null;
        // Rules are keyed by the full "namespace:path" string of the item id.
        return DurabilityConfigManager.getRule(id.toString());
    }
}
