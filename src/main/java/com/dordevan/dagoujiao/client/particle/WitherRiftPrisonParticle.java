package com.dordevan.dagoujiao.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Near-black 12 tick mote with no motion, drawn along the rift prison chains and around bound
 * targets.
 */
public class WitherRiftPrisonParticle extends InterpolatedSpriteParticle {
    /**
     * 12 ticks is 0.6 seconds at 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 12;

    /**
     * Takes no speed at all, so the motion is always zero. The colour is fixed near-black and
     * never passed in.
     */
    protected WitherRiftPrisonParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        // Fades from 0.90 to fully clear while shrinking from 0.22 to 0.10.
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
                0.04F,
                0.02F,
                0.06F,
                0.90F,
                0.0F,
                0.22F,
                0.10F
        );
    }

    /**
     * Ignores the type argument, just like the other providers.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The server sends these with zero speed; any speed given is ignored.
            return new WitherRiftPrisonParticle(level, x, y, z, this.sprites);
        }
    }
}
