/*
 * Turns a spherical shell of blocks around a point into sculk over several server ticks. start
 * scans the shell once and keeps a random, height-weighted subset of replaceable blocks. It
 * shuffles and caps that subset, then queues it under a random UUID in a shared static map. tick
 * must be called every server tick: it drains up to 256 positions per queued spread and drops
 * spreads whose queue is empty or whose dimension no longer resolves. Each position is checked
 * again just before it is replaced, because the world can change between the scan and the
 * placement.
 */
package com.dordevan.dagoujiao.effect.sculk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TemporarySculkSpreadEffect {
    /**
     * Applied per spread, not in total. With the 4096 cap, a full queue empties after 16 ticks and
     * is removed on the 17th.
     */
    private static final int BLOCKS_PER_TICK = 256;
    private static final int MAX_REPLACEMENTS = 4096;
    private static final int SHELL_THICKNESS = 4;
    private static final float DEEP_BOTTOM_REPLACE_CHANCE = 0.55F;
    private static final float LOWER_HALF_REPLACE_CHANCE = 0.42F;
    private static final float MIDDLE_REPLACE_CHANCE = 0.28F;
    private static final float UPPER_REPLACE_CHANCE = 0.18F;
    private static final float CATALYST_CHANCE = 0.02F;
    private static final float SENSOR_CHANCE = 0.03F;
    private static final float SHRIEKER_CHANCE = 0.01F;
    /**
     * LinkedHashMap keeps insertion order, so spreads are drained in the order they were started.
     * The map is not synchronized, so start and tick must run on the same thread.
     */
    private static final Map<UUID, PendingSpread> PENDING_SPREADS = new LinkedHashMap<>();

    private TemporarySculkSpreadEffect() {
    }

    public static void start(ServerLevel level, Vec3 center, int damageRadius, float strength) {
        Queue<BlockPos> candidates = collectShellCandidates(level, center, damageRadius);
        // The dimension is stored as its id string and resolved again on every tick, rather than
        // holding on to the level object.
        PENDING_SPREADS.put(UUID.randomUUID(), new PendingSpread(level.dimension().location().toString(), center, candidates));
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingSpread>> iterator = PENDING_SPREADS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingSpread> entry = iterator.next();
            PendingSpread spread = entry.getValue();
            ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(spread.dimensionId())
            ));
            // A spread that found no candidates, or that finished draining on an earlier tick, is
            // removed here. Its dimension is removed the same way when it can no longer be
            // resolved.
            if (level == null || spread.candidates().isEmpty()) {
                iterator.remove();
                continue;
            }

            for (int processed = 0; processed < BLOCKS_PER_TICK && !spread.candidates().isEmpty(); processed++) {
                tryReplace(level, spread.candidates().remove());
            }
        }
    }

    private static Queue<BlockPos> collectShellCandidates(ServerLevel level, Vec3 center, int outerRadius) {
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos centerPos = BlockPos.containing(center);
        // The inner radius is never below 1. For example, radius 10 gives inner 6 and keeps
        // offsets with 36 ≤ d² ≤ 100. Radius 3 gives inner 1, so only the centre is excluded.
        // Radius 0 keeps nothing.
        int innerRadius = Math.max(1, outerRadius - SHELL_THICKNESS);
        int innerSqr = innerRadius * innerRadius;
        int outerSqr = outerRadius * outerRadius;

        for (int x = -outerRadius; x <= outerRadius; x++) {
            for (int y = -outerRadius; y <= outerRadius; y++) {
                for (int z = -outerRadius; z <= outerRadius; z++) {
                    int distanceSqr = x * x + y * y + z * z;
                    if (distanceSqr < innerSqr || distanceSqr > outerSqr) {
                        continue;
                    }

                    BlockPos pos = centerPos.offset(x, y, z);
                    // The vertical offset is scaled to -1..1. For example, y = -8 at radius 10
                    // gives -0.8, which falls in the deep-bottom band with a 0.55 chance.
                    float replaceChance = replaceChanceForY(y / (double) outerRadius);
                    // canReplace is checked first, so a random roll is only drawn for blocks that
                    // could actually be replaced.
                    if (canReplace(level, pos) && level.random.nextFloat() <= replaceChance) {
                        candidates.add(pos.immutable());
                    }
                }
            }
        }

        // Shuffling before the cap means that, past 4096, the positions dropped are random rather
        // than one side of the sphere. The subList view is copied into the deque.
        Collections.shuffle(candidates);
        if (candidates.size() > MAX_REPLACEMENTS) {
            candidates = candidates.subList(0, MAX_REPLACEMENTS);
        }
        return new ArrayDeque<>(candidates);
    }

    /**
     * The bands are below -0.72, from -0.72 to -0.25, from -0.25 to 0.35, and above. This makes
     * the shell densest at the bottom and thinnest at the top.
     */
    private static float replaceChanceForY(double normalizedY) {
        if (normalizedY < -0.72D) {
            return DEEP_BOTTOM_REPLACE_CHANCE;
        }
        if (normalizedY < -0.25D) {
            return LOWER_HALF_REPLACE_CHANCE;
        }
        if (normalizedY < 0.35D) {
            return MIDDLE_REPLACE_CHANCE;
        }
        return UPPER_REPLACE_CHANCE;
    }

    /**
     * Rejects unloaded positions, air, blocks that are already sculk, and blocks with a negative
     * destroy speed (unbreakable ones, such as bedrock at -1).
     */
    private static boolean canReplace(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return false;
        }

        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.is(Blocks.SCULK) || state.is(Blocks.SCULK_CATALYST)
            || state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.SCULK_SHRIEKER)) {
            return false;
        }
        return state.getDestroySpeed(level, pos) >= 0.0F;
    }

    private static void tryReplace(ServerLevel level, BlockPos pos) {
        // The block may have changed since the scan, so the same test runs again before placing.
        if (!canReplace(level, pos)) {
            return;
        }

        BlockState replacement = getReplacement(level);
        // UPDATE_ALL notifies neighbouring blocks and sends the change to clients.
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
        level.sendParticles(
            ParticleTypes.SCULK_SOUL,
            pos.getX() + 0.5D,
            pos.getY() + 0.7D,
            pos.getZ() + 0.5D,
            2,
            0.2D,
            0.2D,
            0.2D,
            0.02D
        );
        // A second particle burst is added on about half of the placements.
        if (level.random.nextBoolean()) {
            level.sendParticles(
                ParticleTypes.SCULK_CHARGE_POP,
                pos.getX() + 0.5D,
                pos.getY() + 0.7D,
                pos.getZ() + 0.5D,
                1,
                0.15D,
                0.15D,
                0.15D,
                0.0D
            );
        }
    }

    private static BlockState getReplacement(ServerLevel level) {
        // The thresholds add up, so a single roll chooses the block: below 0.01 gives a shrieker,
        // below 0.03 a catalyst, below 0.06 a sensor, and anything else, 94%, plain sculk.
        float roll = level.random.nextFloat();
        if (roll < SHRIEKER_CHANCE) {
            return Blocks.SCULK_SHRIEKER.defaultBlockState();
        }
        if (roll < SHRIEKER_CHANCE + CATALYST_CHANCE) {
            return Blocks.SCULK_CATALYST.defaultBlockState();
        }
        if (roll < SHRIEKER_CHANCE + CATALYST_CHANCE + SENSOR_CHANCE) {
            return Blocks.SCULK_SENSOR.defaultBlockState();
        }
        return Blocks.SCULK.defaultBlockState();
    }

    private record PendingSpread(
        String dimensionId,
        Vec3 center,
        Queue<BlockPos> candidates
    ) {
    }
}
