package com.dordevan.dagoujiao.client.model;

import com.dordevan.dagoujiao.client.animation.DaGouJiaoWingAnimationController;
import com.dordevan.dagoujiao.client.animation.DaGouJiaoWingPose;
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
 * 大狗叫末影龙形态（末影监守者）模型。
 *
 * <p>Placeholder boxes; each wing is a root with a tip hung at its outer end, posed from the wing
 * animation controller.</p>
 */
public class DaGouJiaoEnderDragonModel extends EntityModel<DaGouJiaoRenderState> {
    /**
     * Layer id that this form's createBodyLayer mesh is baked under; it differs from every other
     * form's layer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(dagoujiao.MODID, "dagoujiaoenderdragon"), "main");

    private final ModelPart leftWing;
    private final ModelPart leftWingTip;
    private final ModelPart rightWing;
    private final ModelPart rightWingTip;

    /**
     * Child names must match createBodyLayer, and getChild fails here if a part is missing. The
     * tips are looked up under their wings, not under the root.
     */
    public DaGouJiaoEnderDragonModel(ModelPart root) {
        super(root);
        this.leftWing = root.getChild("left_wing");
        this.leftWingTip = this.leftWing.getChild("left_wing_tip");
        this.rightWing = root.getChild("right_wing");
        this.rightWingTip = this.rightWing.getChild("right_wing_tip");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        // Tail length 12, the longest of the giant forms (warden 8, wither 10).
        DaGouJiaoWarden.addGiantBody(root, 12.0F);
        // The head pivots at the front of the giant body, whose torso begins at z -9.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(60, 0).addBox(-5.0F, -6.0F, -8.0F, 10.0F, 9.0F, 8.0F)
                .texOffs(60, 17).addBox(-3.0F, -2.0F, -14.0F, 6.0F, 4.0F, 6.0F), PartPose.offset(0.0F, 9.0F, -9.0F));
        // Wings hinge at the shoulders on top of the body and reach out along X; each tip hinges at
        // the outer end of its root.
        PartDefinition leftWing = root.addOrReplaceChild("left_wing", CubeListBuilder.create()
                .texOffs(0, 64).addBox(0.0F, -1.0F, -2.0F, 16.0F, 2.0F, 12.0F), PartPose.offset(5.0F, 8.0F, -4.0F));
        // The tip's offset of 16 equals the root box's length along X, so the tip starts exactly
        // at the root's outer edge. The right side uses -16.
        leftWing.addOrReplaceChild("left_wing_tip", CubeListBuilder.create()
                .texOffs(0, 80).addBox(0.0F, -0.5F, -1.0F, 16.0F, 1.0F, 10.0F), PartPose.offset(16.0F, 0.0F, 0.0F));
        PartDefinition rightWing = root.addOrReplaceChild("right_wing", CubeListBuilder.create()
                .texOffs(0, 96).addBox(-16.0F, -1.0F, -2.0F, 16.0F, 2.0F, 12.0F), PartPose.offset(-5.0F, 8.0F, -4.0F));
        rightWing.addOrReplaceChild("right_wing_tip", CubeListBuilder.create()
                .texOffs(0, 112).addBox(-16.0F, -0.5F, -1.0F, 16.0F, 1.0F, 10.0F), PartPose.offset(-16.0F, 0.0F, 0.0F));
        // UVs here map onto a 256 pixel square texture, unlike the 128 used by the warden and
        // wither forms.
        return LayerDefinition.create(meshDefinition, 256, 256);
    }

    @Override
    public void setupAnim(DaGouJiaoRenderState renderState) {
        // Reset before posing, so only the controller's angles remain on the wings.
        super.setupAnim(renderState);
        // The controller smooths per call, so it is asked exactly once per frame of this entity.
        DaGouJiaoWingPose pose = DaGouJiaoWingAnimationController.getPose(
                renderState.entityId,
                renderState.wingAnimationStateId,
                renderState.ageInTicks,
                renderState.dragonFlightSpeed
        );
        // The right wing mirrors the left, so roll and yaw change sign on that side; pitch tilts
        // both wings the same way.
        this.leftWing.zRot = pose.rootRoll();
        this.leftWing.yRot = pose.rootYaw();
        this.leftWing.xRot = pose.pitch();
        this.leftWingTip.zRot = pose.tipRoll();
        this.leftWingTip.yRot = pose.tipYaw();
        this.rightWing.zRot = -pose.rootRoll();
        this.rightWing.yRot = -pose.rootYaw();
        this.rightWing.xRot = pose.pitch();
        this.rightWingTip.zRot = -pose.tipRoll();
        this.rightWingTip.yRot = -pose.tipYaw();
    }
}
