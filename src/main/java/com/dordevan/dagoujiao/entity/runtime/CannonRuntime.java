/*
 * Wires the human cannon skill and two support managers, sculk death and ender blink return, into
 * the shared runtime through a per-dog tick, a server-level flight tick, a support tick, dog and
 * player cleanup, and a fatal-damage hook. Player state is dropped on logout, respawn and
 * dimension change but restored on login. One client-to-server packet starts a cannon charge, with
 * the same cancel-first rule as the beam. Two server-to-client visual packets are not handled here
 * but passed by handler name and payload class to ClientPayloadDispatcher.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.cannon.CannonSculkDeathManager;
import com.dordevan.dagoujiao.entity.skill.cannon.DaGouJiaoHumanCannon;
import com.dordevan.dagoujiao.entity.skill.cannon.EnderBlinkReturnManager;
import com.dordevan.dagoujiao.network.ClientPayloadDispatcher;
import com.dordevan.dagoujiao.network.EnderBlinkActivationPayload;
import com.dordevan.dagoujiao.network.HumanCannonVisualPayload;
import com.dordevan.dagoujiao.network.StartHumanCannonPayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class CannonRuntime {
    private CannonRuntime() {
    }

    static void tickEntity(DaGouJiaoEntity entity) {
        DaGouJiaoHumanCannon.tick(entity);
    }

    static void tickHumanFlights(MinecraftServer server) {
        // Runs once per server tick for all cannon flights, separate from the per-dog tick above.
        DaGouJiaoHumanCannon.tickFlights(server);
    }

    static void tickSupport(MinecraftServer server) {
        CannonSculkDeathManager.tick(server);
        EnderBlinkReturnManager.tick(server);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        // Only human cannon dog state is cleared; the support managers are not told about the dog.
        DaGouJiaoHumanCannon.clearEntityState(entity);
    }

    /**
     * Logout, respawn and dimension change drop all cannon state, while login tries to restore
     * flight state instead.
     */
    static void clearPlayer(ServerPlayer player) {
        DaGouJiaoHumanCannon.clearPlayerState(player);
        EnderBlinkReturnManager.clear(player);
    }

    static void restorePlayer(ServerPlayer player) {
        DaGouJiaoHumanCannon.restorePlayerFlightState(player);
        // Even on login, pending ender blink return state is dropped; only cannon flight state is
        // carried over.
        EnderBlinkReturnManager.clear(player);
    }

    static boolean cancelPlayerAction(ServerPlayer player) {
        return DaGouJiaoHumanCannon.tryCancelCharging(player);
    }

    static boolean onLivingDeath(LivingDeathEvent event) {
        // The rescue result is passed back unchanged through DaGouJiaoRuntime.onLivingDeath to the
        // death event caller.
        return EnderBlinkReturnManager.rescueOnFatalDamage(event);
    }

    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToServer(
                StartHumanCannonPayload.TYPE,
                StartHumanCannonPayload.STREAM_CODEC,
                CannonRuntime::handleStartHumanCannon
        );
        registrar.playToClient(
                HumanCannonVisualPayload.TYPE,
                HumanCannonVisualPayload.STREAM_CODEC,
                CannonRuntime::handleHumanCannonVisual
        );
        registrar.playToClient(
                EnderBlinkActivationPayload.TYPE,
                EnderBlinkActivationPayload.STREAM_CODEC,
                CannonRuntime::handleEnderBlinkActivation
        );
    }

    private static void handleStartHumanCannon(StartHumanCannonPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // If a beam or cannon charge was cancelled, the press is used up and no new cannon starts.
        if (DaGouJiaoRuntime.cancelPlayerAction(player)) {
            return;
        }
        if (player.getVehicle() instanceof DaGouJiaoEntity entity) {
            DaGouJiaoHumanCannon.tryStartFromRiding(entity, player);
        }
    }

    private static void handleHumanCannonVisual(HumanCannonVisualPayload payload, IPayloadContext context) {
        // The payload context is not used; the handler name and payload class are passed as given
        // to the dispatcher.
        ClientPayloadDispatcher.dispatch("handleHumanCannonVisual", HumanCannonVisualPayload.class, payload);
    }

    private static void handleEnderBlinkActivation(EnderBlinkActivationPayload payload, IPayloadContext context) {
        ClientPayloadDispatcher.dispatch("handleEnderBlinkActivation", EnderBlinkActivationPayload.class, payload);
    }
}
