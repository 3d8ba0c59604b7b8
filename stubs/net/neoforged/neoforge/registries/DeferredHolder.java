// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry entry known by name before it exists; it resolves once its register has run.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /**
     * Only its own register binds this; NeoForge resolves holders by registry lookup.
     */
    void bind(T value) {
        this.value = value;
    }

    public boolean isBound() {
        return value != null;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry object not present: " + key.location());
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> holder && holder.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
