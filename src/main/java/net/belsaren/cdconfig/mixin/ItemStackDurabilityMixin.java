/*
 * Overrides ItemStack durability for items that have a rule in DurabilityConfigManager. Each
 * injector first calls resolveRule, which looks up the stack's registry id. For enabled rules,
 * resolveRule removes the unbreakable component and fills in missing max-damage and damage
 * components. Reads then report the rule's maximum and the stored damage. setDamageValue clamps
 * the value and writes it through writeDamageInternal, and both hurtAndBreak and every other write
 * to the damage component are cancelled. A thread-local flag lets this class's own writes past the
 * set guard, so damage writes from here must go through writeDamageInternal.
 */
package net.belsaren.cdconfig.mixin;

import java.util.function.Consumer;

import net.belsaren.cdconfig.config.DurabilityConfigManager;
import net.belsaren.cdconfig.config.ItemDurabilityRule;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackDurabilityMixin {

    @Inject(method = "getMaxDamage", at = @At("RETURN"), cancellable = true)
    private void cataclysmDurabilityConfig$getMaxDamage(CallbackInfoReturnable<Integer> cir) {
        ItemDurabilityRule rule = resolveRule();
        // Only a null check applies here, so a rule overrides the maximum even when its
        // enableDurability is false.
        if (rule != null) {
            cir.setReturnValue(rule.resolveMaxDamage());
        }
    }

    @Inject(method = "isDamageableItem", at = @At("RETURN"), cancellable = true)
    private void cataclysmDurabilityConfig$isDamageableItem(CallbackInfoReturnable<Boolean> cir) {
        ItemDurabilityRule rule = resolveRule();
        if (rule != null && rule.enableDurability) {
            // Forces true even where the vanilla result was false, for example on an item that has
            // no durability by default.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getDamageValue", at = @At("RETURN"), cancellable = true)
    private void cataclysmDurabilityConfig$getDamageValue(CallbackInfoReturnable<Integer> cir) {
        ItemDurabilityRule rule = resolveRule();
        if (rule != null && rule.enableDurability) {
            ItemStack self = (ItemStack)(Object)this;
            // Reads the component directly, defaulting to 0, in place of whatever vanilla
            // computed.
            cir.setReturnValue(self.getOrDefault(DataComponents.DAMAGE, 0));
        }
    }

    @Inject(method = "setDamageValue", at = @At("HEAD"), cancellable = true)
    private void cataclysmDurabilityConfig$setDamageValue(int damage, CallbackInfo ci) {
        ItemDurabilityRule rule = resolveRule();
        if (rule != null && rule.enableDurability) {
            ItemStack self = (ItemStack)(Object)this;
            // Clamps to the range 0 to the maximum; with a maximum of 250, a value of 300 becomes
            // 250 and -5 becomes 0.
            int clamped = Math.max(0, Math.min(damage, rule.resolveMaxDamage()));
            // Write with the internal flag set so our own set injector lets it through
            writeDamageInternal(self, clamped);
            // Cancelling at HEAD means the vanilla setter never runs for configured items.
            ci.cancel();
        }
    }

    @Inject(method = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V", at = @At("HEAD"), cancellable = true)
    private void cataclysmDurabilityConfig$hurtAndBreak(int amount, ServerLevel level, LivingEntity breaker, Consumer<Item> onBroken, CallbackInfo ci) {
        ItemDurabilityRule rule = resolveRule();
        if (rule != null && rule.enableDurability) {
            // Cancelling at HEAD skips all of this overload's damage and breaking logic for
            // configured items.
            ci.cancel();
        }
    }

    @Inject(
        method = "set(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private <T> void cataclysmDurabilityConfig$blockDirectDamageWrite(
            DataComponentType<? super T> componentType,
            T value,
            CallbackInfoReturnable<T> cir) {
        // Writes to other components pass untouched. This includes the MAX_DAMAGE write inside
        // resolveRule.
        if (componentType != DataComponents.DAMAGE) {
            return;
        }
        // Allow our own flagged writes
        if (INTERNAL_WRITE.get()) {
            return;
        }
        // resolveRule may write to the stack here, but its writes either target MAX_DAMAGE or
        // carry the internal flag, so they pass this guard instead of re-entering it.
        ItemDurabilityRule rule = resolveRule();
        if (rule != null && rule.enableDurability) {
            ItemStack self = (ItemStack)(Object)this;
            @SuppressWarnings("unchecked")
            T previous = (T) self.getOrDefault(DataComponents.DAMAGE, 0);
            // Returning the current value mirrors set's previous-value result while leaving the
            // component unchanged.
            cir.setReturnValue(previous);
        }
    }

    // ThreadLocal that flags when our mod itself is performing a damage write so
    // our own @At("HEAD") injector for set(DataComponentType, ...) does not block it.
    private static final ThreadLocal<Boolean> INTERNAL_WRITE = ThreadLocal.withInitial(() -> false);

    /** Sets damage directly, bypassing our own set injector. */
    private static void writeDamageInternal(ItemStack self, int value) {
        // The previous flag is restored in finally, so nested calls unwind correctly and an
        // exception does not leave the flag set for the thread.
        boolean prev = INTERNAL_WRITE.get();
        INTERNAL_WRITE.set(true);
        try {
            self.set(DataComponents.DAMAGE, value);
        } finally {
            INTERNAL_WRITE.set(prev);
        }
    }

    /**
     * Returns the rule even when enableDurability is false; each caller except getMaxDamage checks
     * that flag itself. This lookup also updates the stack's components on every call.
     */
    private ItemDurabilityRule resolveRule() {
        ItemStack self = (ItemStack)(Object)this;
        if (self.isEmpty()) return null;
        Item item = self.getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // A null id ends the lookup, and the stack keeps its vanilla behaviour.
        if (id == null) return null;
        ItemDurabilityRule rule = DurabilityConfigManager.getRule(id.toString());
        if (rule != null && rule.enableDurability) {
            // Strip DataComponents.UNBREAKABLE from any item this mod configures.
            if (self.has(DataComponents.UNBREAKABLE)) {
                self.remove(DataComponents.UNBREAKABLE);
            }
            // Add the durability components if they are missing.
            if (!self.has(DataComponents.MAX_DAMAGE)) {
                self.set(DataComponents.MAX_DAMAGE, rule.resolveMaxDamage());
            }
            if (!self.has(DataComponents.DAMAGE)) {
                // A plain set of DAMAGE would reach the set guard, call resolveRule again, and be
                // blocked, so the flagged write is required here.
                writeDamageInternal(self, 0);
            }
        }
        return rule;
    }
}
