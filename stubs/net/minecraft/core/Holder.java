// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    T value();

    record Direct<T>(T value) implements Holder<T> {
    }

    /**
     * A holder that knows its registry name, so tags can hold it.
     */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
