/*
 * Shows a textured ring model on clients near a point by sending a network payload from the
 * server. The spawn overloads fill in the default texture and visible range and all end in the
 * last one, which builds the payload once and sends it to each player in the level within range.
 */
package com.dordevan.dagoujiao.effect.particle;

import com.dordevan.dagoujiao.network.CustomModelRingPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 自定义模型圆环：服务端向可见范围内的玩家发送圆环数据包。
 */
public class CustomModelRingEffect {
    /**
     * Blocks from the center within which players receive the ring; 256 is compared as 65536
     * squared.
     */
    private static final double DEFAULT_VISIBLE_RANGE = 256.0D;
    /**
     * Texture used when a caller gives none.
     */
    private static final String DEFAULT_TEXTURE_PATH = "dagoujiao:textures/entity/ring/texture.png";

    private CustomModelRingEffect() {
    }

    public static void spawn(
            ServerLevel level,
            Vec3 center,
            Vec3 forward,
            int lifetimeTicks,
            float startScale,
            float endScale
    ) {
        spawn(level, center, forward, lifetimeTicks, startScale, endScale, DEFAULT_TEXTURE_PATH, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawn(
            ServerLevel level,
            Vec3 center,
            Vec3 forward,
            int lifetimeTicks,
            float startScale,
            float endScale,
            String texturePath
    ) {
        spawn(level, center, forward, lifetimeTicks, startScale, endScale, texturePath, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawn(
            ServerLevel level,
            Vec3 center,
            Vec3 forward,
            int lifetimeTicks,
            float startScale,
            float endScale,
            double visibleRange
    ) {
        spawn(level, center, forward, lifetimeTicks, startScale, endScale, DEFAULT_TEXTURE_PATH, visibleRange);
    }

    /**
     * Center, direction, lifetime and scales go into the payload unchanged; how they are drawn is
     * up to the client handler.
     */
    public static void spawn(
            ServerLevel level,
            Vec3 center,
            Vec3 forward,
            int lifetimeTicks,
            float startScale,
            float endScale,
            String texturePath,
            double visibleRange
    ) {
        CustomModelRingPayload payload = new CustomModelRingPayload(
                center,
                forward,
                lifetimeTicks,
                startScale,
                endScale,
                texturePath
        );
        // Squared comparison avoids a square root per player.
        double visibleRangeSquared = visibleRange * visibleRange;

        // Only players in this level are considered, so players in other dimensions never get the
        // ring.
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center) <= visibleRangeSquared) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
