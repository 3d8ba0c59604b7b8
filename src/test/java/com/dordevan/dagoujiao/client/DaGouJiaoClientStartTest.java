/*
 * Checks what starting the client sets up. Each of the five model layers must bake, and both dog
 * types must get the dog renderer. Every registered particle type must have a provider, and the
 * key mappings must be exactly six, in a fixed order. The server is started first because the dogs
 * are spawned into its overworld only so that the render dispatcher can be asked for their
 * renderers.
 */
package com.dordevan.dagoujiao.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderDragonModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderWitherModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoWarden;
import com.dordevan.dagoujiao.client.model.RingModel;
import com.dordevan.dagoujiao.client.renderer.DaGouJiaoRenderer;
import com.dordevan.dagoujiao.registry.ModEntities;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoClientStartTest {
    @Test
    void clientStartBakesLayersAndRegistersRenderersParticlesAndKeys() {
        MinecraftServer server = TestHost.start();
        Minecraft minecraft = Minecraft.getInstance();

        // The list holds the normal, warden, ender dragon, ender wither and ring layers; any one
        // of them baking to null fails the test.
        for (ModelLayerLocation layer : List.of(DaGouJiaoModel.LAYER_LOCATION, DaGouJiaoWarden.LAYER_LOCATION,
                DaGouJiaoEnderDragonModel.LAYER_LOCATION, DaGouJiaoEnderWitherModel.LAYER_LOCATION, RingModel.LAYER_LOCATION)) {
            assertNotNull(minecraft.getEntityModels().bakeLayer(layer));
        }
        // Both dogs sit at the origin, because only the renderer lookup matters and not where they
        // are.
        var dog = TestHost.dog(server.overworld(), Vec3.ZERO);
        var witherDog = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), server.overworld(), Vec3.ZERO);
        assertInstanceOf(DaGouJiaoRenderer.class, minecraft.getEntityRenderDispatcher().getRenderer(dog));
        assertInstanceOf(DaGouJiaoRenderer.class, minecraft.getEntityRenderDispatcher().getRenderer(witherDog));
        // This loops over every particle type in the registry, not only the mod's, and the message
        // names the type that has no provider.
        for (var particle : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            assertNotNull(minecraft.particleEngine.getProvider(particle), particle.toString());
        }
        // Comparing whole lists checks count and order at once, so adding, removing or reordering
        // a key mapping breaks this line.
        assertEquals(List.of("key.dagoujiao.human_cannon", "key.dagoujiao.dragon_beam", "key.dagoujiao.chew_cannon",
                        "key.dagoujiao.dragon_flight", "key.dagoujiao.dragon_blink", "key.dagoujiao.wither_death_array"),
                minecraft.keyMappings().stream().map(KeyMapping::getName).toList());
    }
}
