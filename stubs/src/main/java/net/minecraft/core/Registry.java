// Stand-in for Minecraft's Registry: values by id and ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public void register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** @return the value's id, or null when it is not registered */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Holder<T> getOrThrow(ResourceKey<T> key) {
        return new Holder<>(getOptional(key.location()).orElseThrow(() -> new IllegalStateException("Missing key in registry: " + key)));
    }
}
