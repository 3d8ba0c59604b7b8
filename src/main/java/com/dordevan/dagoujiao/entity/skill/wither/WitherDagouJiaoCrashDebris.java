/*
 * Turns a crash into flying block debris. createPlan samples random points in a cylinder reaching
 * back along the ray from the impact and keeps up to five distinct non-air positions whose blocks
 * are breakable and have no block entity; spawn then launches five falling block entities from
 * them, upward along the heading, with block collisions off. Two static collections shared by
 * every level track the launched entities: one records when each regains collisions, which tick
 * applies per level, and a launch-ordered deque caps live debris at 150 by discarding the oldest
 * batches.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class WitherDagouJiaoCrashDebris {
    private static final int FALLING_BLOCK_COUNT = 5;
    private static final int MAX_ACTIVE_FALLING_BLOCKS = 150;
    private static final int COLLISION_IMMUNITY_TICKS = 20;
    private static final int SAMPLE_ATTEMPTS = 180;
    private static final double SAMPLE_BACK_DISTANCE = 16.0D;
    private static final double SAMPLE_RADIUS = 5.0D;
    private static final double LAUNCH_SPEED = 3.6D;
    private static final double LAUNCH_SPEED_RANDOM_RANGE = 0.7D;
    private static final double LAUNCH_JITTER = 0.35D;
    /**
     * Falling block UUID to its dimension and the game time it gets block collisions back; entries
     * go once applied or once the entity is gone.
     */
    private static final Map<UUID, CollisionImmunity> COLLISION_IMMUNE_BLOCKS = new HashMap<>();
    /**
     * Every spawned debris entity in launch order, oldest first, so trimming from the front
     * removes the earliest batches.
     */
    private static final Deque<TrackedDebris> ACTIVE_DEBRIS = new ArrayDeque<>();

    private WitherDagouJiaoCrashDebris() {
    }

    static void tick(ServerLevel level) {
        long gameTime = level.getGameTime();
        Iterator<Map.Entry<UUID, CollisionImmunity>> iterator = COLLISION_IMMUNE_BLOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CollisionImmunity> entry = iterator.next();
            CollisionImmunity immunity = entry.getValue();
            // Entries in other dimensions wait for a tick from their own level, since getEntity
            // here only finds entities in this one.
            if (immunity.dimension != level.dimension()) {
                continue;
            }
            Entity entity = level.getEntity(entry.getKey());
            if (entity instanceof FallingBlockEntity fallingBlock) {
                // Re-enable block collisions once the launch window has passed.
                if (gameTime >= immunity.endGameTime) {
                    fallingBlock.noPhysics = false;
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    static DebrisPlan createPlan(ServerLevel level, Vec3 impactCenter, Vec3 rayDirection) {
        Vec3 forward = normalizeOrDefault(rayDirection);
        Vec3 right = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 1.0E-7D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();
        RandomSource random = level.random;
        Set<BlockPos> usedPositions = new HashSet<>();
        List<DebrisBlock> blocks = new ArrayList<>(FALLING_BLOCK_COUNT);
        for (int attempt = 0; attempt < SAMPLE_ATTEMPTS && blocks.size() < FALLING_BLOCK_COUNT; attempt++) {
            // Example: back 8, radius 2.5, angle 0 puts the sample 8 blocks behind the impact
            // along the ray and 2.5 blocks to its right.
            double backDistance = random.nextDouble() * SAMPLE_BACK_DISTANCE;
            double radius = random.nextDouble() * SAMPLE_RADIUS;
            double angle = random.nextDouble() * Math.PI * 2.0D;
            Vec3 samplePoint = impactCenter
                    .subtract(forward.scale(backDistance))
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius));
            BlockPos blockPos = BlockPos.containing(samplePoint);
            // Each block position is tested once, including rejected ones; 180 samples may still
            // yield fewer than five blocks, or none.
            if (!usedPositions.add(blockPos)) {
                continue;
            }
            BlockState blockState = level.getBlockState(blockPos);
            if (canUseAsDebris(level, blockPos, blockState)) {
                blocks.add(new DebrisBlock(blockPos.immutable(), blockState));
            }
        }
        return new DebrisPlan(blocks);
    }

    static boolean spawn(ServerLevel level, DaGouJiaoEntity entity, DebrisPlan plan, Vec3 rayDirection) {
        // An empty plan returns false, so the caller does not start its cooldown.
        if (plan.blocks.isEmpty()) {
            return false;
        }
        Vec3 launchDirection = getLaunchDirection(rayDirection);
        Vec3 right = launchDirection.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 1.0E-7D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        Vec3 up = right.cross(launchDirection).normalize();
        RandomSource random = level.random;
        for (int i = 0; i < FALLING_BLOCK_COUNT; i++) {
            // Always spawns five entities, cycling through the plan: two planned blocks give
            // blocks 0, 1, 0, 1, 0.
            DebrisBlock debrisBlock = plan.blocks.get(i % plan.blocks.size());
            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, debrisBlock.pos, debrisBlock.state);
            fallingBlock.dropItem = false;
            // Lets the debris pass through surrounding blocks until tick turns collisions back on
            // after COLLISION_IMMUNITY_TICKS.
            fallingBlock.noPhysics = true;
            fallingBlock.setPos(debrisBlock.pos.getX() + 0.5D, debrisBlock.pos.getY() + 0.5D, debrisBlock.pos.getZ() + 0.5D);
            // Each jitter component is uniform in -0.35 to 0.35; normalizing after adding it means
            // jitter only bends the direction, while speed alone sets the magnitude, from 3.6 up
            // to 4.3.
            Vec3 jitter = right.scale((random.nextDouble() * 2.0D - 1.0D) * LAUNCH_JITTER)
                    .add(up.scale((random.nextDouble() * 2.0D - 1.0D) * LAUNCH_JITTER));
            double speed = LAUNCH_SPEED + random.nextDouble() * LAUNCH_SPEED_RANDOM_RANGE;
            fallingBlock.setDeltaMovement(launchDirection.add(jitter).normalize().scale(speed));
            fallingBlock.hasImpulse = true;
            COLLISION_IMMUNE_BLOCKS.put(fallingBlock.getUUID(), new CollisionImmunity(
                    level.dimension(),
                    level.getGameTime() + COLLISION_IMMUNITY_TICKS
            ));
            ACTIVE_DEBRIS.addLast(new TrackedDebris(level.dimension(), fallingBlock.getUUID()));
        }
        // Checked after the whole batch is queued, so the newest five are the last to be trimmed.
        enforceActiveDebrisLimit(level);
        return true;
    }

    private static void enforceActiveDebrisLimit(ServerLevel level) {
        // Entries whose entity is gone are dropped first so they do not count toward the limit.
        pruneMissingDebris(level);
        // Example: 153 live entries after pruning lose the oldest batch of five, leaving 148.
        while (ACTIVE_DEBRIS.size() > MAX_ACTIVE_FALLING_BLOCKS) {
            removeOldestDebrisBatch(level);
        }
    }

    private static void pruneMissingDebris(ServerLevel level) {
        Iterator<TrackedDebris> iterator = ACTIVE_DEBRIS.iterator();
        while (iterator.hasNext()) {
            TrackedDebris trackedDebris = iterator.next();
            if (!(getTrackedDebrisEntity(level, trackedDebris) instanceof FallingBlockEntity)) {
                COLLISION_IMMUNE_BLOCKS.remove(trackedDebris.entityId());
                iterator.remove();
            }
        }
    }

    private static void removeOldestDebrisBatch(ServerLevel level) {
        int removed = 0;
        // Only discarded entities count toward the five; entries whose entity cannot be found are
        // popped without counting, so one batch may pop more than five entries.
        while (removed < FALLING_BLOCK_COUNT && !ACTIVE_DEBRIS.isEmpty()) {
            TrackedDebris trackedDebris = ACTIVE_DEBRIS.removeFirst();
            COLLISION_IMMUNE_BLOCKS.remove(trackedDebris.entityId());
            Entity entity = getTrackedDebrisEntity(level, trackedDebris);
            if (entity == null) {
                continue;
            }
            entity.discard();
            removed++;
        }
    }

    private static Entity getTrackedDebrisEntity(ServerLevel level, TrackedDebris trackedDebris) {
        // Looks in the level of the recorded dimension, so debris in another level is still found;
        // null when that level or entity is not present.
        ServerLevel trackedLevel = level.getServer().getLevel(trackedDebris.dimension());
        return trackedLevel == null ? null : trackedLevel.getEntity(trackedDebris.entityId());
    }

    private static boolean canUseAsDebris(ServerLevel level, BlockPos blockPos, BlockState blockState) {
        // Negative destroy speed marks unbreakable blocks.
        return !blockState.isAir()
                && !blockState.hasBlockEntity()
                && blockState.getDestroySpeed(level, blockPos) >= 0.0F;
    }

    private static Vec3 getLaunchDirection(Vec3 rayDirection) {
        Vec3 forward = normalizeOrDefault(rayDirection);
        Vec3 flatForward = new Vec3(forward.x, 0.0D, forward.z);
        if (flatForward.lengthSqr() < 1.0E-7D) {
            flatForward = Vec3.ZERO;
        }
        // Horizontal heading blended equally with world up, so debris rises at 45 degrees; a
        // vertical ray has no heading, so its debris goes straight up.
        return flatForward.normalize().add(0.0D, 1.0D, 0.0D).normalize();
    }

    private static Vec3 normalizeOrDefault(Vec3 direction) {
        // Near-zero directions default to world +Z.
        return direction.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
    }

    /**
     * Package-visible so the crash skill can build a plan before its explosion and spawn from it
     * afterward.
     */
    record DebrisPlan(List<DebrisBlock> blocks) {
    }

    private record DebrisBlock(BlockPos pos, BlockState state) {
    }

    private record CollisionImmunity(ResourceKey<Level> dimension, long endGameTime) {
    }

    /**
     * The dimension is kept with the UUID because the lookup needs the level the entity lives in.
     */
    private record TrackedDebris(ResourceKey<Level> dimension, UUID entityId) {
    }
}
