// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/**
 * The criteria a player has been awarded, per advancement.
 */
public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> awarded = new HashMap<>();

    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) {
            return false;
        }
        return awarded.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    /**
     * This needs every criterion, while Minecraft follows the requirement groups.
     */
    public boolean isDone(AdvancementHolder advancement) {
        return awarded.getOrDefault(advancement.id(), Set.of()).containsAll(advancement.criteria());
    }
}
