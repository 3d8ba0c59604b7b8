/*
 * Sends a rift visual to nearby players by packing its centre, direction, hold time, size ramp and
 * texture into one network payload. The payload goes to each player in the given level who is
 * within range. Nothing is placed in the world on the server side. The two shorter overloads fill
 * in the default hold time, texture and range, then delegate to the full overload.
 */
package com.dordevan.dagoujiao.effect.portal;

import com.dordevan.dagoujiao.network.EnderRiftPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EnderRiftEffect {
    /**
     * Hold time used by the shortest overload; 60 ticks is three seconds at the standard 20 ticks
     * per second.
     */
    public static final int DEFAULT_HOLD_TICKS = 60;

    private static final double DEFAULT_VISIBLE_RANGE = 256.0D;
    private static final String DEFAULT_TEXTURE_PATH = "dagoujiao:textures/entity/portal/crack/texture.png";

    private EnderRiftEffect() {
    }

    public static void spawn(
        ServerLevel level,
        Vec3 center,
        Vec3 direction,
        float startWidth,
        float endWidth,
        float startHeight,
        float endHeight
    ) {
        spawn(level, center, direction, DEFAULT_HOLD_TICKS, startWidth, endWidth, startHeight, endHeight, DEFAULT_TEXTURE_PATH, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawn(
        ServerLevel level,
        Vec3 center,
        Vec3 direction,
        int holdTicks,
        float startWidth,
        float endWidth,
        float startHeight,
        float endHeight
    ) {
        spawn(level, center, direction, holdTicks, startWidth, endWidth, startHeight, endHeight, DEFAULT_TEXTURE_PATH, DEFAULT_VISIBLE_RANGE);
    }

    public static void spawn(
        ServerLevel level,
        Vec3 center,
        Vec3 direction,
        int holdTicks,
        float startWidth,
        float endWidth,
        float startHeight,
        float endHeight,
        String texturePath,
        double visibleRange
    ) {
        EnderRiftPayload payload = new EnderRiftPayload(
            center,
            direction,
            holdTicks,
            startWidth,
            endWidth,
            startHeight,
            endHeight,
            texturePath
        );
        // Comparing squared distances avoids a square root per player. With the default range of
        // 256 the threshold is 65536, so a player exactly 256 blocks away still receives the
        // payload.
        double visibleRangeSqr = visibleRange * visibleRange;

        // Only players in this level are scanned, so other dimensions never get the payload. The
        // same payload instance is sent to every recipient.
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center) <= visibleRangeSqr) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
