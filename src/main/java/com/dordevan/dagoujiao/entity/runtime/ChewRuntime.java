/*
 * Ticks and clears the chew cannon and giant chew skills and reports a movement lock while the
 * cannon charges or the giant chew is running. One client-to-server packet serves several skills,
 * chosen by the dog's form and effects: a Wither dog starts rift prison, undying shelter blocks
 * with a message, and the end warden form does nothing. Otherwise giant chew is tried before the
 * chew cannon. Unlike the beam and cannon handlers, this one never cancels a charge.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.chew.DaGouJiaoChewCannon;
import com.dordevan.dagoujiao.entity.skill.chew.DaGouJiaoGiantChew;
import com.dordevan.dagoujiao.entity.skill.wither.WitherDagouJiaoSkillGroup;
import com.dordevan.dagoujiao.network.StartChewCannonPayload;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class ChewRuntime {
    private ChewRuntime() {
    }

    static void tickServer(MinecraftServer server) {
        DaGouJiaoChewCannon.tick(server);
        DaGouJiaoGiantChew.tick(server);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        DaGouJiaoChewCannon.clearEntityState(entity);
        DaGouJiaoGiantChew.clearEntityState(entity);
    }

    static boolean locksMovement(DaGouJiaoEntity entity) {
        return DaGouJiaoChewCannon.isCharging(entity) || DaGouJiaoGiantChew.isChewing(entity);
    }

    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToServer(
                StartChewCannonPayload.TYPE,
                StartChewCannonPayload.STREAM_CODEC,
                ChewRuntime::handleStartChewCannon
        );
    }

    private static void handleStartChewCannon(StartChewCannonPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.getVehicle() instanceof DaGouJiaoEntity entity)) {
            return;
        }
        // The Wither check comes first, so a Wither dog under undying shelter still starts rift
        // prison instead of being blocked.
        if (entity.isWitherDagoujiao()) {
            WitherDagouJiaoSkillGroup.tryStartRiftPrisonFromRiding(entity, player);
            return;
        }
        if (entity.hasEffect(ModMobEffects.UNDYING_SHELTER)) {
            // Passing true shows the message in the action bar overlay rather than in chat.
            player.displayClientMessage(
                    Component.translatable("message.dagoujiao.chew_cannon.undying_shelter_blocked"),
                    true
            );
            return;
        }
        if (entity.isEndWardenForm()) {
            return;
        }
        // True means giant chew took this press; only on false does the chew cannon get a chance
        // to start.
        if (DaGouJiaoGiantChew.tryStartFromRiding(entity, player)) {
            return;
        }
        DaGouJiaoChewCannon.tryStartFromRiding(entity, player);
    }
}
