/*
 * Beneficial mob effect with colour 0xF6E27A and totem-of-undying particles; it overrides nothing
 * from MobEffect.
 */
package com.dordevan.dagoujiao.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class UndyingShelterEffect extends MobEffect {
    public UndyingShelterEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF6E27A, ParticleTypes.TOTEM_OF_UNDYING);
    }
}
