// Stand-in for Minecraft's Level: side, game time (the game advances it), randomness, sounds and
// the registries, with Unbreaking registered as in vanilla.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class Level {
    public final boolean isClientSide;
    private final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess;
    private long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        Registry<Enchantment> enchantments = new Registry<>();
        // Only Unbreaking is registered, unlike vanilla's full enchantment registry.
        enchantments.register(Enchantments.UNBREAKING.location(), new Enchantment());
        this.registryAccess = new RegistryAccess(Map.of(Registries.ENCHANTMENT, enchantments));
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Shows the sound, as the client would play it. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Prints instead of playing; vanilla sends the sound to nearby players other than the one
        // given.
        System.out.println("[sound] " + sound.location() + " at " + pos);
    }
}
