// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The advancements read from {@code data/<namespace>/advancement/*.json}: id and criteria names.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager(ResourceManager data, Iterable<String> namespaces) {
        // Only criteria names are read here, while Minecraft also reads requirements and rewards.
        data.readJsonFiles(namespaces, "advancement").forEach((id, json) ->
                advancements.put(id, new AdvancementHolder(id, json.getAsJsonObject("criteria").keySet())));
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
