/*
 * Fires one sonic boom beam from the entity's eyes in a uniformly random 3D direction. It first
 * turns the entity to face that direction, then spawns the beam particles and barks at the given
 * pitch. Last, it damages and knocks back every living entity that BeamHitDetector finds along a
 * 128-block beam.
 */
package com.dordevan.dagoujiao.entity.effect;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 可可暴走主动技能的轰鸣与攻击效果。
 */
public class DaGouJiaoCocoaRageBurstEffect {
    /**
     * The search height equals the length, so the box's vertical span, 64 above and below the
     * midpoint, covers even a beam pointing straight up or down.
     */
    private static final double SONIC_BOOM_LENGTH = 128.0;
    private static final double SONIC_BOOM_RADIUS = 4.0;
    private static final double SONIC_BOOM_SEARCH_HEIGHT = 128.0;
    private static final float SONIC_BOOM_DAMAGE = 50.0F;
    private static final double SONIC_BOOM_KNOCKBACK_HORIZONTAL = 2.5;
    private static final double SONIC_BOOM_KNOCKBACK_VERTICAL = 0.7;

    public static void fireRandomWardenSonicBoom(ServerLevel level, DaGouJiaoEntity entity, float barkPitch) {
        Vec3 origin = entity.getEyePosition();
        // randomDirection already returns a unit vector, so the fallback only guards a degenerate
        // result.
        Vec3 forward = BeamHitDetector.normalizeOrFallback(randomDirection(level.random));
        faceSonicBoomDirection(entity, forward);
        DaGouJiaoSonicBoomParticles.spawnSonicBoomBeam(level, origin, forward, SONIC_BOOM_LENGTH);
        DaGouJiaoSoundManager.playDaGouBark(entity, barkPitch);
        hurtSonicBoomTargets(level, entity, origin, forward);
    }

    private static void hurtSonicBoomTargets(ServerLevel level, DaGouJiaoEntity entity, Vec3 origin, Vec3 forward) {
        List<LivingEntity> targets = BeamHitDetector.livingTargets(
                level,
                entity,
                origin,
                forward,
                SONIC_BOOM_LENGTH,
                SONIC_BOOM_RADIUS,
                SONIC_BOOM_SEARCH_HEIGHT
        );
        for (LivingEntity target : targets) {
            // Each target takes 50 damage from a sonic boom source credited to the entity itself,
            // then takes knockback whether or not the damage landed.
            target.hurtServer(level, level.damageSources().sonicBoom(entity), SONIC_BOOM_DAMAGE);
            applySonicBoomKnockback(target, forward);
        }
    }

    private static void applySonicBoomKnockback(LivingEntity target, Vec3 forward) {
        // Horizontal push is direction times 2.5; vertical is times 0.7 but never below 0.25, so
        // forward (0.6, -0.8, 0) gives (1.5, 0.25, 0) and downward beams still lift targets.
        Vec3 knockback = new Vec3(
                forward.x() * SONIC_BOOM_KNOCKBACK_HORIZONTAL,
                Math.max(forward.y() * SONIC_BOOM_KNOCKBACK_VERTICAL, 0.25),
                forward.z() * SONIC_BOOM_KNOCKBACK_HORIZONTAL
        );
        EntityMotion.addVelocity(target, knockback);
    }

    private static void faceSonicBoomDirection(DaGouJiaoEntity entity, Vec3 forward) {
        // Yaw is atan2(z, x) in degrees minus 90, so forward (0, 0, 1) gives 90 - 90 = 0,
        // Minecraft's south-facing yaw; pitch is negated so upward beams give negative pitch.
        float yaw = (float) (Mth.atan2(forward.z, forward.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(
                forward.y,
                Math.sqrt(forward.x * forward.x + forward.z * forward.z)
        ) * Mth.RAD_TO_DEG);
        entity.setYRot(yaw);
        // Previous, body and head rotations are set too, so the entity does not sweep round over
        // the next frame.
        entity.yRotO = yaw;
        entity.yBodyRot = yaw;
        entity.yHeadRot = yaw;
        entity.setXRot(pitch);
        entity.xRotO = pitch;
    }

    private static Vec3 randomDirection(RandomSource random) {
        // A uniform height in [-1, 1] with a uniform angle yields uniformly spread directions on
        // the unit sphere; the max(0, …) guards rounding when y is ±1.
        double y = random.nextDouble() * 2.0 - 1.0;
        double horizontal = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        double angle = random.nextDouble() * Math.PI * 2.0;
        return new Vec3(Math.cos(angle) * horizontal, y, Math.sin(angle) * horizontal).normalize();
    }
}
