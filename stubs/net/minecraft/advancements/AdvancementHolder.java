// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * A loaded advancement: its id and the names of its criteria.
 */
public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
}
