// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Starts the stand-in host: loads the mods, prints what they registered, starts a server, places
 * one player and one of the first mod entity type, and runs the given seconds of ticks (5 by
 * default).
 */
public final class Main {
    private Main() {
    }

    /**
     * Unlike Minecraft's dedicated-server Main, which reads server settings and loads a world,
     * this runs a fixed scripted session; the optional first argument is seconds, run at 20 ticks
     * each.
     */
    public static void main(String[] args) {
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        ModLoader.load(Path.of("config"));
        System.out.println("Loaded mods: " + ModLoader.getMods().keySet());
        System.out.println("Entity types: " + BuiltInRegistries.ENTITY_TYPE.keySet());
        System.out.println("Items: " + BuiltInRegistries.ITEM.keySet());
        System.out.println("Mob effects: " + BuiltInRegistries.MOB_EFFECT.keySet());
        System.out.println("Particle types: " + BuiltInRegistries.PARTICLE_TYPE.keySet());
        System.out.println("Sound events: " + BuiltInRegistries.SOUND_EVENT.keySet());
        System.out.println("Spawn eggs tab: " + ModLoader.getCreativeTab(CreativeModeTabs.SPAWN_EGGS).getDisplayItems());
        System.out.println("Payloads: " + NetworkRegistry.getPayloads());
        Minecraft minecraft = Minecraft.getInstance();
        System.out.println("Entity renderers: " + minecraft.entityRendererProviders().keySet());
        System.out.println("Particle providers: " + BuiltInRegistries.PARTICLE_TYPE.keySet().stream()
                .filter(id -> minecraft.particleEngine.getProvider(id) != null).toList());
        System.out.println("Key mappings: " + minecraft.keyMappings().stream().map(KeyMapping::getName).toList());

        List<String> namespaces = List.copyOf(ModLoader.getMods().keySet());
        MinecraftServer server = new MinecraftServer(namespaces);
        ServerLevel overworld = server.overworld();
        ServerPlayer player = server.getPlayerList().placeNewPlayer("Player", overworld, new Vec3(0.5, 0.0, 0.5));
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(BuiltInRegistries.ENTITY_TYPE.keySet().iterator().next());
        Mob mob = (Mob) type.create(overworld, EntitySpawnReason.COMMAND);
        mob.moveTo(3.5, 0.0, 0.5, 0.0F, 0.0F);
        overworld.addFreshEntity(mob);
        System.out.println("Placed " + player.getName().getString() + " and " + type + " in " + overworld.dimension().location());
        minecraft.joinServer(player);
        for (int tick = 0; tick < seconds * 20; tick++) {
            server.tickServer();
            minecraft.tick();
        }
        System.out.println("Ran " + server.getTickCount() + " ticks; " + type + " at " + mob.position()
                + " with " + mob.getHealth() + "/" + mob.getMaxHealth() + " health");
    }
}
