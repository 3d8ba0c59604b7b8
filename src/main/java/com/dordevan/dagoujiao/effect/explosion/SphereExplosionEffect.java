/*
 * Carves a roughly spherical hole into the world for a skill explosion, damages living entities
 * caught in it and shows particles. The public explode overloads fill in defaults and converge on
 * the last one. That overload clamps the radius once and then clears blocks, notifies the boundary
 * shell, hurts entities and plays effects, in that order. Block selection is shared by clearSphere
 * and addSphereBlocks through shouldClearOffset, whose noisy edge comes from a hash of the offset
 * alone. Boundary updates run after clearing, so the notified blocks already border the emptied
 * space.
 */
package com.dordevan.dagoujiao.effect.explosion;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoDamageSources;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 球形爆炸：只处理大钩娇技能爆炸的视觉、方块破坏和实体伤害。
 */
public class SphereExplosionEffect {
    /**
     * Half-width in blocks of the band around the radius where noise decides clearing: with radius
     * 10, offsets nearer than 6 are always cleared and farther than 14 never.
     */
    public static final int DEFAULT_EDGE_NOISE_RADIUS = 4;
    /**
     * Upper bound applied by clampRadius; the scans cover a cube of side 2 * (radius + noise) + 1,
     * so at 64 with noise 4 that is 137^3, about 2.57 million offsets.
     */
    public static final int MAX_SAFE_RADIUS = 64;

    /**
     * Smoke particles sent per explosion, each at its own random point inside the sphere.
     */
    private static final int SMOKE_PARTICLES = 192;
    /**
     * Burst particles sent in one call, spread around the center.
     */
    private static final int EXPLOSION_PARTICLES = 18;

    /**
     * Used when a caller passes null particles, and as the base that replaceSmoke copies the
     * emitter and burst from.
     */
    private static final ExplosionParticles DEFAULT_PARTICLES = new ExplosionParticles(
            ParticleTypes.EXPLOSION_EMITTER,
            ParticleTypes.EXPLOSION,
            ParticleTypes.CAMPFIRE_COSY_SMOKE
    );

    // 静默清除方块时使用的更新标记。
    private static final int SILENT_CLEAR_FLAGS = 802;

    private SphereExplosionEffect() {
    }

    /**
     * The source is not excluded and takes the same damage as everyone else if it is inside the
     * radius.
     */
    public static void explode(ServerLevel level, LivingEntity source, Vec3 center, int radius, float damage) {
        explode(level, source, center, radius, false, damage, damage);
    }

    public static void explode(
            ServerLevel level,
            LivingEntity source,
            Vec3 center,
            int radius,
            boolean excludeSource,
            float sourceDamage,
            float otherDamage
    ) {
        explode(level, source, center, radius, excludeSource, sourceDamage, otherDamage, null);
    }

    public static void explode(
            ServerLevel level,
            LivingEntity source,
            Vec3 center,
            int radius,
            boolean excludeSource,
            float sourceDamage,
            float otherDamage,
            ExplosionParticles particles
    ) {
        // Supplies the mod's explosion damage source attributed to the source entity as the
        // default.
        explode(
                level,
                source,
                center,
                radius,
                excludeSource,
                sourceDamage,
                otherDamage,
                particles,
                DaGouJiaoDamageSources.explosion(level, source)
        );
    }

    public static void explode(
            ServerLevel level,
            LivingEntity source,
            Vec3 center,
            int radius,
            boolean excludeSource,
            float sourceDamage,
            float otherDamage,
            ExplosionParticles particles,
            DamageSource damageSource
    ) {
        // A null particle set falls back to DEFAULT_PARTICLES.
        ExplosionParticles actualParticles = particles == null ? DEFAULT_PARTICLES : particles;
        // Clamping here means damage and particles use the same bounded radius as the block
        // passes, which clamp again harmlessly.
        int safeRadius = clampRadius(radius);
        clearSphere(level, center, safeRadius, DEFAULT_EDGE_NOISE_RADIUS);
        updateSphereBoundary(level, center, safeRadius, DEFAULT_EDGE_NOISE_RADIUS);
        // Damage uses the plain radius with no edge noise, so entities inside the noisy band
        // beyond the radius are not hurt even though blocks there may be cleared.
        hurtEntities(level, source, center, safeRadius, excludeSource, sourceDamage, otherDamage, damageSource);
        playEffects(level, center, safeRadius, actualParticles);
    }

    /**
     * Removes every block whose offset passes shouldClearOffset, subject to the per-block checks
     * in clearBlock.
     */
    public static void clearSphere(ServerLevel level, Vec3 center, int radius, int edgeNoiseRadius) {
        radius = clampRadius(radius);
        BlockPos centerPos = BlockPos.containing(center);
        // Offsets beyond radius + noise can never pass shouldClearOffset, so the scan stops there.
        int maxRadius = radius + edgeNoiseRadius;

        for (int x = -maxRadius; x <= maxRadius; x++) {
            for (int y = -maxRadius; y <= maxRadius; y++) {
                for (int z = -maxRadius; z <= maxRadius; z++) {
                    if (shouldClearOffset(x, y, z, radius, edgeNoiseRadius)) {
                        clearBlock(level, centerPos.offset(x, y, z));
                    }
                }
            }
        }
    }

    /**
     * 把球形爆炸范围内的方块位置收集到集合中。
     * <p>
     * 该方法只计算坐标，不直接改方块。
     */
    public static void addSphereBlocks(
            Collection<BlockPos> blocks,
            Vec3 center,
            int radius,
            int edgeNoiseRadius
    ) {
        // Uses the same selection as clearSphere, so the collected positions are those clearSphere
        // would visit; how duplicates are handled is up to the given collection.
        radius = clampRadius(radius);
        BlockPos centerPos = BlockPos.containing(center);
        int maxRadius = radius + edgeNoiseRadius;

        for (int x = -maxRadius; x <= maxRadius; x++) {
            for (int y = -maxRadius; y <= maxRadius; y++) {
                for (int z = -maxRadius; z <= maxRadius; z++) {
                    if (shouldClearOffset(x, y, z, radius, edgeNoiseRadius)) {
                        blocks.add(centerPos.offset(x, y, z));
                    }
                }
            }
        }
    }

    /**
     * Does nothing for unloaded positions, air, or blocks with negative destroy speed, so
     * unbreakable blocks survive and no chunk is touched that is not already loaded.
     */
    public static void clearBlock(ServerLevel level, BlockPos blockPos) {
        if (!level.isLoaded(blockPos)) {
            return;
        }

        BlockState blockState = level.getBlockState(blockPos);
        if (blockState.isAir() || blockState.getDestroySpeed(level, blockPos) < 0.0F) {
            return;
        }

        // Leaf litter resting on the removed block is cleared with it.
        clearLeafLitter(level, blockPos.above());
        level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), SILENT_CLEAR_FLAGS);
    }

    /**
     * Notifies neighbours in a shell whose squared distance lies in (inner^2, outer^2]; with
     * radius 10 and noise 4 that is (36, 225], covering the whole noisy band plus one block beyond
     * it.
     */
    public static void updateSphereBoundary(ServerLevel level, Vec3 center, int radius, int edgeNoiseRadius) {
        radius = clampRadius(radius);
        BlockPos centerPos = BlockPos.containing(center);
        // For small radii the inner bound stops at 0: radius 3 with noise 4 skips only the center
        // cell, whose squared distance is 0.
        int innerRadius = Math.max(0, radius - edgeNoiseRadius);
        int innerRadiusSquared = innerRadius * innerRadius;
        // The extra 1 reaches the first layer just outside the largest possible cleared cell.
        int outerRadius = radius + edgeNoiseRadius + 1;
        int outerRadiusSquared = outerRadius * outerRadius;

        for (int x = -outerRadius; x <= outerRadius; x++) {
            for (int y = -outerRadius; y <= outerRadius; y++) {
                for (int z = -outerRadius; z <= outerRadius; z++) {
                    int distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared <= innerRadiusSquared || distanceSquared > outerRadiusSquared) {
                        continue;
                    }

                    updateBlock(level, centerPos.offset(x, y, z));
                }
            }
        }
    }

    /**
     * Cells within radius - noise are always cleared and cells beyond radius + noise never;
     * between them the local radius is shifted into [radius - noise, radius + noise). Example with
     * radius 10 and noise 4: a noise value of 0.25 gives edgeNoise 0.25 * 8 - 4 = -2, local radius
     * 8, so a cell at distance 9 stays.
     */
    private static boolean shouldClearOffset(int x, int y, int z, int radius, int edgeNoiseRadius) {
        double distance = Math.sqrt(x * x + y * y + z * z);
        if (distance <= radius - edgeNoiseRadius) {
            return true;
        }

        if (distance > radius + edgeNoiseRadius) {
            return false;
        }

        double edgeNoise = (stableNoise(x, y, z) * edgeNoiseRadius * 2.0D) - edgeNoiseRadius;
        double localRadius = radius + edgeNoise;
        return distance <= localRadius;
    }

    /**
     * Zero or negative radii become 1, and anything above MAX_SAFE_RADIUS becomes that limit.
     */
    private static int clampRadius(int radius) {
        return Math.clamp(radius, 1, MAX_SAFE_RADIUS);
    }

    /**
     * Deterministic in the offset only, so every explosion of the same radius has the same jagged
     * outline wherever it happens; the low 24 bits divided by 2^24 give a value in [0, 1).
     */
    private static double stableNoise(int x, int y, int z) {
        long seed = (x * 73428767L) ^ (y * 912367L) ^ (z * 42317861L);
        seed ^= (seed >>> 13);
        seed *= 1274126177L;
        seed ^= (seed >>> 16);
        return (seed & 0xFFFFFFL) / 16777216.0D;
    }

    /**
     * 通知边界方块的邻居更新；落叶堆直接清除。
     */
    private static void updateBlock(ServerLevel level, BlockPos blockPos) {
        if (!level.isLoaded(blockPos)) {
            return;
        }

        // Leaf litter in the shell is removed instead of notified; every other state, air
        // included, has its neighbours told about it.
        BlockState blockState = level.getBlockState(blockPos);
        if (blockState.is(Blocks.LEAF_LITTER)) {
            clearLeafLitter(level, blockPos);
        } else {
            level.updateNeighborsAt(blockPos, blockState.getBlock());
        }
    }

    private static void clearLeafLitter(ServerLevel level, BlockPos blockPos) {
        if (!level.isLoaded(blockPos)) {
            return;
        }

        if (level.getBlockState(blockPos).is(Blocks.LEAF_LITTER)) {
            level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), SILENT_CLEAR_FLAGS);
        }
    }

    /**
     * Queries a cube of side 2 * radius around the center, then keeps only entities whose
     * mid-height point is within the sphere.
     */
    private static void hurtEntities(
            ServerLevel level,
            LivingEntity source,
            Vec3 center,
            int radius,
            boolean excludeSource,
            float sourceDamage,
            float otherDamage,
            DamageSource damageSource
    ) {
        double radiusSquared = radius * radius;
        AABB damageArea = AABB.ofSize(center, radius * 2.0D, radius * 2.0D, radius * 2.0D);
        for (LivingEntity livingEntity : level.getEntitiesOfClass(
                LivingEntity.class,
                damageArea,
                livingEntity -> livingEntity.isAlive() && (!excludeSource || livingEntity != source)
        )) {
            if (shouldIgnoreMountedOwnerExplosionDamage(source, livingEntity)) {
                continue;
            }

            // Measuring from half the bounding box height: with radius 5, an entity whose mid
            // point is offset (4, 3, 0) has squared distance 25 and is hurt.
            Vec3 targetCenter = livingEntity.position().add(0.0D, livingEntity.getBbHeight() * 0.5D, 0.0D);
            if (targetCenter.distanceToSqr(center) <= radiusSquared) {
                // The source takes sourceDamage and everyone else otherDamage.
                livingEntity.hurtServer(level, damageSource, livingEntity == source ? sourceDamage : otherDamage);
            }
        }
    }

    /**
     * True only when the source is a DaGouJiaoEntity with a non-null owner and the target is that
     * owner riding it directly, so the rider is spared its own mount's blast.
     */
    private static boolean shouldIgnoreMountedOwnerExplosionDamage(LivingEntity source, LivingEntity target) {
        if (source instanceof DaGouJiaoEntity daGouJiao) {
            LivingEntity owner = daGouJiao.getOwner();
            return owner != null && owner == target && target.getVehicle() == daGouJiao;
        }

        return false;
    }

    /**
     * Sends one emitter particle at the center, a burst whose spread scales with the radius (1.8
     * blocks at radius 10), then the smoke particles.
     */
    private static void playEffects(ServerLevel level, Vec3 center, int radius, ExplosionParticles particles) {
        level.sendParticles(
                particles.emitter(),
                true,
                true,
                center.x,
                center.y,
                center.z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
        level.sendParticles(
                particles.burst(),
                true,
                true,
                center.x,
                center.y,
                center.z,
                EXPLOSION_PARTICLES,
                radius * 0.18D,
                radius * 0.18D,
                radius * 0.18D,
                0.08D
        );

        RandomSource random = level.random;
        for (int i = 0; i < SMOKE_PARTICLES; i++) {
            Vec3 offset = randomPointInSphere(random, radius);
            Vec3 particlePosition = center.add(offset);
            level.sendParticles(
                    particles.smoke(),
                    true,
                    true,
                    particlePosition.x,
                    particlePosition.y,
                    particlePosition.z,
                    1,
                    0.0D,
                    0.08D,
                    0.0D,
                    0.02D
            );
        }
    }

    /**
     * Rejection sampling: a uniform point in the bounding cube lands in the sphere about 52% of
     * the time, so all 12 tries fail only about once in 7000 calls, and then the center is used.
     */
    private static Vec3 randomPointInSphere(RandomSource random, int radius) {
        int radiusSquared = radius * radius;

        for (int attempts = 0; attempts < 12; attempts++) {
            double x = (random.nextDouble() * 2.0D - 1.0D) * radius;
            double y = (random.nextDouble() * 2.0D - 1.0D) * radius;
            double z = (random.nextDouble() * 2.0D - 1.0D) * radius;
            if ((x * x + y * y + z * z) <= radiusSquared) {
                return new Vec3(x, y, z);
            }
        }

        return Vec3.ZERO;
    }

    /**
     * Particle set for the three stages of playEffects; replaceSmoke keeps the default emitter and
     * burst and swaps only the smoke.
     */
    public record ExplosionParticles(ParticleOptions emitter, ParticleOptions burst, ParticleOptions smoke) {
        public static ExplosionParticles replaceSmoke(ParticleOptions smoke) {
            return new ExplosionParticles(DEFAULT_PARTICLES.emitter(), DEFAULT_PARTICLES.burst(), smoke);
        }
    }
}
