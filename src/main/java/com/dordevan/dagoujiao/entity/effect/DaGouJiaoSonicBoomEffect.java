/*
 * Fires the creature's sonic boom: a particle beam and a boom sound, then optional terrain carving
 * as eight spheres spaced along the beam, then damage and outward knockback for living targets
 * near the beam and for any extra targets the caller passes. Carving either happens within the
 * call or is queued per creature UUID in a static map. That queue is drained by
 * tickPendingDestruction, which the caller must invoke every server tick for queued spheres to
 * progress. Each queued sphere keeps its own block queue, start flag and age, and the age also
 * turns the edge ring drawn by DaGouJiaoSonicBoomParticles.
 */
package com.dordevan.dagoujiao.entity.effect;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateManager;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoSonicBoomEffect {
    public static final double BEAM_LENGTH = 128.0D;
    public static final float BASE_DAMAGE = 50.0F;

    private static final double BEAM_RADIUS = 4.0D;
    private static final double SEARCH_BOX_HEIGHT = 64.0D;
    private static final double KNOCKBACK_VERTICAL = 0.5D;
    private static final double RELEASE_HORIZONTAL_POWER = 3.5D;
    private static final double MIN_RELEASE_VERTICAL_POWER = 0.9D;
    private static final double ATTRACTED_ENTITY_DAMAGE_RADIUS = 8.0D;
    /**
     * The three arrays are read by the same index i, so they must stay the same length. Sphere i
     * sits SPHERE_DESTRUCTION_DISTANCES[i] direction steps ahead of the eye, has radius
     * SPHERE_DESTRUCTION_RADII[i] and spawns SPHERE_SMOKE_COUNTS[i] smoke particles per tick; the
     * loops take their bound from the radii array.
     */
    private static final int[] SPHERE_DESTRUCTION_DISTANCES = {3, 8, 17, 27, 38, 50, 63, 77};
    private static final int[] SPHERE_DESTRUCTION_RADII = {2, 6, 8, 10, 12, 14, 16, 18};
    private static final int[] SPHERE_SMOKE_COUNTS = {2, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Caps block clears per tick for the head sphere only. Leftover blocks wait for later ticks,
     * and two spheres never share one tick's budget.
     */
    private static final int BLOCKS_DESTROYED_PER_TICK = 4096;
    private static final int MAX_EDGE_NOISE_RADIUS = 3;
    /**
     * Holds one pending job per creature UUID; a new queued shot replaces any unfinished job for
     * the same creature.
     */
    private static final Map<UUID, PendingDestruction> PENDING_DESTRUCTIONS = new HashMap<>();

    public static void fire(ServerLevel serverLevel, DaGouJiaoEntity daGouJiao, Vec3 attractCenter, Vec3 direction) {
        fire(serverLevel, daGouJiao, attractCenter, direction, List.of());
    }

    public static void fire(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 attractCenter,
            Vec3 direction,
            Collection<LivingEntity> extraReleaseTargets
    ) {
        fire(serverLevel, daGouJiao, attractCenter, direction, extraReleaseTargets, List.of(), false, false);
    }

    /**
     * Like fire, but targets in ignoredTargets are neither damaged nor knocked back.
     */
    public static void fireExcluding(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 attractCenter,
            Vec3 direction,
            Collection<LivingEntity> ignoredTargets
    ) {
        fire(serverLevel, daGouJiao, attractCenter, direction, List.of(), ignoredTargets, false, false);
    }

    /**
     * Always carves terrain, bypassing the state check, and clears every sphere within this call
     * instead of queueing.
     */
    public static void fireDestroyingImmediately(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 attractCenter,
            Vec3 direction
    ) {
        fire(serverLevel, daGouJiao, attractCenter, direction, List.of(), List.of(), true, true);
    }

    private static void fire(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 attractCenter,
            Vec3 direction,
            Collection<LivingEntity> extraReleaseTargets,
            Collection<LivingEntity> ignoredTargets,
            boolean forceBlockDestruction,
            boolean destroyBlocksImmediately
    ) {
        Vec3 beamStart = daGouJiao.getEyePosition();
        direction = BeamHitDetector.normalizeOrFallback(direction);

        DaGouJiaoSonicBoomParticles.spawnSonicBoomBeam(serverLevel, beamStart, direction, BEAM_LENGTH);
        DaGouJiaoSoundManager.playBoom(daGouJiao);

        // Terrain is carved only when forced or when the creature's state allows it, but entities
        // are hit either way; queued spheres clear only over later ticks, after entity damage has
        // already landed.
        if (forceBlockDestruction || DaGouJiaoStateManager.get(daGouJiao).canDestroyBlocks(daGouJiao)) {
            if (destroyBlocksImmediately) {
                destroyBeamSpheresImmediately(serverLevel, daGouJiao, beamStart, direction);
            } else {
                queueBeamSphereDestruction(serverLevel, daGouJiao, beamStart, direction);
            }
        }

        hitEntities(serverLevel, daGouJiao, attractCenter, beamStart, direction, extraReleaseTargets, ignoredTargets);
    }

    /**
     * Advances only the head sphere of this creature's queue, and particles for that sphere spawn
     * every tick it stays at the head.
     */
    public static void tickPendingDestruction(ServerLevel serverLevel, DaGouJiaoEntity daGouJiao) {
        PendingDestruction pendingDestruction = PENDING_DESTRUCTIONS.get(daGouJiao.getUUID());
        if (pendingDestruction == null) {
            return;
        }

        PendingSphere currentSphere = pendingDestruction.spheres().peek();
        if (currentSphere == null) {
            PENDING_DESTRUCTIONS.remove(daGouJiao.getUUID());
            return;
        }

        // The explosion burst marks only a sphere's first tick; started stays set while the sphere
        // is cleared over several ticks.
        if (!currentSphere.started()) {
            currentSphere.start();
            DaGouJiaoSonicBoomParticles.spawnSphereStart(serverLevel, currentSphere.center());
        }

        spawnSphereTickParticles(serverLevel, currentSphere, pendingDestruction.forward());

        int destroyedThisTick = 0;
        while (destroyedThisTick < BLOCKS_DESTROYED_PER_TICK && !currentSphere.blocks().isEmpty()) {
            SphereExplosionEffect.clearBlock(serverLevel, currentSphere.blocks().remove());
            destroyedThisTick++;
        }

        // The boundary pass runs once, after the sphere's last block is cleared, and the sphere is
        // then dequeued, so the next one starts on the following tick. A sphere with an empty
        // block set still gets one tick of particles and a boundary pass.
        if (currentSphere.blocks().isEmpty()) {
            SphereExplosionEffect.updateSphereBoundary(
                    serverLevel,
                    currentSphere.center(),
                    currentSphere.radius(),
                    getEdgeNoiseRadius(currentSphere.radius())
            );
            pendingDestruction.spheres().remove();
        }

        if (pendingDestruction.spheres().isEmpty()) {
            PENDING_DESTRUCTIONS.remove(daGouJiao.getUUID());
        }
    }

    /**
     * Beam hits are handled first and recorded by UUID, so an extra release target that the beam
     * already hit gets no second damage or knockback.
     */
    private static void hitEntities(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 attractCenter,
            Vec3 beamStart,
            Vec3 direction,
            Collection<LivingEntity> extraReleaseTargets,
            Collection<LivingEntity> ignoredTargets
    ) {
        Set<UUID> ignoredUuids = ignoredTargets.stream()
                .map(Entity::getUUID)
                .collect(Collectors.toSet());
        Set<UUID> hitTargetUuids = new HashSet<>();

        DamageSource damageSource = DaGouJiaoDamageSources.sonicBoom(serverLevel, daGouJiao);

        for (LivingEntity target : getBeamHitEntities(serverLevel, daGouJiao, beamStart, direction)) {
            // Ignored and friendly targets are skipped before damage, so they get no knockback
            // either.
            if (ignoredUuids.contains(target.getUUID()) || isFriendlyFireTarget(daGouJiao, target)) {
                continue;
            }

            target.hurtServer(serverLevel, damageSource, daGouJiao.getSonicBoomDamage());
            applyReleaseKnockback(target, attractCenter, direction);
            hitTargetUuids.add(target.getUUID());
        }

        // Extra targets skip the creature itself, dead entities, ignored ones, beam hits and
        // friendly ones, in that order.
        for (LivingEntity target : extraReleaseTargets) {
            if (target == daGouJiao || !target.isAlive() || ignoredUuids.contains(target.getUUID())) {
                continue;
            }
            if (hitTargetUuids.contains(target.getUUID())) {
                continue;
            }
            if (isFriendlyFireTarget(daGouJiao, target)) {
                continue;
            }
            // Extras are always knocked back, but they are damaged only within
            // ATTRACTED_ENTITY_DAMAGE_RADIUS of attractCenter; the check compares squares, so 8
            // blocks means distanceToSqr up to 64.
            if (target.position().distanceToSqr(attractCenter) <= ATTRACTED_ENTITY_DAMAGE_RADIUS * ATTRACTED_ENTITY_DAMAGE_RADIUS) {
                target.hurtServer(serverLevel, damageSource, daGouJiao.getSonicBoomDamage());
            }
            applyReleaseKnockback(target, attractCenter, direction);
        }
    }

    /**
     * Pushes the target away from attractCenter, bent toward the beam by weighting the beam
     * direction 1.2. For a target 1 block along +x with direction (0,0,1), (1,0,0)+(0,0,1.2)
     * normalizes to about (0.64,0,0.77), which gives a knockback of (2.24, 0.9, 2.69) because the
     * vertical part is floored at MIN_RELEASE_VERTICAL_POWER.
     */
    private static void applyReleaseKnockback(LivingEntity target, Vec3 attractCenter, Vec3 direction) {
        Vec3 knockbackDirection = target.position().subtract(attractCenter);
        // Within 0.1 blocks of the center (length squared under 0.01) the offset has no usable
        // direction, so the beam direction is used alone.
        if (knockbackDirection.lengthSqr() < 0.01D) {
            knockbackDirection = direction;
        } else {
            knockbackDirection = knockbackDirection.normalize().add(direction.scale(1.2D)).normalize();
        }

        Vec3 knockback = new Vec3(
                knockbackDirection.x() * RELEASE_HORIZONTAL_POWER,
                Math.max(knockbackDirection.y() * KNOCKBACK_VERTICAL, MIN_RELEASE_VERTICAL_POWER),
                knockbackDirection.z() * RELEASE_HORIZONTAL_POWER
        );
        EntityMotion.addVelocity(target, knockback);
    }

    private static List<LivingEntity> getBeamHitEntities(ServerLevel serverLevel, DaGouJiaoEntity daGouJiao, Vec3 origin, Vec3 direction) {
        return BeamHitDetector.livingTargets(serverLevel, daGouJiao, origin, direction, BEAM_LENGTH, BEAM_RADIUS, SEARCH_BOX_HEIGHT);
    }

    /**
     * An untamed creature treats nothing as friendly, not even its allies. A tamed one spares its
     * owner player, other tamed animals with the same owner, and anything allied in either
     * direction; with a null owner, only the alliance check remains.
     */
    private static boolean isFriendlyFireTarget(DaGouJiaoEntity daGouJiao, LivingEntity target) {
        if (!daGouJiao.isTame()) {
            return false;
        }

        LivingEntity owner = daGouJiao.getOwner();
        if (owner != null) {
            if (target instanceof Player player && owner.getUUID().equals(player.getUUID())) {
                return true;
            }

            if (target instanceof TamableAnimal tamableAnimal && tamableAnimal.isTame()) {
                LivingEntity targetOwner = tamableAnimal.getOwner();
                if (targetOwner != null && owner.getUUID().equals(targetOwner.getUUID())) {
                    return true;
                }
            }
        }

        return daGouJiao.isAlliedTo(target) || target.isAlliedTo(daGouJiao);
    }

    /**
     * Block positions for all spheres are fixed at queue time. Each sphere has its own set, so
     * positions shared by overlapping spheres appear in more than one queue.
     */
    private static void queueBeamSphereDestruction(ServerLevel serverLevel, DaGouJiaoEntity daGouJiao, Vec3 beamStart, Vec3 direction) {
        Queue<PendingSphere> spheres = new ArrayDeque<>();
        for (int i = 0; i < SPHERE_DESTRUCTION_RADII.length; i++) {
            int radius = SPHERE_DESTRUCTION_RADII[i];
            Vec3 sphereCenter = beamStart.add(direction.scale(SPHERE_DESTRUCTION_DISTANCES[i]));
            Set<BlockPos> blocks = new LinkedHashSet<>();
            SphereExplosionEffect.addSphereBlocks(blocks, sphereCenter, radius, getEdgeNoiseRadius(radius));
            spheres.add(new PendingSphere(sphereCenter, radius, SPHERE_SMOKE_COUNTS[i], new ArrayDeque<>(blocks)));
        }

        // put overwrites any job still pending for this creature, dropping its remaining spheres.
        PENDING_DESTRUCTIONS.put(daGouJiao.getUUID(), new PendingDestruction(spheres, direction));
    }

    private static void destroyBeamSpheresImmediately(
            ServerLevel serverLevel,
            DaGouJiaoEntity daGouJiao,
            Vec3 beamStart,
            Vec3 direction
    ) {
        // One insertion-ordered set covers all spheres, so an overlapping position is cleared only
        // once.
        Set<BlockPos> blocks = new LinkedHashSet<>();

        for (int i = 0; i < SPHERE_DESTRUCTION_RADII.length; i++) {
            int radius = SPHERE_DESTRUCTION_RADII[i];
            Vec3 sphereCenter = beamStart.add(direction.scale(SPHERE_DESTRUCTION_DISTANCES[i]));
            DaGouJiaoSonicBoomParticles.spawnSphereStart(serverLevel, sphereCenter);
            SphereExplosionEffect.addSphereBlocks(blocks, sphereCenter, radius, getEdgeNoiseRadius(radius));
        }

        for (BlockPos blockPos : blocks) {
            SphereExplosionEffect.clearBlock(serverLevel, blockPos);
        }

        // Boundary passes run only after every sphere's blocks are cleared, with centers
        // recomputed the same way as above. This means no pass runs while an overlapping sphere
        // still has uncleared blocks.
        for (int i = 0; i < SPHERE_DESTRUCTION_RADII.length; i++) {
            int radius = SPHERE_DESTRUCTION_RADII[i];
            Vec3 sphereCenter = beamStart.add(direction.scale(SPHERE_DESTRUCTION_DISTANCES[i]));
            SphereExplosionEffect.updateSphereBoundary(
                    serverLevel,
                    sphereCenter,
                    radius,
                    getEdgeNoiseRadius(radius)
            );
        }
    }

    /**
     * The age is passed before it is incremented, so a sphere's first tick draws its ring at phase
     * 0.
     */
    private static void spawnSphereTickParticles(ServerLevel serverLevel, PendingSphere sphere, Vec3 direction) {
        DaGouJiaoSonicBoomParticles.spawnSphereTick(
                serverLevel,
                sphere.center(),
                sphere.radius(),
                sphere.smokeCount(),
                direction,
                sphere.age()
        );
        sphere.tickAge();
    }

    /**
     * Clamps radius/4 to the range 1..3 using integer division: radius 2 gives 0, which is raised
     * to 1; radius 8 gives 2; radius 18 gives 4, which is capped to 3.
     */
    private static int getEdgeNoiseRadius(int radius) {
        return Math.max(1, Math.min(MAX_EDGE_NOISE_RADIUS, radius / 4));
    }

    /**
     * Mutable per-sphere progress: blocks is drained by tickPendingDestruction, started gates the
     * one-time burst, and age counts the ticks spent at the queue head.
     */
    private static final class PendingSphere {
        private final Vec3 center;
        private final int radius;
        private final int smokeCount;
        private final Queue<BlockPos> blocks;
        private boolean started;
        private int age;

        private PendingSphere(Vec3 center, int radius, int smokeCount, Queue<BlockPos> blocks) {
            this.center = center;
            this.radius = radius;
            this.smokeCount = smokeCount;
            this.blocks = blocks;
        }

        private Vec3 center() {
            return center;
        }

        private int radius() {
            return radius;
        }

        private int smokeCount() {
            return smokeCount;
        }

        private Queue<BlockPos> blocks() {
            return blocks;
        }

        private boolean started() {
            return started;
        }

        private void start() {
            this.started = true;
        }

        private int age() {
            return age;
        }

        private void tickAge() {
            this.age++;
        }
    }

    /**
     * forward is the beam direction, kept so that later ticks can orient the edge rings after the
     * shot.
     */
    private record PendingDestruction(Queue<PendingSphere> spheres, Vec3 forward) {
    }
}
