/*
 * Builds and poses the wither form's mesh. createBodyLayer lays out the shared giant body with a
 * 10-unit tail and a head with a snout, then hangs a jaw under the head. The constructor finds
 * that jaw again by the same part names. On each frame setupAnim lets the superclass reset the
 * parts and then sets only the jaw's pitch from the beam charge.
 */
package com.dordevan.dagoujiao.client.model;

import com.dordevan.dagoujiao.client.renderer.state.DaGouJiaoRenderState;
import com.dordevan.dagoujiao.dagoujiao;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * 大狗叫凋零形态模型。
 *
 * <p>Placeholder boxes; the jaw drops open as the dragon beam charges.</p>
 */
public class DaGouJiaoEnderWitherModel extends EntityModel<DaGouJiaoRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(dagoujiao.MODID, "dagoujiaowither"), "main");
    /**
     * Jaw angle at full beam charge, in radians (about 40 degrees).
     */
    private static final float MAX_JAW_OPEN = 0.7F;

    private final ModelPart jaw;

    public DaGouJiaoEnderWitherModel(ModelPart root) {
        super(root);
        // The path head, then jaw, must match the part names given in createBodyLayer; if either
        // part is renamed on one side only, this lookup fails when the model is built.
        this.jaw = root.getChild("head").getChild("jaw");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        DaGouJiaoWarden.addGiantBody(root, 10.0F);
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(60, 0).addBox(-5.0F, -6.0F, -8.0F, 10.0F, 9.0F, 8.0F)
                .texOffs(60, 17).addBox(-3.0F, -2.0F, -12.0F, 6.0F, 2.0F, 4.0F), PartPose.offset(0.0F, 9.0F, -9.0F));
        // The jaw hinges at the back of the snout, so opening it swings its front end down.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(80, 17).addBox(-3.0F, 0.0F, -4.0F, 6.0F, 2.0F, 4.0F), PartPose.offset(0.0F, 0.0F, -8.0F));
        return LayerDefinition.create(meshDefinition, 128, 128);
    }

    @Override
    public void setupAnim(DaGouJiaoRenderState renderState) {
        super.setupAnim(renderState);
        // The jaw opens in a straight line with the charge, e.g. half charge gives 0.5 × 0.7 =
        // 0.35 radians. The angle stays between 0 and MAX_JAW_OPEN only while the progress stays
        // between 0 and 1, since nothing clamps it here.
        this.jaw.xRot = renderState.dragonBeamChargeProgress * MAX_JAW_OPEN;
    }
}
