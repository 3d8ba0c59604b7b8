/*
 * Collects hooks that no single skill package owns: rider sonic charge and the state manager per
 * dog, and the temporary sculk spread, custom beam block and ender dragon execution updates per
 * server. Only the sonic charge keeps dog state that clearDog removes.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.effect.beam.CustomBeamBlockEffect;
import com.dordevan.dagoujiao.effect.sculk.TemporarySculkSpreadEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.dragon.EnderDragonExecution;
import com.dordevan.dagoujiao.entity.skill.sonic.DaGouJiaoRiderSonicCharge;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateManager;

import net.minecraft.server.MinecraftServer;

final class CoreRuntime {
    private CoreRuntime() {
    }

    static void tickSonic(DaGouJiaoEntity entity) {
        DaGouJiaoRiderSonicCharge.tick(entity);
    }

    static void tickState(DaGouJiaoEntity entity) {
        DaGouJiaoStateManager.tick(entity);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        DaGouJiaoRiderSonicCharge.clearEntityState(entity);
    }

    static void tickWorldEffects(MinecraftServer server) {
        TemporarySculkSpreadEffect.tick(server);
        CustomBeamBlockEffect.tick(server);
    }

    static void tickEnderDragonExecution(MinecraftServer server) {
        EnderDragonExecution.tick(server);
    }
}
