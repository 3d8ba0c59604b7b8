/*
 * Presses each skill key on the client while the player rides one of three tamed dogs, and checks
 * the state each key starts on the server. The dogs are one in warden form, one in end warden form
 * and one wither dog. The rider switches mounts in order, and the checks assume each earlier step,
 * for example G toggles the cannon charge on and then off. A chicken 2.2 blocks along +Z from the
 * player is the target for biting and marking.
 */
package com.dordevan.dagoujiao.client.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordevan.dagoujiao.TestHost;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonBeam;
import com.dordevan.dagoujiao.entity.skill.cannon.DaGouJiaoHumanCannon;
import com.dordevan.dagoujiao.entity.skill.chew.DaGouJiaoChewCannon;
import com.dordevan.dagoujiao.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DaGouJiaoKeyMappingsTest {
    @Test
    void eachKeyPressedWhileRidingStartsItsSkillOnTheServer() {
        MinecraftServer server = TestHost.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server, level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity warden = TestHost.dog(level, new Vec3(0.5, 0.0, 0.5));
        DaGouJiaoEntity endWarden = TestHost.dog(level, new Vec3(10.5, 0.0, 0.5));
        DaGouJiaoEntity wither = TestHost.spawn(ModEntities.WITHER_DAGOUJIAO.get(), level, new Vec3(-10.5, 0.0, 0.5));
        // The chicken is at z 2.7, which is 2.2 blocks past the player at z 0.5.
        Chicken chicken = TestHost.spawn(EntityType.CHICKEN, level, new Vec3(0.5, 0.0, 2.7));
        // All three are tamed by the player who rides them.
        for (DaGouJiaoEntity dog : new DaGouJiaoEntity[] {warden, endWarden, wither}) {
            dog.tame(player);
        }
        warden.setWardenForm(true);
        endWarden.setEndWardenForm(true);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(player);

        // On the warden: V bites the chicken ahead to chew it, G charges the cannon with the
        // rider in its mouth, and G again calls the charge off.
        player.startRiding(warden);
        press(minecraft, GLFW.GLFW_KEY_V);
        assertTrue(DaGouJiaoChewCannon.isCharging(warden));
        press(minecraft, GLFW.GLFW_KEY_G);
        assertTrue(DaGouJiaoHumanCannon.isCharging(warden));
        press(minecraft, GLFW.GLFW_KEY_G);
        assertFalse(DaGouJiaoHumanCannon.isCharging(warden));

        // On the end warden: C takes off, X blinks ahead.
        player.startRiding(endWarden);
        press(minecraft, GLFW.GLFW_KEY_C);
        assertTrue(endWarden.isDragonFlightActive());
        // The position is taken before the blink; the check only proves that the dog moved, not
        // how far or in which direction.
        Vec3 beforeBlink = endWarden.position();
        press(minecraft, GLFW.GLFW_KEY_X);
        assertNotEquals(beforeBlink, endWarden.position());

        // On the wither dog: Z marks what lives around for the death array, H charges the beam.
        player.startRiding(wither);
        press(minecraft, GLFW.GLFW_KEY_Z);
        // The mark shows as a glowing tag. The chicken is 11 blocks along x and 2.2 along z from
        // the wither dog, about 11.2 blocks away, so the mark has to reach at least that far.
        assertTrue(chicken.hasGlowingTag());
        press(minecraft, GLFW.GLFW_KEY_H);
        assertTrue(DaGouJiaoDragonBeam.isCharging(wither));
    }

    /**
     * Each call is one full keystroke, press then release, on window handle 0 with scancode 0 and
     * no modifiers.
     */
    private static void press(Minecraft minecraft, int key) {
        minecraft.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_PRESS, 0);
        minecraft.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, 0);
    }
}
