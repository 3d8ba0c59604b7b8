// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named table of entries, filled once at start by the registry events.
 */
public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> names = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation name, T value) {
        if (entries.containsKey(name)) {
            throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
        }
        entries.put(name, value);
        // The game rejects a value registered twice, but here a second name for the same value
        // just replaces its reverse lookup.
        names.put(value, name);
        return value;
    }

    public T getValue(ResourceLocation name) {
        return entries.get(name);
    }

    public ResourceLocation getKey(T value) {
        return names.get(value);
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        T value = entries.get(entryKey.location());
        if (value == null) {
            throw new IllegalStateException("Missing element " + entryKey.location() + " in " + key.location());
        }
        return new Holder.Reference<>(entryKey, value);
    }

    public boolean containsKey(ResourceLocation name) {
        return entries.containsKey(name);
    }

    public Set<ResourceLocation> keySet() {
        return entries.keySet();
    }
}
