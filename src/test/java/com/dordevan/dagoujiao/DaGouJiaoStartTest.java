/*
 * Starts the mod loader against a temporary config folder that holds a hand-written config file.
 * In one pass it then checks that registration and config loading took effect: entity attributes,
 * registry sizes, which creative tab holds the spawn egg, the payload table, and the two config
 * values written to the file.
 */
package com.dordevan.dagoujiao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.config.DaGouJiaoConfig;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.dordevan.dagoujiao.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DaGouJiaoStartTest {
    @TempDir
    Path configDir;

    @Test
    void loaderRegistersEverythingAndReadsTheConfigFile() throws IOException {
        // The file is written before loading so the loader reads these values and not the
        // defaults. SelfDestructRadius sits under the destruction table, and the asserts at the
        // end expect 7 and false.
        Files.writeString(configDir.resolve("dagoujiao-common.toml"),
                "DingDongJiSound = false\n[destruction]\nSelfDestructRadius = 7\n");

        ModLoader.load(configDir);

        assertEquals(6.0, DefaultAttributes.getSupplier(ModEntities.DAGOUJIAO.get()).getBaseValue(Attributes.MAX_HEALTH));
        assertEquals(120.0, DefaultAttributes.getSupplier(ModEntities.WITHER_DAGOUJIAO.get()).getBaseValue(Attributes.MAX_HEALTH));
        // These are exact totals of whole registries, so registering one more effect, particle
        // type or sound makes the matching assert fail until its number is raised.
        assertEquals(3, BuiltInRegistries.MOB_EFFECT.keySet().size());
        assertEquals(8, BuiltInRegistries.PARTICLE_TYPE.keySet().size());
        assertEquals(5, BuiltInRegistries.SOUND_EVENT.keySet().size());
        for (var tab : CreativeModeTabs.ALL) {
            boolean hasEgg = ModLoader.getCreativeTab(tab).getDisplayItems().stream()
                    .anyMatch(stack -> stack.is(ModItems.DAGOUJIAO_SPAWN_EGG.get()));
            // The tab id is the failure message, so a failure names the tab that wrongly has or
            // lacks the egg.
            assertEquals(tab == CreativeModeTabs.SPAWN_EGGS, hasEgg, tab.location().toString());
        }
        Map<ResourceLocation, NetworkRegistry.Direction> payloads = NetworkRegistry.getPayloads();
        assertEquals(14, payloads.size());
        assertEquals(NetworkRegistry.Direction.SERVERBOUND, payloads.get(ResourceLocation.parse("dagoujiao:start_human_cannon")));
        assertEquals(NetworkRegistry.Direction.CLIENTBOUND, payloads.get(ResourceLocation.parse("dagoujiao:custom_beam")));
        assertEquals(6, payloads.values().stream().filter(direction -> direction == NetworkRegistry.Direction.SERVERBOUND).count());
        assertEquals(7, DaGouJiaoConfig.SELF_DESTRUCT_RADIUS.get());
        assertTrue(!DaGouJiaoConfig.DING_DONG_JI_SOUND.get());
    }
}
