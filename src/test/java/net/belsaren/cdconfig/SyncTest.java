/*
 * Checks the config file, the reload command, the rule sync to a client and the EMI recipes built
 * from the rules. Rules come from the file on start or reload, or from a sync payload sent to the
 * first player, and EMI's recipe map is read back after each change. Every test ends with
 * Game.restore, which rewrites the default file and reloads it, so a test that replaces the rules
 * does not leak into the next.
 */
package net.belsaren.cdconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.GeneratedSlotWidget;
import dev.emi.emi.runtime.EmiReloadManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.belsaren.cdconfig.config.ItemDurabilityRule;
import net.belsaren.cdconfig.network.DurabilityConfigSyncPayload;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** The config file, the reload command, the rule sync and EMI's recipes. */
class SyncTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @AfterEach
    void restore() throws Exception {
        Game.restore();
    }

    private static Map<String, EmiRecipe> recipes() {
        // Keys the current recipes by id string; toMap throws on a duplicate id, so two recipes
        // sharing an id fail any test that reads them.
        return EmiReloadManager.getRecipes().keySet().stream().collect(Collectors.toMap(r -> r.getId().toString(), r -> r));
    }

    private static List<Integer> generatedDamage(EmiRecipe recipe) {
        List<Integer> damage = new ArrayList<>();
        for (Object widget : EmiReloadManager.getRecipes().get(recipe)) {
            if (widget instanceof GeneratedSlotWidget slot) {
                // Each call regenerates the stack from a Random with the slot's fixed seed, so the
                // damage read is the same every time; the cast assumes the generator yields an
                // EmiStack.
                damage.add(((EmiStack) slot.getStack()).getItemStack().getDamageValue());
            }
        }
        return damage;
    }

    private static void sync(String json) {
        // Sends the raw JSON in the sync payload to the first player in the level; the tests then
        // read the resulting rules through DurabilityConfigManager.
        PacketDistributor.sendToPlayer(StandInGame.level.players().get(0), new DurabilityConfigSyncPayload(json));
    }

    @Test
    void startWritesTheDefaultConfigFromTheTable() throws Exception {
        JsonObject items = JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().getAsJsonObject("items");
        // The default file lists 48 items; meat_shredder is written with repair turned off and
        // soul_render with it on.
        assertEquals(48, items.size());
        JsonObject shredder = items.getAsJsonObject("cataclysm:meat_shredder");
        assertEquals(500, shredder.get("maxDamage").getAsInt());
        assertEquals("cataclysm:witherite_ingot", shredder.get("repairItem").getAsString());
        assertFalse(shredder.get("enableRepair").getAsBoolean());
        assertTrue(items.getAsJsonObject("cataclysm:soul_render").get("enableRepair").getAsBoolean());
        assertEquals(items.keySet(), DurabilityConfigManager.getAllRules().keySet());
    }

    @Test
    void reloadRereadsTheUnchangedFileSendsTheRulesAndAnswers() throws Exception {
        // soul_render omits enableRepair and astrape maps to null; the test expects only
        // soul_render to become a rule, with both its anvil and crafting repair recipes present.
        String json = "{\"items\": {\"cataclysm:soul_render\": {\"maxDamage\": 100, \"repairItem\": \"cataclysm:cursium_ingot\"},"
                + " \"cataclysm:astrape\": null}}";
        Files.writeString(Game.CONFIG, json);
        List<String> answers = new ArrayList<>();
        StandInGame.dispatcher.execute("cataclysmredurability reload", new CommandSourceStack(2, message -> answers.add(message.getString())));

        assertEquals(List.of("Cataclysm Redurable configuration reloaded."), answers);
        // Reload reads the file but leaves it exactly as written.
        assertEquals(json, Files.readString(Game.CONFIG));
        assertEquals(Set.of("cataclysm:soul_render"), DurabilityConfigManager.getAllRules().keySet());
        assertEquals(100, Game.stack("cataclysm:soul_render").getMaxDamage());
        assertEquals(Set.of("cataclysmredurable:/anvil_repair/cataclysm/soul_render", "cataclysmredurable:/crafting_repair/cataclysm/soul_render"), recipes().keySet());
    }

    @Test
    void aFailedReloadKeepsThePreviousRules() throws Exception {
        Files.writeString(Game.CONFIG, "{\"items\": {}}");
        // With permission level 0 the test expects the command to be refused, and the file's empty
        // item list not to replace the 48 rules.
        CommandSourceStack player = new CommandSourceStack(0, message -> { });
        assertThrows(IllegalArgumentException.class, () -> StandInGame.dispatcher.execute("cataclysmredurability reload", player));
        assertEquals(48, DurabilityConfigManager.getAllRules().size());

        // Truncated JSON, even from an operator, throws and also keeps the 48 rules.
        assertThrows(RuntimeException.class, () -> Game.reload("{\"items\": {"));
        assertEquals(48, DurabilityConfigManager.getAllRules().size());
    }

    @Test
    void aJoiningPlayerIsSentTheServerRulesAndEmiFollowsThem() {
        ItemDurabilityRule serverRule = DurabilityConfigManager.getRule("cataclysm:meat_shredder");
        // Changing the server's rule object in place does not rebuild EMI; only after logIn does
        // the client hold a different rule object and EMI show the meat_shredder anvil recipe.
        serverRule.enableRepair = true;
        assertFalse(recipes().containsKey("cataclysmredurable:/anvil_repair/cataclysm/meat_shredder"));

        StandInGame.logIn();
        assertNotSame(serverRule, DurabilityConfigManager.getRule("cataclysm:meat_shredder"));
        assertTrue(recipes().containsKey("cataclysmredurable:/anvil_repair/cataclysm/meat_shredder"));
    }

    @Test
    void syncedRulesReplaceTheClientsUntilItLogsOut() {
        sync("{\"items\": {\"cataclysm:brontes\": {\"maxDamage\": 80, \"repairItem\": \"cataclysm:lacrima\"}}}");
        assertEquals(Set.of("cataclysm:brontes"), DurabilityConfigManager.getAllRules().keySet());
        assertEquals(Set.of("cataclysmredurable:/anvil_repair/cataclysm/brontes"), recipes().keySet());

        // 13 characters of JSON plus 32767 spaces make 32780, and the test expects sending that
        // payload to throw and leave the brontes rule in place.
        assertThrows(IllegalArgumentException.class, () -> sync("{\"items\": {}}" + " ".repeat(32767)));
        assertEquals(Set.of("cataclysm:brontes"), DurabilityConfigManager.getAllRules().keySet());

        StandInGame.logOut();
        StandInGame.logIn();
        // After logging out and in again the client holds the full 48 rules.
        assertEquals(48, DurabilityConfigManager.getAllRules().size());
    }

    @Test
    void emiShowsAnvilAndCraftingRepairsWithGeneratedStacks() {
        Map<String, EmiRecipe> recipes = recipes();
        // 36 recipes for the default rules; meat_shredder, with repair off, has none.
        assertEquals(36, recipes.size());
        assertFalse(recipes.containsKey("cataclysmredurable:/anvil_repair/cataclysm/meat_shredder"));

        EmiRecipe anvil = recipes.get("cataclysmredurable:/anvil_repair/cataclysm/soul_render");
        assertEquals(VanillaEmiRecipeCategories.ANVIL_REPAIRING, anvil.getCategory());
        ItemStack material = ((EmiStack) anvil.getInputs().get(1)).getItemStack();
        assertEquals("cataclysm:cursium_ingot", BuiltInRegistries.ITEM.getKey(material.getItem()).toString());
        int shown = generatedDamage(anvil).get(0);
        assertTrue(shown >= 0 && shown < 500);

        List<Integer> crafting = generatedDamage(recipes.get("cataclysmredurable:/crafting_repair/cataclysm/soul_render"));
        assertEquals(0, crafting.get(2));
        // In the crafting repair the third generated slot is undamaged and the first two each
        // carry damage from 250 to 269.
        assertTrue(crafting.subList(0, 2).stream().allMatch(d -> d >= 250 && d < 270), crafting.toString());
    }

    @Test
    void unresolvableRepairItemsGiveNoRecipe() {
        // One repair item does not parse as an id and the other names no registered item: both
        // rules are kept, but neither yields a recipe.
        sync("{\"items\": {\"cataclysm:soul_render\": {\"repairItem\": \"Not An Id\"}, \"cataclysm:astrape\": {\"repairItem\": \"cataclysm:nope\"}}}");
        assertEquals(2, DurabilityConfigManager.getAllRules().size());
        assertTrue(recipes().isEmpty());
    }
}
