/*
 * Loads a tamed, owned warden-form or end-warden-form DaGouJiaoEntity's rider into its mouth,
 * holds them there while a charge counts up with the aim locked, and then fires the player along
 * the locked direction. In flight, the player is steered toward where they look, pulled down each
 * tick, and detonated on contact or on timeout. Charges are keyed by entity UUID in CHARGING and
 * advanced by tick(entity); flights are keyed by player UUID in FLYING_PLAYERS and advanced once
 * per server tick by tickFlights. Both maps are static and shared by all entities and players. A
 * clear that arrives while flights are being iterated is queued in DEFERRED_FLIGHT_REMOVALS rather
 * than applied at once.
 */
package com.dordevan.dagoujiao.entity.skill.cannon;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSelfDestructEffect;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;
import com.dordevan.dagoujiao.network.HumanCannonVisualPayload;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class DaGouJiaoHumanCannon {
    /**
     * The charge counter starts at 0 and launch happens when the next value reaches 80. That is 80
     * tickCharge calls, and the entity sees sonic charge ticks 0 through 79.
     */
    private static final int CHARGE_TICKS = 80;
    /**
     * This value is subtracted from the locked pitch, and negative pitch points up. Locked pitch 0
     * becomes -5, which gives directionFromRotation a y of sin(5°) ≈ 0.087 upward.
     */
    private static final float LAUNCH_PITCH_RAISE_DEGREES = 5.0F;
    /**
     * This is 2304, the square of 48 blocks. If a player moves further than that from the last
     * recorded flight position in one step, the move counts as a teleport and ends the flight.
     */
    private static final double TELEPORT_BREAK_DISTANCE_SQUARED = 48.0 * 48.0;

    /**
     * Flight length is measured from the launch tick in player tickCount. It is 80 ticks normally
     * and 600 ticks when the player had Wind Charged at launch.
     */
    private static final int BASE_ACTIVE_FLIGHT_TICKS = 80;
    private static final int WIND_CHARGED_CANNON_FLIGHT_TICKS = 600;
    /**
     * These powers scale a unit direction, so they are the launch speed in blocks per tick.
     */
    private static final double LAUNCH_POWER = 16.0;
    private static final double WIND_CHARGED_CANNON_POWER = 24.0;
    /**
     * The load damage is dealt to the player as explosion damage at launch. Both load values are
     * 15, so an undying boost only changes the impact damage, to 100.
     */
    private static final float LOAD_DAMAGE = 15.0F;
    private static final float UNDYING_CANNON_LOAD_DAMAGE = 15.0F;
    private static final float UNDYING_CANNON_IMPACT_DAMAGE = 100.0F;
    /**
     * With an undying boost the flight can survive this many impact explosions; otherwise one
     * impact ends it.
     */
    private static final int UNDYING_CANNON_IMPACTS = 30;
    private static final int UNDYING_SHELTER_TICKS = 600;
    /**
     * This is the fraction by which each tick's direction is lerped toward the player's look
     * vector.
     */
    private static final double FLIGHT_STEER_STRENGTH = 0.035;
    private static final double FLIGHT_DOWNWARD_ACCELERATION = 0.035;
    /**
     * Both lifts are multiplied by the eased charge progress, so the mouth position rises as the
     * charge fills.
     */
    private static final double MOUTH_CHARGE_LIFT = 0.75;
    private static final double ENDER_MOUTH_EXTRA_HEIGHT = 1.0;
    private static final int IMPACT_RING_COOLDOWN_TICKS = 20;
    /**
     * Keyed by entity UUID, so each entity holds at most one charge; the value records the loaded
     * player's UUID.
     */
    private static final Map<UUID, CannonChargeState> CHARGING = new HashMap<>();
    private static final Map<UUID, CannonFlightState> FLYING_PLAYERS = new HashMap<>();
    /**
     * FLYING_PLAYERS cannot be removed from directly while tickActiveFlights walks its fail-fast
     * HashMap iterator. Clears made during that walk queue the player UUID here instead.
     */
    private static final Set<UUID> DEFERRED_FLIGHT_REMOVALS = new HashSet<>();
    /**
     * True only while tickActiveFlights is running. clearPlayerState checks it to decide between
     * deferring and removing.
     */
    private static boolean tickingFlights;

    /**
     * A charge needs four things: a tame entity, owned by this player, currently ridden by them,
     * in either warden form. A request is ignored if the entity is already charging or the player
     * is already in flight.
     */
    public static void tryStartFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
        if (!entity.isTame() || !entity.isOwnedBy(player) || player.getVehicle() != entity) {
            return;
        }

        if (!entity.isWardenForm() && !entity.isEndWardenForm()) {
            return;
        }

        if (!CHARGING.containsKey(entity.getUUID()) && !FLYING_PLAYERS.containsKey(player.getUUID())) {
            startCharging(entity, player);
        }
    }

    private static void startCharging(DaGouJiaoEntity entity, ServerPlayer player) {
        // Yaw and pitch are captured before anything else runs. The locked aim is therefore the
        // entity's facing at the moment of the request.
        float lockedYaw = entity.getYRot();
        float lockedPitch = entity.getXRot();
        entity.getNavigation().stop();
        entity.setTarget(null);
        disableCreativeFlight(player);
        player.setShiftKeyDown(false);
        player.setForcedPose(Pose.SWIMMING);
        entity.setHumanCannonPlayer(player);
        lockCannonAim(entity, player, lockedYaw, lockedPitch);
        player.stopRiding();
        // The charge starts at 0 ticks. The player is then teleported to the mouth, using the aim
        // that lockCannonAim already set.
        CHARGING.put(entity.getUUID(), new CannonChargeState(player.getUUID(), 0, lockedYaw, lockedPitch));
        positionChargingPlayer(entity, player, lockedYaw, lockedPitch);
        DaGouJiaoSoundManager.playCharge(entity);
    }

    public static void tick(DaGouJiaoEntity entity) {
        // On a client-side level this returns immediately, so charges advance only on the server.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        tickCharge(level, entity);
    }

    public static void tickFlights(MinecraftServer server) {
        tickActiveFlights(server);
    }

    public static boolean isCharging(DaGouJiaoEntity entity) {
        return CHARGING.containsKey(entity.getUUID());
    }

    /** Cancels an active human-cannon charge for this player and releases them from the cannon. @return true if a charge was cancelled */
    public static boolean tryCancelCharging(ServerPlayer player) {
        for (Map.Entry<UUID, CannonChargeState> entry : CHARGING.entrySet()) {
            if (!entry.getValue().playerId().equals(player.getUUID())) {
                continue;
            }
            if (player.level() instanceof ServerLevel level
                    && level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity entity) {
                clearCharge(entity, player, true);
            } else {
                CHARGING.remove(entry.getKey());
                restorePlayerFlightState(player);
            }
            return true;
        }
        return false;
    }

    /**
     * Cancels any charge and then any flight for the player. If the player is flying in a server
     * level, finishFlight resets them. Removal of the flight entry is deferred when this runs
     * during tickActiveFlights, so the loop's iterator stays valid.
     */
    public static void clearPlayerState(ServerPlayer player) {
        clearChargeForPlayer(player, true);
        CannonFlightState flightState = FLYING_PLAYERS.get(player.getUUID());
        if (flightState != null && player.level() instanceof ServerLevel level) {
            finishFlight(level, flightState, player);
            if (tickingFlights) {
                DEFERRED_FLIGHT_REMOVALS.add(player.getUUID());
            } else {
                FLYING_PLAYERS.remove(player.getUUID());
            }
            return;
        }
        // Reached when the player has no flight or is not in a server level. The player is
        // restored again even though clearChargeForPlayer already did so.
        FLYING_PLAYERS.remove(player.getUUID());
        restorePlayerFlightState(player);
    }

    /**
     * Acts only when the entity has a charge. It resets the entity side but does not touch the
     * loaded player.
     */
    public static void clearEntityState(DaGouJiaoEntity entity) {
        if (CHARGING.remove(entity.getUUID()) != null) {
            DaGouJiaoHumanCannonVisuals.clearChargeTransitionRing(entity.getUUID());
            entity.clearHumanCannonPlayer();
            entity.setSonicChargeTicks(0);
            DaGouJiaoSoundManager.stopCharge(entity);
        }
    }

    /**
     * Undoes both the charge and flight setup: gravity, forced pose, motion, Undying Shelter and
     * the sculk death mark. It then tells every player in the level that the visual is inactive.
     * hurtMarked makes the server send the zeroed motion to the client.
     */
    public static void restorePlayerFlightState(ServerPlayer player) {
        DaGouJiaoHumanCannonVisuals.clearTrailHistory(player);
        player.setNoGravity(false);
        player.setForcedPose(null);
        player.setDeltaMovement(Vec3.ZERO);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.removeEffect(ModMobEffects.UNDYING_SHELTER);
        CannonSculkDeathManager.clear(player);
        if (player.level() instanceof ServerLevel level) {
            syncFlightVisual(level, player, false, 0);
        }
    }

    /**
     * The forward vector follows the yaw convention: yaw 0 points to +Z and yaw 90 to -X. Since
     * sideOffset is 0, the side terms add nothing. Example at full charge with height 3.0 and
     * width 1.0: height is 3.0*0.62 - 0.3 + 0.75 = 2.31 (3.31 for end warden form), and forward is
     * 1.0*0.55 + 0.75 = 1.3.
     */
    public static Vec3 getMouthRidingOffset(DaGouJiaoEntity entity) {
        float yawRadians = entity.getYRot() * Mth.DEG_TO_RAD;
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double sideX = Math.cos(yawRadians);
        double sideZ = Math.sin(yawRadians);
        double sideOffset = 0.0;
        double chargeProgress = entity.getSonicChargeProgress(0.0F);
        // Smoothstep easing, p²(3 − 2p). For p = 0.25 it gives 0.15625, and for p = 0.5 it gives
        // 0.5, so the lift starts slowly and speeds up mid-charge.
        double easedChargeProgress = chargeProgress * chargeProgress * (3.0 - 2.0 * chargeProgress);
        double enderExtraHeight = entity.isEndWardenForm() ? ENDER_MOUTH_EXTRA_HEIGHT * easedChargeProgress : 0.0;
        double heightOffset = entity.getBbHeight() * 0.62 - 0.3 + MOUTH_CHARGE_LIFT * easedChargeProgress
                + enderExtraHeight;
        double forwardOffset = entity.getBbWidth() * 0.55 + 0.75;
        return new Vec3(
                forwardX * forwardOffset + sideX * sideOffset,
                heightOffset,
                forwardZ * forwardOffset + sideZ * sideOffset);
    }

    /**
     * If the loaded player is no longer a ServerPlayer in this level, the charge is cleared. In
     * that case playerOrNull returns null too, so only the entity side is reset.
     */
    private static void tickCharge(ServerLevel level, DaGouJiaoEntity entity) {
        CannonChargeState state = CHARGING.get(entity.getUUID());
        if (state == null) {
            return;
        }

        if (!(level.getEntity(state.playerId()) instanceof ServerPlayer player)) {
            clearCharge(entity, playerOrNull(level, state.playerId()), true);
            return;
        }

        entity.getNavigation().stop();
        // The stored count is pushed before it is incremented. The entity therefore sees the value
        // the charge had when this tick began.
        entity.setSonicChargeTicks(state.chargeTicks());
        // The player is re-teleported every tick. This keeps them at the mouth as the eased lift
        // raises it, and it reapplies the locked aim.
        positionChargingPlayer(entity, player, state.lockedYaw(), state.lockedPitch());
        // Only the plain warden form shows the charge transition ring; end warden form charges
        // without it.
        if (entity.isWardenForm()) {
            Vec3 launchDirection = directionFromRotation(
                    state.lockedYaw(),
                    state.lockedPitch() - LAUNCH_PITCH_RAISE_DEGREES);
            // The ring sits 0.55 of the entity's height plus 0.4 above its feet, moved one block
            // along the launch direction.
            Vec3 ringCenter = entity.position()
                    .add(0.0, entity.getBbHeight() * 0.55 + 0.4, 0.0)
                    .add(launchDirection.normalize().scale(1.0));
            DaGouJiaoHumanCannonVisuals.tickWardenChargeTransitionRing(
                    level,
                    entity.getUUID(),
                    ringCenter,
                    launchDirection,
                    state.chargeTicks(),
                    entity.hasNetherStarCannonBoost());
        }

        int nextTicks = state.chargeTicks() + 1;
        if (nextTicks >= CHARGE_TICKS) {
            launch(level, entity, player, state.lockedYaw(), state.lockedPitch());
            return;
        }

        // The record is immutable, so the advanced count is stored as a new record.
        CHARGING.put(entity.getUUID(), new CannonChargeState(
                state.playerId(),
                nextTicks,
                state.lockedYaw(),
                state.lockedPitch()));
    }

    private static void launch(
            ServerLevel level,
            DaGouJiaoEntity entity,
            ServerPlayer player,
            float lockedYaw,
            float lockedPitch) {
        CHARGING.remove(entity.getUUID());
        DaGouJiaoHumanCannonVisuals.clearChargeTransitionRing(entity.getUUID());
        entity.clearHumanCannonPlayer();
        lockCannonAim(entity, player, lockedYaw, lockedPitch);
        // The return point is taken before the charge ticks are reset. Only the end-warden blink
        // return uses it.
        Vec3 returnPosition = entity.position().add(getMouthRidingOffset(entity));
        entity.setSonicChargeTicks(0);
        entity.startSonicReleaseSquash();
        DaGouJiaoSoundManager.stopCharge(entity);
        // The undying boost needs warden form plus the nether star boost. The wind boost comes
        // from the vanilla Wind Charged effect, which is removed below, so each application powers
        // one launch.
        boolean undyingBoosted = entity.isWardenForm() && entity.hasNetherStarCannonBoost();
        boolean windChargedBoosted = player.hasEffect(MobEffects.WIND_CHARGED);
        grantLaunchAdvancement(entity, player, undyingBoosted);
        float playerExplosionDamage = undyingBoosted ? UNDYING_CANNON_LOAD_DAMAGE : LOAD_DAMAGE;
        if (undyingBoosted) {
            player.addEffect(new MobEffectInstance(
                    ModMobEffects.UNDYING_SHELTER, UNDYING_SHELTER_TICKS, 0, false, true, true),
                    entity);
        }
        if (windChargedBoosted) {
            player.removeEffect(MobEffects.WIND_CHARGED);
        }
        // The entity is both the direct and the causing source of the load explosion. The hurt
        // animation packet goes only to the launched player.
        player.hurtServer(level, level.damageSources().explosion(entity, entity), playerExplosionDamage);
        player.connection.send(new ClientboundHurtAnimationPacket(player));
        player.stopRiding();

        Vec3 direction = directionFromRotation(lockedYaw, lockedPitch - LAUNCH_PITCH_RAISE_DEGREES);
        // The sonic boom starts three blocks ahead along the launch direction, at 0.45 of the
        // entity's height.
        DaGouJiaoSonicBoomEffect.fire(
                level,
                entity,
                entity.position().add(0.0, entity.getBbHeight() * 0.45, 0.0).add(direction.scale(3.0)),
                direction);
        double launchPower = LAUNCH_POWER;
        if (windChargedBoosted) {
            launchPower = WIND_CHARGED_CANNON_POWER;
        }

        // With yaw 0 and locked pitch 0, the direction is (0, 0.087, 0.996). At power 16 that
        // gives about (0, 1.39, 15.94) blocks per tick.
        Vec3 velocity = direction.scale(launchPower);
        player.setDeltaMovement(velocity);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.setNoGravity(true);
        player.setForcedPose(Pose.SWIMMING);
        DaGouJiaoHumanCannonVisuals.clearTrailHistory(player);
        int maxFlightTicks = windChargedBoosted ? WIND_CHARGED_CANNON_FLIGHT_TICKS : BASE_ACTIVE_FLIGHT_TICKS;
        // Undying launch: 30 impacts at 100 damage each. Plain launch: one impact that reuses the
        // 15 load damage.
        int remainingExplosions = undyingBoosted ? UNDYING_CANNON_IMPACTS : 1;
        float impactExplosionDamage = undyingBoosted
                ? UNDYING_CANNON_IMPACT_DAMAGE
                : playerExplosionDamage;
        // launchTick and lastTick both start at the current tickCount. Because of the lastTick
        // check, tickActiveFlights skips this flight until the player's tickCount moves on.
        FLYING_PLAYERS.put(player.getUUID(), new CannonFlightState(
                player.level().dimension().location().toString(),
                player.tickCount,
                player.tickCount,
                maxFlightTicks,
                remainingExplosions,
                0,
                velocity,
                player.position(),
                impactExplosionDamage));
        // The end-warden form clears the sculk death mark and hands the player to the blink
        // return. Other launches are marked for 600 ticks with an undying boost, or for the flight
        // length plus 20.
        boolean enderBlinkReturn = entity.isEndWardenForm();
        if (enderBlinkReturn) {
            CannonSculkDeathManager.clear(player);
            EnderBlinkReturnManager.apply(player, level, returnPosition, lockedYaw, lockedPitch, maxFlightTicks);
        } else {
            int sculkBoundTicks = undyingBoosted ? 600 : (maxFlightTicks + 20);
            CannonSculkDeathManager.mark(player, sculkBoundTicks);
        }
        syncFlightVisual(level, player, true, maxFlightTicks);
    }

    private static void tickActiveFlights(MinecraftServer server) {
        tickingFlights = true;
        try {
            Iterator<Map.Entry<UUID, CannonFlightState>> iterator = FLYING_PLAYERS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, CannonFlightState> entry = iterator.next();
                // An entry queued for removal earlier in this pass is dropped before it is
                // processed.
                if (DEFERRED_FLIGHT_REMOVALS.remove(entry.getKey())) {
                    iterator.remove();
                    continue;
                }
                CannonFlightState state = entry.getValue();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                // An offline player's entry is dropped without restoring anything.
                if (player == null) {
                    iterator.remove();
                    continue;
                }

                ServerLevel level = player.level();
                // This skips a player whose tickCount has not advanced since their last
                // processing, so each player tick is handled at most once.
                if (state.lastTick() == player.tickCount) {
                    continue;
                }

                // The flight ends without an explosion on a dimension change, creative flying, or
                // a jump past the teleport distance.
                if (!player.level().dimension().location().toString().equals(state.dimensionId())
                        || player.getAbilities().flying
                        || player.position().distanceToSqr(state.lastPosition()) > TELEPORT_BREAK_DISTANCE_SQUARED) {
                    finishFlight(level, state, player);
                    iterator.remove();
                    continue;
                }

                int flightTicks = player.tickCount - state.launchTick();
                // On timeout the player explodes where they are and the flight ends. The death
                // check is armed before the explosion so it is in place when the blast lands.
                if (flightTicks >= state.maxFlightTicks()) {
                    CannonSculkDeathManager.armCannonExplosionDeathCheck(
                            level,
                            player,
                            player.position(),
                            DaGouJiaoSelfDestructEffect.getHumanCannonExplosionRadius(player));
                    DaGouJiaoSelfDestructEffect.explodeHumanCannonAt(
                            level,
                            player,
                            player.position(),
                            state.playerExplosionDamage());
                    // If the explosion caused a deferred clear, clearPlayerState has already run
                    // finishFlight, so the entry is only removed.
                    if (DEFERRED_FLIGHT_REMOVALS.remove(entry.getKey())) {
                        iterator.remove();
                    } else {
                        finishFlight(level, state, player);
                        iterator.remove();
                    }
                    continue;
                }

                // Steering keeps the stored speed, and the downward pull is then added to y. The
                // stored velocity is used rather than the player's current motion, so outside
                // changes to motion do not carry into the next tick.
                Vec3 velocity = steerVelocity(state.velocity(), player.getLookAngle())
                        .add(0.0, -FLIGHT_DOWNWARD_ACCELERATION, 0.0);
                // The cooldown counts down on every processed tick and never goes below 0.
                int impactRingCooldownTicks = Math.max(0, state.impactRingCooldownTicks() - 1);
                player.setNoGravity(true);
                player.setForcedPose(Pose.SWIMMING);
                player.setDeltaMovement(velocity);
                player.hasImpulse = true;
                player.hurtMarked = true;
                player.fallDistance = 0.0;
                DaGouJiaoHumanCannonVisuals.spawnFlightEffects(level, player, velocity, flightTicks);

                // Because && binds tighter than ||, this reads as "airborne with no collision, or
                // within the first five flight ticks". Any contact in ticks 0 through 5 is
                // ignored, so a launch from near the ground does not detonate at once.
                if (!player.onGround() && !player.horizontalCollision && !player.verticalCollision
                        || flightTicks <= 5) {
                    entry.setValue(new CannonFlightState(
                            state.dimensionId(),
                            state.launchTick(),
                            player.tickCount,
                            state.maxFlightTicks(),
                            state.remainingExplosions(),
                            impactRingCooldownTicks,
                            velocity,
                            player.position(),
                            state.playerExplosionDamage()));
                    continue;
                }

                // The impact ring appears at most once every 20 processed ticks. The cooldown
                // resets only when a ring is spawned.
                if (impactRingCooldownTicks <= 0) {
                    DaGouJiaoHumanCannonVisuals.spawnImpactRing(level, player, velocity);
                    impactRingCooldownTicks = IMPACT_RING_COOLDOWN_TICKS;
                }

                CannonSculkDeathManager.armCannonExplosionDeathCheck(
                        level,
                        player,
                        player.position(),
                        DaGouJiaoSelfDestructEffect.getHumanCannonExplosionRadius(player));
                DaGouJiaoSelfDestructEffect.explodeHumanCannonAt(
                        level,
                        player,
                        player.position(),
                        state.playerExplosionDamage());
                if (DEFERRED_FLIGHT_REMOVALS.remove(entry.getKey())) {
                    iterator.remove();
                    continue;
                }
                // A plain flight goes from 1 to 0 here and ends on its first impact. An undying
                // flight keeps flying through up to 30 impacts.
                int remainingExplosions = state.remainingExplosions() - 1;
                if (remainingExplosions <= 0) {
                    finishFlight(level, state, player);
                    iterator.remove();
                    continue;
                }
                // A surviving flight keeps its steered velocity after the impact and goes on.
                entry.setValue(new CannonFlightState(
                        state.dimensionId(),
                        state.launchTick(),
                        player.tickCount,
                        state.maxFlightTicks(),
                        remainingExplosions,
                        impactRingCooldownTicks,
                        velocity,
                        player.position(),
                        state.playerExplosionDamage()));
            }
        } finally {
            // Reset in finally so an exception in one flight cannot leave later clears deferred
            // forever. Ids still queued, for entries the loop had already passed, are removed here.
            tickingFlights = false;
            FLYING_PLAYERS.keySet().removeAll(DEFERRED_FLIGHT_REMOVALS);
            DEFERRED_FLIGHT_REMOVALS.clear();
        }
    }

    /**
     * A null player resets only the entity side. stopSound decides whether the charge sound is
     * stopped.
     */
    private static void clearCharge(DaGouJiaoEntity entity, ServerPlayer player, boolean stopSound) {
        CHARGING.remove(entity.getUUID());
        DaGouJiaoHumanCannonVisuals.clearChargeTransitionRing(entity.getUUID());
        entity.clearHumanCannonPlayer();
        entity.setSonicChargeTicks(0);
        if (stopSound) {
            DaGouJiaoSoundManager.stopCharge(entity);
        }
        if (player != null) {
            restorePlayerFlightState(player);
        }
    }

    /**
     * Removes every charge that names this player and whose entity is found in the player's level.
     * A charge whose entity is not found stays in CHARGING.
     */
    private static void clearChargeForPlayer(ServerPlayer player, boolean stopSound) {
        Iterator<Map.Entry<UUID, CannonChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CannonChargeState> entry = iterator.next();
            if (!entry.getValue().playerId().equals(player.getUUID())) {
                continue;
            }
            if (player.level() instanceof ServerLevel level
                    && level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity entity) {
                DaGouJiaoHumanCannonVisuals.clearChargeTransitionRing(entity.getUUID());
                entity.clearHumanCannonPlayer();
                entity.setSonicChargeTicks(0);
                if (stopSound) {
                    DaGouJiaoSoundManager.stopCharge(entity);
                }
                iterator.remove();
            }
        }
        // Runs whether or not any charge matched.
        restorePlayerFlightState(player);
    }

    /**
     * The entity and the player get the same yaw, head yaw, body yaw and pitch, and the entity's
     * motion is zeroed.
     */
    private static void lockCannonAim(DaGouJiaoEntity entity, ServerPlayer player, float yaw, float pitch) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
        entity.setYRot(yaw);
        entity.setYHeadRot(yaw);
        entity.setYBodyRot(yaw);
        entity.setXRot(pitch);

        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);
        player.setXRot(pitch);
    }

    /**
     * Each call teleports the player to the mouth with zero motion, no gravity and the swimming
     * pose. Fall distance is reset, so time held in the air adds no fall damage.
     */
    private static void positionChargingPlayer(
            DaGouJiaoEntity entity,
            ServerPlayer player,
            float yaw,
            float pitch) {
        Vec3 mouthPosition = entity.position().add(getMouthRidingOffset(entity));
        lockCannonAim(entity, player, yaw, pitch);
        player.teleportTo(mouthPosition.x, mouthPosition.y, mouthPosition.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.setForcedPose(Pose.SWIMMING);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.fallDistance = 0.0;
    }

    private static void disableCreativeFlight(ServerPlayer player) {
        // Abilities are changed and synced to the client only when the player is actually flying.
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    /**
     * Resets the flight like restorePlayerFlightState does, but leaves Undying Shelter in place so
     * it can run its full duration after an undying flight.
     */
    private static void finishFlight(ServerLevel level, CannonFlightState state, ServerPlayer player) {
        DaGouJiaoHumanCannonVisuals.clearTrailHistory(player);
        CannonSculkDeathManager.clear(player);
        player.setNoGravity(false);
        player.setForcedPose(null);
        player.setDeltaMovement(Vec3.ZERO);
        player.hasImpulse = true;
        player.hurtMarked = true;
        syncFlightVisual(level, player, false, 0);
    }

    private static void syncFlightVisual(
            ServerLevel level,
            ServerPlayer flyingPlayer,
            boolean active,
            int durationTicks) {
        // The payload names the flyer by network entity id. It is sent to every player in the
        // flyer's level, the flyer included.
        HumanCannonVisualPayload payload = new HumanCannonVisualPayload(
                flyingPlayer.getId(),
                active,
                durationTicks);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Direction is lerped and the stored speed restored. Example: for current (0,0,1) and look
     * (1,0,0), the result is (0.035,0,0.965) normalised, about a 2.1° turn per tick. Near-zero
     * velocity or look vectors are returned unchanged.
     */
    private static Vec3 steerVelocity(Vec3 currentVelocity, Vec3 lookDirection) {
        double speed = currentVelocity.length();
        if (speed < 1.0E-4 || lookDirection.lengthSqr() < 1.0E-4) {
            return currentVelocity;
        }
        Vec3 steeredDirection = currentVelocity.normalize()
                .lerp(lookDirection.normalize(), FLIGHT_STEER_STRENGTH)
                .normalize();
        return steeredDirection.scale(speed);
    }

    /**
     * Pitch is taken positive-down, so y is -sin(pitch). For example, yaw 90 and pitch 0 give (-1,
     * 0, 0).
     */
    private static Vec3 directionFromRotation(float yawDegrees, float pitchDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        double horizontal = Math.cos(pitch);
        return new Vec3(
                -Math.sin(yaw) * horizontal,
                -Math.sin(pitch),
                Math.cos(yaw) * horizontal).normalize();
    }

    /**
     * The first advancement is granted on every launch; the second only with an undying boost.
     */
    private static void grantLaunchAdvancement(DaGouJiaoEntity entity, ServerPlayer player, boolean undyingBoosted) {
        DaGouJiaoAdvancements.grant(
                player,
                DaGouJiaoAdvancements.TRUE_GLASS_CANNON,
                "launched_by_human_cannon");
        if (undyingBoosted) {
            DaGouJiaoAdvancements.grant(
                    player,
                    DaGouJiaoAdvancements.NETHERITE_CANNON,
                    "launched_with_totem");
        }
    }

    private static ServerPlayer playerOrNull(ServerLevel level, UUID playerId) {
        return level.getEntity(playerId) instanceof ServerPlayer player ? player : null;
    }

    /**
     * An immutable snapshot per entity, replaced each charge tick.
     */
    private record CannonChargeState(UUID playerId, int chargeTicks, float lockedYaw, float lockedPitch) {
    }

    /**
     * lastTick guards against processing a player twice in one tick, lastPosition drives teleport
     * detection, and velocity carries the steered motion between ticks.
     */
    private record CannonFlightState(
            String dimensionId,
            int launchTick,
            int lastTick,
            int maxFlightTicks,
            int remainingExplosions,
            int impactRingCooldownTicks,
            Vec3 velocity,
            Vec3 lastPosition,
            float playerExplosionDamage) {
    }
}
