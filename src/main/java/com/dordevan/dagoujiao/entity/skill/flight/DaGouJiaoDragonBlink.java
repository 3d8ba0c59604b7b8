/*
 * Teleports a dragon-flying creature 100 blocks along its motion, or its look direction when
 * nearly still, on its riding owner's request. Before teleporting it carves a radius-6 sphere at
 * the landing point. Afterwards it re-seats the riders, reapplies the saved flight mode and
 * speeds, and keeps the old speed along the blink direction. Particles, sounds and the 40-tick
 * cooldown stamp apply only when the creature lands within 2 blocks of the target. The per-UUID
 * cooldown lives in a static map that clearEntityState empties for one creature.
 */
package com.dordevan.dagoujiao.entity.skill.flight;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.effect.portal.EnderRiftEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.ritual.DragonUsurpRitual;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonBeam;
import com.dordevan.dagoujiao.entity.skill.chew.DaGouJiaoChewCannon;
import com.dordevan.dagoujiao.entity.skill.chew.DaGouJiaoGiantChew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class DaGouJiaoDragonBlink {
    private static final int COOLDOWN_TICKS = 40;
    private static final double BLINK_DISTANCE = 100.0;
    private static final int BREAK_RADIUS = 6;
    private static final int DRAGON_BREATH_PARTICLES = 18;
    private static final int TELEPORT_PARTICLES = 96;
    private static final double BLINK_SUCCESS_DISTANCE_SQUARED = 4.0;
    // 裂隙特效的宽高参数。
    private static final float RIFT_START_WIDTH = 0.3F;
    private static final float RIFT_END_WIDTH = 2.025F;
    private static final float RIFT_START_HEIGHT = 1.35F;
    private static final float RIFT_END_HEIGHT = 3.9F;
    /**
     * Game time of each creature's last successful blink, keyed by UUID.
     */
    private static final Map<UUID, Long> LAST_BLINK_GAME_TIME = new HashMap<>();

    private DaGouJiaoDragonBlink() {
    }

    public static void tryBlinkFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
        if (!(entity.level() instanceof ServerLevel level) || !canBlink(entity, player)) {
            return;
        }

        long gameTime = level.getGameTime();
        // The default of Long.MIN_VALUE / 2 keeps gameTime − last from overflowing and makes the
        // first blink pass. Example: last = 1000 blocks times 1000–1039 and allows 1040; a clock
        // earlier than last also passes.
        long lastBlinkGameTime = LAST_BLINK_GAME_TIME.getOrDefault(entity.getUUID(), Long.MIN_VALUE / 2);
        if (gameTime >= lastBlinkGameTime && gameTime - lastBlinkGameTime < COOLDOWN_TICKS) {
            return;
        }

        Vec3 direction = getBlinkDirection(entity);
        Vec3 oldPosition = entity.position();
        Vec3 oldMovement = entity.getDeltaMovement();
        // The riders are copied before the teleport so they can be moved and re-seated afterwards.
        List<Entity> passengers = List.copyOf(entity.getPassengers());
        // Flight mode, speed and high-speed flag are saved here and reapplied after the teleport.
        float oldFlightSpeed = entity.getDragonFlightSpeed();
        DragonFlightMode oldFlightMode = entity.getDragonFlightMode();
        boolean oldHighSpeed = entity.isDragonFlightHighSpeed();

        // 先清出落点空间，再传送。
        Vec3 target = oldPosition.add(direction.scale(BLINK_DISTANCE));
        BlockPos targetBlock = BlockPos.containing(target);
        // An unloaded landing chunk aborts before any blocks are broken.
        if (!level.hasChunkAt(targetBlock)) {
            return;
        }

        SphereExplosionEffect.clearSphere(level, target, BREAK_RADIUS, SphereExplosionEffect.DEFAULT_EDGE_NOISE_RADIUS);
        SphereExplosionEffect.updateSphereBoundary(level, target, BREAK_RADIUS, SphereExplosionEffect.DEFAULT_EDGE_NOISE_RADIUS);

        // On a failed teleport the carved sphere stays and no cooldown is recorded.
        if (!entity.teleportTo(level, target.x, target.y, target.z, Set.of(), entity.getYRot(), entity.getXRot(), false)) {
            return;
        }

        // 龙形瞬移后骑乘者同步换到龙身上，避免玩家被留在旧位置。
        for (Entity passenger : passengers) {
            if (passenger.isRemoved()) {
                continue;
            }
            Vec3 ridingPosition = entity.getPassengerRidingPosition(passenger);
            if (passenger.teleportTo(level, ridingPosition.x, ridingPosition.y, ridingPosition.z, Set.of(), passenger.getYRot(), passenger.getXRot(), false)) {
                // Forced riding re-seats riders who passed the teleport; removed riders and failed
                // teleports are skipped.
                passenger.startRiding(entity, true);
            }
        }

        entity.setDragonFlightMode(oldFlightMode);
        entity.setDragonFlightSpeed(oldFlightSpeed);
        entity.setDragonFlightHighSpeed(oldHighSpeed);
        entity.setNoGravity(true);
        // Keeps the old speed but redirects it: motion (0.3, 0, 0.4) has length 0.5, so the new
        // velocity is 0.5 × direction.
        entity.setDeltaMovement(direction.scale(oldMovement.length()));
        entity.hasImpulse = true;
        entity.resetFallDistance();
        DaGouJiaoDragonFlight.setFlightDirection(entity, direction);

        Vec3 actualPosition = entity.position();
        // 只有真的抵达落点才生成特效和音效。
        boolean blinkSucceeded = actualPosition.distanceToSqr(target) <= BLINK_SUCCESS_DISTANCE_SQUARED;
        Vec3 departureCenter = oldPosition.add(0.0, entity.getBbHeight() * 0.5, 0.0);
        Vec3 arrivalCenter = actualPosition.add(0.0, entity.getBbHeight() * 0.5, 0.0);
        // Without the cooldown stamp, a short or blocked blink can be retried on the next request.
        if (!blinkSucceeded) {
            return;
        }

        spawnBlinkRift(level, departureCenter, direction);
        spawnTeleportParticles(level, departureCenter);
        playTeleportSound(level, oldPosition);
        spawnBlinkRift(level, arrivalCenter, direction);
        spawnTeleportParticles(level, arrivalCenter);
        spawnDragonBreathParticles(level, arrivalCenter);
        playTeleportSound(level, actualPosition);
        LAST_BLINK_GAME_TIME.put(entity.getUUID(), gameTime);
    }

    public static void clearEntityState(DaGouJiaoEntity entity) {
        LAST_BLINK_GAME_TIME.remove(entity.getUUID());
    }

    /**
     * Refuses while the beam or chew cannon is charging, a giant chew is running, or the ritual
     * lock holds, so blinking never drags a pinned chew or charge along.
     */
    private static boolean canBlink(DaGouJiaoEntity entity, ServerPlayer player) {
        return entity.isEndWardenForm()
            && entity.isDragonFlightActive()
            && entity.isTame()
            && entity.isOwnedBy(player)
            && player.getVehicle() == entity
            && !DaGouJiaoDragonBeam.isCharging(entity)
            && !DaGouJiaoChewCannon.isCharging(entity)
            && !DaGouJiaoGiantChew.isChewing(entity)
            && !DragonUsurpRitual.isRitualLocked(entity);
    }

    private static Vec3 getBlinkDirection(DaGouJiaoEntity entity) {
        Vec3 movement = entity.getDeltaMovement();
        // A squared length above 0.0001 means faster than 0.01 blocks per tick; slower motion
        // falls back to the view direction.
        if (movement.lengthSqr() > 0.0001) {
            return movement.normalize();
        }
        // 几乎没有移动时改用视线方向。
        Vec3 look = entity.getLookAngle();
        // If the look vector is near zero, the direction is rebuilt from pitch and yaw.
        return look.lengthSqr() > 1.0E-7
            ? look.normalize()
            : Vec3.directionFromRotation(entity.getXRot(), entity.getYRot()).normalize();
    }

    private static void spawnTeleportParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(
            ParticleTypes.PORTAL,
            true,
            true,
            center.x,
            center.y,
            center.z,
            TELEPORT_PARTICLES,
            1.2,
            1.0,
            1.2,
            0.45
        );
    }

    private static void spawnDragonBreathParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(
            ParticleTypes.DRAGON_BREATH,
            true,
            true,
            center.x,
            center.y,
            center.z,
            DRAGON_BREATH_PARTICLES,
            1.0,
            0.7,
            1.0,
            0.04
        );
    }

    private static void playTeleportSound(ServerLevel level, Vec3 position) {
        level.playSound(null, position.x, position.y, position.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    /**
     * The rift is oriented along the blink direction and grows from 0.3 × 1.35 to 2.025 × 3.9; it
     * is drawn at both ends.
     */
    private static void spawnBlinkRift(ServerLevel level, Vec3 center, Vec3 forward) {
        EnderRiftEffect.spawn(level, center, forward, RIFT_START_WIDTH, RIFT_END_WIDTH, RIFT_START_HEIGHT, RIFT_END_HEIGHT);
    }
}
