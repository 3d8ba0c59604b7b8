/*
 * Draws the vanilla breeze wind model as an extra layer around the entity when its render state
 * has breezeWind or witherForm set and the entity is not invisible. The wind texture scrolls with
 * the entity's age. In wither form the wind is smaller and placed differently, and it is widened
 * horizontally. One BreezeRenderState is kept and reused, and only its age is updated from the
 * entity state before the wind model is animated.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordevan.dagoujiao.client.renderer.state.DaGouJiaoRenderState;

import net.minecraft.client.model.BreezeModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.BreezeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class DaGouJiaoBreezeWindLayer extends RenderLayer<DaGouJiaoRenderState, EntityModel<DaGouJiaoRenderState>> {
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/breeze/breeze_wind.png");
    private static final float WIND_SCALE = 0.9F;
    private static final float WITHER_WIND_SCALE = 0.59F;
    private static final float WITHER_WIND_EXTRA_WIDTH_SCALE = 0.3F;
    private static final double DEFAULT_WIND_Y_OFFSET = 0.5;
    private static final double DEFAULT_WIND_Z_OFFSET = -0.5;
    private static final double WITHER_WIND_Y_OFFSET = 0.7;
    private static final double WITHER_WIND_Z_OFFSET = -0.2;
    private final BreezeModel model;
    /**
     * Reused on every frame; only ageInTicks is copied into it, so its other fields keep their
     * initial values.
     */
    private final BreezeRenderState breezeState = new BreezeRenderState();

    public DaGouJiaoBreezeWindLayer(EntityRendererProvider.Context context, RenderLayerParent<DaGouJiaoRenderState, EntityModel<DaGouJiaoRenderState>> parent) {
        super(parent);
        this.model = new BreezeModel(context.bakeLayer(ModelLayers.BREEZE_WIND));
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, DaGouJiaoRenderState renderState, float yRot, float xRot) {
        // Either flag is enough to draw the wind, but invisibility always hides it.
        if ((!renderState.breezeWind && !renderState.witherForm) || renderState.isInvisible) {
            return;
        }

        this.breezeState.ageInTicks = renderState.ageInTicks;
        // The texture's U offset is age × 0.02, wrapped to [0,1), so the pattern repeats every 50
        // ticks; at age 60 the offset is 1.2, which wraps to 0.2.
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.breezeWind(TEXTURE_LOCATION, this.xOffset(renderState.ageInTicks) % 1.0F, 0.0F));

        // 凋零形态下风团更矮，但水平方向额外加宽
        float scale = renderState.witherForm ? WITHER_WIND_SCALE : WIND_SCALE;
        // Example: wither form gives 0.59 vertically and 0.89 horizontally, while the default form
        // uses 0.9 on all axes.
        float scaleHorizontal = renderState.witherForm ? scale + WITHER_WIND_EXTRA_WIDTH_SCALE : scale;
        float scaleVertical = scale;
        double yOffset = renderState.witherForm ? WITHER_WIND_Y_OFFSET : DEFAULT_WIND_Y_OFFSET;
        double zOffset = renderState.witherForm ? WITHER_WIND_Z_OFFSET : DEFAULT_WIND_Z_OFFSET;
        poseStack.pushPose();
        // The translate comes before the scale, so these offsets are in unscaled units and do not
        // shrink with the wither scale.
        poseStack.translate(0.0, yOffset, zOffset);
        poseStack.scale(scaleHorizontal, scaleVertical, scaleHorizontal);
        this.model.setupAnim(this.breezeState);
        // The enable call selects the model's wind part for drawing; the layer keeps the entity's
        // packed light and uses no hurt overlay.
        BreezeRenderer.enable(this.model, this.model.wind()).renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    private float xOffset(float ageInTicks) {
        return ageInTicks * 0.02F;
    }
}
