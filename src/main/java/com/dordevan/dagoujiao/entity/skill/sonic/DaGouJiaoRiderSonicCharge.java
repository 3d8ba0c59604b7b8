/*
 * Runs a ridden entity's sonic attack once per tick, keeping per-entity state in two static maps
 * keyed by the entity's UUID. In the normal path, holding jump builds a charge up to
 * FULL_CHARGE_TICKS. While charging, living entities are pulled toward a point ahead of the entity
 * and an aim line is drawn. Letting go at full charge fires a sonic boom at the collected targets,
 * or starts a micro beam in end warden form. With breeze wind, each fresh jump press fires at once
 * instead, then starts a cooldown and a backward boost that tickWardenBoost applies each tick.
 * clearEntityState drops both map entries for an entity.
 */
package com.dordevan.dagoujiao.entity.skill.sonic;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.control.DaGouJiaoPlayerControl;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicAttraction;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.skill.beam.DaGouJiaoDragonMicroBeam;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoRiderSonicCharge {
    /**
     * Jump has to be held this many ticks before a release fires; that is 80 ticks, or 4 seconds
     * at the usual 20 ticks per second.
     */
    public static final int FULL_CHARGE_TICKS = 80;
    /**
     * The attract point sits 3 blocks along the rider's look direction, starting from 0.55 of the
     * entity's height lowered by 0.30.
     */
    private static final double ATTRACT_POINT_FORWARD_OFFSET = 3.0D;
    private static final double ATTRACT_POINT_VERTICAL_OFFSET = -0.30D;
    private static final int WARDEN_SONIC_COOLDOWN_TICKS = 10;
    /**
     * A breeze-wind shot gives 40 ticks of boost at speed 8 opposite the look direction. The
     * vertical speed falls by 0.035 per tick, so it ends 1.4 lower than it started.
     */
    private static final int WARDEN_SONIC_BOOST_TICKS = 40;
    private static final double WARDEN_SONIC_BOOST_POWER = 8.0D;
    private static final double WARDEN_SONIC_DOWNWARD_ACCELERATION = 0.035D;
    private static final DustParticleOptions RED_BEAM_PARTICLE = new DustParticleOptions(0xFF0000, 1.15F);
    private static final DustParticleOptions YELLOW_BEAM_PARTICLE = new DustParticleOptions(0xFFD21F, 1.15F);

    /**
     * Entries live until one of the clear paths removes them; each entity has at most one entry
     * per map.
     */
    private static final Map<UUID, ChargeState> CHARGE_STATES = new HashMap<>();
    private static final Map<UUID, WardenSonicState> WARDEN_SONIC_STATES = new HashMap<>();

    /**
     * The boost runs before the control check, so a shot that is already moving the entity keeps
     * going even after the rider loses control.
     */
    public static void tick(DaGouJiaoEntity entity) {
        tickWardenBoost(entity);
        if (!DaGouJiaoPlayerControl.canBeControlledByRider(entity)) {
            clearRiderCharge(entity);
            // Passing false as the jump state lets the warden entry be removed once its cooldown
            // and boost have run out.
            tickWardenCooldown(entity, false);
            return;
        }

        faceRider(entity);
        Player rider = getRider(entity);
        // Only a server-side player is handled, because the charge logic reads that player's last
        // client input.
        if (rider instanceof ServerPlayer serverPlayer) {
            // Breeze-wind form uses the tap-to-fire path and never builds a charge.
            if (entity.hasBreezeWind()) {
                tickServerWardenSonic(entity, serverPlayer);
                return;
            }
            tickServerCharge(entity, serverPlayer);
        }
    }

    public static void clearUnmountedCharge(DaGouJiaoEntity entity) {
        if (!DaGouJiaoPlayerControl.canBeControlledByRider(entity)) {
            clearRiderCharge(entity);
        }
    }

    public static void clearEntityState(DaGouJiaoEntity entity) {
        clearRiderCharge(entity);
        WARDEN_SONIC_STATES.remove(entity.getUUID());
        entity.setWardenSonicBoostTicks(0);
    }

    private static void tickServerCharge(DaGouJiaoEntity entity, ServerPlayer rider) {
        boolean jumpHeld = rider.getLastClientInput().jump();
        ChargeState chargeState = CHARGE_STATES.get(entity.getUUID());

        if (!jumpHeld) {
            if (chargeState != null && chargeState.charging()) {
                boolean released = releaseIfReady(entity);
                // A successful release keeps the charge sound playing, so the sound is stopped
                // only when the release did not happen.
                clearCharge(entity, !released);
            }
            return;
        }

        // The first tick of holding jump creates the state and plays the charge sound once. Later
        // held ticks reuse the same state.
        if (chargeState == null) {
            chargeState = new ChargeState();
            CHARGE_STATES.put(entity.getUUID(), chargeState);
            DaGouJiaoSoundManager.playCharge(entity);
        }

        chargeState.setCharging(true);
        // The counter climbs from 1 to 80. The ding plays on the tick it reaches 80, and after
        // that this branch is skipped, so the ding does not repeat.
        if (chargeState.chargeTicks() < FULL_CHARGE_TICKS) {
            chargeState.tick();
            if (chargeState.chargeTicks() >= FULL_CHARGE_TICKS && !chargeState.fullChargeSoundPlayed()) {
                DaGouJiaoSoundManager.playFullChargeDingDong(entity);
                chargeState.setFullChargeSoundPlayed(true);
            }
        }
        entity.setSonicChargeTicks(chargeState.chargeTicks());

        Vec3 attractPoint = getAttractPoint(entity, rider);
        ServerLevel serverLevel = rider.level();
        spawnRiderAimLine(entity, rider);
        // The rider is never pulled. IDs build up in a set over the whole hold, so an entity
        // pulled on many ticks is stored once.
        for (LivingEntity livingEntity : DaGouJiaoSonicAttraction.attract(
                serverLevel,
                entity,
                attractPoint,
                living -> living != rider
        )) {
            chargeState.addAttractedEntity(livingEntity);
        }
    }

    private static void tickServerWardenSonic(DaGouJiaoEntity entity, ServerPlayer rider) {
        // Any charge left from the normal path is cancelled, so the two modes never run at the
        // same time.
        clearRiderCharge(entity);
        WardenSonicState state = WARDEN_SONIC_STATES.computeIfAbsent(entity.getUUID(), id -> new WardenSonicState());
        boolean jumpHeld = rider.getLastClientInput().jump();

        // The cooldown drops before the fire check. After a shot sets it to 10, a new press can
        // fire again on the tenth tick after.
        if (state.cooldownTicks > 0) {
            state.cooldownTicks--;
        }

        // The shot only fires when jump goes from up to down, so holding jump fires once instead
        // of every tick.
        if (jumpHeld && !state.jumpHeldLastTick && state.cooldownTicks <= 0 && entity.level() instanceof ServerLevel serverLevel) {
            faceRider(entity);
            Vec3 forward = rider.getLookAngle().normalize();
            Vec3 attractPoint = getAttractPoint(entity, rider);
            entity.startSonicReleaseSquash();
            DaGouJiaoSonicBoomEffect.fire(serverLevel, entity, attractPoint, forward);
            state.cooldownTicks = WARDEN_SONIC_COOLDOWN_TICKS;
            state.boostTicks = WARDEN_SONIC_BOOST_TICKS;
            state.boostVelocity = forward.scale(-WARDEN_SONIC_BOOST_POWER);
            entity.setWardenSonicBoostTicks(WARDEN_SONIC_BOOST_TICKS);
        }

        state.jumpHeldLastTick = jumpHeld;
        entity.setSonicChargeTicks(0);
        // When the entity is idle, its entry is removed, and computeIfAbsent makes a fresh one on
        // the next breeze tick.
        if (state.cooldownTicks <= 0 && state.boostTicks <= 0 && !state.jumpHeldLastTick) {
            WARDEN_SONIC_STATES.remove(entity.getUUID());
        }
    }

    /**
     * Each tick this sets the stored velocity directly, replacing any other movement. It also
     * clears fall distance, so a boost does not add up fall distance. For example, with a level
     * look the vertical speed is -0.035 after one tick and -1.4 after forty.
     */
    private static void tickWardenBoost(DaGouJiaoEntity entity) {
        WardenSonicState state = WARDEN_SONIC_STATES.get(entity.getUUID());
        if (state == null) {
            return;
        }

        if (state.boostTicks > 0) {
            state.boostVelocity = state.boostVelocity.add(0.0D, -WARDEN_SONIC_DOWNWARD_ACCELERATION, 0.0D);
            state.boostTicks--;
            entity.setDeltaMovement(state.boostVelocity);
            entity.hasImpulse = true;
            entity.fallDistance = 0.0D;
            entity.setWardenSonicBoostTicks(state.boostTicks);
        }
    }

    /**
     * This runs only while the rider cannot control the entity. It lets the cooldown run down and
     * drops the entry once nothing is pending.
     */
    private static void tickWardenCooldown(DaGouJiaoEntity entity, boolean jumpHeld) {
        WardenSonicState state = WARDEN_SONIC_STATES.get(entity.getUUID());
        if (state == null) {
            return;
        }
        if (state.cooldownTicks > 0) {
            state.cooldownTicks--;
        }
        state.jumpHeldLastTick = jumpHeld;
        if (state.cooldownTicks <= 0 && state.boostTicks <= 0 && !state.jumpHeldLastTick) {
            WARDEN_SONIC_STATES.remove(entity.getUUID());
            entity.setWardenSonicBoostTicks(0);
        }
    }

    /**
     * Returns true only if something fired. It returns false when the state is missing, the charge
     * is not full, the level is not a server level, or there is no rider.
     */
    private static boolean releaseIfReady(DaGouJiaoEntity entity) {
        ChargeState chargeState = CHARGE_STATES.get(entity.getUUID());
        if (chargeState == null || chargeState.chargeTicks() < FULL_CHARGE_TICKS || !(entity.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Player rider = getRider(entity);
        if (rider == null) {
            return false;
        }

        faceRider(entity);
        Vec3 forward = rider.getLookAngle().normalize();
        Vec3 attractPoint = getAttractPoint(entity, rider);
        entity.startSonicReleaseSquash();
        // In end warden form the beam's start result becomes the release result, and that decides
        // whether the charge sound gets stopped.
        if (entity.isEndWardenForm()) {
            return DaGouJiaoDragonMicroBeam.start(entity, (ServerPlayer) rider);
        }
        DaGouJiaoSonicBoomEffect.fire(serverLevel, entity, attractPoint, forward, getAttractedEntities(serverLevel, chargeState));
        return true;
    }

    /**
     * Each stored UUID is looked up in the level. IDs with no entity, a non-living entity, or a
     * dead one are skipped.
     */
    private static List<LivingEntity> getAttractedEntities(ServerLevel level, ChargeState chargeState) {
        List<LivingEntity> attractedEntities = new ArrayList<>();
        for (UUID entityId : chargeState.attractedEntityIds()) {
            if (level.getEntity(entityId) instanceof LivingEntity livingEntity && livingEntity.isAlive()) {
                attractedEntities.add(livingEntity);
            }
        }
        return attractedEntities;
    }

    /**
     * For an entity 2.0 tall, the point is 1.1 − 0.3 = 0.8 above its feet, then 3 blocks along the
     * rider's look.
     */
    private static Vec3 getAttractPoint(DaGouJiaoEntity entity, Player rider) {
        Vec3 forward = rider.getLookAngle().normalize();
        return entity.position()
                .add(0.0D, entity.getBbHeight() * 0.55D + ATTRACT_POINT_VERTICAL_OFFSET, 0.0D)
                .add(forward.scale(ATTRACT_POINT_FORWARD_OFFSET));
    }

    /**
     * The charge-ticks value on the entity is always reset, even when there was no entry. The
     * sound stops only when an entry was removed and the caller asked for it.
     */
    private static void clearCharge(DaGouJiaoEntity entity, boolean stopChargeSound) {
        if (CHARGE_STATES.remove(entity.getUUID()) != null && stopChargeSound) {
            DaGouJiaoSoundManager.stopCharge(entity);
        }
        entity.setSonicChargeTicks(0);
    }

    /**
     * Unlike clearCharge, this does nothing unless an entry existed, and then it always stops the
     * sound.
     */
    private static void clearRiderCharge(DaGouJiaoEntity entity) {
        if (CHARGE_STATES.remove(entity.getUUID()) != null) {
            DaGouJiaoSoundManager.stopCharge(entity);
            entity.setSonicChargeTicks(0);
        }
    }

    /**
     * Draws the aim line every tick while charging, except in end warden form. With a length of
     * 128, points is floor(320) = 320, so 321 particles are placed 0.4 blocks apart. Red means the
     * state manager allows block destruction; yellow means it does not.
     */
    private static void spawnRiderAimLine(DaGouJiaoEntity entity, ServerPlayer rider) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (entity.isEndWardenForm()) {
            return;
        }

        Vec3 origin = entity.getEyePosition();
        Vec3 direction = rider.getLookAngle().normalize();
        double length = 128.0D;
        DustParticleOptions beamParticle = DaGouJiaoStateManager.get(entity).canDestroyBlocks(entity)
                ? RED_BEAM_PARTICLE
                : YELLOW_BEAM_PARTICLE;
        int points = Math.max(2, Mth.floor(length * 2.5D));
        for (int i = 0; i <= points; i++) {
            Vec3 particlePosition = origin.add(direction.scale(length * i / points));
            serverLevel.sendParticles(
                    beamParticle,
                    true,
                    true,
                    particlePosition.x,
                    particlePosition.y,
                    particlePosition.z,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * The entity takes the rider's yaw and half the rider's pitch. The previous yaw, body and head
     * rotations are set to the same value, so the turn shows with no interpolation.
     */
    private static void faceRider(DaGouJiaoEntity entity) {
        Player rider = getRider(entity);
        if (rider == null) {
            return;
        }

        entity.setYRot(rider.getYRot());
        entity.setXRot(rider.getXRot() * 0.5F);
        entity.yRotO = entity.getYRot();
        entity.yBodyRot = entity.getYRot();
        entity.yHeadRot = entity.getYRot();
    }

    /**
     * Returns null when there is no controlling passenger or it is not a player.
     */
    private static Player getRider(DaGouJiaoEntity entity) {
        LivingEntity passenger = DaGouJiaoPlayerControl.getControllingPassenger(entity);
        return passenger instanceof Player player ? player : null;
    }

    /**
     * Charge progress for one entity. It is kept until the jump is released or the charge is
     * cleared.
     */
    private static final class ChargeState {
        private boolean charging;
        private int chargeTicks;
        private boolean fullChargeSoundPlayed;
        private final Set<UUID> attractedEntityIds = new HashSet<>();

        private boolean charging() {
            return charging;
        }

        private void setCharging(boolean charging) {
            this.charging = charging;
        }

        private int chargeTicks() {
            return chargeTicks;
        }

        private boolean fullChargeSoundPlayed() {
            return fullChargeSoundPlayed;
        }

        private void setFullChargeSoundPlayed(boolean fullChargeSoundPlayed) {
            this.fullChargeSoundPlayed = fullChargeSoundPlayed;
        }

        /**
         * Clamped, so chargeTicks stays between 0 and FULL_CHARGE_TICKS.
         */
        private void tick() {
            chargeTicks = Math.min(FULL_CHARGE_TICKS, chargeTicks + 1);
        }

        private void addAttractedEntity(LivingEntity livingEntity) {
            attractedEntityIds.add(livingEntity.getUUID());
        }

        private Set<UUID> attractedEntityIds() {
            return attractedEntityIds;
        }
    }

    /**
     * Its fields are read and changed directly by the outer class's warden methods.
     */
    private static final class WardenSonicState {
        private boolean jumpHeldLastTick;
        private int cooldownTicks;
        private int boostTicks;
        private Vec3 boostVelocity = Vec3.ZERO;
    }
}
