/*
 * Checks damage rules on the server. A dog with explosion immunity ticks set refuses explosion
 * damage but takes generic damage, and takes explosions again once the timer has counted down
 * during a 40-tick run. A plain dog dropped from 6 blocks takes fall damage. A dog fed a breeze
 * rod and one fed 12 chicken then an ender pearl, both dropped from 20 blocks, take none. Feeding
 * goes through player interactions.
 */
package com.dordevan.dagoujiao.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoCombatTest {
    @Test
    void explosionsPassTheDogWhileTheUsurpTimerRunsAndWindOrEndWardenFallsDoNoHarm() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity usurper = TestHost.dog(level, new Vec3(2.5, 0.0, 0.5));
        // 30 ticks of immunity, shorter than the 40-tick run below, so the timer reaches 0 within
        // it.
        usurper.setDragonUsurpExplosionImmunityTicks(30);
        DaGouJiaoEntity plain = TestHost.dog(level, new Vec3(4.5, 6.0, 0.5));
        DaGouJiaoEntity breeze = tamedDog(level, player, new Vec3(8.5, 20.0, 0.5));
        feed(player, breeze, Items.BREEZE_ROD, 1);
        DaGouJiaoEntity endWarden = tamedDog(level, player, new Vec3(12.5, 20.0, 0.5));
        feed(player, endWarden, Items.CHICKEN, 12);
        feed(player, endWarden, Items.ENDER_PEARL, 1);
        // Health is read after feeding, so any change from food is not taken for fall damage.
        float endWardenHealth = endWarden.getHealth();

        // false means the explosion did no damage.
        assertFalse(usurper.hurtServer(level, level.damageSources().explosion(player, player), 2.0F));
        assertTrue(usurper.hurtServer(level, level.damageSources().generic(), 2.0F));
        // The generic hit of 2 leaves 4, so the dog started at 6; the later explosion of 2 leaves
        // 2.
        assertEquals(4.0F, usurper.getHealth());
        server.runTicks(40);
        assertEquals(0, usurper.getDragonUsurpExplosionImmunityTicks());
        assertTrue(usurper.hurtServer(level, level.damageSources().explosion(player, player), 2.0F));
        assertEquals(2.0F, usurper.getHealth());

        // The 40-tick run has let all three dogs land.
        assertTrue(plain.onGround() && breeze.onGround() && endWarden.onGround());
        assertTrue(plain.getHealth() < plain.getMaxHealth());
        assertEquals(breeze.getMaxHealth(), breeze.getHealth());
        assertEquals(endWardenHealth, endWarden.getHealth());
    }

    private static DaGouJiaoEntity tamedDog(ServerLevel level, ServerPlayer owner, Vec3 position) {
        DaGouJiaoEntity dog = TestHost.dog(level, position);
        dog.tame(owner);
        return dog;
    }

    private static void feed(ServerPlayer player, DaGouJiaoEntity dog, Item item, int times) {
        // The stack holds one item for each interaction.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, times));
        for (int i = 0; i < times; i++) {
            player.interactOn(dog, InteractionHand.MAIN_HAND);
        }
    }
}
