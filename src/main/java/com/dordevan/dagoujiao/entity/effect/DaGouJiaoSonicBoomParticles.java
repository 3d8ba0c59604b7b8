/*
 * Emits server-side particles for the sonic boom: a row of sonic-boom particles along the beam, a
 * one-time explosion emitter at a sphere's center, and per-tick smoke inside a sphere plus a
 * rotating cloud ring on its edge, perpendicular to the beam. The ring's rotation comes from the
 * age the caller passes in.
 */
package com.dordevan.dagoujiao.entity.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoSonicBoomParticles {
    public static void spawnSonicBoomBeam(ServerLevel serverLevel, Vec3 start, Vec3 direction, double length) {
        // Places one particle per direction step, from step 1 to floor(length)+6; a length of 128
        // gives steps 1 through 134, which runs past the beam length itself.
        int particleCount = Mth.floor(length) + 7;
        for (int i = 1; i < particleCount; i++) {
            Vec3 position = start.add(direction.scale(i));
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, true, true, position.x, position.y, position.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void spawnSphereStart(ServerLevel serverLevel, Vec3 center) {
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, true, true, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    public static void spawnSphereTick(ServerLevel serverLevel, Vec3 center, int radius, int smokeCount, Vec3 beamDirection, int age) {
        spawnRandomSmokeInSphere(serverLevel, center, radius, smokeCount);
        spawnEdgeRing(serverLevel, center, radius, beamDirection, age);
    }

    private static void spawnRandomSmokeInSphere(ServerLevel serverLevel, Vec3 center, int radius, int smokeCount) {
        RandomSource random = serverLevel.random;
        for (int i = 0; i < smokeCount; i++) {
            Vec3 offset = randomPointInSphere(random, radius);
            Vec3 position = center.add(offset);
            serverLevel.sendParticles(
                    ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    position.x,
                    position.y,
                    position.z,
                    1,
                    0.0D,
                    0.04D,
                    0.0D,
                    0.01D
            );
        }
    }

    /**
     * Uses rejection sampling in the bounding cube, where each try lands inside with a chance of
     * about 0.52. All 12 tries failing is rare, and in that case the center itself is used; radius
     * 0 always yields the center.
     */
    private static Vec3 randomPointInSphere(RandomSource random, int radius) {
        double radiusSqr = radius * radius;
        for (int i = 0; i < 12; i++) {
            double x = (random.nextDouble() * 2.0D - 1.0D) * radius;
            double y = (random.nextDouble() * 2.0D - 1.0D) * radius;
            double z = (random.nextDouble() * 2.0D - 1.0D) * radius;
            if (x * x + y * y + z * z <= radiusSqr) {
                return new Vec3(x, y, z);
            }
        }
        return Vec3.ZERO;
    }

    private static void spawnEdgeRing(ServerLevel serverLevel, Vec3 center, int radius, Vec3 beamDirection, int age) {
        Vec3 normal = beamDirection.normalize();
        // Builds two unit vectors perpendicular to the beam. If the beam is nearly vertical, its
        // cross product with up vanishes, so the x axis is used instead.
        Vec3 tangent = normal.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (tangent.lengthSqr() < 0.0001D) {
            tangent = normal.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        tangent = tangent.normalize();
        Vec3 bitangent = normal.cross(tangent).normalize();

        // Uses at least 16 points, otherwise 8 per block of radius: radius 2 gives 16, and radius
        // 18 gives 144.
        int points = Math.max(16, radius * 8);
        // Rotates the ring by 0.18 radians per tick of age, which is about one full turn every 35
        // ticks.
        double phase = age * 0.18D;
        for (int i = 0; i < points; i++) {
            double angle = Mth.TWO_PI * i / points + phase;
            Vec3 radialOffset = tangent.scale(Math.cos(angle)).add(bitangent.scale(Math.sin(angle)));
            Vec3 position = center.add(radialOffset.scale(radius));
            serverLevel.sendParticles(
                    ParticleTypes.CLOUD,
                    true,
                    true,
                    position.x,
                    position.y,
                    position.z,
                    1,
                    radialOffset.x * 0.08D,
                    radialOffset.y * 0.08D,
                    radialOffset.z * 0.08D,
                    0.02D
            );
        }
    }
}
