/*
 * Connects the dragon beam and dragon micro beam skills to the shared runtime. Server ticks and
 * per-dog cleanup go to both beams. Only the main beam's charging state drives the movement lock,
 * the dismount lock, the ridden input and speed overrides and the ridden tick. It registers one
 * client-to-server start packet, and a press while any beam or cannon charge is active is used as
 * a cancel.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonBeam;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonMicroBeam;
import com.dordevan.dagoujiao.network.StartDragonBeamPayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class BeamRuntime {
    private BeamRuntime() {
    }

    static void tickServer(MinecraftServer server) {
        DaGouJiaoDragonBeam.tick(server);
        DaGouJiaoDragonMicroBeam.tick(server);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        DaGouJiaoDragonBeam.clearEntityState(entity);
        DaGouJiaoDragonMicroBeam.clearEntityState(entity);
    }

    static boolean cancelPlayerAction(ServerPlayer player) {
        // Only main-beam charging can be cancelled here; the micro beam has no cancel path through
        // this runtime.
        return DaGouJiaoDragonBeam.tryCancelCharging(player);
    }

    static boolean locksMovement(DaGouJiaoEntity entity) {
        return DaGouJiaoDragonBeam.isCharging(entity);
    }

    static boolean shouldPreventDismount(DaGouJiaoEntity entity) {
        return DaGouJiaoDragonBeam.isCharging(entity);
    }

    static boolean tickRidden(DaGouJiaoEntity entity, Player player) {
        // Returning false lets DaGouJiaoRuntime.tickRidden fall through to the flight skill.
        if (!DaGouJiaoDragonBeam.isCharging(entity)) {
            return false;
        }

        DaGouJiaoDragonBeam.tickRidden(entity, player);
        return true;
    }

    static Vec3 getRiddenInputOverride(DaGouJiaoEntity entity) {
        // Null means "no override" and lets the caller ask the flight runtime next; zero input
        // freezes rider steering during a charge.
        return DaGouJiaoDragonBeam.isCharging(entity) ? Vec3.ZERO : null;
    }

    static Float getRiddenSpeedOverride(DaGouJiaoEntity entity) {
        return DaGouJiaoDragonBeam.isCharging(entity) ? 0.0F : null;
    }

    static boolean shouldPreventPassengerRemoval(DaGouJiaoEntity entity, Entity passenger) {
        // Only player passengers are held; any other passenger can still be removed while
        // charging.
        return DaGouJiaoDragonBeam.isCharging(entity) && passenger instanceof Player;
    }

    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToServer(
                StartDragonBeamPayload.TYPE,
                StartDragonBeamPayload.STREAM_CODEC,
                BeamRuntime::handleStartDragonBeam
        );
    }

    private static void handleStartDragonBeam(StartDragonBeamPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // A press while a beam or cannon charge is running only cancels it and starts nothing, so
        // the same key also aborts a human cannon charge.
        if (DaGouJiaoRuntime.cancelPlayerAction(player)) {
            return;
        }
        // Packets from players who are not riding one of these dogs are ignored.
        if (player.getVehicle() instanceof DaGouJiaoEntity entity) {
            DaGouJiaoDragonBeam.tryStartFromRiding(entity, player);
        }
    }
}
