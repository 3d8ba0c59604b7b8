/*
 * Tracks how many chickens a DaGouJiao has absorbed and turns that count into its scale, max
 * health and damage bonus. absorbMobsAt hurts chickens near a point no more than once per
 * ABSORB_DAMAGE_INTERVAL_TICKS each, and counts a chicken only when that damage kills it. Feeding
 * adds one to the count directly, and both paths then call applySize to rewrite the scale and
 * max-health attributes. The absorbed-ID set and the next-damage map are static, so they are
 * shared by every DaGouJiao in the running game.
 */
package com.dordevan.dagoujiao.entity.growth;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoSizeManager {
    /**
     * Caps the absorbed count; scale changes only on reaching this value.
     */
    public static final int MAX_ABSORBED_MOBS = 12;

    // Base max HP and scale; full growth reaches 2.5 scale.
    private static final float BASE_MAX_HEALTH = 6.0F;
    private static final float BASE_SCALE = 1.0F;
    private static final float FULL_GROWN_SCALE = 2.5F;

    // Max HP grows by +5 HP per absorbed mob, capped at 12 mobs.
    private static final float MAX_HEALTH_PER_MOB = 5.0F;

    // Damage bonus per absorbed mob, capped at 12 mobs.
    private static final float DAMAGE_PER_MOB = 60.0F;

    private static final float ABSORB_DAMAGE = 2.0F;
    private static final int ABSORB_DAMAGE_INTERVAL_TICKS = 20;
    private static final double ABSORB_RADIUS = 1.35;

    /**
     * Killed chickens stay in this set, so the same UUID is never counted again by any DaGouJiao.
     */
    private static final Set<UUID> ABSORBED_ENTITY_IDS = new HashSet<>();
    /**
     * Entries are removed only when the damaged target dies in damageAbsorbableEntity.
     */
    private static final Map<UUID, Long> NEXT_ABSORB_DAMAGE_TICKS = new HashMap<>();

    public static void absorbMobsAt(ServerLevel level, DaGouJiaoEntity entity, Vec3 absorbPoint) {
        if (entity.hasBreezeWind() || entity.isWardenForm()) {
            return;
        }

        int availableSlots = MAX_ABSORBED_MOBS - entity.getAbsorbedMobCount();
        if (availableSlots <= 0) {
            return;
        }

        // The box is 2.7 blocks on each side around the point; the distance filter then keeps only
        // entities within the sphere of ABSORB_RADIUS.
        AABB searchBox = AABB.ofSize(absorbPoint, ABSORB_RADIUS * 2.0, ABSORB_RADIUS * 2.0, ABSORB_RADIUS * 2.0);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, searchBox,
                livingEntity -> isAbsorbable(livingEntity)
                        && livingEntity.distanceToSqr(absorbPoint) <= ABSORB_RADIUS * ABSORB_RADIUS);

        int newlyAbsorbed = 0;
        for (LivingEntity livingEntity : candidates) {
            // Once the slots run out, the remaining candidates are skipped and not damaged.
            boolean canGrowMore = availableSlots > 0;
            if (!canGrowMore) {
                continue;
            }

            // A mob only counts once it has been killed by the absorb damage.
            if (damageAbsorbableEntity(level, entity, livingEntity)) {
                // add returns false for an already recorded UUID, so each chicken adds at most one
                // to the count.
                if (ABSORBED_ENTITY_IDS.add(livingEntity.getUUID())) {
                    ++newlyAbsorbed;
                    --availableSlots;
                }
            }
        }

        if (newlyAbsorbed > 0) {
            entity.setAbsorbedMobCount(entity.getAbsorbedMobCount() + newlyAbsorbed);
            applySize(entity);
        }
    }

    public static boolean growFromFedChicken(DaGouJiaoEntity entity, boolean allowFullGrowth) {
        // Without allowFullGrowth feeding stops one short of the cap: at a count of 11 it returns
        // false and nothing changes.
        int maxAbsorbedForFeeding = allowFullGrowth ? MAX_ABSORBED_MOBS : MAX_ABSORBED_MOBS - 1;
        if (entity.getAbsorbedMobCount() >= maxAbsorbedForFeeding) {
            return false;
        }

        entity.setAbsorbedMobCount(entity.getAbsorbedMobCount() + 1);
        applySize(entity);
        return true;
    }

    private static boolean damageAbsorbableEntity(ServerLevel level, DaGouJiaoEntity entity, LivingEntity target) {
        UUID targetId = target.getUUID();
        if (ABSORBED_ENTITY_IDS.contains(targetId)) {
            return false;
        }

        long gameTime = level.getGameTime();
        // A target with no entry defaults to 0, so its first hit is allowed at once.
        long nextAllowedDamageTick = NEXT_ABSORB_DAMAGE_TICKS.getOrDefault(targetId, 0L);
        if (nextAllowedDamageTick > gameTime) {
            return false;
        }

        // The next allowed tick is stored before hurting, so the interval applies even if the hurt
        // deals no damage.
        NEXT_ABSORB_DAMAGE_TICKS.put(targetId, gameTime + ABSORB_DAMAGE_INTERVAL_TICKS);
        target.hurtServer(level, level.damageSources().mobAttack(entity), ABSORB_DAMAGE);
        if (!target.isAlive()) {
            NEXT_ABSORB_DAMAGE_TICKS.remove(targetId);
            return true;
        }
        return false;
    }

    public static void applySize(DaGouJiaoEntity entity) {
        AttributeInstance scaleAttribute = entity.getAttribute(Attributes.SCALE);
        if (scaleAttribute != null) {
            // Wither form always uses the full-grown scale, regardless of the absorbed count.
            int renderCount = entity.isWitherDagoujiao() ? MAX_ABSORBED_MOBS : entity.getAbsorbedMobCount();
            scaleAttribute.setBaseValue(getScale(renderCount));
        }

        AttributeInstance healthAttribute = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttribute != null) {
            // Max health is taken from the entity's form, not directly from getMaxHealth here.
            healthAttribute.setBaseValue(entity.getTargetMaxHealthForCurrentForm());
        }
    }

    public static float getScale(int absorbedMobCount) {
        // Scale is all or nothing: a count of 11 gives 1.0 and 12 or more gives 2.5.
        int clampedCount = Math.clamp(absorbedMobCount, 0, MAX_ABSORBED_MOBS);
        if (clampedCount >= MAX_ABSORBED_MOBS) {
            return FULL_GROWN_SCALE;
        }
        return BASE_SCALE;
    }

    public static float getMaxHealth(int absorbedMobCount) {
        int clampedCount = Math.clamp(absorbedMobCount, 0, MAX_ABSORBED_MOBS);
        // Example: 12 absorbed gives 6 + 12 × 5 = 66; a negative count is clamped to 0, giving 6.
        return BASE_MAX_HEALTH + clampedCount * MAX_HEALTH_PER_MOB;
    }

    public static float getDamageBonus(int absorbedMobCount) {
        int clampedCount = Math.clamp(absorbedMobCount, 0, MAX_ABSORBED_MOBS);
        return clampedCount * DAMAGE_PER_MOB;
    }

    public static boolean isSmallEnoughForHumanCannon(DaGouJiaoEntity entity) {
        // A full-grown DaGouJiao cannot be used as a human cannon.
        return entity.getAbsorbedMobCount() < MAX_ABSORBED_MOBS;
    }

    private static boolean isAbsorbable(LivingEntity livingEntity) {
        // Only chickens can be absorbed.
        return livingEntity instanceof Chicken;
    }
}
