// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.tags;

public record TagKey<T>(net.minecraft.resources.ResourceKey<?> registry, net.minecraft.resources.ResourceLocation location) { }
