/*
 * Plays the entity's sounds, and only on the server: either through the level's entity-attached
 * playSound, or by sending sound packets straight to every player within 96 blocks of a fixed
 * point. Charge sounds are tracked in one static map from entity UUID to the game time each
 * started. The map caps live charge sounds at five, and stopCharge sends a stop packet only when
 * an entry exists. Entries older than 90 ticks, or stamped later than the current time, are pruned
 * each time a charge is requested.
 */
package com.dordevan.dagoujiao.entity.sound;

import com.dordevan.dagoujiao.config.DaGouJiaoConfig;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoSoundManager {
    /**
     * Radius in blocks for packet sends and stop packets. It is compared as its square (9216)
     * against each player's squared distance, which avoids a square root.
     */
    private static final double SOUND_RADIUS = 96.0;
    private static final SoundSource DAGOUJIAO_SOUND_SOURCE = SoundSource.NEUTRAL;
    /**
     * Cap on charge sounds recorded at once across all entities. A sixth request is refused until
     * an entry expires or is stopped.
     */
    private static final int MAX_ACTIVE_CHARGE_SOUNDS = 5;
    /**
     * Age in ticks after which a charge entry counts as finished. An entry stamped at tick 1000
     * survives through tick 1090 and is pruned at 1091.
     */
    private static final long CHARGE_SOUND_ACTIVE_TICKS = 90L;
    /**
     * Static, so it is shared by every level and entity, and it holds no lock. Values are the game
     * time at which each charge was recorded.
     */
    private static final Map<UUID, Long> ACTIVE_CHARGE_SOUNDS = new HashMap<>();

    public static void playCharge(DaGouJiaoEntity entity) {
        // The UUID is recorded before play, so it is tracked even when the level is not a
        // ServerLevel and no sound is actually sent.
        if (!canPlayCharge(entity)) {
            return;
        }
        ACTIVE_CHARGE_SOUNDS.put(entity.getUUID(), entity.level().getGameTime());
        play(entity, ModSounds.CHARGE.get(), 0.5f, 1.0f);
    }

    public static void stopCharge(DaGouJiaoEntity entity) {
        // An entity that never charged, or whose entry was already pruned, sends nothing. The stop
        // packet names only the sound id and source, not this entity.
        if (ACTIVE_CHARGE_SOUNDS.remove(entity.getUUID()) != null) {
            stop(entity, ModSounds.CHARGE.get().location(), DAGOUJIAO_SOUND_SOURCE);
        }
    }

    public static void playDingDong(DaGouJiaoEntity entity) {
        play(entity, ModSounds.DINGDONG.get(), 0.5f, 1.0f);
    }

    public static void playTotemUse(DaGouJiaoEntity entity) {
        play(entity, SoundEvents.TOTEM_USE, 1.0f, 1.0f);
    }

    public static void playWardenAttackImpact(DaGouJiaoEntity entity) {
        play(entity, SoundEvents.WARDEN_ATTACK_IMPACT, 1.0f, 1.0f);
    }

    /**
     * The config toggle is read on every call.
     */
    public static void playFullChargeDingDong(DaGouJiaoEntity entity) {
        if (DaGouJiaoConfig.DING_DONG_JI_SOUND.get()) {
            playDingDong(entity);
        }
    }

    /**
     * Both layers are attached to the entity at volume 3.
     */
    public static void playBoom(DaGouJiaoEntity entity) {
        play(entity, ModSounds.BOOM.get(), 3.0f, 1.0f);
        play(entity, SoundEvents.WARDEN_SONIC_BOOM, 3.0f, 1.0f);
    }

    /**
     * Sent as packets at the entity's position at call time, pairing the mod boom with a dragon
     * growl lowered to pitch 0.72.
     */
    public static void playBeamBoom(DaGouJiaoEntity entity) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            sendToNearbyPlayers(serverLevel, entity.position(), ModSounds.BOOM.get(), 3.0f, 1.0f);
            sendToNearbyPlayers(serverLevel, entity.position(), SoundEvents.ENDER_DRAGON_GROWL, 3.0f, 0.72f);
        }
    }

    public static void playDaGouBark(DaGouJiaoEntity entity, float pitch) {
        play(entity, ModSounds.DAGOUBARK.get(), 1.0f, pitch);
    }

    public static void playSpawn(DaGouJiaoEntity entity) {
        play(entity, ModSounds.SPAWN.get(), 0.15f, 1.0f);
    }

    public static void playSelfDestructBoom(ServerLevel serverLevel, LivingEntity entity, Vec3 center) {
        playSelfDestructBoom(serverLevel, entity, center, true);
    }

    /**
     * Sounds are placed at the caller's center point rather than on the entity. The explosion
     * layer goes out at volume 6 and pitch 0.72.
     */
    public static void playSelfDestructBoom(ServerLevel serverLevel, LivingEntity entity, Vec3 center, boolean playModBoom) {
        if (playModBoom) {
            sendToNearbyPlayers(serverLevel, center, ModSounds.BOOM.get(), 3.0f, 1.0f);
        }
        sendToNearbyPlayers(serverLevel, center, SoundEvents.GENERIC_EXPLODE.value(), 6.0f, 0.72f);
    }

    /**
     * Pruning runs first, so expired entries free their slots before the duplicate and cap checks.
     */
    private static boolean canPlayCharge(DaGouJiaoEntity entity) {
        cleanupChargeSounds(entity.level().getGameTime());
        if (ACTIVE_CHARGE_SOUNDS.containsKey(entity.getUUID())) {
            return false;
        }
        return ACTIVE_CHARGE_SOUNDS.size() < MAX_ACTIVE_CHARGE_SOUNDS;
    }

    private static void cleanupChargeSounds(long now) {
        Iterator<Map.Entry<UUID, Long>> iterator = ACTIVE_CHARGE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // Entries stamped after now are dropped too, so a stamp ahead of the current clock
            // cannot hold a slot indefinitely.
            if (now < entry.getValue() || now - entry.getValue() > CHARGE_SOUND_ACTIVE_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * A null player makes the level send the sound to all nearby players. Nothing happens off the
     * server.
     */
    private static void play(DaGouJiaoEntity entity, SoundEvent sound, float volume, float pitch) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, entity, sound, DAGOUJIAO_SOUND_SOURCE, volume, pitch);
        }
    }

    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, entity, sound, DAGOUJIAO_SOUND_SOURCE, volume, pitch);
        }
    }

    private static void stop(DaGouJiaoEntity entity, ResourceLocation sound, SoundSource source) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            sendStopToNearbyPlayers(serverLevel, entity, sound, source);
        }
    }

    /**
     * A player exactly 96 blocks away is included. A fresh seed is drawn for each player's packet.
     */
    private static void sendToNearbyPlayers(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        double radiusSqr = SOUND_RADIUS * SOUND_RADIUS;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= radiusSqr) {
                player.connection.send(new ClientboundSoundPacket(
                        Holder.direct(sound),
                        DAGOUJIAO_SOUND_SOURCE,
                        pos.x(),
                        pos.y(),
                        pos.z(),
                        volume,
                        pitch,
                        level.random.nextLong()
                ));
            }
        }
    }

    /**
     * Distance is measured to the entity at stop time, so a player who has moved beyond 96 blocks
     * gets no stop packet.
     */
    private static void sendStopToNearbyPlayers(ServerLevel level, DaGouJiaoEntity entity, ResourceLocation sound, SoundSource source) {
        double radiusSqr = SOUND_RADIUS * SOUND_RADIUS;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(entity) <= radiusSqr) {
                player.connection.send(new ClientboundStopSoundPacket(sound, source));
            }
        }
    }
}
