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
import net.minecraft.util.Mth;

/**
 * 大狗叫普通形态模型。
 *
 * <p>Placeholder boxes: the body part carries the torso, legs and tail, and only the head moves.</p>
 */
public class DaGouJiaoModel extends EntityModel<DaGouJiaoRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(dagoujiao.MODID, "dagoujiao"), "main");
    /**
     * Head pitch while the usurp ritual spins the dog, in radians; negative tips the snout up.
     */
    private static final float RITUAL_HEAD_LIFT = -0.6F;

    private final ModelPart head;

    public DaGouJiaoModel(ModelPart root) {
        super(root);
        // Only the head is looked up, since nothing else is posed. Subclasses must keep a part
        // named "head".
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        // The body pose is zero, so box coordinates are in model space. The legs end at y 24, the
        // model's ground line.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, 10.0F, -7.0F, 8.0F, 7.0F, 14.0F)
                .texOffs(0, 21).addBox(-4.0F, 17.0F, -6.0F, 3.0F, 7.0F, 3.0F)
                .texOffs(0, 21).addBox(1.0F, 17.0F, -6.0F, 3.0F, 7.0F, 3.0F)
                .texOffs(0, 21).addBox(-4.0F, 17.0F, 4.0F, 3.0F, 7.0F, 3.0F)
                .texOffs(0, 21).addBox(1.0F, 17.0F, 4.0F, 3.0F, 7.0F, 3.0F)
                .texOffs(12, 21).addBox(-1.0F, 10.0F, 7.0F, 2.0F, 2.0F, 6.0F), PartPose.ZERO);
        // The head pivots at the neck, so swinging it turns the snout around the front of the body.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(30, 0).addBox(-3.5F, -4.0F, -6.0F, 7.0F, 7.0F, 6.0F)
                .texOffs(30, 13).addBox(-2.0F, -1.0F, -9.0F, 4.0F, 3.0F, 3.0F)
                .texOffs(44, 13).addBox(-3.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(44, 13).addBox(1.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F), PartPose.offset(0.0F, 12.0F, -7.0F));
        return LayerDefinition.create(meshDefinition, 64, 64);
    }

    @Override
    public void setupAnim(DaGouJiaoRenderState renderState) {
        // super resets every part first, so nothing set on a previous frame carries over.
        super.setupAnim(renderState);
        // The swing arrives in degrees. For example, 30 degrees becomes about 0.52 radians of yaw.
        this.head.yRot = renderState.giantChewHeadSwingDegrees * Mth.DEG_TO_RAD;
        // Pitch is set only while spinning. The reset above returns the head to its rest pitch
        // once the ritual stops.
        if (renderState.dragonUsurpRitualSpinning) {
            this.head.xRot = RITUAL_HEAD_LIFT;
        }
    }
}
