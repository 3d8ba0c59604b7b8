/*
 * Maps each state type to one shared instance, registered in the static block, and sends the
 * entity's tick to the state matching its stored type. The instances hold no fields of their own,
 * so per-entity data is read from the entity.
 */
package com.dordevan.dagoujiao.entity.state;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.EnumMap;
import java.util.Map;

public class DaGouJiaoStateManager {
    private static final Map<DaGouJiaoStateType, DaGouJiaoState> STATES = new EnumMap<>(DaGouJiaoStateType.class);

    static {
        register(new DaGouJiaoNormalState());
        register(new DaGouJiaoAbsorbedState());
        register(new DaGouJiaoCocoaRageState());
    }

    public static DaGouJiaoState get(DaGouJiaoEntity entity) {
        // A type with no registered state falls back to the absorbed state.
        return STATES.getOrDefault(entity.getDaGouJiaoStateType(), STATES.get(DaGouJiaoStateType.ABSORBED));
    }

    public static void tick(DaGouJiaoEntity entity) {
        get(entity).tick(entity);
    }

    private static void register(DaGouJiaoState state) {
        STATES.put(state.type(), state);
    }
}
