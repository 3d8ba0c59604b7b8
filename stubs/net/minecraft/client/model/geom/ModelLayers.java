// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation BREEZE_WIND = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("breeze"), "wind");
}
