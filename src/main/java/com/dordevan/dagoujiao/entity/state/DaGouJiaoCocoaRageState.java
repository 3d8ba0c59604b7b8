/*
 * A 100-tick countdown run once per server tick. Each tick it advances the rage counter, clears
 * sonic charge, pulls nearby entities toward mid-body without absorbing them, emits smoke and
 * grows the scale attribute. Random warden sonic booms come closer together as the countdown runs,
 * with the gap shrinking from 16 ticks to 4. Bark pitch rises from 0.45 to 2.0 over the same span.
 * The entity self-destructs at tick 100. While the self-destruct effect reports pending sonic
 * booms, the tick is skipped and the counter holds.
 */
package com.dordevan.dagoujiao.entity.state;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoCocoaRageBurstEffect;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSelfDestructEffect;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicAttraction;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoCocoaRageState implements DaGouJiaoState {
    private static final int EXPLOSION_TICKS = 100;
    private static final double START_SONIC_BOOM_INTERVAL_TICKS = 16.0;
    private static final double END_SONIC_BOOM_INTERVAL_TICKS = 4.0;
    /**
     * Growth added to the base scale per tick, giving base + 1.5 at tick 100.
     */
    private static final float SCALE_GROWTH_PER_TICK = 0.015000001f;
    private static final float BARK_START_PITCH = 0.45f;
    private static final float BARK_END_PITCH = 2.0f;

    @Override
    public DaGouJiaoStateType type() {
        return DaGouJiaoStateType.COCOA_RAGE;
    }

    @Override
    public void tick(DaGouJiaoEntity entity) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Returning here freezes the counter and growth while queued booms finish.
        if (DaGouJiaoSelfDestructEffect.tickPendingSonicBooms(serverLevel, entity)) {
            return;
        }

        int rageTicks = entity.getCocoaRageTicks() + 1;
        entity.setCocoaRageTicks(rageTicks);
        // Reset every tick so that no sonic charge builds up during rage.
        entity.setSonicChargeTicks(0);

        attractEntities(serverLevel, entity);
        spawnParticles(serverLevel, entity);
        grow(entity, rageTicks);

        // Booms stop before tick 100, so the explosion tick never fires one.
        if (rageTicks < EXPLOSION_TICKS && shouldFireRandomSonicBoom(rageTicks)) {
            DaGouJiaoCocoaRageBurstEffect.fireRandomWardenSonicBoom(serverLevel, entity, getBarkPitch(rageTicks));
        }

        // The equality check means self-destruct triggers once. Later ticks, if the state
        // persists, do not repeat it.
        if (rageTicks == EXPLOSION_TICKS) {
            DaGouJiaoSelfDestructEffect.selfDestruct(serverLevel, entity);
        }
    }

    private void attractEntities(ServerLevel level, DaGouJiaoEntity entity) {
        Vec3 attractPoint = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
        // Riders of the entity are excluded from the pull.
        DaGouJiaoSonicAttraction.attractWithoutAbsorption(
                level,
                entity,
                attractPoint,
                target -> !entity.hasPassenger(target)
        );
    }

    private void spawnParticles(ServerLevel level, DaGouJiaoEntity entity) {
        level.sendParticles(
                ParticleTypes.SMOKE,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.65,
                entity.getZ(),
                6,
                entity.getBbWidth() * 0.45,
                entity.getBbHeight() * 0.25,
                entity.getBbWidth() * 0.45,
                0.03
        );
    }

    private void grow(DaGouJiaoEntity entity, int rageTicks) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale != null) {
            // Scale is computed from the stored base rather than added to each tick, so it cannot
            // compound.
            scale.setBaseValue(entity.getCocoaRageBaseScale() + rageTicks * SCALE_GROWTH_PER_TICK);
        }
    }

    /**
     * A boom fires on ticks where the floored cumulative count steps up, which spaces booms
     * without a separate timer.
     */
    private boolean shouldFireRandomSonicBoom(int rageTicks) {
        return sonicBoomCountAt(rageTicks) > sonicBoomCountAt(rageTicks - 1);
    }

    private int sonicBoomCountAt(int rageTicks) {
        if (rageTicks <= 0) {
            return 0;
        }

        double progress = Math.clamp(rageTicks / (double) EXPLOSION_TICKS, 0.0, 1.0);
        double startRate = 1.0 / START_SONIC_BOOM_INTERVAL_TICKS;
        double endRate = 1.0 / END_SONIC_BOOM_INTERVAL_TICKS;
        // Integral of a rate that rises linearly from 1/16 to 1/4 per tick. At tick 13 the count
        // is 0.97, which floors to 0; at tick 14 it is 1.06, so the first boom comes at tick 14.
        // At tick 99 it reaches 15.38, so 15 booms fire in all.
        double count = startRate * rageTicks + 0.5 * (endRate - startRate) * progress * rageTicks;
        return (int) Math.floor(count);
    }

    private float getBarkPitch(int rageTicks) {
        float progress = (float) Math.clamp(rageTicks / (double) EXPLOSION_TICKS, 0.0, 1.0);
        // Linear in progress; at tick 50 the pitch is 0.45 + 1.55 × 0.5 = 1.225.
        return BARK_START_PITCH + (BARK_END_PITCH - BARK_START_PITCH) * progress;
    }
}
