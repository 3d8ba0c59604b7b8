package com.dordevan.dagoujiao.entity.skill.flight;

/**
 * Flight states. byId maps any out-of-range id to GROUNDED, and airborne is true for every state
 * except GROUNDED.
 */
public enum DragonFlightMode {
    GROUNDED,
    TAKEOFF,
    HOVER,
    FLYING;

    public static DragonFlightMode byId(int id) {
        DragonFlightMode[] values = values();
        return id >= 0 && id < values.length ? values[id] : GROUNDED;
    }

    public boolean airborne() {
        return this == TAKEOFF || this == HOVER || this == FLYING;
    }
}
