/*
 * Holds one frame's five wing angles, built and interpolated by the wing controller.
 */
package com.dordevan.dagoujiao.client.animation;

public record DaGouJiaoWingPose(
        float rootRoll,
        float tipRoll,
        float pitch,
        float rootYaw,
        float tipYaw
) {
}
