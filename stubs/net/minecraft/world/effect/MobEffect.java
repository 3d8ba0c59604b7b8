// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.particles.ParticleOptions;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    private final ParticleOptions particle;

    protected MobEffect(MobEffectCategory category, int color) {
        // Leaves the particle null, unlike Minecraft, which builds an effect particle tinted with
        // the colour.
        this(category, color, null);
    }

    protected MobEffect(MobEffectCategory category, int color, ParticleOptions particle) {
        this.category = category;
        this.color = color;
        this.particle = particle;
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }
}
