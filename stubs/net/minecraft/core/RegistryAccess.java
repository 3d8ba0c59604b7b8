// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The data-driven registries of a running server, by registry name.
 */
public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries;

    public RegistryAccess(Map<ResourceLocation, Registry<?>> registries) {
        this.registries = Map.copyOf(registries);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key.location());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return registry;
    }
}
