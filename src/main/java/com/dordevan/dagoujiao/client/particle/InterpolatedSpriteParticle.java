/*
 * Base for particles that stay where they spawn and fade linearly over their lifetime. Alpha and
 * quad size are blended from start to end values. Physics, gravity and friction are switched off,
 * so zero speeds leave the particle in place. Every tick advances the sprite frame by age. Each
 * render recomputes alpha and size from age plus the partial tick, so the fade is smooth between
 * ticks. Subclasses choose the color, lifetime, render type and the start and end values.
 */
package com.dordevan.dagoujiao.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

abstract class InterpolatedSpriteParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final ParticleRenderType renderType;
    private final float startAlpha;
    private final float endAlpha;
    private final float startScale;
    private final float endScale;

    protected InterpolatedSpriteParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites,
            ParticleRenderType renderType,
            int lifetimeTicks,
            float red,
            float green,
            float blue,
            float startAlpha,
            float endAlpha,
            float startScale,
            float endScale
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.renderType = renderType;
        // Lifetime is at least 1, so a lifetime of 0 or less becomes 1 and the division in render
        // never divides by zero.
        this.lifetime = Math.max(1, lifetimeTicks);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // Friction of 1 leaves velocity unchanged each tick rather than slowing it.
        this.friction = 1.0F;
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.startScale = startScale;
        this.endScale = endScale;
        // Alpha and size start at their initial values so the particle matches progress 0 before
        // its first render.
        this.alpha = startAlpha;
        this.quadSize = startScale;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return this.renderType;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can remove the particle once its age reaches its lifetime; the sprite update
        // is skipped then.
        if (!this.removed) {
            this.setSpriteFromAge(this.sprites);
        }
    }

    @Override
    public void render(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        // Example: lifetime 8, age 3 and partialTick 0.5 give progress 0.4375. With alpha going
        // from 0.88 to 0.12, that yields 0.88 − 0.76 × 0.4375 ≈ 0.5475. The clamp holds progress
        // at 1 past the end.
        float progress = Mth.clamp((this.age + partialTick) / this.lifetime, 0.0F, 1.0F);
        this.alpha = Mth.lerp(progress, this.startAlpha, this.endAlpha);
        this.quadSize = Mth.lerp(progress, this.startScale, this.endScale);
        super.render(vertexConsumer, camera, partialTick);
    }
}
