/*
 * Decides whether the rider of a DaGouJiaoEntity steers it, and turns that rider's input into
 * movement and facing. Every other method except getRiddenSpeed goes through
 * getControllingPassenger. Steering is therefore off while the dragon beam is charging or the
 * wither ritual lock holds, and it only counts when the first passenger is a player who owns the
 * entity.
 */
package com.dordevan.dagoujiao.entity.control;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.ritual.WitherUsurpRitual;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonBeam;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 处理更达狗的驾乘输入控制。
 */
public class DaGouJiaoPlayerControl {

    /**
     * Returns null during beam charge or ritual lock even when the owner is riding, so the input
     * and rotation methods below fall back or do nothing.
     */
    public static LivingEntity getControllingPassenger(DaGouJiaoEntity entity) {
        if (DaGouJiaoDragonBeam.isCharging(entity) || WitherUsurpRitual.isRitualLocked(entity)) {
            return null;
        }
        Entity first = entity.getFirstPassenger();
        if (!(first instanceof Player player)) {
            return null;
        }
        return entity.isOwnedBy(player) ? player : null;
    }

    public static boolean canBeControlledByRider(DaGouJiaoEntity entity) {
        return getControllingPassenger(entity) instanceof Player;
    }

    public static Vec3 getRiddenInput(DaGouJiaoEntity entity, Vec3 fallback) {
        if (!(getControllingPassenger(entity) instanceof Player player)) {
            return fallback;
        }
        // Strafe is halved, and backward or zero forward input is quartered, so zza -1 becomes
        // -0.25 while zza 1 stays 1; the fallback's vertical component is kept.
        float strafe = player.xxa * 0.5F;
        float forward = player.zza;
        if (forward <= 0.0F) {
            forward *= 0.25F;
        }
        return new Vec3(strafe, fallback.y, forward);
    }

    public static void updateRiddenRotation(DaGouJiaoEntity entity) {
        if (!(getControllingPassenger(entity) instanceof Player player)) {
            return;
        }
        // Previous yaw, body yaw and head yaw all take the rider's yaw, so the entity snaps to it
        // instead of easing round; pitch follows the rider at half strength.
        entity.setYRot(player.getYRot());
        entity.setXRot(player.getXRot() * 0.5F);
        entity.yRotO = entity.getYRot();
        entity.yBodyRot = entity.getYRot();
        entity.yHeadRot = entity.getYRot();
    }

    public static float getRiddenSpeed(DaGouJiaoEntity entity) {
        return (float) entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }
}
