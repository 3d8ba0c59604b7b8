/*
 * Holds one RenderType for the dragon beam. It is built once at class load from the lightning
 * pipeline, with view-offset layering, drawing into the main target. dragonBeam() returns that
 * same instance to every caller.
 */
package com.dordevan.dagoujiao.client.renderer.state;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class ModRenderTypes {
    private static final RenderType DRAGON_BEAM = RenderType.create(
            "dagoujiao_dragon_beam",
            1536,
            false,
            true,
            RenderPipelines.LIGHTNING,
            RenderType.CompositeState.builder()
                    .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setOutputState(RenderStateShard.MAIN_TARGET)
                    .createCompositeState(false));

    private ModRenderTypes() {
    }

    public static RenderType dragonBeam() {
        return DRAGON_BEAM;
    }
}
