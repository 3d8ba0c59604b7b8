/*
 * Delegates per-entity wither-skill ticking and state cleanup to WitherDagouJiaoSkillGroup, and
 * registers the single server-bound payload that starts the death array.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.wither.WitherDagouJiaoSkillGroup;
import com.dordevan.dagoujiao.network.StartWitherDeathArrayPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class WitherRuntime {
    private WitherRuntime() {
    }

    static void tickEntity(DaGouJiaoEntity entity) {
        WitherDagouJiaoSkillGroup.tick(entity);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        WitherDagouJiaoSkillGroup.clearEntityState(entity);
    }

    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToServer(StartWitherDeathArrayPayload.TYPE, StartWitherDeathArrayPayload.STREAM_CODEC, WitherRuntime::handleStartWitherDeathArray);
    }

    /**
     * Acts only when the sender is a server player currently riding a DaGouJiaoEntity. Any other
     * sender or vehicle is ignored without a reply, and the skill group decides whether the start
     * is allowed.
     */
    private static void handleStartWitherDeathArray(StartWitherDeathArrayPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player
                && player.getVehicle() instanceof DaGouJiaoEntity entity) {
            WitherDagouJiaoSkillGroup.tryStartDeathArrayFromRiding(entity, player);
        }
    }
}
