/*
 * Per-frame snapshot filled by DaGouJiaoRenderer.extractRenderState and read by its scale,
 * overlay, texture and model choice, then handed to the drawn model. Enum states are held as
 * ordinals, and progress values already include the partial tick.
 */
package com.dordevan.dagoujiao.client.renderer.state;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class DaGouJiaoRenderState extends LivingEntityRenderState {
    public float sonicChargeProgress;
    public float sonicReleaseProgress;
    public float bellStretchProgress;
    public int dagoujiaoStateId;
    public boolean netherStarCannonBoost;
    public boolean wardenForm;
    public boolean endWardenForm;
    public boolean witherForm;
    public boolean breezeWind;
    public float cocoaRageStretchProgress;
    public float cocoaRageFlashProgress;
    public float giantChewHeadSwingDegrees;
    public int wingAnimationStateId;
    public float dragonFlightSpeed;
    public float dragonBeamChargeProgress;
    public boolean dragonUsurpRitualSpinning;
    public int entityId;
}
