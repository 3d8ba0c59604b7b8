// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The advancements read from {@code data/<namespace>/advancement/*.json}: id and criteria names.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager(ResourceManager data, Iterable<String> namespaces) {
        for (String namespace : namespaces) {
            for (Entry<ResourceLocation, Resource> file : data.listResources(namespace, "advancement").entrySet()) {
                String path = file.getKey().getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace,
                        path.substring("advancement/".length(), path.length() - ".json".length()));
                try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    advancements.put(id, new AdvancementHolder(id, json.getAsJsonObject("criteria").keySet()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
