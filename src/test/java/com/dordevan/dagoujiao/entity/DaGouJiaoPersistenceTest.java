/*
 * Checks that a grown, formed and marked dog comes back unchanged after a save and load. The test
 * tames a dog and feeds it twelve chickens and four items through real player interactions. After
 * a few ticks it writes the dog to a tag and discards it. It then builds a fresh entity of the
 * same type from that tag and compares every state the feeding set up.
 */
package com.dordevan.dagoujiao.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.registry.ModEntities;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoPersistenceTest {
    @Test
    void aGrownFormedDogComesBackAsItWasSaved() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        dog.tame(player);
        feed(player, dog, Items.CHICKEN, 12);
        feed(player, dog, Items.ENDER_PEARL, 1);
        feed(player, dog, Items.BELL, 1);
        feed(player, dog, Items.DRAGON_EGG, 1);
        feed(player, dog, Items.WITHER_SKELETON_SKULL, 1);
        // Health is read after these ticks, so the loaded dog is compared against the value
        // current at save time, not the value right after feeding.
        server.runTicks(5);
        float health = dog.getHealth();

        TagValueOutput output = new TagValueOutput();
        dog.saveWithoutId(output);
        // The original leaves the level before the copy joins it, so the copy, which carries the
        // same UUID, is never added alongside it.
        dog.discard();
        // Created with the LOAD spawn reason so that only the tag supplies its state.
        DaGouJiaoEntity loaded = ModEntities.DAGOUJIAO.get().create(level, EntitySpawnReason.LOAD);
        loaded.load(new TagValueInput(output.buildResult()));
        level.addFreshEntity(loaded);

        assertEquals(dog.getUUID(), loaded.getUUID());
        assertTrue(loaded.isOwnedBy(player));
        assertEquals(12, loaded.getAbsorbedMobCount());
        assertEquals(2.5, loaded.getAttributeValue(Attributes.SCALE));
        assertTrue(loaded.isEndWardenForm());
        // 120 is the end warden form's maximum, not the 6 + 12 × 5 = 66 that twelve chickens alone
        // give, so the form must be restored on top of the growth.
        assertEquals(120.0F, loaded.getMaxHealth());
        assertEquals(health, loaded.getHealth());
        assertEquals(DaGouJiaoStateType.ABSORBED, loaded.getDaGouJiaoStateType());
        assertTrue(loaded.isDragonUsurpMarked());
        assertEquals(player.getUUID(), loaded.getDragonUsurpPlayerUuid().orElseThrow());
        assertTrue(loaded.isWitherUsurpReady());
        assertTrue(loaded.isRitualStillActive());
    }

    /**
     * Hands a stack of exactly times items and interacts once per item; each interaction is
     * expected to use up one.
     */
    private static void feed(ServerPlayer player, DaGouJiaoEntity dog, Item item, int times) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, times));
        for (int i = 0; i < times; i++) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
        }
    }
}
