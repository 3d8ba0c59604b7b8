/*
 * Queues eight particle types, all parameterless SimpleParticleType instances, so spawning one
 * needs only the type plus a position and velocity. Each supplier runs lazily when PARTICLES
 * performs registration, and the holders resolve only afterward.
 */
package com.dordevan.dagoujiao.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    /**
     * This register is declared first because every holder below calls PARTICLES.register during
     * static initialization.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "dagoujiao");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARDEN_CHARGE_DUST =
            PARTICLES.register("warden_charge_dust", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TOTEM_CHARGE_DUST =
            PARTICLES.register("totem_charge_dust", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_BREATH_CHARGE_DUST =
            PARTICLES.register("dragon_breath_charge_dust", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RITUAL_SCULK_SOUL =
            PARTICLES.register("ritual_sculk_soul", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RITUAL_CLOUD =
            PARTICLES.register("ritual_cloud", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RITUAL_DRAGON_BREATH =
            PARTICLES.register("ritual_dragon_breath", () -> new SimpleParticleType(false) {});

    /**
     * The two wither_rift types use the same construction as the rest, with no override and no
     * extra data.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WITHER_RIFT_PRISON_BLACK =
            PARTICLES.register("wither_rift_prison_black", () -> new SimpleParticleType(false) {});

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WITHER_RIFT_LIFE_DRAIN =
            PARTICLES.register("wither_rift_life_drain", () -> new SimpleParticleType(false) {});
}
