/*
 * Answers the entity's riding and movement questions by asking the skill runtime first. When the
 * runtime does not override, it falls back to rider control, and only if a rider may control the
 * entity. A false or null result means neither source overrides. The controlling passenger and
 * passenger removal are handed straight to one source each.
 */
package com.dordevan.dagoujiao.entity;

import com.dordevan.dagoujiao.entity.control.DaGouJiaoPlayerControl;
import com.dordevan.dagoujiao.entity.runtime.DaGouJiaoRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class DaGouJiaoRideController {
    private DaGouJiaoRideController() {
    }

    /**
     * When the runtime locks movement, it halts navigation and velocity and returns true.
     * Otherwise it leaves the entity untouched.
     */
    static boolean lockTravelIfNeeded(DaGouJiaoEntity entity) {
        if (DaGouJiaoRuntime.locksMovement(entity)) {
            stopMovement(entity);
            return true;
        }
        return false;
    }

    /**
     * The runtime handles the tick first. When it does not, rider control only updates rotation.
     */
    static boolean tickRidden(DaGouJiaoEntity entity, Player player) {
        if (DaGouJiaoRuntime.tickRidden(entity, player)) {
            return true;
        }
        if (DaGouJiaoPlayerControl.canBeControlledByRider(entity)) {
            DaGouJiaoPlayerControl.updateRiddenRotation(entity);
            return true;
        }
        return false;
    }

    /**
     * fallbackInput is passed only to rider control. The runtime's override ignores it.
     */
    static Vec3 getRiddenInputOverride(DaGouJiaoEntity entity, Vec3 fallbackInput) {
        Vec3 override = DaGouJiaoRuntime.getRiddenInputOverride(entity);
        if (override != null) {
            return override;
        }
        if (DaGouJiaoPlayerControl.canBeControlledByRider(entity)) {
            return DaGouJiaoPlayerControl.getRiddenInput(entity, fallbackInput);
        }
        return null;
    }

    /**
     * A boxed Float is used so that null can mean no speed override.
     */
    static Float getRiddenSpeedOverride(DaGouJiaoEntity entity) {
        Float override = DaGouJiaoRuntime.getRiddenSpeedOverride(entity);
        if (override != null) {
            return override;
        }
        if (DaGouJiaoPlayerControl.canBeControlledByRider(entity)) {
            return DaGouJiaoPlayerControl.getRiddenSpeed(entity);
        }
        return null;
    }

    static LivingEntity getControllingPassenger(DaGouJiaoEntity entity) {
        return DaGouJiaoPlayerControl.getControllingPassenger(entity);
    }

    static boolean shouldPreventPassengerRemoval(DaGouJiaoEntity entity, Entity passenger) {
        return DaGouJiaoRuntime.shouldPreventPassengerRemoval(entity, passenger);
    }

    private static void stopMovement(DaGouJiaoEntity entity) {
        entity.getNavigation().stop();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
    }
}
