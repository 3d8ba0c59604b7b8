// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Particles of one render type are drawn together in one buffer of that render type.
 */
public record ParticleRenderType(String name, RenderType renderType) {
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT",
            RenderType.translucentParticle(ResourceLocation.withDefaultNamespace("textures/atlas/particles.png")));
}
