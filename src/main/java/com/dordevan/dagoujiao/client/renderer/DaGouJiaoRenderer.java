/*
 * Draws the DaGouJiao mob and swaps among four baked models on each frame. extractRenderState
 * copies entity values into a reused DaGouJiaoRenderState. getTextureLocation and render both
 * resolve DaGouJiaoRenderProfile from that state to choose the texture and the model; render
 * stores the model in the shared this.model field before delegating. scale turns charge, release,
 * bell and cocoa-rage progress into squash and stretch on top of a 1.5 base size, and
 * getWhiteOverlayProgress produces the cocoa-rage flash.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dordevan.dagoujiao.client.animation.DaGouJiaoWingAnimationController;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderDragonModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderWitherModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoWarden;
import com.dordevan.dagoujiao.client.renderer.state.DaGouJiaoRenderState;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonBeam;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 大狗叫渲染器。
 *
 * <p>变体专属模型已拆分为独立类，
 * 本渲染器在 {@code DaGouJiaoRenderProfile} 解析后切换对应的模型实例。</p>
 */
public class DaGouJiaoRenderer extends MobRenderer<DaGouJiaoEntity, DaGouJiaoRenderState, EntityModel<DaGouJiaoRenderState>> {
    private static final float MODEL_SCALE = 1.5F;
    private static final float CHARGE_STRETCH_STRENGTH = 0.85F;
    private static final float RELEASE_SQUASH_STRENGTH = 0.42F;
    private static final float WARDEN_RELEASE_HORIZONTAL_STRETCH_STRENGTH = 0.72F;
    private static final float WARDEN_RELEASE_VERTICAL_SQUASH_STRENGTH = 0.16F;
    private static final float BELL_STRETCH_STRENGTH = 0.42F;
    /**
     * Ticks of cocoa rage at which the flash progress reaches 1; for example, 50 ticks give 0.5.
     */
    private static final float COCOA_RAGE_EXPLOSION_TICKS = 100.0F;

    /**
     * Field initialisers run after the super constructor, so this.model is still the
     * DaGouJiaoModel passed there. Keeping it here lets render switch back to it after this.model
     * has been replaced by a variant.
     */
    private final DaGouJiaoModel normalModel = (DaGouJiaoModel) this.model;
    private final DaGouJiaoWarden wardenModel;
    private final DaGouJiaoEnderDragonModel endWardenModel;
    private final DaGouJiaoEnderWitherModel witherModel;

    public DaGouJiaoRenderer(EntityRendererProvider.Context context) {
        // 0.6 is the shadow radius.
        super(context, new DaGouJiaoModel(context.bakeLayer(DaGouJiaoModel.LAYER_LOCATION)), 0.6F);
        this.wardenModel = new DaGouJiaoWarden(context.bakeLayer(DaGouJiaoWarden.LAYER_LOCATION));
        this.endWardenModel = new DaGouJiaoEnderDragonModel(context.bakeLayer(DaGouJiaoEnderDragonModel.LAYER_LOCATION));
        this.witherModel = new DaGouJiaoEnderWitherModel(context.bakeLayer(DaGouJiaoEnderWitherModel.LAYER_LOCATION));
        // The wind layer receives this renderer as its parent.
        this.addLayer(new DaGouJiaoBreezeWindLayer(context, this));
    }

    @Override
    public DaGouJiaoRenderState createRenderState() {
        return new DaGouJiaoRenderState();
    }

    @Override
    public void extractRenderState(DaGouJiaoEntity entity, DaGouJiaoRenderState reusedState, float partialTick) {
        // Super fills the shared living-entity fields first, and the lines below add the
        // mod-specific ones.
        super.extractRenderState(entity, reusedState, partialTick);
        reusedState.sonicChargeProgress = entity.getSonicChargeProgress(partialTick);
        reusedState.sonicReleaseProgress = entity.getSonicReleaseProgress(partialTick);
        reusedState.bellStretchProgress = entity.getBellStretchProgress(partialTick);
        // Stored as an ordinal and turned back into the enum with DaGouJiaoStateType.byId in the
        // overlay and scale code.
        reusedState.dagoujiaoStateId = entity.getDaGouJiaoStateType().ordinal();
        reusedState.wardenForm = entity.isWardenForm();
        reusedState.endWardenForm = entity.isEndWardenForm();
        reusedState.witherForm = entity.isWitherDagoujiao();
        reusedState.breezeWind = entity.hasBreezeWind();
        // The boost only counts while breeze wind is active, whatever the entity reports.
        reusedState.netherStarCannonBoost = reusedState.breezeWind && entity.hasNetherStarCannonBoost();
        // Loops every 16 ticks: 20 ticks plus a partial tick of 0.5 gives 4.5 / 16 = 0.28125.
        reusedState.cocoaRageStretchProgress = (entity.getCocoaRageTicks() + partialTick) % 16.0F / 16.0F;
        reusedState.cocoaRageFlashProgress = Mth.clamp((entity.getCocoaRageTicks() + partialTick) / COCOA_RAGE_EXPLOSION_TICKS, 0.0F, 1.0F);
        reusedState.giantChewHeadSwingDegrees = entity.getGiantChewHeadSwingDegrees();
        reusedState.wingAnimationStateId = DaGouJiaoWingAnimationController.resolveState(entity).ordinal();
        reusedState.dragonFlightSpeed = entity.getDragonFlightSpeed();
        reusedState.dragonBeamChargeProgress = DaGouJiaoDragonBeam.getChargeProgress(entity, partialTick);
        reusedState.dragonUsurpRitualSpinning = entity.isDragonUsurpRitualSpinning();
        reusedState.entityId = entity.getId();
    }

    @Override
    public ResourceLocation getTextureLocation(DaGouJiaoRenderState renderState) {
        return DaGouJiaoRenderProfile.resolve(renderState).texture();
    }

    @Override
    protected float getWhiteOverlayProgress(DaGouJiaoRenderState renderState) {
        // Outside cocoa rage there is no white overlay.
        if (DaGouJiaoStateType.byId(renderState.dagoujiaoStateId) != DaGouJiaoStateType.COCOA_RAGE) {
            return 0.0F;
        }
        // Alternates in bands of 0.1 progress, which is 10 ticks. A progress of 0.25 falls in band
        // 2, which is even, and gives 0; 0.35 falls in band 3 and gives the clamped 0.5.
        float flashProgress = renderState.cocoaRageFlashProgress;
        // 按进度交替闪白，越接近爆炸越亮
        return (int) (flashProgress * 10.0F) % 2 == 0 ? 0.0F : Mth.clamp(flashProgress, 0.5F, 1.0F);
    }

    @Override
    protected void scale(DaGouJiaoRenderState renderState, PoseStack poseStack) {
        float chargeProgress = renderState.sonicChargeProgress;
        float releaseProgress = renderState.sonicReleaseProgress;
        // Quarter sine, so the stretch rises from 0 to 0.85 and holds there once charging is full.
        float chargeStretch = Mth.sin(Mth.clamp(chargeProgress, 0.0F, 1.0F) * Mth.HALF_PI) * CHARGE_STRETCH_STRENGTH;
        // Half sine, so the squash peaks at 0.42 at mid-release and returns to 0 at the end.
        float releaseSquash = Mth.sin(Mth.clamp(releaseProgress, 0.0F, 1.0F) * Mth.PI) * RELEASE_SQUASH_STRENGTH;
        float wardenReleasePulse = 0.0F;
        float wardenReleaseHorizontalStretch = 0.0F;
        float wardenReleaseVerticalSquash = 0.0F;
        // The warden form replaces the uniform release squash with a stronger sideways stretch and
        // only a light vertical squash.
        if (renderState.wardenForm) {
            wardenReleasePulse = Mth.sin(Mth.clamp(releaseProgress, 0.0F, 1.0F) * Mth.PI);
            wardenReleaseHorizontalStretch = wardenReleasePulse * WARDEN_RELEASE_HORIZONTAL_STRETCH_STRENGTH;
            wardenReleaseVerticalSquash = wardenReleasePulse * WARDEN_RELEASE_VERTICAL_SQUASH_STRENGTH;
            releaseSquash = 0.0F;
        }
        float bellStretchProgress = renderState.bellStretchProgress;
        float bellStretch = Mth.sin(Mth.clamp(bellStretchProgress, 0.0F, 1.0F) * Mth.PI) * BELL_STRETCH_STRENGTH;
        float cocoaRageStretch = 0.0F;
        if (DaGouJiaoStateType.byId(renderState.dagoujiaoStateId) == DaGouJiaoStateType.COCOA_RAGE) {
            // Only the positive half of the full sine is kept, so the stretch pulses up to 0.32
            // during the first half of each 16-tick cycle and stays flat in the second half.
            cocoaRageStretch = Mth.sin(Mth.clamp(renderState.cocoaRageStretchProgress, 0.0F, 1.0F) * Mth.TWO_PI);
            cocoaRageStretch = Math.max(0.0F, cocoaRageStretch) * 0.32F;
        }

        // Vertical stretch thins the body sideways by a fraction, and release squash widens it.
        // With full charge only, horizontal = 1.5*(1-0.85*0.35) = 1.054 and vertical = 1.5*1.85 =
        // 2.775. At mid-release the normal form gives 2.13 and 0.87, and the warden form gives
        // 2.58 and 1.26.
        float horizontal = MODEL_SCALE * (1.0F + releaseSquash + wardenReleaseHorizontalStretch - chargeStretch * 0.35F - bellStretch * 0.35F - cocoaRageStretch * 0.28F);
        float vertical = MODEL_SCALE * (1.0F + chargeStretch + bellStretch + cocoaRageStretch - releaseSquash - wardenReleaseVerticalSquash);
        poseStack.scale(horizontal, vertical, horizontal);
    }

    @Override
    public void render(DaGouJiaoRenderState renderState, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The model must be chosen before super.render, which draws with this.model; the field
        // keeps the last choice until the next render call.
        this.model = this.modelFor(DaGouJiaoRenderProfile.resolve(renderState).modelKey());
        super.render(renderState, poseStack, bufferSource, packedLight);
    }

    /**
     * 根据变体模型键取得对应的模型实例，供根渲染器在每次渲染前切换。
     */
    private EntityModel<DaGouJiaoRenderState> modelFor(DaGouJiaoRenderProfile.ModelKey modelKey) {
        // The switch expression must cover every ModelKey constant, so a new key needs a case
        // here.
        return switch (modelKey) {
            case NORMAL -> this.normalModel;
            case WARDEN -> this.wardenModel;
            case END_WARDEN -> this.endWardenModel;
            case WITHER -> this.witherModel;
        };
    }
}
