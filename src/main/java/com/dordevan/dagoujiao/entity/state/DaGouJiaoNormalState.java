/*
 * Baseline state that keeps every default: no tick work, no block breaking and no bonus.
 */
package com.dordevan.dagoujiao.entity.state;

public class DaGouJiaoNormalState implements DaGouJiaoState {
    @Override
    public DaGouJiaoStateType type() {
        return DaGouJiaoStateType.NORMAL;
    }
}
