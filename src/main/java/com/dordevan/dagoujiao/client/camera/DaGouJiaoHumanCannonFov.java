/*
 * Widens the local player's field of view while they fly as a human cannon or ride a
 * DaGouJiaoEntity in certain states. Each client tick works out a target bonus and feeds it to one
 * shared static CustomFovImpulseEffect. Each FOV computation then adds that effect's bonus,
 * blended between ticks. Cannon flight or a warden sonic boost gives the full 40. End-warden
 * dragon flight gives up to 30, scaled by speed. Without a player or level the effect is cleared.
 */
package com.dordevan.dagoujiao.client.camera;

import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

public class DaGouJiaoHumanCannonFov {
    /**
     * Contraction takes 10 ticks from the bonus it started at, so a full 40 shrinks by 4 per tick
     * once the trigger ends.
     */
    private static final int CONTRACT_TICKS = 10;
    private static final float MAX_FOV_BONUS = 40.0F;
    private static final float DRAGON_FLIGHT_FOV_BONUS = 30.0F;
    /**
     * Speed at which the dragon-flight bonus reaches its full 30; a speed of 3.6 gives 15.
     */
    private static final float DRAGON_FLIGHT_MAX_SPEED = 7.2F;
    private static final CustomFovImpulseEffect FOV_IMPULSE = new CustomFovImpulseEffect();

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            // Zeroes the effect so no leftover bonus is added to the FOV while no world is loaded.
            FOV_IMPULSE.clear();
            return;
        }

        FOV_IMPULSE.tick(getFovBonus(minecraft.player), CONTRACT_TICKS);
    }

    public static void computeFov(ViewportEvent.ComputeFov event) {
        FOV_IMPULSE.apply(event);
    }

    private static boolean isHumanCannonFlying(Player player) {
        return DaGouJiaoHumanCannonClientState.isFlying(player);
    }

    private static boolean isRidingWardenSonicBoost(Player player) {
        Entity vehicle = player.getVehicle();
        return vehicle instanceof DaGouJiaoEntity daGouJiao && daGouJiao.isWardenSonicBoosting();
    }

    private static float getDragonFlightFovBonus(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle instanceof DaGouJiaoEntity daGouJiao) {
            if (daGouJiao.isEndWardenForm() && daGouJiao.isDragonFlightActive()) {
                // The ratio is clamped to 0..1, so speeds above 7.2 still give 30 and negative
                // speeds give 0.
                float speedProgress = Math.clamp(daGouJiao.getDragonFlightSpeed() / DRAGON_FLIGHT_MAX_SPEED, 0.0F, 1.0F);
                return DRAGON_FLIGHT_FOV_BONUS * speedProgress;
            }
        }
        return 0.0F;
    }

    private static float getFovBonus(Player player) {
        // Cannon flight and sonic boost take priority; dragon flight is checked only when neither
        // applies, so the two bonuses never add up.
        if (isHumanCannonFlying(player) || isRidingWardenSonicBoost(player)) {
            return MAX_FOV_BONUS;
        }
        return getDragonFlightFovBonus(player);
    }
}
