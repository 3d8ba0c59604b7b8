// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/**
 * This stub's box has no mirror flag and no inflation, both of which the game's CubeDefinition
 * carries, so its baked boxes are never mirrored or grown.
 */
public final class CubeDefinition {
    private final int texU;
    private final int texV;
    private final float originX;
    private final float originY;
    private final float originZ;
    private final float dimensionX;
    private final float dimensionY;
    private final float dimensionZ;

    CubeDefinition(int texU, int texV, float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ) {
        this.texU = texU;
        this.texV = texV;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.dimensionX = dimensionX;
        this.dimensionY = dimensionY;
        this.dimensionZ = dimensionZ;
    }

    public ModelPart.Cube bake(int textureWidth, int textureHeight) {
        return new ModelPart.Cube(this.texU, this.texV, this.originX, this.originY, this.originZ,
                this.dimensionX, this.dimensionY, this.dimensionZ, textureWidth, textureHeight);
    }
}
