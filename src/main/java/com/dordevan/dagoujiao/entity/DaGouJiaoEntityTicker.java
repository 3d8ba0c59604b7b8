/*
 * Runs the entity's per-tick upkeep in a fixed order. First it counts down synced timers,
 * including a server-only cannon timer that fires a burst and a sound as it expires. It then
 * enforces ritual stillness, heals slowly, and keeps the entity afloat in water. Last come pending
 * sonic-boom destruction and the skill runtime. Stillness clears the target and navigation before
 * the skills tick in the same call.
 */
package com.dordevan.dagoujiao.entity;

import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.runtime.DaGouJiaoRuntime;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

final class DaGouJiaoEntityTicker {
    private static final int NATURAL_HEAL_INTERVAL_TICKS = 80;
    private static final double WATER_FLOAT_SPEED = 0.06D;

    private DaGouJiaoEntityTicker() {
    }

    static void tick(DaGouJiaoEntity entity) {
        tickClientVisibleCounters(entity);
        tickServerCounters(entity);
        tickRitualStillness(entity);
        tickNaturalHealing(entity);
        floatInWater(entity);
        tickPendingWorldEffects(entity);
        tickSkills(entity);
    }

    /**
     * These timers are decremented on whichever side runs the tick, client or server. Each one
     * stops at zero.
     */
    private static void tickClientVisibleCounters(DaGouJiaoEntity entity) {
        decrement(entity, DaGouJiaoEntity.DATA_SONIC_RELEASE_TICKS);
        decrement(entity, DaGouJiaoEntity.DATA_BELL_STRETCH_TICKS);
        decrement(entity, DaGouJiaoEntity.DATA_WARDEN_SONIC_BOOST_TICKS);
        decrement(entity, DaGouJiaoEntity.DATA_DRAGON_USURP_EXPLOSION_IMMUNITY_TICKS);
    }

    private static void tickServerCounters(DaGouJiaoEntity entity) {
        if (entity.level().isClientSide) {
            return;
        }

        int cannonTicks = entity.getEntityData().get(DaGouJiaoEntity.DATA_NETHER_STAR_CANNON_TICKS);
        if (cannonTicks <= 0) {
            return;
        }

        cannonTicks--;
        entity.getEntityData().set(DaGouJiaoEntity.DATA_NETHER_STAR_CANNON_TICKS, cannonTicks);
        // The burst and sound fire only on the tick the counter moves from 1 to 0. Once it sits at
        // 0, the early return above skips this code entirely.
        if (cannonTicks == 0 && entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.75D,
                entity.getZ(),
                36,
                0.6D,
                0.45D,
                0.6D,
                0.04D
            );
            DaGouJiaoSoundManager.playDingDong(entity);
        }
    }

    private static void tickRitualStillness(DaGouJiaoEntity entity) {
        if (entity.level().isClientSide || !entity.isRitualStillActive()) {
            return;
        }

        entity.getNavigation().stop();
        entity.setTarget(null);
        // Horizontal motion is zeroed only when nothing is riding the entity. The vertical part is
        // kept so it can still fall, and hasImpulse marks the changed velocity for syncing.
        if (entity.getControllingPassenger() == null && !entity.isVehicle()) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(0.0D, motion.y, 0.0D);
            entity.hasImpulse = true;
        }
    }

    private static void tickNaturalHealing(DaGouJiaoEntity entity) {
        // Heals 1 point on the server every 80 ticks, which is four seconds at full health cap.
        // tickCount 0 also counts as a healing tick.
        if (!entity.level().isClientSide && entity.tickCount % NATURAL_HEAL_INTERVAL_TICKS == 0
            && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(1.0F);
        }
    }

    private static void floatInWater(DaGouJiaoEntity entity) {
        // Only motion slower than 0.06 upward is changed. Sinking or a slow rise becomes a steady
        // rise, while faster upward motion is left alone.
        if (entity.isInWater() && entity.getDeltaMovement().y < WATER_FLOAT_SPEED) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(motion.x, WATER_FLOAT_SPEED, motion.z);
            entity.hasImpulse = true;
        }
    }

    private static void tickPendingWorldEffects(DaGouJiaoEntity entity) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            DaGouJiaoSonicBoomEffect.tickPendingDestruction(serverLevel, entity);
        }
    }

    private static void tickSkills(DaGouJiaoEntity entity) {
        DaGouJiaoRuntime.tickEntity(entity);
    }

    /**
     * Never goes below zero, so a timer that has already expired stays at 0.
     */
    private static void decrement(DaGouJiaoEntity entity, EntityDataAccessor<Integer> accessor) {
        int ticks = entity.getEntityData().get(accessor);
        if (ticks > 0) {
            entity.getEntityData().set(accessor, ticks - 1);
        }
    }

}
