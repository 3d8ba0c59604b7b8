/*
 * Maps an entity's flight status to a wing animation state, then turns a synced state id, the
 * entity's age in ticks and its flight speed into a five-angle wing pose. getPose first builds a
 * target pose: a gently swaying folded pose, or a flapping or idle oscillation blended toward a
 * trembling swept-back pose by a smoothstep of speed. It then eases that entity's cached pose
 * toward the target by a fixed fraction. The cache is a static HashMap keyed by entity id that
 * holds the last pose returned, so the smoothing only works when getPose is called repeatedly for
 * the same id.
 */
package com.dordevan.dagoujiao.client.animation;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

public final class DaGouJiaoWingAnimationController {
    /**
     * Speed at which resolveState switches to SWEPT_BACK and at which getSweepProgress reaches 1;
     * at speed 2.7 the raw ratio is 0.5.
     */
    private static final float WING_SWEEP_SPEED_THRESHOLD = 5.4F;
    private static final float FOLDED_ROOT_ROLL = -0.82F;
    private static final float FOLDED_TIP_ROLL = 1.85F;
    private static final float FOLDED_ROOT_YAW = 0.08F;
    private static final float FOLDED_TIP_YAW = 0.04F;
    private static final float FOLDED_SWAY_AMPLITUDE = 0.035F;
    private static final float WING_ROOT_FLAP_AMPLITUDE = 0.57595867F;
    private static final float WING_TIP_FLAP_AMPLITUDE = 0.6632251F;
    private static final float WING_TIP_PHASE_OFFSET = -0.34906584F;
    private static final float SWEPT_ROOT_YAW = 0.82F;
    private static final float SWEPT_TIP_YAW = 0.28F;
    private static final float SWEPT_ROOT_ROLL = 0.16F;
    private static final float SWEPT_TIP_ROLL = -0.06F;
    private static final float SWEPT_TIP_TREMBLE_AMPLITUDE = 0.035F;
    /**
     * Fraction of the remaining gap closed per getPose call: a rootRoll going from 0 toward 1
     * reads 0.22, then 0.3916, and so on.
     */
    private static final float POSE_TRANSITION_SPEED = 0.22F;
    /**
     * Last pose returned for each entity id, read and overwritten by every getPose call.
     */
    private static final Map<Integer, DaGouJiaoWingPose> SMOOTHED_POSES = new HashMap<>();

    private DaGouJiaoWingAnimationController() {
    }

    /**
     * 根据实体飞行状态解析羽翼动画状态。
     */
    public static DaGouJiaoWingAnimationState resolveState(DaGouJiaoEntity entity) {
        // Outside dragon flight, the ground check alone decides: grounded gives FOLDED, airborne
        // gives SPREAD_IDLE.
        if (!entity.isDragonFlightActive()) {
            return entity.onGround() ? DaGouJiaoWingAnimationState.FOLDED : DaGouJiaoWingAnimationState.SPREAD_IDLE;
        }

        // The comparison is inclusive, so a speed of exactly 5.4 already counts as swept back.
        if (entity.getDragonFlightSpeed() >= WING_SWEEP_SPEED_THRESHOLD) {
            return DaGouJiaoWingAnimationState.SWEPT_BACK;
        }

        return DaGouJiaoWingAnimationState.FLAPPING;
    }

    /**
     * 获取并平滑过渡羽翼动画姿态。
     */
    public static DaGouJiaoWingPose getPose(int entityId, int stateId, float ageInTicks, float flightSpeed) {
        DaGouJiaoWingPose targetPose = getTargetPose(stateId, ageInTicks, flightSpeed);
        DaGouJiaoWingPose previousPose = SMOOTHED_POSES.get(entityId);
        // The first call for an id snaps straight to the target instead of easing in from an
        // arbitrary pose.
        if (previousPose == null) {
            SMOOTHED_POSES.put(entityId, targetPose);
            return targetPose;
        }

        // Each call moves only 22% of the way, so a target that changes over time is followed with
        // a lag rather than jumped to.
        DaGouJiaoWingPose smoothedPose = lerpPose(previousPose, targetPose, POSE_TRANSITION_SPEED);
        SMOOTHED_POSES.put(entityId, smoothedPose);
        return smoothedPose;
    }

    private static DaGouJiaoWingPose getTargetPose(int stateId, float ageInTicks, float flightSpeed) {
        // byId maps unknown ids to FOLDED, so a bad id yields the folded pose.
        DaGouJiaoWingAnimationState state = DaGouJiaoWingAnimationState.byId(stateId);
        if (state == DaGouJiaoWingAnimationState.FOLDED) {
            return getFoldedPose(ageInTicks);
        }

        // Both FLAPPING and SWEPT_BACK use the flapping pose as the base; the sweep comes only
        // from the speed blend below. For example, FLAPPING at speed 2.7 ends up at a 50/50 mix.
        DaGouJiaoWingPose flapPose = state == DaGouJiaoWingAnimationState.SPREAD_IDLE
                ? getSpreadIdlePose(ageInTicks)
                : getFlappingPose(ageInTicks);
        DaGouJiaoWingPose sweptPose = getSweptBackPose(ageInTicks);
        float sweepProgress = getSweepProgress(flightSpeed);
        return lerpPose(flapPose, sweptPose, sweepProgress);
    }

    public static float getSweepProgress(float flightSpeed) {
        // Negative speeds clamp to 0 (pure flap) and speeds above the threshold clamp to 1 (pure
        // sweep). For example, 1.35 / 5.4 = 0.25, and smoothStep turns that into 0.15625.
        return smoothStep(Mth.clamp(flightSpeed / WING_SWEEP_SPEED_THRESHOLD, 0.0F, 1.0F));
    }

    /**
     * 获取收拢姿态，带轻微摆动。
     */
    private static DaGouJiaoWingPose getFoldedPose(float ageInTicks) {
        float phase = ageInTicks * 0.12F;
        float sway = Mth.sin(phase) * FOLDED_SWAY_AMPLITUDE;
        // The tip uses a different frequency and a 0.7 offset so it drifts out of step with the
        // root; both yaws follow their roll sway at 35%.
        float tipSway = Mth.sin(ageInTicks * 0.16F + 0.7F) * FOLDED_SWAY_AMPLITUDE * 0.7F;
        return new DaGouJiaoWingPose(
                FOLDED_ROOT_ROLL + sway,
                FOLDED_TIP_ROLL + tipSway,
                0.0F,
                FOLDED_ROOT_YAW + sway * 0.35F,
                FOLDED_TIP_YAW + tipSway * 0.35F
        );
    }

    /**
     * 获取高速滑翔姿态，羽翼后掠并带轻微颤抖。
     */
    private static DaGouJiaoWingPose getSweptBackPose(float ageInTicks) {
        // Only the tip angles tremble, and at faster rates than the flap; root roll, root yaw and
        // the -0.12 pitch stay fixed.
        float phase = ageInTicks * 1.35F;
        float tipTremble = Mth.sin(phase) * SWEPT_TIP_TREMBLE_AMPLITUDE;
        float tipYawTremble = Mth.sin(ageInTicks * 1.7F) * SWEPT_TIP_TREMBLE_AMPLITUDE * 0.5F;
        return new DaGouJiaoWingPose(
                SWEPT_ROOT_ROLL,
                SWEPT_TIP_ROLL + tipTremble,
                -0.12F,
                SWEPT_ROOT_YAW,
                SWEPT_TIP_YAW + tipYawTremble
        );
    }

    /**
     * 生成持续挥翼姿态。
     */
    private static DaGouJiaoWingPose getFlappingPose(float ageInTicks) {
        float phase = ageInTicks * 0.48F;
        float rootRoll = WING_ROOT_FLAP_AMPLITUDE * Mth.sin(phase);
        // The negative offset makes the tip lag the root in each beat; only the two rolls move,
        // and pitch and yaws stay 0.
        float tipRoll = WING_TIP_FLAP_AMPLITUDE * Mth.sin(phase + WING_TIP_PHASE_OFFSET);
        return new DaGouJiaoWingPose(rootRoll, tipRoll, 0.0F, 0.0F, 0.0F);
    }

    /**
     * 生成展开待机时更小幅度的挥动姿态。
     */
    private static DaGouJiaoWingPose getSpreadIdlePose(float ageInTicks) {
        float phase = ageInTicks * 0.28F;
        // Uses 55% of the flap amplitude and a slower rate (0.28 against 0.48).
        float rootRoll = WING_ROOT_FLAP_AMPLITUDE * 0.55F * Mth.sin(phase);
        float tipRoll = WING_TIP_FLAP_AMPLITUDE * 0.55F * Mth.sin(phase + WING_TIP_PHASE_OFFSET);
        return new DaGouJiaoWingPose(rootRoll, tipRoll, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Component-wise: progress 0 returns the values of from, and 1 returns those of to.
     */
    private static DaGouJiaoWingPose lerpPose(DaGouJiaoWingPose from, DaGouJiaoWingPose to, float progress) {
        return new DaGouJiaoWingPose(
                Mth.lerp(progress, from.rootRoll(), to.rootRoll()),
                Mth.lerp(progress, from.tipRoll(), to.tipRoll()),
                Mth.lerp(progress, from.pitch(), to.pitch()),
                Mth.lerp(progress, from.rootYaw(), to.rootYaw()),
                Mth.lerp(progress, from.tipYaw(), to.tipYaw())
        );
    }

    private static float smoothStep(float progress) {
        // Smoothstep curve: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends so
        // the sweep eases in and out.
        return progress * progress * (3.0F - 2.0F * progress);
    }
}
