/*
 * Builds beam and beam-charge payloads and sends them only to players in the same level within a
 * range of the beam origin. Both spawn paths normalise the direction, with +Z used for a near-zero
 * vector, and then hand the payload to sendToNearbyPlayers. The overloads without a range use
 * DEFAULT_VISIBLE_RANGE. Nothing is sent to players in other levels.
 */
package com.dordevan.dagoujiao.effect.beam;

import com.dordevan.dagoujiao.network.CustomBeamChargePayload;
import com.dordevan.dagoujiao.network.CustomBeamPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reusable server-side helper for sending beam effects to nearby players.
 */
public class CustomBeamEffect {
    /**
     * Default send radius in blocks, compared squared (36864) against player distance.
     */
    private static final double DEFAULT_VISIBLE_RANGE = 192.0;

    private CustomBeamEffect() {
    }

    public static void spawn(
            ServerLevel level,
            Vec3 origin,
            Vec3 direction,
            double length,
            float innerRadius,
            float outerRadius,
            int lifetimeTicks
    ) {
        spawn(level, origin, direction, length, innerRadius, outerRadius, lifetimeTicks, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawn(
            ServerLevel level,
            Vec3 origin,
            Vec3 direction,
            double length,
            float innerRadius,
            float outerRadius,
            int lifetimeTicks,
            double visibleRange
    ) {
        // Same fallback as the block effect, so a payload never carries a zero-length direction.
        Vec3 normalizedDirection = direction.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
        CustomBeamPayload payload = new CustomBeamPayload(
                origin,
                normalizedDirection,
                length,
                innerRadius,
                outerRadius,
                lifetimeTicks
        );

        sendToNearbyPlayers(level, origin, payload, visibleRange);
    }

    public static void spawnCharge(
            ServerLevel level,
            Vec3 origin,
            Vec3 direction,
            double length,
            float innerRadius,
            float outerRadius,
            int chargeTicks,
            int beamLifetimeTicks
    ) {
        spawnCharge(level, origin, direction, length, innerRadius, outerRadius, chargeTicks, beamLifetimeTicks, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawnCharge(
            ServerLevel level,
            Vec3 origin,
            Vec3 direction,
            double length,
            float innerRadius,
            float outerRadius,
            int chargeTicks,
            int beamLifetimeTicks,
            double visibleRange
    ) {
        Vec3 normalizedDirection = direction.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
        // The charge payload carries both the charge duration and the lifetime of the beam that
        // follows.
        CustomBeamChargePayload payload = new CustomBeamChargePayload(
                origin,
                normalizedDirection,
                length,
                innerRadius,
                outerRadius,
                chargeTicks,
                beamLifetimeTicks
        );

        sendToNearbyPlayers(level, origin, payload, visibleRange);
    }

    private static void sendToNearbyPlayers(ServerLevel level, Vec3 origin, CustomPacketPayload payload, double visibleRange) {
        // Squared distances are compared to avoid square roots. With range 192, a player 150
        // blocks away gives 22500 ≤ 36864 and receives the payload.
        double rangeSquared = visibleRange * visibleRange;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(origin) <= rangeSquared) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
