/*
 * Tuning values for flight: cruise speed and its per-tick changes, takeoff length, speed and
 * upward tilt, and hover sway amplitudes.
 */
package com.dordevan.dagoujiao.entity.skill.flight;

final class DragonFlightConstants {
    static final double FORWARD_SPEED = 7.2;
    static final double ACCELERATION_PER_TICK = 0.18;
    static final double DECELERATION_PER_TICK = 0.24;
    static final int TAKEOFF_TICKS = 12;
    static final double TAKEOFF_SPEED = 8.0;
    static final double TAKEOFF_UP_BONUS = 0.8;
    static final double HOVER_DRIFT_HORIZONTAL_SPEED = 0.018;
    static final double HOVER_DRIFT_VERTICAL_SPEED = 0.012;

    private DragonFlightConstants() {
    }
}
