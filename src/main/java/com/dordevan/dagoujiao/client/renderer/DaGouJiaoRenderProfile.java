/*
 * Chooses which model and texture the dagoujiao is drawn with, based on flags in its render state.
 * The five possible results are shared constants, so resolving a profile never allocates. The
 * angry profile reuses the normal model and changes only its texture.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.dordevan.dagoujiao.client.renderer.state.DaGouJiaoRenderState;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;

import net.minecraft.resources.ResourceLocation;

/**
 * 将渲染状态映射到客户端模型和纹理。
 */
record DaGouJiaoRenderProfile(DaGouJiaoRenderProfile.ModelKey modelKey, ResourceLocation texture) {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/dagoujiao/texture.png");
    private static final ResourceLocation ANGRY_TEXTURE = ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/angrydagoujiao/texture.png");
    private static final ResourceLocation WARDEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/dagoujiaowarden/texture.png");
    private static final ResourceLocation END_WARDEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/dagoujiaoenderdragon/texture.png");
    private static final ResourceLocation WITHER_TEXTURE = ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/dagoujiaowither/texture.png");

    private static final DaGouJiaoRenderProfile NORMAL = new DaGouJiaoRenderProfile(ModelKey.NORMAL, TEXTURE);
    private static final DaGouJiaoRenderProfile ANGRY = new DaGouJiaoRenderProfile(ModelKey.NORMAL, ANGRY_TEXTURE);
    private static final DaGouJiaoRenderProfile WARDEN = new DaGouJiaoRenderProfile(ModelKey.WARDEN, WARDEN_TEXTURE);
    private static final DaGouJiaoRenderProfile END_WARDEN = new DaGouJiaoRenderProfile(ModelKey.END_WARDEN, END_WARDEN_TEXTURE);
    private static final DaGouJiaoRenderProfile WITHER = new DaGouJiaoRenderProfile(ModelKey.WITHER, WITHER_TEXTURE);

    /**
     * Checks run in a fixed priority: wither, then end warden, then warden, then angry, then
     * normal. For example, a state with both witherForm and wardenForm set resolves to WITHER.
     * Angry applies when the state id maps to COCOA_RAGE or the nether star cannon boost is
     * active.
     */
    static DaGouJiaoRenderProfile resolve(DaGouJiaoRenderState renderState) {
        if (renderState.witherForm) {
            return WITHER;
        }
        if (renderState.endWardenForm) {
            return END_WARDEN;
        }
        if (renderState.wardenForm) {
            return WARDEN;
        }
        if (DaGouJiaoStateType.byId(renderState.dagoujiaoStateId) == DaGouJiaoStateType.COCOA_RAGE
                || renderState.netherStarCannonBoost) {
            return ANGRY;
        }
        return NORMAL;
    }

    /**
     * Has four entries; both the NORMAL and ANGRY profiles use the NORMAL key.
     */
    enum ModelKey {
        NORMAL,
        WARDEN,
        END_WARDEN,
        WITHER
    }
}
