/*
 * Finds living entities inside a box and pushes each one toward a target point, with a speed that
 * grows with distance up to a cap. attractLivingEntities queries the level, keeps entities that
 * pass isValidTarget, then calls attract on each one. isValidTarget combines the built-in
 * exclusions with the caller's predicate. attract adds velocity and then calls markVelocityChanged
 * so the new motion reaches clients. Callers can use the public helpers on their own to pull
 * single entities.
 */
package com.dordevan.dagoujiao.effect.attraction;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Reusable server-side helper for pulling living entities toward a point.
 */
public class CustomEntityAttraction {
    private CustomEntityAttraction() {
    }

    public static List<LivingEntity> attractLivingEntities(
            ServerLevel level,
            Entity source,
            AABB area,
            Vec3 targetPoint,
            double maxSpeed,
            double distanceScale,
            Predicate<LivingEntity> additionalFilter
    ) {
        // The source is passed as the excluded entity, so it is never returned. The filter runs
        // before the cast, so the mapped cast cannot fail. toList yields an unmodifiable list.
        List<LivingEntity> affectedEntities = level.getEntities(
                        source,
                        area,
                        entity -> entity instanceof LivingEntity livingEntity && isValidTarget(livingEntity, source, additionalFilter)
                ).stream()
                .map(entity -> (LivingEntity) entity)
                .toList();

        for (LivingEntity livingEntity : affectedEntities) {
            attract(livingEntity, targetPoint, maxSpeed, distanceScale);
        }

        // Returns exactly the entities that were pushed, so callers can apply further effects to
        // them.
        return affectedEntities;
    }

    public static void attract(LivingEntity livingEntity, Vec3 targetPoint, double maxSpeed, double distanceScale) {
        Vec3 pullVector = targetPoint.subtract(livingEntity.position());
        double distance = pullVector.length();
        // Entities within 0.25 blocks of the target are left alone, which also keeps normalize
        // away from a near-zero vector.
        if (distance <= 0.25) {
            return;
        }

        Vec3 pullDirection = pullVector.normalize();
        // Strength is linear in distance and then capped. For example, with scale 0.1 and maxSpeed
        // 0.5, an entity 3 blocks away gets 0.3, and one 10 blocks away gets min(0.5, 1.0) = 0.5.
        double pullStrength = Math.min(maxSpeed, distance * distanceScale);
        livingEntity.push(
                pullDirection.x * pullStrength,
                pullDirection.y * pullStrength,
                pullDirection.z * pullStrength
        );
        markVelocityChanged(livingEntity);
    }

    /**
     * Rejects the source itself and dead entities. It also rejects server players in creative or
     * spectator mode, while every other living entity passes.
     */
    public static boolean isNonCreativeLivingTarget(LivingEntity livingEntity, Entity source) {
        if (livingEntity == source || !livingEntity.isAlive()) {
            return false;
        }

        return !(livingEntity instanceof ServerPlayer serverPlayer
                && (serverPlayer.isCreative() || serverPlayer.isSpectator()));
    }

    /**
     * Flags the entity so the server treats its motion as changed and sends the velocity to
     * clients. Without these flags a push can stay server-side until the next regular sync.
     */
    public static void markVelocityChanged(LivingEntity livingEntity) {
        livingEntity.hasImpulse = true;
        livingEntity.hurtMarked = true;
    }

    private static boolean isValidTarget(LivingEntity livingEntity, Entity source, Predicate<LivingEntity> additionalFilter) {
        return isNonCreativeLivingTarget(livingEntity, source)
                && additionalFilter.test(livingEntity);
    }
}
