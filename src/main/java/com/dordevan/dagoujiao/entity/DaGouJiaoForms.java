/*
 * Holds the attribute and size rules for the regular and wither forms, built on the size manager's
 * maximum absorbed-mob count. The wither type always reports that maximum and counts as full size,
 * whatever its stored count. Other types are clamped between 0 and the maximum. Maximum health is
 * 120 when end-warden abilities apply, and otherwise comes from the size manager for the current
 * count.
 */
package com.dordevan.dagoujiao.entity;

import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DaGouJiaoForms {
    public static final double BASE_MAX_HEALTH = 6.0D;
    public static final double EMPOWERED_MAX_HEALTH = 120.0D;
    public static final double MOVEMENT_SPEED = 0.6D;

    private DaGouJiaoForms() {
    }

    public static AttributeSupplier.Builder createBaseAttributes() {
        return TamableAnimal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
            .add(Attributes.SCALE, 1.0D);
    }

    /**
     * The wither form starts at the scale for the maximum absorbed count, rather than 1.0.
     */
    public static AttributeSupplier.Builder createWitherAttributes() {
        return TamableAnimal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, EMPOWERED_MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
            .add(Attributes.SCALE, DaGouJiaoSizeManager.getScale(DaGouJiaoSizeManager.MAX_ABSORBED_MOBS));
    }

    public static boolean isWitherType(EntityType<?> type) {
        return type == ModEntities.WITHER_DAGOUJIAO.get();
    }

    public static int defaultAbsorbedMobCount(EntityType<?> type) {
        return isWitherType(type) ? DaGouJiaoSizeManager.MAX_ABSORBED_MOBS : 0;
    }

    /**
     * For example, -3 becomes 0 and an oversized count becomes the maximum. For the wither type
     * the passed count is ignored.
     */
    public static int clampAbsorbedMobCount(EntityType<?> type, int count) {
        int clamped = Math.clamp(count, 0, DaGouJiaoSizeManager.MAX_ABSORBED_MOBS);
        return isWitherType(type) ? DaGouJiaoSizeManager.MAX_ABSORBED_MOBS : clamped;
    }

    public static boolean isFullGrownSized(boolean wither, int absorbedMobCount) {
        return wither || absorbedMobCount >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS;
    }

    /**
     * The wither form always has end-warden abilities, even when the end-warden flag is false.
     */
    public static boolean hasEndWardenAbilities(boolean endWarden, boolean wither) {
        return endWarden || wither;
    }

    /**
     * For example, a regular form with the end-warden flag gets 120 whatever its count. Without
     * the flag, health follows the size manager for the count.
     */
    public static double targetMaxHealth(boolean endWarden, boolean wither, int absorbedMobCount) {
        return hasEndWardenAbilities(endWarden, wither)
            ? EMPOWERED_MAX_HEALTH
            : DaGouJiaoSizeManager.getMaxHealth(absorbedMobCount);
    }
}
