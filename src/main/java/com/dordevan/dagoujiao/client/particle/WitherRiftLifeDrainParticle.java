/*
 * Defines a drifting blood-red particle and its provider. The game calls createParticle with a
 * position and velocity, and the provider passes both straight to the constructor. The constructor
 * sets the lifetime, tint, fade and size through InterpolatedSpriteParticle. Unlike the charge
 * dust, its alpha ends at 0.10 rather than zero, so each mote is still faintly visible when its
 * lifetime runs out.
 */
package com.dordevan.dagoujiao.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Blood red 16 tick mote that keeps its spawn velocity, so it drifts from the drained target back
 * toward the rift.
 */
public class WitherRiftLifeDrainParticle extends InterpolatedSpriteParticle {
    /**
     * Sixteen ticks, which is 0.8 seconds at 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 16;

    protected WitherRiftLifeDrainParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites
    ) {
        // Fades from 0.85 to 0.10 while shrinking from 0.16 to 0.08.
        super(
                level,
                x,
                y,
                z,
                xSpeed,
                ySpeed,
                zSpeed,
                sprites,
                ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT,
                LIFETIME_TICKS,
                0.72F,
                0.05F,
                0.10F,
                0.85F,
                0.10F,
                0.16F,
                0.08F
        );
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The spawn velocity is kept as given, so whoever spawns the mote aims it through the
            // velocity it sends; the type argument is not used.
            return new WitherRiftLifeDrainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
