/*
 * Pulls living entities toward a point through CustomEntityAttraction, in one of two modes. The
 * absorbing mode searches a small box around the dog's feet, then has DaGouJiaoSizeManager absorb
 * mobs at the attract point. The other mode searches a 64-block cube centred on the dog and
 * absorbs nothing. A target must be living and pass isNonCreativeLivingTarget and the caller's
 * filter. In absorbing mode a tame dog pulls only its current target among players. The affected
 * list is returned, though the simplest overload drops it.
 */
package com.dordevan.dagoujiao.entity.effect;

import com.dordevan.dagoujiao.effect.attraction.CustomEntityAttraction;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoSonicAttraction {
    /**
     * The absorbing box is 16 wide on X and Z, centred on the dog, and runs from 1 below to 7
     * above its feet: a dog at y 64 searches y 63 to 71.
     */
    private static final double SONIC_ATTRACT_XZ_SIZE = 16.0;
    private static final double SONIC_ATTRACT_Y_BELOW = 1.0;
    private static final double SONIC_ATTRACT_Y_ABOVE = 7.0;
    private static final double LARGE_ATTRACT_BOX_SIZE = 64.0;
    private static final double ATTRACT_SPEED = 0.55;
    private static final double ATTRACT_DISTANCE_SCALE = 0.18;

    public static void attract(ServerLevel level, DaGouJiaoEntity dog, Vec3 attractPoint) {
        // Accepts every entity the base rules allow and discards the returned list.
        attract(level, dog, attractPoint, target -> true);
    }

    public static List<LivingEntity> attract(
            ServerLevel level,
            DaGouJiaoEntity dog,
            Vec3 attractPoint,
            Predicate<LivingEntity> extraFilter
    ) {
        return attract(level, dog, attractPoint, extraFilter, true);
    }

    public static List<LivingEntity> attractWithoutAbsorption(
            ServerLevel level,
            DaGouJiaoEntity dog,
            Vec3 attractPoint,
            Predicate<LivingEntity> extraFilter
    ) {
        return attract(level, dog, attractPoint, extraFilter, false);
    }

    private static List<LivingEntity> attract(
            ServerLevel level,
            DaGouJiaoEntity dog,
            Vec3 attractPoint,
            Predicate<LivingEntity> extraFilter,
            boolean canAbsorbMobs
    ) {
        // Absorbing mode uses the small feet-anchored box; the other mode uses a 64-block cube
        // centred on the dog's position.
        AABB box = canAbsorbMobs
                ? createSonicAttractBox(dog)
                : AABB.ofSize(dog.position(), LARGE_ATTRACT_BOX_SIZE, LARGE_ATTRACT_BOX_SIZE, LARGE_ATTRACT_BOX_SIZE);
        List<LivingEntity> affectedEntities = CustomEntityAttraction.attractLivingEntities(
                level,
                dog,
                box,
                attractPoint,
                ATTRACT_SPEED,
                ATTRACT_DISTANCE_SCALE,
                target -> isAffectedEntity(target, dog, extraFilter, canAbsorbMobs)
        );
        // Absorption runs after the pull and at the attract point, whether or not anything was
        // pulled.
        if (canAbsorbMobs) {
            DaGouJiaoSizeManager.absorbMobsAt(level, dog, attractPoint);
        }
        return affectedEntities;
    }

    private static AABB createSonicAttractBox(DaGouJiaoEntity dog) {
        double halfXZ = SONIC_ATTRACT_XZ_SIZE * 0.5;
        return new AABB(
                dog.getX() - halfXZ,
                dog.getY() - SONIC_ATTRACT_Y_BELOW,
                dog.getZ() - halfXZ,
                dog.getX() + halfXZ,
                dog.getY() + SONIC_ATTRACT_Y_ABOVE,
                dog.getZ() + halfXZ
        );
    }

    private static boolean isAffectedEntity(
            Entity entity,
            DaGouJiaoEntity dog,
            Predicate<LivingEntity> extraFilter,
            boolean canAbsorbMobs
    ) {
        // Non-living entities, and those rejected by isNonCreativeLivingTarget, are excluded
        // before the caller's filter is consulted.
        if (!(entity instanceof LivingEntity living) || !CustomEntityAttraction.isNonCreativeLivingTarget(living, dog)) {
            return false;
        }
        // 已驯服时只牵引当前目标玩家，避免把其他玩家一并拉走
        if (canAbsorbMobs && dog.isTame() && living instanceof ServerPlayer) {
            // Compared by identity, so a tame dog with no target pulls no players here; this rule
            // is skipped in the non-absorbing mode and for untamed dogs, where any player passing
            // the filters is pulled.
            return living == dog.getTarget() && extraFilter.test(living);
        }
        return extraFilter.test(living);
    }
}
