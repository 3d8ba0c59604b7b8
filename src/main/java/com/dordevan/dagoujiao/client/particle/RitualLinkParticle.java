/*
 * Defines a translucent, stationary particle that lives 8 ticks, plus three providers that spawn
 * it with fixed colors, alpha fades and shrinking sizes. Each provider keeps the sprite set it was
 * given. It passes the spawn position through and ignores the speed arguments it receives, so
 * every particle starts still. All fading, shrinking and sprite animation comes from
 * InterpolatedSpriteParticle, using the values chosen here.
 */
package com.dordevan.dagoujiao.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class RitualLinkParticle extends InterpolatedSpriteParticle {
    /**
     * Eight ticks; at a given partial tick, progress is (age + partialTick) / 8.
     */
    private static final int LIFETIME_TICKS = 8;

    protected RitualLinkParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            SpriteSet sprites,
            float red,
            float green,
            float blue,
            float startAlpha,
            float endAlpha,
            float startScale,
            float endScale
    ) {
        // Speeds are fixed at zero, so with physics off the particle never moves from its spawn
        // point.
        super(
                level,
                x,
                y,
                z,
                0.0D,
                0.0D,
                0.0D,
                sprites,
                ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT,
                LIFETIME_TICKS,
                red,
                green,
                blue,
                startAlpha,
                endAlpha,
                startScale,
                endScale
        );
    }

    /**
     * Purple-tinted link (red 0.72, green 0.28, blue 1.00) that fades in alpha from 0.88 to 0.12
     * and shrinks from 0.60 to 0.34.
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
            // Argument order after the sprites is red, green, blue, startAlpha, endAlpha,
            // startScale, endScale. Halfway through its life this particle is about 0.47 in size
            // and 0.50 in alpha.
            return new RitualLinkParticle(level, x, y, z, this.sprites,
                    0.72F, 0.28F, 1.00F, 0.88F, 0.12F, 0.60F, 0.34F);
        }
    }

    /**
     * Cyan-tinted link (red 0.34, green 0.94, blue 1.00) that fades in alpha from 0.90 to 0.10 and
     * shrinks from 0.55 to 0.30.
     */
    public static class SculkSoulProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SculkSoulProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new RitualLinkParticle(level, x, y, z, this.sprites,
                    0.34F, 0.94F, 1.00F, 0.90F, 0.10F, 0.55F, 0.30F);
        }
    }

    /**
     * Near-white link (0.96 on all channels) that fades in alpha from 0.80 to 0.08 and shrinks
     * from 0.70 to 0.42, the largest of the three.
     */
    public static class CloudProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public CloudProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // As with the other providers, xSpeed, ySpeed and zSpeed are dropped, and the type
            // argument does not affect the result.
            return new RitualLinkParticle(level, x, y, z, this.sprites,
                    0.96F, 0.96F, 0.96F, 0.80F, 0.08F, 0.70F, 0.42F);
        }
    }
}
