package net.belsaren.cdconfig.config;

/**
 * Gson fills the public non-transient fields from the config or a sync payload. Transient fields
 * are never written or read by Gson and keep their initial values until DurabilityConfigManager
 * overwrites them.
 */
public class ItemDurabilityRule {

    /**
     * Used whenever maxDamage is unset or not positive.
     */
    public static final int DEFAULT_MAX_DAMAGE = 500;

    /**
     * Whether durability tracking is active for this item.
     */
    public boolean enableDurability = true;

    /**
     * Maximum number of damage points. Set to a positive value to override the default.
     */
    public Integer maxDamage = null;

    /**
     * Whether repair is allowed.
     */
    public boolean enableRepair = true;

    /**
     * Item id used for repairs (namespace:item). If null no repair item is set.
     */
    public String repairItem = null;

    // ── Fixed behaviour parameters (populated by DurabilityConfigManager) ──

    /** Fraction of max durability restored per repair (0.0 – 1.0). */
    public transient double repairFraction = 0.25;

    /** Durability loss per melee hit dealt to a target. */
    public transient int damagePerHit = 1;

    /** Durability loss per ranged shot fired. */
    public transient int damagePerShot = 0;

    /** Durability loss per block broken / tool used. */
    public transient int damagePerBlockBreak = 1;

    /** Durability loss per hit taken while wearing this armour. */
    public transient int damagePerHitTaken = 0;

    /** Durability loss per blocked hit while this item is used as a shield. */
    public transient int damagePerBlock = 0;

    /** Whether a crafting recipe should be generated for this item. */
    public transient boolean enableCraftingRecipe = true;

    // ── Helpers ──

    /**
     * Resolve the maximum durability from config or global default.
     */
    public int resolveMaxDamage() {
        // Zero or negative values count as unset. For example, a maxDamage of 0 or -3 resolves to
        // 500.
        if (maxDamage != null && maxDamage > 0) {
            return maxDamage;
        }
        return DEFAULT_MAX_DAMAGE;
    }
}
