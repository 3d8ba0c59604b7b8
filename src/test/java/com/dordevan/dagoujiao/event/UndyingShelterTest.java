/*
 * Tests the undying shelter. A tamed dog fed an echo shard and then a totem is saved from one
 * lethal hit, which uses up its shelter effect. A player given the effect is saved from each
 * lethal hit and keeps the effect.
 */
package com.dordevan.dagoujiao.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UndyingShelterTest {
    @Test
    void undyingShelterSavesTheDogOnceAndThePlayerEachTime() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        dog.tame(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ECHO_SHARD));
        player.interactOn(dog, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        player.interactOn(dog, InteractionHand.MAIN_HAND);

        // 100 damage would kill the dog; instead it is left at 1 health and loses the shelter
        // effect. It gains regeneration II for 900 ticks, absorption II and fire resistance, and
        // an entity event 35 packet for the dog reaches the player.
        dog.hurtServer(level, level.damageSources().generic(), 100.0F);
        assertTrue(dog.isAlive());
        assertEquals(1.0F, dog.getHealth());
        assertFalse(dog.hasEffect(ModMobEffects.UNDYING_SHELTER));
        assertEquals(900, dog.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(1, dog.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(1, dog.getEffect(MobEffects.ABSORPTION).getAmplifier());
        assertTrue(dog.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(player.connection.sentPackets.contains(new ClientboundEntityEventPacket(dog.getId(), (byte) 35)));

        player.addEffect(new MobEffectInstance(ModMobEffects.UNDYING_SHELTER, 600));
        // The player takes a lethal hit now, then 20 ticks later both take another. The dog, with
        // no shelter left, dies, while the player survives both hits at 1 health and still has the
        // effect.
        player.hurtServer(level, level.damageSources().generic(), 100.0F);
        server.runTicks(20);
        dog.hurtServer(level, level.damageSources().generic(), 100.0F);
        player.hurtServer(level, level.damageSources().generic(), 100.0F);

        assertFalse(dog.isAlive());
        assertTrue(player.isAlive());
        assertEquals(1.0F, player.getHealth());
        assertTrue(player.hasEffect(ModMobEffects.UNDYING_SHELTER));
    }
}
