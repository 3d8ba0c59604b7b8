// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.advancements;

public record AdvancementHolder(net.minecraft.resources.ResourceLocation id) { }
