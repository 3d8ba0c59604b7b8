/*
 * Connects the dragon flight and dragon blink skills to the shared runtime. It ticks flight per
 * dog, clears both skills per dog and clears player flight state. While flying, ridden input and
 * speed are forced to zero so that DaGouJiaoDragonFlight.tickRidden alone moves the dog. Two
 * client-to-server packets toggle flight and trigger a blink, and both are ignored unless the
 * sender rides one of these dogs. On logout and dimension change, the flight of the ridden dog is
 * stopped before player state is cleared.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.flight.DaGouJiaoDragonBlink;
import com.dordevan.dagoujiao.entity.skill.flight.DaGouJiaoDragonFlight;
import com.dordevan.dagoujiao.network.DragonBlinkPayload;
import com.dordevan.dagoujiao.network.ToggleDragonFlightPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class FlightRuntime {
    private FlightRuntime() {
    }

    static void tickEntity(DaGouJiaoEntity entity) {
        // Called from DaGouJiaoRuntime.tickEntity after the cannon tick and before the Wither
        // tick.
        DaGouJiaoDragonFlight.tick(entity);
    }

    static void clearDog(DaGouJiaoEntity entity) {
        // Blink state is cleared before flight state for the same dog.
        DaGouJiaoDragonBlink.clearEntityState(entity);
        DaGouJiaoDragonFlight.clearEntityState(entity);
    }

    static void clearPlayer(ServerPlayer player) {
        DaGouJiaoDragonFlight.clearPlayerState(player);
    }

    static void onPlayerLoggedOut(ServerPlayer player) {
        stopMountedFlight(player);
        clearPlayer(player);
    }

    static void onPlayerChangedDimension(ServerPlayer player) {
        stopMountedFlight(player);
        clearPlayer(player);
    }

    static boolean tickRidden(DaGouJiaoEntity entity, Player player) {
        // False lets other ridden logic run; DaGouJiaoRuntime asks the beam before reaching this.
        if (!DaGouJiaoDragonFlight.isFlying(entity)) {
            return false;
        }

        DaGouJiaoDragonFlight.tickRidden(entity, player);
        return true;
    }

    static Vec3 getRiddenInputOverride(DaGouJiaoEntity entity) {
        // Zero input while flying, null otherwise so the caller keeps normal steering.
        return DaGouJiaoDragonFlight.isFlying(entity) ? Vec3.ZERO : null;
    }

    static Float getRiddenSpeedOverride(DaGouJiaoEntity entity) {
        return DaGouJiaoDragonFlight.isFlying(entity) ? 0.0F : null;
    }

    static void registerPayloads(PayloadRegistrar registrar) {
        registrar.playToServer(
                ToggleDragonFlightPayload.TYPE,
                ToggleDragonFlightPayload.STREAM_CODEC,
                FlightRuntime::handleToggleDragonFlight
        );
        registrar.playToServer(
                DragonBlinkPayload.TYPE,
                DragonBlinkPayload.STREAM_CODEC,
                FlightRuntime::handleDragonBlink
        );
    }

    private static void handleToggleDragonFlight(ToggleDragonFlightPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (player.getVehicle() instanceof DaGouJiaoEntity entity) {
            // Flight cannot be toggled while a dragon beam is charging; the blink handler has no
            // such check.
            if (BeamRuntime.locksMovement(entity)) {
                return;
            }
            DaGouJiaoDragonFlight.toggleFromRiding(entity, player);
        }
    }

    private static void handleDragonBlink(DragonBlinkPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (player.getVehicle() instanceof DaGouJiaoEntity entity) {
            DaGouJiaoDragonBlink.tryBlinkFromRiding(entity, player);
        }
    }

    private static void stopMountedFlight(ServerPlayer player) {
        // Only the dog the player is riding at that moment is stopped, and only if it is flying.
        if (player.getVehicle() instanceof DaGouJiaoEntity entity && DaGouJiaoDragonFlight.isFlying(entity)) {
            DaGouJiaoDragonFlight.stop(entity);
        }
    }
}
