/*
 * Behavior the entity delegates per state. The defaults are inert, cannot break blocks and give
 * zero damage bonus, so a state overrides only what differs.
 */
package com.dordevan.dagoujiao.entity.state;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

public interface DaGouJiaoState {
    DaGouJiaoStateType type();

    default void tick(DaGouJiaoEntity entity) {
    }

    default boolean canDestroyBlocks(DaGouJiaoEntity entity) {
        return false;
    }

    default float getSonicDamageBonus(DaGouJiaoEntity entity) {
        return 0.0f;
    }
}
