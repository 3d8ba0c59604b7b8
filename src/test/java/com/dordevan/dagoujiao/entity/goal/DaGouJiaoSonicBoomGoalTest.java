/*
 * Checks an untamed dog's response to a hit. The dog charges a sonic attack at the player who hurt
 * it and absorbs two nearby chickens while charging. The boom then kills both the player and a
 * wolf farther along the same line.
 */
package com.dordevan.dagoujiao.entity.goal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DaGouJiaoSonicBoomGoalTest {
    @Test
    void anUntamedDogChargesAtWhoeverHitItAbsorbsChickensAndBoomsAlongTheLine() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        DaGouJiaoEntity dog = TestHost.dog(level, new Vec3(0.5, 0.0, 0.5));
        ServerPlayer player = TestHost.player(server, level, new Vec3(12.5, 0.0, 0.5));
        Wolf behind = TestHost.spawn(EntityType.WOLF, level, new Vec3(30.5, 0.0, 0.5));
        Chicken first = TestHost.spawn(EntityType.CHICKEN, level, new Vec3(2.5, 0.0, 4.5));
        Chicken second = TestHost.spawn(EntityType.CHICKEN, level, new Vec3(3.5, 0.0, -3.5));

        // One point of player damage makes the player the target; thirty ticks later the charge
        // has begun.
        dog.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        server.runTicks(30);
        assertTrue(dog.getSonicChargeProgress(0.0F) > 0.0F);

        // Ninety more ticks see the boom fired and the charge reset to zero. The wolf at x 30.5
        // lies behind the player at x 12.5 as seen from the dog, so its death shows the boom does
        // not stop at its first hit.
        server.runTicks(90);
        assertFalse(first.isAlive() || second.isAlive());
        assertEquals(2, dog.getAbsorbedMobCount());
        assertFalse(player.isAlive());
        assertFalse(behind.isAlive());
        assertEquals(0.0F, dog.getSonicChargeProgress(0.0F));
    }
}
