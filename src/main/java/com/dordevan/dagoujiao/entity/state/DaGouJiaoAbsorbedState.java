/*
 * Lets the entity break blocks, and gives it a sonic damage bonus that the size manager derives
 * from the entity's absorbed-mob count.
 */
package com.dordevan.dagoujiao.entity.state;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;

public class DaGouJiaoAbsorbedState implements DaGouJiaoState {
    @Override
    public DaGouJiaoStateType type() {
        return DaGouJiaoStateType.ABSORBED;
    }

    @Override
    public boolean canDestroyBlocks(DaGouJiaoEntity entity) {
        return true;
    }

    /**
     * The bonus is recomputed from the current count on every call.
     */
    @Override
    public float getSonicDamageBonus(DaGouJiaoEntity entity) {
        return DaGouJiaoSizeManager.getDamageBonus(entity.getAbsorbedMobCount());
    }
}
