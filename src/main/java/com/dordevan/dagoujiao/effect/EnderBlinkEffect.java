/*
 * Beneficial mob effect with colour 0x8C5BFF and portal particles; it overrides nothing from
 * MobEffect.
 */
package com.dordevan.dagoujiao.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EnderBlinkEffect extends MobEffect {
    public EnderBlinkEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8C5BFF, ParticleTypes.PORTAL);
    }
}
