/*
 * Harmful mob effect with colour 0x1D5F64 and sculk soul particles; it overrides nothing from
 * MobEffect.
 */
package com.dordevan.dagoujiao.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SculkBoundEffect extends MobEffect {
    public SculkBoundEffect() {
        super(MobEffectCategory.HARMFUL, 0x1D5F64, ParticleTypes.SCULK_SOUL);
    }
}
