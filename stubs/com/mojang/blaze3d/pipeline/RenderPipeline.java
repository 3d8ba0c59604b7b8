// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.ResourceLocation;

/**
 * Names a draw pipeline; nothing is drawn through it here.
 */
public class RenderPipeline {
    private final ResourceLocation location;

    public RenderPipeline(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return this.location;
    }

    @Override
    public String toString() {
        return this.location.toString();
    }
}
