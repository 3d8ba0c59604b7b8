/*
 * Builds the warden form's mesh from the giant body shared with the other giant forms, plus a
 * larger head with two boxes on its sides. It reuses DaGouJiaoModel's constructor and setupAnim.
 * The layer must therefore contain a part named head for that constructor's lookup, and the head
 * swing and ritual lift carry over unchanged.
 */
package com.dordevan.dagoujiao.client.model;

import com.dordevan.dagoujiao.dagoujiao;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * 大狗叫监守者形态模型。
 *
 * <p>Placeholder boxes, heavier than the normal form; the head moves as the normal form's does.</p>
 */
public class DaGouJiaoWarden extends DaGouJiaoModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath(dagoujiao.MODID, "dagoujiaowarden"), "main");

    public DaGouJiaoWarden(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        // An 8-unit tail, shorter than the 12 the ender dragon form passes and the 10 the wither
        // form passes.
        addGiantBody(root, 8.0F);
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(60, 0).addBox(-5.0F, -6.0F, -8.0F, 10.0F, 9.0F, 8.0F)
                .texOffs(60, 17).addBox(-3.0F, -2.0F, -12.0F, 6.0F, 4.0F, 4.0F)
                .texOffs(80, 17).addBox(-8.0F, -9.0F, -4.0F, 4.0F, 5.0F, 1.0F)
                .texOffs(80, 17).addBox(4.0F, -9.0F, -4.0F, 4.0F, 5.0F, 1.0F), PartPose.offset(0.0F, 9.0F, -9.0F));
        return LayerDefinition.create(meshDefinition, 128, 128);
    }

    /**
     * The torso, legs and tail shared by the giant forms, which differ only in the tail's length.
     */
    static void addGiantBody(PartDefinition root, float tailLength) {
        // The texture offsets fit inside the 128-pixel sheet that every caller's layer uses or
        // exceeds. tailLength is the tail box's depth along +Z, starting at the torso's rear face
        // at Z 9 (the torso spans -9 to 9), so e.g. a length of 8 reaches Z 17.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0F, 7.0F, -9.0F, 12.0F, 10.0F, 18.0F)
                .texOffs(0, 28).addBox(-6.0F, 17.0F, -8.0F, 4.0F, 7.0F, 4.0F)
                .texOffs(0, 28).addBox(2.0F, 17.0F, -8.0F, 4.0F, 7.0F, 4.0F)
                .texOffs(0, 28).addBox(-6.0F, 17.0F, 4.0F, 4.0F, 7.0F, 4.0F)
                .texOffs(0, 28).addBox(2.0F, 17.0F, 4.0F, 4.0F, 7.0F, 4.0F)
                .texOffs(16, 28).addBox(-1.5F, 8.0F, 9.0F, 3.0F, 3.0F, tailLength), PartPose.ZERO);
    }
}
