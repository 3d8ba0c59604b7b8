package com.dordevan.dagoujiao.client.model;

import com.dordevan.dagoujiao.client.renderer.state.CustomModelRingRenderState;
import com.dordevan.dagoujiao.dagoujiao;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * 冲击波圆环模型。
 *
 * <p>A flat ring in the XY plane around the origin, one block across, made of thin segments
 * turned about Z; it faces along Z, which the ring manager turns toward the ring's forward.
 * Drawn translucent so the manager's fading alpha shows.</p>
 */
public class RingModel extends EntityModel<CustomModelRingRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(dagoujiao.MODID, "ring"), "main");
    private static final int SEGMENTS = 16;
    /**
     * In model pixels. 8 is half a block, which gives the one block width.
     */
    private static final float RADIUS = 8.0F;
    /**
     * Segments are a little longer than their share of the circumference so neighbours overlap
     * and leave no gaps.
     */
    private static final float SEGMENT_LENGTH = (float) (Math.PI * 2.0 * RADIUS / SEGMENTS) * 1.1F;

    public RingModel(ModelPart root) {
        super(root, RenderType::entityTranslucent);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        PartDefinition ring = root.addOrReplaceChild("ring", CubeListBuilder.create(), PartPose.ZERO);
        for (int index = 0; index < SEGMENTS; index++) {
            // Segments are 22.5 degrees apart. Each one's share of the circle is 2π·8/16 ≈ 3.14,
            // stretched to about 3.46.
            float angle = (float) (Math.PI * 2.0 * index / SEGMENTS);
            // Each box straddles the radius from x 7 to 9 and runs along Y, then turns about Z
            // into place. The indexed names keep addOrReplaceChild from replacing earlier
            // segments.
            ring.addOrReplaceChild("segment_" + index, CubeListBuilder.create()
                    .texOffs(0, 0).addBox(RADIUS - 1.0F, -SEGMENT_LENGTH / 2.0F, -0.5F, 2.0F, SEGMENT_LENGTH, 1.0F),
                    PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, angle));
        }
        return LayerDefinition.create(meshDefinition, 64, 64);
    }
}
