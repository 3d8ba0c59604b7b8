/*
 * Tracks players on a sculk-bound cannon flight and, after a cannon explosion, checks one game
 * tick later whether they died; if so, it starts a temporary sculk spread at the blast. mark
 * records the flight and applies the effect, armCannonExplosionDeathCheck queues a check only for
 * marked players, and tick must run every server tick to resolve checks that are due. Both maps
 * are static, shared across all levels and keyed by player UUID.
 */
package com.dordevan.dagoujiao.entity.skill.cannon;

import com.dordevan.dagoujiao.effect.sculk.TemporarySculkSpreadEffect;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;

public class CannonSculkDeathManager {
    /**
     * An entry lives from mark until clear or a death check that finds the player gone; its max
     * health is captured at mark time, not at death.
     */
    private static final Map<UUID, SculkFlightState> ACTIVE_FLIGHTS = new HashMap<>();
    /**
     * Holds at most one check per player, so arming again before it resolves replaces the earlier
     * one.
     */
    private static final Map<UUID, PendingDeathCheck> PENDING_DEATH_CHECKS = new HashMap<>();

    private CannonSculkDeathManager() {
    }

    public static void mark(ServerPlayer player, int durationTicks) {
        ACTIVE_FLIGHTS.put(
                player.getUUID(),
                new SculkFlightState(
                        player.level().dimension().location().toString(),
                        player.getMaxHealth()
                )
        );
        player.addEffect(new MobEffectInstance(ModMobEffects.SCULK_BOUND, durationTicks, 0, false, true, true));
    }

    public static void clear(ServerPlayer player) {
        ACTIVE_FLIGHTS.remove(player.getUUID());
        player.removeEffect(ModMobEffects.SCULK_BOUND);
    }

    public static void armCannonExplosionDeathCheck(ServerLevel level, ServerPlayer player, Vec3 explosionCenter, int explosionRadius) {
        SculkFlightState flightState = ACTIVE_FLIGHTS.get(player.getUUID());
        // Unmarked players get no check, so their explosions never spread sculk.
        if (flightState == null) {
            return;
        }

        // Checked on the next game tick, once the explosion damage has been applied
        PENDING_DEATH_CHECKS.put(
                player.getUUID(),
                new PendingDeathCheck(
                        level.dimension().location().toString(),
                        explosionCenter,
                        explosionRadius,
                        flightState.maxHealth(),
                        level.getGameTime() + 1L
                )
        );
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingDeathCheck>> iterator = PENDING_DEATH_CHECKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingDeathCheck> entry = iterator.next();
            PendingDeathCheck check = entry.getValue();
            ServerLevel level = server.getLevel(
                    ResourceKey.create(
                            Registries.DIMENSION,
                            ResourceLocation.parse(check.dimensionId())
                    )
            );
            // Checks for an unloaded dimension or a future tick stay queued. Example: armed at
            // game time 100 gives checkGameTime 101, skipped at 100 and resolved at 101.
            if (level == null || level.getGameTime() < check.checkGameTime()) {
                continue;
            }

            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A player who is no longer online is treated like a dead one.
            if (player == null || !player.isAlive()) {
                TemporarySculkSpreadEffect.start(
                        level,
                        check.explosionCenter(),
                        check.explosionRadius(),
                        check.maxHealth()
                );
                ACTIVE_FLIGHTS.remove(entry.getKey());
            }

            // Each due check is dropped whether or not the player died; a survivor keeps their
            // flight state.
            iterator.remove();
        }
    }

    private record SculkFlightState(String dimensionId, float maxHealth) {
    }

    private record PendingDeathCheck(
            String dimensionId,
            Vec3 explosionCenter,
            int explosionRadius,
            float maxHealth,
            long checkGameTime
    ) {
    }
}
