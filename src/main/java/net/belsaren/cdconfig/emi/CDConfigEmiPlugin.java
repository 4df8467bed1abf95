/*
 * Registers EMI display recipes built from the configured durability rules. register walks the
 * rule map from DurabilityConfigManager and skips entries that lack durability, repair, or a
 * repair item. It resolves both ids against the item registry and adds an anvil recipe, plus a
 * crafting recipe when the rule's crafting flag is set. Entries whose items cannot be resolved are
 * logged and skipped, so one bad entry does not stop the rest.
 */
package net.belsaren.cdconfig.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

import java.util.Map;

import net.belsaren.cdconfig.CataclysmRedurable;
import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.belsaren.cdconfig.config.ItemDurabilityRule;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

@EmiEntrypoint
public class CDConfigEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        // Each usable rule adds one anvil recipe to the viewer, and one crafting recipe where its
        // crafting flag allows it.
        Map<String, ItemDurabilityRule> rules = DurabilityConfigManager.getAllRules();

        for (Map.Entry<String, ItemDurabilityRule> entry : rules.entrySet()) {
            String registryId = entry.getKey();
            ItemDurabilityRule rule = entry.getValue();

            // The crafting recipe is also gated here, so it needs repair enabled and a repair
            // item, even though it does not use the repair material.
            if (rule == null
                    || !rule.enableDurability
                    || !rule.enableRepair
                    || rule.repairItem == null
                    || rule.repairItem.isBlank()) {
                continue;
            }

            // tryParse returns null for a malformed id string; such entries are skipped without a
            // log message, unlike unregistered ids below.
            ResourceLocation itemId = ResourceLocation.tryParse(registryId);
            ResourceLocation repairId = ResourceLocation.tryParse(rule.repairItem);
            if (itemId == null || repairId == null) continue;

            // An id can parse correctly yet name no registered item, for example one from a mod
            // that is not loaded; getOptional is then empty.
            Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            Item repairMaterial = BuiltInRegistries.ITEM.getOptional(repairId).orElse(null);
            if (item == null || repairMaterial == null) {
                CataclysmRedurable.LOGGER.warn(
                    "[EMI] Could not resolve item/repairItem for {} (repairItem={}); omitting from viewer.",
                    registryId, rule.repairItem);
                continue;
            }

            // The item's namespace and path are both used, e.g. "minecraft:bow" gives
            // "cataclysmredurable:/anvil_repair/minecraft/bow".
            ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath(
                    CataclysmRedurable.MOD_ID, "/anvil_repair/" + itemId.getNamespace() + "/" + itemId.getPath());
            // The crafting id has the same shape under "/crafting_repair/", so an item's two
            // recipes never share an id.
            ResourceLocation craftingRecipeId = ResourceLocation.fromNamespaceAndPath(
                    CataclysmRedurable.MOD_ID, "/crafting_repair/" + itemId.getNamespace() + "/" + itemId.getPath());

            registry.addRecipe(new AnvilRepairEmiRecipe(recipeId, item, repairMaterial, rule));
            if (rule.enableCraftingRecipe) {
                registry.addRecipe(new CraftingRepairEmiRecipe(craftingRecipeId, item, rule));
            }
        }
    }
}
