/*
 * Finds the living entities hit by a straight beam in two stages. An axis-aligned box around the
 * beam first narrows candidates through the level's entity query. Each candidate's eye position is
 * then projected onto the beam axis. It counts only if the projection falls between origin and
 * length, and it lies within radius plus half its width of that axis. Source and dead entities are
 * skipped, and the caller's filter runs last, only on geometric hits.
 */
package com.dordevan.dagoujiao.entity.effect;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 通用的光束命中检测，用于音爆等光束攻击的目标筛选。
 * <p>
 * 先用覆盖整条光束的包围盒查询实体，再按目标眼睛位置到光束轴线的投影距离
 * 与半径（加上目标宽度的一半）做几何判定。
 */
public final class BeamHitDetector {
    /**
     * Unit +Z, used when the given direction is too short to normalize.
     */
    private static final Vec3 FALLBACK_DIRECTION = new Vec3(0.0, 0.0, 1.0);

    private BeamHitDetector() {
    }

    public static List<LivingEntity> livingTargets(
            ServerLevel level,
            Entity source,
            Vec3 origin,
            Vec3 direction,
            double length,
            double radius,
            double searchHeight
    ) {
        // Overload that accepts every target passing the geometric test.
        return livingTargets(level, source, origin, direction, length, radius, searchHeight, target -> true);
    }

    public static List<LivingEntity> livingTargets(
            ServerLevel level,
            Entity source,
            Vec3 origin,
            Vec3 direction,
            double length,
            double radius,
            double searchHeight,
            Predicate<LivingEntity> filter
    ) {
        Vec3 normalizedDirection = normalizeOrFallback(direction);
        // Negative length or radius is clamped to zero; with radius 0 a target still counts when
        // its half width reaches the axis.
        double safeLength = Math.max(0.0, length);
        double safeRadius = Math.max(0.0, radius);
        // Centre the box on the beam midpoint. Example: length 128 and radius 4 give a box 136
        // wide on X and Z, centred 64 blocks along the beam, so it spans the beam in any
        // horizontal direction. Vertical reach comes only from max(searchHeight, 8).
        Vec3 boxCenter = origin.add(normalizedDirection.scale(safeLength * 0.5));
        AABB searchBox = AABB.ofSize(
                boxCenter,
                safeLength + safeRadius * 2.0,
                Math.max(searchHeight, safeRadius * 2.0),
                safeLength + safeRadius * 2.0
        );
        // The source is passed as the excluded entity, and the predicate runs the exact test. The
        // cast holds because that predicate rejects anything not a LivingEntity.
        return level.getEntities(
                        source,
                        searchBox,
                        candidate -> isLivingTarget(candidate, source, origin, normalizedDirection, safeLength, safeRadius, filter)
                )
                .stream()
                .map(LivingEntity.class::cast)
                .toList();
    }

    public static Vec3 normalizeOrFallback(Vec3 direction) {
        // Compares squared length against 1.0E-6, so any direction shorter than 0.001 uses the
        // fallback.
        return direction.lengthSqr() < 1.0E-6 ? FALLBACK_DIRECTION : direction.normalize();
    }

    private static boolean isLivingTarget(
            Entity candidate,
            Entity source,
            Vec3 origin,
            Vec3 direction,
            double length,
            double radius,
            Predicate<LivingEntity> filter
    ) {
        // The source is also rejected here, together with non-living and dead candidates.
        if (!(candidate instanceof LivingEntity livingEntity) || livingEntity == source || !livingEntity.isAlive()) {
            return false;
        }

        Vec3 targetPosition = livingEntity.getEyePosition();
        Vec3 fromOrigin = targetPosition.subtract(origin);
        // Dot product with the unit direction gives the distance along the beam; targets behind
        // the origin or past the end fail, so the beam has flat ends.
        double alongBeam = fromOrigin.dot(direction);
        if (alongBeam < 0.0 || alongBeam > length) {
            return false;
        }

        Vec3 closestPoint = origin.add(direction.scale(alongBeam));
        // Radius 4 and a target width of 0.6 allow 4.3, compared squared against 18.49 to avoid a
        // square root.
        double allowedRadius = radius + livingEntity.getBbWidth() * 0.5;
        return targetPosition.distanceToSqr(closestPoint) <= allowedRadius * allowedRadius
                && filter.test(livingEntity);
    }
}
