/*
 * Draws a ring of particles on the server that shrinks linearly to nothing, driven by one
 * tickShrinkingRing call per tick. Per-owner state in a shared static map holds the ring's frozen
 * center, direction and a call counter, so later calls reuse the first center and direction until
 * the cycle restarts. Each call draws the current radius and stores an advanced age; the state is
 * removed once the radius falls to 0.05 or below, and the next call begins a fresh ring.
 */
package com.dordevan.dagoujiao.effect.particle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * 自定义粒子圆环：用粒子模拟平面缩小圆环。
 */
public class CustomParticleRing {
    /**
     * One entry per owner ID, so an owner has at most one ring at a time; entries leave only
     * through clear.
     */
    private static final Map<UUID, RingState> RINGS = new HashMap<>();

    private CustomParticleRing() {
    }

    public static void tickShrinkingRing(
            ServerLevel level,
            UUID ownerId,
            Vec3 center,
            Vec3 forward,
            int sourceAgeTicks,
            int lifetimeTicks,
            double startRadius,
            int points,
            ParticleOptions particle
    ) {
        // Invalid input draws nothing and leaves any stored state untouched.
        if (ownerId == null
                || lifetimeTicks <= 0
                || startRadius <= 0.0D
                || points <= 0
                || particle == null) {
            return;
        }

        // floorMod keeps the cycle tick in [0, lifetime) even for negative ages: age 45 with
        // lifetime 20 gives 5.
        int cycleTick = Math.floorMod(sourceAgeTicks, lifetimeTicks);
        // A new state is made at each cycle start or when none exists, capturing the current
        // center and direction.
        if (cycleTick == 0 || !RINGS.containsKey(ownerId)) {
            // A near-zero direction falls back to +Z so normalising never divides by zero.
            Vec3 direction = forward.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
            RINGS.put(ownerId, new RingState(center, direction, 0));
        }

        RingState state = RINGS.get(ownerId);
        if (state == null) {
            return;
        }

        // Age counts calls since the state was made, not the source's age, and resets at each
        // cycle start.
        int age = cycleTick == 0 ? 0 : state.age();
        double progress = (double) age / lifetimeTicks;
        // Example: start radius 4, lifetime 20, age 10 gives progress 0.5 and radius 2.
        double radius = startRadius * (1.0D - progress);
        if (radius <= 0.05D || state.forward().lengthSqr() < 0.0001D) {
            clear(ownerId);
            return;
        }

        spawnRingPoints(level, state.center(), state.forward(), radius, points, particle);
        // The record is immutable, so the next age is stored as a new state.
        RINGS.put(ownerId, new RingState(state.center(), state.forward(), age + 1));
    }

    public static void clear(UUID ownerId) {
        RINGS.remove(ownerId);
    }

    private static void spawnRingPoints(
            ServerLevel level,
            Vec3 center,
            Vec3 forward,
            double radius,
            int points,
            ParticleOptions particle
    ) {
        // Builds two unit axes perpendicular to the direction and places points on the circle they
        // span, so the ring lies in the plane facing forward.
        Vec3 normal = forward.normalize();
        // For a direction within about 18 degrees of vertical, the cross product with +Y would be
        // near zero, so the X axis is used instead.
        Vec3 basisA = Math.abs(normal.y) < 0.95D
                ? normal.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize()
                : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 basisB = normal.cross(basisA).normalize();

        for (int i = 0; i < points; i++) {
            // Points are evenly spaced: 8 points gives 45-degree steps, starting along the first
            // axis.
            double angle = Math.PI * 2.0D * i / points;
            Vec3 particlePosition = center
                    .add(basisA.scale(Math.cos(angle) * radius))
                    .add(basisB.scale(Math.sin(angle) * radius));
            level.sendParticles(
                    particle,
                    true,
                    true,
                    particlePosition.x,
                    particlePosition.y,
                    particlePosition.z,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    private record RingState(Vec3 center, Vec3 forward, int age) {
    }
}
