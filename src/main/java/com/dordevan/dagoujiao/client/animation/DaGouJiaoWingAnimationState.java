/*
 * Names the four wing states; their declaration order doubles as the synced integer id.
 */
package com.dordevan.dagoujiao.client.animation;

public enum DaGouJiaoWingAnimationState {
    /**
     * 地面待命时收拢羽翼。
     */
    FOLDED,
    /**
     * 高速滑翔时羽翼展开并后掠，尖端轻微颤抖。
     */
    SWEPT_BACK,
    /**
     * 空中速度不足时羽翼持续挥舞。
     */
    FLAPPING,
    /**
     * 未处于龙飞行且离地时羽翼展开并小幅挥动。
     */
    SPREAD_IDLE;

    /**
     * 根据同步整数还原羽翼动画状态。
     */
    public static DaGouJiaoWingAnimationState byId(int id) {
        DaGouJiaoWingAnimationState[] values = values();
        // Reordering the constants changes what each id means; negative or too-large ids fall back
        // to FOLDED.
        return id >= 0 && id < values.length ? values[id] : FOLDED;
    }
}
