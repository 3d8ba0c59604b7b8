// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: its data (damage types, advancements) read from the mods' data files, an
 * overworld, a nether and an End, its players, and the tick loop.
 */
public class MinecraftServer {
    /**
     * Only these nine built-in damage types, each with 0.1 exhaustion and its name as message id,
     * unlike Minecraft, which registers many more from its own data.
     */
    private static final List<String> VANILLA_DAMAGE_TYPES = List.of("generic", "generic_kill", "magic", "fall",
            "mob_attack", "player_attack", "sonic_boom", "explosion", "player_explosion");
    private final RegistryAccess registryAccess;
    private final ServerAdvancementManager advancements;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    public MinecraftServer(List<String> namespaces) {
        ResourceManager data = new ResourceManager("data");
        this.registryAccess = new RegistryAccess(Map.of(Registries.DAMAGE_TYPE.location(), loadDamageTypes(data, namespaces)));
        this.advancements = new ServerAdvancementManager(data, namespaces);
        // Always exactly these three dimensions, unlike Minecraft, which also creates levels for
        // dimensions added by data packs.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    private static Registry<DamageType> loadDamageTypes(ResourceManager data, List<String> namespaces) {
        Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE);
        for (String name : VANILLA_DAMAGE_TYPES) {
            damageTypes.register(ResourceLocation.withDefaultNamespace(name), new DamageType(name, 0.1F));
        }
        data.readJsonFiles(namespaces, "damage_type").forEach((id, json) ->
                damageTypes.register(id, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        return damageTypes;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * One server tick: ServerTickEvent.Pre, every level's tick, then ServerTickEvent.Post.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runTicks(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            tickServer();
        }
    }
}
