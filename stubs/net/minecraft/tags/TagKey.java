// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * A named group of registry entries; the stand-in keeps the members beside the name instead of
 * reading them from tag files.
 */
public record TagKey<T>(ResourceLocation location, Set<ResourceLocation> members) {
    public boolean contains(Holder<T> holder) {
        return holder instanceof Holder.Reference<T> reference && members.contains(reference.key().location());
    }
}
