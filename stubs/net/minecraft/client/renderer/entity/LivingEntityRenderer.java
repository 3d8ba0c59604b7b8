// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a living entity's model turned to its body rotation and scaled, then its layers.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return this.layers.add(layer);
    }

    @Override
    public M getModel() {
        return this.model;
    }

    public abstract ResourceLocation getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = Mth.wrapDegrees(headRot - state.bodyRot);
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.scale = entity.getScale();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.pose = entity.getPose();
    }

    @Override
    public void render(S state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        if (state.scale != 1.0F) {
            poseStack.scale(state.scale, state.scale, state.scale);
        }
        this.setupRotations(state, poseStack, state.bodyRot, state.scale);
        this.scale(state, poseStack);
        // Models are built upside down with y growing downward, standing 24 units (1.5 blocks)
        // above their origin.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        this.model.setupAnim(state);
        // An invisible entity's body is skipped outright in this stub, while the game still draws
        // it see-through for a player allowed to see invisible entities.
        if (!state.isInvisible) {
            VertexConsumer buffer = bufferSource.getBuffer(this.model.renderType(this.getTextureLocation(state)));
            int overlay = getOverlayCoords(state, this.getWhiteOverlayProgress(state));
            this.model.renderToBuffer(poseStack, buffer, packedLight, overlay);
        }
        for (RenderLayer<S, M> layer : this.layers) {
            layer.render(poseStack, bufferSource, packedLight, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.render(state, poseStack, bufferSource, packedLight);
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        // Only the body yaw is applied here; the game's version also tips a dying entity over by
        // deathTime and handles sleeping and spin poses.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    protected float getWhiteOverlayProgress(S state) {
        return 0.0F;
    }
}
