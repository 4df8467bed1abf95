/*
 * Loads per-item durability rules from a JSON file in the given config directory, first writing
 * one from the built-in item table if the file is absent, and keeps them in a shared concurrent
 * map that callers read through getRule or getAllRules. Each rule read from the file or received
 * as synced JSON passes through applyFixedBehavior, which overwrites the per-event damage amounts,
 * repair fraction and crafting flag from the item's category. Only enableDurability, maxDamage,
 * enableRepair and repairItem therefore come from the JSON. RULES stays empty until load or
 * applySynced runs.
 */
package net.belsaren.cdconfig.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DurabilityConfigManager {

    /**
     * Pretty printing keeps the written default file readable for hand editing; the same instance
     * also serialises the sync payload.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "cataclysm-redurable-config.json";
    /**
     * Copied into every rule's repairFraction, whatever the file says; 0.25 restores a quarter of
     * max durability per repair, so 125 points for a 500-point item.
     */
    private static final double DEFAULT_REPAIR_FRACTION = 0.25;

    /**
     * A ConcurrentHashMap lets readers call getRule while load or applySynced swap entries; its
     * iteration order is not insertion order, which is the order exportRulesAsJson produces.
     */
    private static final Map<String, ItemDurabilityRule> RULES = new ConcurrentHashMap<>();

    private DurabilityConfigManager() {
    }

    /**
     * Mirrors the JSON shape {"items": {registryId: rule}}; the LinkedHashMap keeps the default
     * file in table order.
     */
    private static class RootConfig {
        Map<String, ItemDurabilityRule> items = new LinkedHashMap<>();
    }

    // ========== Category and fixed-behaviour table ==========

    private enum Category {
        /**
         * Arguments are, in order, damage per hit, per shot, per block broken, per hit taken and
         * per blocked hit; GAUNTLET, for example, loses 1 per melee hit and 1 per blocked hit and
         * nothing otherwise.
         */
        WEAPON(1, 0, 0, 0, 0),
        RANGED_WEAPON(0, 1, 0, 0, 0),
        TOOL(0, 0, 1, 0, 0),
        WEAPON_TOOL(1, 0, 1, 0, 0),
        HAMMER(0, 0, 1, 0, 0),
        SHIELD(0, 0, 0, 0, 1),
        GAUNTLET(1, 0, 0, 0, 1),
        ARMOR(0, 0, 0, 1, 0);

        /**
         * Read only by applyFixedBehavior, which copies them into the matching damagePer fields of
         * a rule.
         */
        final int hit, shot, blockBreak, hitTaken, block;
        Category(int hit, int shot, int blockBreak, int hitTaken, int block) {
            this.hit = hit; this.shot = shot; this.blockBreak = blockBreak;
            this.hitTaken = hitTaken; this.block = block;
        }
    }

    /**
     * Boxed fields allow a null maxDamage, as for souled_ignitium_elytra_chestplate; writeDefault
     * then leaves that rule's maxDamage null, so resolveMaxDamage falls back to
     * ItemDurabilityRule.DEFAULT_MAX_DAMAGE.
     */
    private record ItemDefinition(String id, Category category, Integer maxDamage, Boolean enableRepair, String repairItem, Boolean enableCraftingRecipe) {
        // Convenience constructor (defaults to crafting enabled)
        private ItemDefinition(String id, Category category, Integer maxDamage, Boolean enableRepair, String repairItem) {
            // Most table entries use this form, so crafting is enabled unless the sixth argument
            // is given, as brontes does with false.
            this(id, category, maxDamage, enableRepair, repairItem, true);
        }

        // Convenience constructor where repairItem is omitted (defaults crafting enabled)
        private ItemDefinition(String id, Category category, Integer maxDamage, Boolean enableRepair) {
            // Leaves repairItem null, so a default rule built from it is written without a repair
            // item.
            this(id, category, maxDamage, enableRepair, null, true);
        }
    }

    // Per-item definitions: category, optional max durability, optional enableRepair, optional repairItem
    private static final List<ItemDefinition> ITEM_DEFINITIONS = List.of(
            // Cataclysm weapons
            new ItemDefinition("cataclysm:soul_render", Category.WEAPON, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:the_annihilator", Category.WEAPON, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:the_immolator", Category.WEAPON, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:the_incinerator", Category.WEAPON, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:meat_shredder", Category.WEAPON, 500, false, "cataclysm:witherite_ingot"),
            new ItemDefinition("cataclysm:tidal_claws", Category.WEAPON, 500, true, "cataclysm:abyssal_sacrifice"),
            new ItemDefinition("cataclysm:astrape", Category.WEAPON, 500, false, "cataclysm:lacrima"),
            new ItemDefinition("cataclysm:ceraunus", Category.WEAPON, 500, false, "cataclysm:lacrima"),

            // Cataclysm bows / ranged
            new ItemDefinition("cataclysm:wrath_of_the_desert", Category.RANGED_WEAPON, 500, false, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:cursed_bow", Category.RANGED_WEAPON, 500, false, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:wither_assault_shoulder_weapon", Category.RANGED_WEAPON, 500, false, "cataclysm:witherite_ingot"),
            new ItemDefinition("cataclysm:void_assault_shoulder_weapon", Category.RANGED_WEAPON, 500, false, "cataclysm:void_core"),

            // Cataclysm weapon/tool hybrids
            new ItemDefinition("cataclysm:brontes", Category.WEAPON_TOOL, 500, false, "cataclysm:lacrima", false),
            new ItemDefinition("cataclysm:void_forge", Category.WEAPON_TOOL, 500, false, "cataclysm:void_core"),
            new ItemDefinition("cataclysm:infernal_forge", Category.WEAPON_TOOL, 500, false, "cataclysm:monstrous_horn"),

            // Cataclysm shields / gauntlets
            new ItemDefinition("cataclysm:bulwark_of_the_flame", Category.SHIELD, 500, true, "cataclysm:bulwark_of_the_flame"),
            new ItemDefinition("cataclysm:gauntlet_of_guard", Category.GAUNTLET, 500, false, "minecraft:purpur_block"),
            new ItemDefinition("cataclysm:gauntlet_of_bulwark", Category.GAUNTLET, 500, false, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:gauntlet_of_maelstrom", Category.GAUNTLET, 500, false, "cataclysm:ancient_metal_ingot"),

            // Cataclysm armor sets
            new ItemDefinition("cataclysm:bone_reptile_helmet", Category.ARMOR, 500, true, "cataclysm:ancient_metal_ingot"),
            new ItemDefinition("cataclysm:bone_reptile_chestplate", Category.ARMOR, 500, true, "cataclysm:ancient_metal_ingot"),
            new ItemDefinition("cataclysm:cursium_helmet", Category.ARMOR, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:cursium_chestplate", Category.ARMOR, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:cursium_leggings", Category.ARMOR, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:cursium_boots", Category.ARMOR, 500, true, "cataclysm:cursium_ingot"),
            new ItemDefinition("cataclysm:ignitium_helmet", Category.ARMOR, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:ignitium_chestplate", Category.ARMOR, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:ignitium_elytra_chestplate", Category.ARMOR, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:ignitium_leggings", Category.ARMOR, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:ignitium_boots", Category.ARMOR, 500, true, "cataclysm:ignitium_ingot"),
            new ItemDefinition("cataclysm:bloom_stone_pauldrons", Category.ARMOR, 500, true, "minecraft:amethyst_shard"),

            // Ignis & Soul Fires — weapons
            new ItemDefinition("ignissoulfires:the_souled_immolator", Category.WEAPON, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:the_souled_incinerator", Category.WEAPON, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:ignitium_axe", Category.WEAPON, 500, false, "ignissoulfires:souled_ignitium_ingot"),

            // Ignis & Soul Fires — tools
            new ItemDefinition("ignissoulfires:ignitium_hoe", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:ignitium_pickaxe", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:ignitium_shovel", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_hoe", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_pickaxe", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_shovel", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_axe", Category.TOOL, 500, false, "ignissoulfires:souled_ignitium_ingot"),

            // Ignis & Soul Fires — shields / gauntlets
            new ItemDefinition("ignissoulfires:souled_gauntlet_of_bulwark", Category.GAUNTLET, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:bulwark_of_the_soul_flame", Category.SHIELD, 500, false, "ignissoulfires:souled_ignitium_ingot"),

            // Ignis & Soul Fires — armor
            new ItemDefinition("ignissoulfires:souled_ignitium_helmet", Category.ARMOR, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_chestplate", Category.ARMOR, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_elytra_chestplate", Category.ARMOR, null, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_leggings", Category.ARMOR, 500, false, "ignissoulfires:souled_ignitium_ingot"),
            new ItemDefinition("ignissoulfires:souled_ignitium_boots", Category.ARMOR, 500, false, "ignissoulfires:souled_ignitium_ingot")
    );

    /**
     * Both lookups are built once from ITEM_DEFINITIONS and keyed by registry id; they drive
     * applyFixedBehavior for ids from either the file or a sync.
     */
    private static final Map<String, Category> ITEM_CATEGORIES;
    private static final Map<String, Boolean> ITEM_CRAFTING_RECIPE_ENABLED;
    static {
        Map<String, Category> categoryMap = new LinkedHashMap<>();
        Map<String, Boolean> craftingMap = new LinkedHashMap<>();
        // If an id appeared twice in the table, the later entry's category and crafting flag would
        // win here.
        for (ItemDefinition def : ITEM_DEFINITIONS) {
            categoryMap.put(def.id(), def.category());
            craftingMap.put(def.id(), def.enableCraftingRecipe());
        }
        ITEM_CATEGORIES = Collections.unmodifiableMap(categoryMap);
        ITEM_CRAFTING_RECIPE_ENABLED = Collections.unmodifiableMap(craftingMap);
    }

    /**
     * Creates the config file with defaults if it does not exist,
     * then loads all rules into memory.
     */
    public static void load(Path configDir) {
        Path file = configDir.resolve(FILE_NAME);
        try {
            // Defaults are written only when the file is missing; an existing file is never merged
            // with the table, so ids added to the table reach it only after the file is removed.
            if (!Files.exists(file)) {
                // createDirectories succeeds when the directory already exists, so this is also
                // safe when only the file was deleted.
                Files.createDirectories(configDir);
                writeDefault(file);
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<RootConfig>() {}.getType();
                // Gson returns null for an empty file, which leads to an empty newRules and so
                // clears RULES below; a malformed file throws a Gson runtime exception before
                // RULES is touched.
                RootConfig root = GSON.fromJson(reader, type);

                Map<String, ItemDurabilityRule> newRules = new LinkedHashMap<>();
                if (root != null && root.items != null) {
                    for (Map.Entry<String, ItemDurabilityRule> entry : root.items.entrySet()) {
                        ItemDurabilityRule rule = entry.getValue();
                        // Entries written as "id": null are dropped rather than stored.
                        if (rule != null) {
                            // Must run before the rule is published, otherwise readers could see
                            // the field initialiser defaults instead of the category values.
                            applyFixedBehavior(entry.getKey(), rule);
                            newRules.put(entry.getKey(), rule);
                        }
                    }
                }
                // Same order as in applySynced: new and updated entries go in first, then ids no
                // longer in the file are removed, so a reader never sees a cleared map mid-reload.
                RULES.putAll(newRules);
                RULES.keySet().retainAll(newRules.keySet());
            }
        } catch (IOException e) {
            // Only IOException is wrapped; Gson parse errors are already unchecked and propagate
            // unchanged.
            throw new RuntimeException("Could not be read/created " + file, e);
        }
    }

    private static void applyFixedBehavior(String registryId, ItemDurabilityRule rule) {
        // Ids missing from the table, such as ones a user adds by hand, are treated as WEAPON: 1
        // damage per hit and 0 for every other event.
        Category category = ITEM_CATEGORIES.getOrDefault(registryId, Category.WEAPON);
        rule.damagePerHit = category.hit;
        rule.damagePerShot = category.shot;
        rule.damagePerBlockBreak = category.blockBreak;
        rule.damagePerHitTaken = category.hitTaken;
        rule.damagePerBlock = category.block;
        rule.repairFraction = DEFAULT_REPAIR_FRACTION;
        // Ids missing from the table keep crafting enabled.
        rule.enableCraftingRecipe = ITEM_CRAFTING_RECIPE_ENABLED.getOrDefault(registryId, true);
    }

    /**
     * Only non-transient rule fields reach the file, so the category-derived values are never
     * written and cannot be edited there.
     */
    private static void writeDefault(Path file) throws IOException {
        RootConfig root = new RootConfig();
        for (ItemDefinition def : ITEM_DEFINITIONS) {
            ItemDurabilityRule rule = new ItemDurabilityRule();
            // Every default rule starts with durability tracking on; users turn it off per item in
            // the file.
            rule.enableDurability = true;
            // Gson skips null fields unless serializeNulls is set, so a null maxDamage leaves that
            // key out of the JSON entirely.
            rule.maxDamage = def.maxDamage();
            rule.repairItem = def.repairItem();
            rule.enableRepair = def.enableRepair();
            root.items.put(def.id(), rule);
        }
        // newBufferedWriter creates the file or truncates an existing one before writing.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * @return the rule for the given item registry ID,
     *         or {@code null} if none is defined.
     */
    public static ItemDurabilityRule getRule(String registryId) {
        // Returns null for ids the file or sync did not define, including ids whose JSON value was
        // null.
        return RULES.get(registryId);
    }

    // ========== Synchronisation ==========

    /**
     * Serialise all loaded rules to a JSON string.
     */
    public static String exportRulesAsJson() {
        RootConfig root = new RootConfig();
        // The transient category fields are not serialised, so the receiver rebuilds them through
        // applySynced rather than trusting the sender.
        root.items = new LinkedHashMap<>(RULES);
        return GSON.toJson(root);
    }

    /**
     * Apply rules from a synced JSON string.
     * Replaces the current RULES map entirely.
     */
    public static void applySynced(String json) {
        Type type = new TypeToken<RootConfig>() {}.getType();
        // A null result or a payload without items returns early and leaves RULES unchanged,
        // whereas load in the same case clears it.
        RootConfig root = GSON.fromJson(json, type);
        if (root != null && root.items != null) {
            // Rules are built into a separate map and only merged into RULES after every entry has
            // passed applyFixedBehavior.
            Map<String, ItemDurabilityRule> newRules = new ConcurrentHashMap<>();
            for (Map.Entry<String, ItemDurabilityRule> entry : root.items.entrySet()) {
                ItemDurabilityRule rule = entry.getValue();
                if (rule != null) {
                    applyFixedBehavior(entry.getKey(), rule);
                    newRules.put(entry.getKey(), rule);
                }
            }
            // The new map is built fully first, so an exception while processing entries leaves
            // the existing rules unchanged. Rules are replaced before stale ones are dropped, so
            // readers on other threads never see an empty map.
            RULES.putAll(newRules);
            RULES.keySet().retainAll(newRules.keySet());
        }
    }

    /** @return an unmodifiable view of all rules, or an empty map if none loaded. */
    public static Map<String, ItemDurabilityRule> getAllRules() {
        // This is a live read-only view, so later load or applySynced calls show through it;
        // callers wanting a stable snapshot must copy it.
        return Collections.unmodifiableMap(RULES);
    }
}
