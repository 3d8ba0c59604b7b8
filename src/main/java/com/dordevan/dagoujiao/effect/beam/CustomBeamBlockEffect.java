/*
 * Queues delayed beam destruction. queue computes every block position along the beam at once and
 * stores it, with the delay and options, in a static ordered map under a random UUID. tick must be
 * called every server tick. It counts each entry's delay down, then on the first ready tick plays
 * sound and particles and damages entities in the beam once. After that it clears up to
 * CLEAR_BLOCKS_PER_TICK queued blocks per tick until the queue is empty and the entry is dropped.
 * cancel removes an entry by id, and queue, cancel and tick all share the same map.
 */
package com.dordevan.dagoujiao.effect.beam;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Clears blocks along a beam after a configured delay, batching the work over several ticks.
 */
public class CustomBeamBlockEffect {
    /**
     * Cap per entry per tick: a beam with more blocks than this is cleared over several ticks
     * rather than in one.
     */
    private static final int CLEAR_BLOCKS_PER_TICK = 16384;
    private static final float DEFAULT_BEAM_DAMAGE = 1000.0F;
    private static final double EXPLOSION_PARTICLE_SPACING = 12.0;
    private static final int DRAGON_BREATH_RING_COUNT = 4;
    private static final double DRAGON_BREATH_RING_RADIUS_SCALE = 2.16;
    private static final int DRAGON_BREATH_RING_POINTS = 576;
    private static final double SPHERE_RADIUS_SCALE = 1.15;
    private static final double SPHERE_SPACING_SCALE = 0.75;
    private static final int BEAM_EDGE_NOISE_RADIUS = 1;
    /**
     * Insertion order is kept, so tick processes entries in the order they were queued.
     */
    private static final Map<UUID, PendingBeamDestruction> PENDING_DESTRUCTIONS = new LinkedHashMap<>();

    private CustomBeamBlockEffect() {
    }

    public static UUID queue(ServerLevel level, Vec3 origin, Vec3 direction, double length, double innerClearRadius, double outerRadius, int delayTicks) {
        return queue(level, origin, direction, length, innerClearRadius, outerRadius, delayTicks, null, Options.defaults());
    }

    public static UUID queue(ServerLevel level, Vec3 origin, Vec3 direction, double length, double innerClearRadius, double outerRadius, int delayTicks, LivingEntity source) {
        return queue(level, origin, direction, length, innerClearRadius, outerRadius, delayTicks, source, Options.defaults());
    }

    /**
     * Only the fire sound is toggled; damage, damage source and particles stay at their defaults.
     */
    public static UUID queue(ServerLevel level, Vec3 origin, Vec3 direction, double length, double innerClearRadius, double outerRadius, int delayTicks, LivingEntity source, boolean playDefaultFireSound) {
        return queue(level, origin, direction, length, innerClearRadius, outerRadius, delayTicks, source, Options.defaults().withImpactVisuals(ImpactVisuals.defaults(playDefaultFireSound)));
    }

    public static UUID queue(ServerLevel level, Vec3 origin, Vec3 direction, double length, double innerClearRadius, double outerRadius, int delayTicks, LivingEntity source, Options options) {
        // A null options argument falls back to the defaults.
        Options safeOptions = options == null ? Options.defaults() : options;
        // A near-zero direction is replaced by +Z so normalize never divides by zero.
        Vec3 normalizedDirection = direction.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
        // Block positions are fixed here at queue time, not when the delay runs out.
        BeamBlocks beamBlocks = collectBeamBlocks(level, origin, normalizedDirection, length, innerClearRadius, outerRadius);
        UUID effectId = UUID.randomUUID();
        PENDING_DESTRUCTIONS.put(effectId, new PendingBeamDestruction(
                level.dimension().location().toString(),
                source == null ? null : source.getUUID(),
                origin,
                normalizedDirection,
                length,
                outerRadius,
                Math.max(0, delayTicks),
                safeOptions,
                beamBlocks.clearBlocks()
        ));
        return effectId;
    }

    public static void cancel(UUID effectId) {
        if (effectId != null) {
            PENDING_DESTRUCTIONS.remove(effectId);
        }
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingBeamDestruction>> iterator = PENDING_DESTRUCTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingBeamDestruction> entry = iterator.next();
            PendingBeamDestruction pending = entry.getValue();
            // If the dimension cannot be resolved, the entry is dropped without impact or
            // clearing.
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(pending.dimensionId())));
            if (level == null) {
                iterator.remove();
                continue;
            }

            // A delay of N decrements on N calls and triggers on call N+1. For example, delay 2
            // counts 2→1→0 and then fires on the third tick.
            if (pending.delayTicks() > 0) {
                pending.tickDelay();
                continue;
            }

            // Guarded internally, so impact happens once even when clearing spans many ticks. An
            // entry with no blocks still fires and is then removed the same tick.
            pending.triggerImpactOnce(level);
            // Blocks are taken from the head of the queue, in the order the spheres added them.
            for (int cleared = 0; cleared < CLEAR_BLOCKS_PER_TICK && !pending.clearBlocks().isEmpty(); cleared++) {
                SphereExplosionEffect.clearBlock(level, pending.clearBlocks().remove());
            }

            if (pending.clearBlocks().isEmpty()) {
                iterator.remove();
            }
        }
    }

    private static BeamBlocks collectBeamBlocks(
            ServerLevel level,
            Vec3 origin,
            Vec3 direction,
            double length,
            double innerClearRadius,
            double outerRadius
    ) {
        // A LinkedHashSet drops positions shared by overlapping spheres while keeping the order
        // they were first added.
        Set<BlockPos> clearBlocks = new LinkedHashSet<>();
        // Covers the beam with a chain of overlapping spheres. For example, outerRadius 4 gives
        // radius ceil(4.6) = 5 and spacing max(1, min(5, 3.75)) = 3.75. Length 30 then gives
        // sampleCount 8, so nine spheres are centred at 0, 3.75 … 30.
        int sphereRadius = Math.max(1, ceil(outerRadius * SPHERE_RADIUS_SCALE));
        double spacing = Math.max(1.0, Math.min(sphereRadius, sphereRadius * SPHERE_SPACING_SCALE));
        int sampleCount = Math.max(1, ceil(length / spacing));

        for (int sample = 0; sample <= sampleCount; sample++) {
            // The last centre is clamped so the chain ends exactly at the beam length.
            double distance = Math.min(length, sample * spacing);
            Vec3 sphereCenter = origin.add(direction.scale(distance));
            SphereExplosionEffect.addSphereBlocks(clearBlocks, sphereCenter, sphereRadius, BEAM_EDGE_NOISE_RADIUS);
        }
        return new BeamBlocks(new ArrayDeque<>(clearBlocks));
    }

    /**
     * Rounds up by truncating and adding one when there is a remainder: 4.6 → 5, 5.0 → 5.
     */
    private static int ceil(double value) {
        int truncated = (int) value;
        return value > truncated ? truncated + 1 : truncated;
    }

    private record BeamBlocks(Queue<BlockPos> clearBlocks) {
    }

    /**
     * Mutable per-beam state: the delay countdown, the block queue drained by tick, and the
     * one-shot impact flag.
     */
    private static final class PendingBeamDestruction {
        private final String dimensionId;
        private final UUID sourceId;
        private final Vec3 origin;
        private final Vec3 direction;
        private final double length;
        private final double outerRadius;
        private int delayTicks;
        private final Options options;
        private final Queue<BlockPos> clearBlocks;
        private boolean impactTriggered;

        private PendingBeamDestruction(String dimensionId, UUID sourceId, Vec3 origin, Vec3 direction, double length, double outerRadius, int delayTicks, Options options, Queue<BlockPos> clearBlocks) {
            this.dimensionId = dimensionId;
            this.sourceId = sourceId;
            this.origin = origin;
            this.direction = direction;
            this.length = length;
            this.outerRadius = outerRadius;
            this.delayTicks = delayTicks;
            this.options = options;
            this.clearBlocks = clearBlocks;
        }

        private String dimensionId() {
            return dimensionId;
        }

        private int delayTicks() {
            return delayTicks;
        }

        private void tickDelay() {
            delayTicks--;
        }

        /**
         * Runs sound, explosion particles, dragon-breath rings and damage in that order, then sets
         * the flag so later ticks skip all of them.
         */
        private void triggerImpactOnce(ServerLevel level) {
            if (impactTriggered) {
                return;
            }

            ImpactVisuals visuals = options.impactVisuals();
            if (visuals.playFireSound()) {
                // A null player argument means the sound is sent to all nearby players.
                level.playSound(
                        null,
                        origin.x,
                        origin.y,
                        origin.z,
                        visuals.fireSound(),
                        visuals.soundSource(),
                        visuals.volume(),
                        visuals.pitch()
                );
            }
            if (visuals.spawnExplosionParticles()) {
                spawnExplosionParticles(level);
            }
            if (visuals.spawnDragonBreathRings()) {
                spawnDragonBreathRings(level);
            }
            hurtEntitiesInBeam(level);
            impactTriggered = true;
        }

        private void hurtEntitiesInBeam(ServerLevel level) {
            LivingEntity source = resolveSource(level);
            Vec3 end = origin.add(direction.scale(length));
            // The box from origin to end, inflated by the radius, is only a coarse prefilter; the
            // exact cylinder test follows.
            AABB damageArea = new AABB(origin, end).inflate(outerRadius);
            double radiusSquared = outerRadius * outerRadius;

            for (LivingEntity livingEntity : level.getEntitiesOfClass(LivingEntity.class, damageArea, LivingEntity::isAlive)) {
                // The resolved source is skipped by identity, so the caster is not hurt by its own
                // beam.
                if (livingEntity == source) {
                    continue;
                }

                // Entities are tested at the vertical middle of their bounding box, not at their
                // feet.
                Vec3 targetCenter = livingEntity.position().add(0.0, livingEntity.getBbHeight() * 0.5, 0.0);
                Vec3 fromOrigin = targetCenter.subtract(origin);
                // along is the projection onto the unit direction. Entities behind the origin or
                // past the end are skipped, so the area is a flat-capped cylinder. For example,
                // origin (0,0,0), direction +Z, length 20, radius 3: a centre at (2,0,10) gives
                // along 10 and squared distance 4 ≤ 9, so it is hurt. A centre at (0,0,-1) gives
                // along -1 and is skipped.
                double along = fromOrigin.dot(direction);
                if (along < 0.0 || along > length) {
                    continue;
                }

                Vec3 closestPoint = origin.add(direction.scale(along));
                if (targetCenter.distanceToSqr(closestPoint) <= radiusSquared) {
                    // The factory receives the resolved source, which may be null.
                    DamageSource damageSource = options.damageSourceFactory().create(level, source, livingEntity);
                    livingEntity.hurtServer(level, damageSource, options.damage());
                }
            }
        }

        /**
         * Returns null when no source was given, when the id is not found in this level, or when
         * it is not a living entity.
         */
        private LivingEntity resolveSource(ServerLevel level) {
            if (sourceId == null) {
                return null;
            }

            Entity entity = level.getEntity(sourceId);
            return entity instanceof LivingEntity livingEntity ? livingEntity : null;
        }

        private void spawnExplosionParticles(ServerLevel level) {
            // One emitter every 12 blocks plus one at the end. For example, length 30 gives
            // ceil(2.5) = 3, with emitters at 0, 12, 24 and 30.
            int points = Math.max(1, (int) Math.ceil(length / EXPLOSION_PARTICLE_SPACING));
            for (int index = 0; index <= points; index++) {
                double distance = Math.min(length, index * EXPLOSION_PARTICLE_SPACING);
                Vec3 center = origin.add(direction.scale(distance));
                // A count of 1 with zero offsets and speed places a single particle exactly at
                // each point.
                level.sendParticles(
                        ParticleTypes.EXPLOSION_EMITTER,
                        true,
                        true,
                        center.x,
                        center.y,
                        center.z,
                        1,
                        0.0,
                        0.0,
                        0.0,
                        0.0
                );
            }
        }

        private void spawnDragonBreathRings(ServerLevel level) {
            // The helper axis is chosen so it is not nearly parallel to the beam, keeping the
            // cross product away from zero. right and up then form a unit basis perpendicular to
            // the beam for drawing circles.
            Vec3 helper = Math.abs(direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            Vec3 right = direction.cross(helper).normalize();
            Vec3 up = right.cross(direction).normalize();
            double ringRadius = outerRadius * DRAGON_BREATH_RING_RADIUS_SCALE;

            for (int ring = 1; ring <= DRAGON_BREATH_RING_COUNT; ring++) {
                // Rings sit at k/5 of the length for k = 1..4. For example, length 50 gives 10,
                // 20, 30 and 40. Each has radius outerRadius × 2.16, such as 8.64 for radius 4.
                double distance = length * ring / (DRAGON_BREATH_RING_COUNT + 1.0);
                Vec3 center = origin.add(direction.scale(distance));
                for (int point = 0; point < DRAGON_BREATH_RING_POINTS; point++) {
                    // 576 points spaced evenly over a full turn of 2π.
                    double angle = Math.PI * 2.0 * point / DRAGON_BREATH_RING_POINTS;
                    Vec3 particlePosition = center
                            .add(right.scale(Math.cos(angle) * ringRadius))
                            .add(up.scale(Math.sin(angle) * ringRadius));
                    level.sendParticles(
                            ParticleTypes.DRAGON_BREATH,
                            true,
                            true,
                            particlePosition.x,
                            particlePosition.y,
                            particlePosition.z,
                            1,
                            0.0,
                            0.0,
                            0.0,
                            0.0
                    );
                }
            }
        }

        private Queue<BlockPos> clearBlocks() {
            return clearBlocks;
        }
    }

    @FunctionalInterface
    public interface DamageSourceFactory {
        /**
         * Called once for each entity hit, with source null when the beam has no living source.
         */
        DamageSource create(ServerLevel level, LivingEntity source, LivingEntity target);
    }

    public record Options(
            float damage,
            DamageSourceFactory damageSourceFactory,
            ImpactVisuals impactVisuals
    ) {
        /**
         * Compact constructor normalising every instance, including those built by the
         * with-methods. Negative damage becomes 0, a null factory becomes the default, and null
         * visuals become the defaults with sound on.
         */
        public Options {
            if (damage < 0.0F) {
                damage = 0.0F;
            }
            if (damageSourceFactory == null) {
                damageSourceFactory = defaultDamageSourceFactory();
            }
            if (impactVisuals == null) {
                impactVisuals = ImpactVisuals.defaults(true);
            }
        }

        public static Options defaults() {
            return new Options(DEFAULT_BEAM_DAMAGE, defaultDamageSourceFactory(), ImpactVisuals.defaults(true));
        }

        /**
         * Each with-method returns a new Options instance rather than changing the receiver.
         */
        public Options withDamage(float damage) {
            return new Options(damage, damageSourceFactory, impactVisuals);
        }

        public Options withDamageSourceFactory(DamageSourceFactory damageSourceFactory) {
            return new Options(damage, damageSourceFactory, impactVisuals);
        }

        public Options withImpactVisuals(ImpactVisuals impactVisuals) {
            return new Options(damage, damageSourceFactory, impactVisuals);
        }
    }

    public record ImpactVisuals(
            boolean playFireSound,
            SoundEvent fireSound,
            SoundSource soundSource,
            float volume,
            float pitch,
            boolean spawnExplosionParticles,
            boolean spawnDragonBreathRings
    ) {
        /**
         * Only the sound and category are defaulted; volume and pitch are taken as given.
         */
        public ImpactVisuals {
            if (fireSound == null) {
                fireSound = SoundEvents.ENDER_DRAGON_GROWL;
            }
            if (soundSource == null) {
                soundSource = SoundSource.PLAYERS;
            }
        }

        public static ImpactVisuals defaults(boolean playFireSound) {
            return new ImpactVisuals(
                    playFireSound,
                    SoundEvents.ENDER_DRAGON_GROWL,
                    SoundSource.PLAYERS,
                    3.0F,
                    0.72F,
                    true,
                    true
            );
        }
    }

    /**
     * Without a source the damage is magic; with one it is a mob attack credited to that entity.
     */
    private static DamageSourceFactory defaultDamageSourceFactory() {
        return (level, source, target) -> source == null
                ? level.damageSources().magic()
                : level.damageSources().mobAttack(source);
    }

}
