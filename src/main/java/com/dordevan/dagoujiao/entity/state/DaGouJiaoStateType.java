package com.dordevan.dagoujiao.entity.state;

public enum DaGouJiaoStateType {
    NORMAL,
    ABSORBED,
    COCOA_RAGE;

    /**
     * Ids are the ordinal; an out-of-range id falls back to NORMAL, so the order must not change.
     */
    public static DaGouJiaoStateType byId(int id) {
        DaGouJiaoStateType[] values = values();
        // Negative ids fall back too: byId(-1) and byId(3) both give NORMAL.
        return id >= 0 && id < values.length ? values[id] : NORMAL;
    }
}
