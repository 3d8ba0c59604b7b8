// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.ResourceLocation;

public class RenderPipelines {
    public static final RenderPipeline LIGHTNING = register("pipeline/lightning");
    public static final RenderPipeline ENTITY_CUTOUT_NO_CULL = register("pipeline/entity_cutout_no_cull");
    public static final RenderPipeline ENTITY_TRANSLUCENT = register("pipeline/entity_translucent");
    public static final RenderPipeline BREEZE_WIND = register("pipeline/breeze_wind");
    public static final RenderPipeline TRANSLUCENT_PARTICLE = register("pipeline/translucent_particle");

    /**
     * A pipeline here is only a location; Minecraft's also holds shaders and blending.
     */
    private static RenderPipeline register(String path) {
        return new RenderPipeline(ResourceLocation.withDefaultNamespace(path));
    }
}
