/*
 * Defines one particle class and three ways to tint it: each of the three nested providers builds
 * the same short-lived mote that fades and shrinks, and passes only its own RGB tint. The game
 * calls a provider's createParticle with a spawn position and velocity. The provider forwards both
 * unchanged, with its sprite set, to the constructor. The constructor then hands the lifetime,
 * tint and the alpha and size ranges to InterpolatedSpriteParticle.
 */
package com.dordevan.dagoujiao.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Short 6 tick dust mote of the charge rings; it keeps the velocity it was spawned with, and each
 * provider sets only its colour.
 */
public class WardenChargeDustParticle extends InterpolatedSpriteParticle {
    /**
     * Counted in game ticks; at 20 ticks per second, six ticks is 0.3 seconds.
     */
    private static final int LIFETIME_TICKS = 6;

    protected WardenChargeDustParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites,
            float red,
            float green,
            float blue
    ) {
        // Fades from 0.95 to fully clear while shrinking from 0.18 to 0.06, so the ring dissolves
        // as it closes.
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
                red,
                green,
                blue,
                0.95F,
                0.0F,
                0.18F,
                0.06F
        );
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        /**
         * The sprite set this provider was built with; every particle it creates receives this
         * same set.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        /**
         * The particle type argument is not used; each call returns a new particle whose velocity
         * is exactly the spawn velocity passed in.
         */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // Sculk teal, matching the warden's sonic boom.
            return new WardenChargeDustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites,
                    0.16F, 0.78F, 0.86F);
        }
    }

    /**
     * Built the same way as Provider and differs only in the tint, so another colour needs only
     * another provider with its own RGB triple in the 0 to 1 range.
     */
    public static class TotemProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public TotemProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // Totem gold, for the totem-boosted charge.
            return new WardenChargeDustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites,
                    1.00F, 0.84F, 0.28F);
        }
    }

    /**
     * Differs from the other two providers only in its tint, so its motes share their lifetime,
     * fade and shrink.
     */
    public static class DragonBreathProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public DragonBreathProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // Dragon breath violet, close to the ritual's dragon breath particle.
            return new WardenChargeDustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites,
                    0.72F, 0.28F, 1.00F);
        }
    }
}
