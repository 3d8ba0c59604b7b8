/*
 * Adds a velocity to a living entity's current motion and sets hasImpulse and hurtMarked, the
 * flags the server uses to send the new motion to clients.
 */
package com.dordevan.dagoujiao.entity.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class EntityMotion {
    private EntityMotion() {
    }

    public static void addVelocity(LivingEntity entity, Vec3 velocity) {
        entity.setDeltaMovement(entity.getDeltaMovement().add(velocity));
        markVelocityChanged(entity);
    }

    public static void markVelocityChanged(LivingEntity entity) {
        entity.hasImpulse = true;
        entity.hurtMarked = true;
    }
}
