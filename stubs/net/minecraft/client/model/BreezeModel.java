// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;

/**
 * The breeze: a body with head and rods, and a wind column that spins with age.
 */
public class BreezeModel extends EntityModel<BreezeRenderState> {
    private final ModelPart wind;

    public BreezeModel(ModelPart root) {
        super(root);
        this.wind = root.getChild("wind_body");
    }

    public static LayerDefinition createBodyLayer(int textureWidth, int textureHeight) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(4, 24).addBox(-5.0F, -5.0F, -4.2F, 10.0F, 3.0F, 4.0F), PartPose.offset(0.0F, 4.0F, 0.0F));
        body.addOrReplaceChild("rods", CubeListBuilder.create().texOffs(0, 17).addBox(-1.0F, 0.0F, -3.0F, 2.0F, 8.0F, 2.0F), PartPose.offset(0.0F, 8.0F, 0.0F));
        // The wind column's three rings, widest at the top.
        root.addOrReplaceChild("wind_body", CubeListBuilder.create()
                .texOffs(1, 83).addBox(-2.5F, 17.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                .texOffs(74, 28).addBox(-6.0F, 11.0F, -6.0F, 12.0F, 6.0F, 12.0F)
                .texOffs(0, 0).addBox(-9.0F, 3.0F, -9.0F, 18.0F, 8.0F, 18.0F), PartPose.ZERO);
        // The game splits the wind into nested wind_bottom, wind_mid and wind_top parts with more
        // boxes; this stub keeps one part.
        return LayerDefinition.create(mesh, textureWidth, textureHeight);
    }

    @Override
    public void setupAnim(BreezeRenderState state) {
        super.setupAnim(state);
        // The wind column spins with age.
        this.wind.yRot = state.ageInTicks * 0.2F;
    }

    public ModelPart wind() {
        return this.wind;
    }
}
