/*
 * Produces server-side visuals for an entity launched by the cannon, both while it flies and when
 * it hits, and thinly wraps a shrinking charge ring. On each flight call, the direction comes from
 * the velocity, or from the look angle when the entity is almost still. The entity's center is
 * added to a per-UUID history, and the trail is drawn at the position from a few calls back. On
 * every 20th positive tick, a ring that grows from nothing is spawned behind the entity. History
 * entries are created on first use and stay until clearTrailHistory removes them.
 */
package com.dordevan.dagoujiao.entity.skill.cannon;

import com.dordevan.dagoujiao.effect.particle.CustomModelRingEffect;
import com.dordevan.dagoujiao.effect.particle.CustomParticleRing;
import com.dordevan.dagoujiao.registry.ModMobEffects;
import com.dordevan.dagoujiao.registry.ModParticles;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoHumanCannonVisuals {
    /**
     * Rings fire only when flightTicks is a positive multiple of this: ticks 20, 40 and 60
     * qualify, while tick 0 is excluded by the flightTicks > 0 check.
     */
    private static final int RING_SPAWN_INTERVAL_TICKS = 20;
    private static final int RING_LIFETIME_TICKS = 20;
    /**
     * The ring center sits 3 blocks behind the entity's mid-height, measured against the flight
     * direction.
     */
    private static final double RING_FORWARD_OFFSET = 3.0D;
    private static final float RING_START_SCALE = 0.0F;
    private static final float RING_END_SCALE = 120.0F;
    private static final int TRAIL_PARTICLES_PER_TICK = 8;
    /**
     * The history keeps this many entries plus one (4), so once it is full the anchor is the
     * center from 3 calls earlier.
     */
    private static final int TRAIL_POSITION_DELAY_TICKS = 3;
    private static final double TRAIL_BACK_OFFSET = 1.2D;
    private static final double TRAIL_SPREAD = 0.35D;
    private static final double TRAIL_SPEED = 0.035D;

    /**
     * Keyed by entity UUID and shared by every caller, so two entities never mix trails. An
     * entity's entry persists across flights unless it is cleared.
     */
    private static final Map<UUID, Deque<Vec3>> TRAIL_POSITION_HISTORY = new HashMap<>();

    private DaGouJiaoHumanCannonVisuals() {
    }

    /**
     * A ServerPlayer argument selects this overload over the LivingEntity one; the body is the
     * same.
     */
    public static void spawnFlightEffects(ServerLevel level, ServerPlayer player, Vec3 velocity, int flightTicks) {
        Vec3 flightDirection = getFlightDirection(player, velocity);

        Vec3 trailAnchor = getDelayedTrailAnchor(player);
        spawnTrail(level, trailAnchor, flightDirection, getTrailParticle(player));
        if (flightTicks > 0 && flightTicks % RING_SPAWN_INTERVAL_TICKS == 0) {
            spawnSpeedRing(level, player, flightDirection);
        }
    }

    /**
     * The same for any living entity, not only players.
     */
    public static void spawnFlightEffects(ServerLevel level, LivingEntity entity, Vec3 velocity, int flightTicks) {
        Vec3 flightDirection = getFlightDirection(entity, velocity);

        Vec3 trailAnchor = getDelayedTrailAnchor(entity);
        spawnTrail(level, trailAnchor, flightDirection, getTrailParticle(entity));
        if (flightTicks > 0 && flightTicks % RING_SPAWN_INTERVAL_TICKS == 0) {
            spawnSpeedRing(level, entity, flightDirection);
        }
    }

    /**
     * Totem-boosted charges use totem dust and others use warden dust; everything else is passed
     * through unchanged.
     */
    public static void tickWardenChargeTransitionRing(
        ServerLevel level,
        UUID ringId,
        Vec3 center,
        Vec3 forward,
        int chargeTicks,
        boolean totemBoosted
    ) {
        tickChargeTransitionRing(
            level,
            ringId,
            center,
            forward,
            chargeTicks,
            totemBoosted ? ModParticles.TOTEM_CHARGE_DUST.get() : ModParticles.WARDEN_CHARGE_DUST.get()
        );
    }

    public static void tickChargeTransitionRing(
        ServerLevel level,
        UUID ringId,
        Vec3 center,
        Vec3 forward,
        int chargeTicks,
        ParticleOptions particle
    ) {
        // The ring lasts 20 ticks, starts at a 2.0-block radius and has 36 points. The forward
        // vector is normalized here, so callers may pass any nonzero length.
        CustomParticleRing.tickShrinkingRing(
            level,
            ringId,
            center,
            forward.normalize(),
            chargeTicks,
            20,
            2.0D,
            36,
            particle
        );
    }

    /**
     * Drops the ring state kept under ringId, so a later tick with the same id starts a fresh
     * ring.
     */
    public static void clearChargeTransitionRing(UUID ringId) {
        CustomParticleRing.clear(ringId);
    }

    private static Vec3 getFlightDirection(ServerPlayer player, Vec3 velocity) {
        // Squared length 1.0E-4 means a speed of 0.01 blocks per tick. For example, velocity
        // (0.005, 0, 0) has lengthSqr 2.5E-5, so the look angle is used instead of a near-zero
        // vector.
        if (velocity.lengthSqr() >= 1.0E-4D) {
            return velocity.normalize();
        }
        return player.getLookAngle().normalize();
    }

    /**
     * Without this, the next flight's first trail points would come from where the previous flight
     * ended.
     */
    public static void clearTrailHistory(LivingEntity entity) {
        TRAIL_POSITION_HISTORY.remove(entity.getUUID());
    }

    /**
     * The ring is placed with the same offset and size as the rings spawned in flight.
     */
    public static void spawnImpactRing(ServerLevel level, ServerPlayer player, Vec3 velocity) {
        spawnSpeedRing(level, player, getFlightDirection(player, velocity));
    }

    public static void spawnImpactRing(ServerLevel level, LivingEntity entity, Vec3 velocity) {
        spawnSpeedRing(level, entity, getFlightDirection(entity, velocity));
    }

    private static Vec3 getDelayedTrailAnchor(ServerPlayer player) {
        return getDelayedTrailAnchor((LivingEntity) player);
    }

    // Returns the entity's center from a few ticks ago so the trail lags behind it.
    private static Vec3 getDelayedTrailAnchor(LivingEntity entity) {
        // Feet position plus half the bounding-box height gives the body center.
        Vec3 currentAnchor = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        Deque<Vec3> positions = TRAIL_POSITION_HISTORY.computeIfAbsent(entity.getUUID(), ignored -> new ArrayDeque<>());
        positions.addLast(currentAnchor);

        // Example: after the 5th call the deque holds calls 2 to 5, and peekFirst returns call 2,
        // three ticks behind. During the first three calls it returns the oldest recorded position
        // instead.
        while (positions.size() > TRAIL_POSITION_DELAY_TICKS + 1) {
            positions.removeFirst();
        }

        Vec3 delayedAnchor = positions.peekFirst();
        return delayedAnchor == null ? currentAnchor : delayedAnchor;
    }

    private static Vec3 getFlightDirection(LivingEntity entity, Vec3 velocity) {
        if (velocity.lengthSqr() >= 1.0E-4D) {
            return velocity.normalize();
        }
        return entity.getLookAngle().normalize();
    }

    private static void spawnSpeedRing(ServerLevel level, LivingEntity entity, Vec3 ringForward) {
        // Mid-height center, moved 3 blocks back along ringForward.
        Vec3 ringCenter = entity.position()
            .add(0.0D, entity.getBbHeight() * 0.5D, 0.0D)
            .subtract(ringForward.scale(RING_FORWARD_OFFSET));
        // The ring scales from 0 to 120 over its 20-tick life.
        CustomModelRingEffect.spawn(
            level,
            ringCenter,
            ringForward,
            RING_LIFETIME_TICKS,
            RING_START_SCALE,
            RING_END_SCALE
        );
    }

    private static ParticleOptions getTrailParticle(LivingEntity entity) {
        // Entities under Ender Blink leave dragon breath; all others leave lava.
        return entity.hasEffect(ModMobEffects.ENDER_BLINK) ? ParticleTypes.DRAGON_BREATH : ParticleTypes.LAVA;
    }

    private static void spawnTrail(ServerLevel level, Vec3 trailAnchor, Vec3 flightDirection, ParticleOptions particle) {
        RandomSource random = level.random;
        // The trail starts 1.2 blocks behind the delayed anchor, against the direction of flight.
        Vec3 basePosition = trailAnchor.subtract(flightDirection.scale(TRAIL_BACK_OFFSET));

        for (int i = 0; i < TRAIL_PARTICLES_PER_TICK; i++) {
            // Each axis offset falls in [-0.175, 0.175), spreading the 8 particles in a 0.35-block
            // cube.
            double xOffset = (random.nextDouble() - 0.5D) * TRAIL_SPREAD;
            double yOffset = (random.nextDouble() - 0.5D) * TRAIL_SPREAD;
            double zOffset = (random.nextDouble() - 0.5D) * TRAIL_SPREAD;
            Vec3 particlePosition = basePosition.add(xOffset, yOffset, zOffset);

            // Count 0 makes the offsets act as a velocity, scaled by the speed of 1, so each
            // particle drifts backward at 0.035 along the flight direction.
            level.sendParticles(
                particle,
                true,
                true,
                particlePosition.x,
                particlePosition.y,
                particlePosition.z,
                0,
                -flightDirection.x * TRAIL_SPEED,
                -flightDirection.y * TRAIL_SPEED,
                -flightDirection.z * TRAIL_SPEED,
                1.0D
            );
        }
    }
}
