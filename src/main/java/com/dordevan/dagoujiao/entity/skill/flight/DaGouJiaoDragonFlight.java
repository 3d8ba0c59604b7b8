/*
 * Runs ridden flight for the entity on the server. toggleFromRiding starts or ends a flight,
 * tickRidden steers it on each ridden tick, and tick grounds the entity once its rider no longer
 * qualifies. Static maps keyed by UUID hold state for all entities: the last toggle time per
 * player, and the flight start tick, last speed-ring tick and current heading per entity. While
 * airborne, TAKEOFF climbs with a fading boost and then becomes HOVER. HOVER and FLYING switch on
 * cruise speed. stopFlight clears the entity's map entries.
 */
package com.dordevan.dagoujiao.entity.skill.flight;

import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.ACCELERATION_PER_TICK;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.DECELERATION_PER_TICK;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.FORWARD_SPEED;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.HOVER_DRIFT_HORIZONTAL_SPEED;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.HOVER_DRIFT_VERTICAL_SPEED;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.TAKEOFF_SPEED;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.TAKEOFF_TICKS;
import static com.dordevan.dagoujiao.entity.skill.flight.DragonFlightConstants.TAKEOFF_UP_BONUS;

import com.dordevan.dagoujiao.effect.particle.CustomModelRingEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoDragonFlight {
    /**
     * Minimum game-time gap between two accepted toggles by the same player.
     */
    private static final int TOGGLE_DEBOUNCE_TICKS = 10;
    /**
     * Ticks after the flight start during which touching the ground does not end flight.
     */
    private static final int COLLISION_GRACE_TICKS = 3;
    private static final int FULL_SPEED_RING_INTERVAL_TICKS = 20;
    private static final int SPEED_RING_LIFETIME_TICKS = 10;
    private static final double SPEED_RING_BACK_OFFSET = 3.0;
    private static final float SPEED_RING_START_SCALE = 0.0F;
    private static final float SPEED_RING_END_SCALE = 120.0F;
    private static final String DRAGON_SPEED_RING_TEXTURE = "dagoujiao:textures/entity/purplering/texture.png";
    /**
     * The heading may turn up to MAX at zero speed, and this drops linearly to MIN at
     * FORWARD_SPEED.
     */
    private static final double MIN_TURN_DEGREES_PER_TICK = 4.0;
    private static final double MAX_TURN_DEGREES_PER_TICK = 28.0;
    /**
     * Keyed by player UUID, while the other three maps are keyed by entity UUID.
     */
    private static final Map<UUID, Long> LAST_TOGGLE_GAME_TIME = new HashMap<>();
    private static final Map<UUID, Integer> FLIGHT_START_TICK = new HashMap<>();
    private static final Map<UUID, Integer> LAST_FULL_SPEED_RING_TICK = new HashMap<>();
    private static final Map<UUID, Vec3> FLIGHT_DIRECTIONS = new HashMap<>();

    private DaGouJiaoDragonFlight() {
    }

    public static void toggleFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
        long gameTime = entity.level().getGameTime();
        // The default of MIN_VALUE / 2 makes the gap to any real game time huge without
        // overflowing the subtraction. The first toggle therefore always passes.
        long lastToggleGameTime = LAST_TOGGLE_GAME_TIME.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        // Toggles at 100 and 105 make the second one ignored, while 110 is accepted. If game time
        // is behind the stored value, the gap check is skipped.
        if (gameTime >= lastToggleGameTime && gameTime - lastToggleGameTime < TOGGLE_DEBOUNCE_TICKS) {
            return;
        }
        // The time is recorded before the eligibility checks, so a rejected attempt also restarts
        // the debounce window.
        LAST_TOGGLE_GAME_TIME.put(player.getUUID(), gameTime);

        if (!canFlyWith(entity, player)) {
            stop(entity);
            return;
        }

        // A second accepted toggle while airborne acts as the off switch.
        if (entity.getDragonFlightMode().airborne()) {
            stop(entity);
            return;
        }

        // Entering flight goes straight to HOVER at zero speed with gravity off and no leftover
        // motion.
        entity.getNavigation().stop();
        entity.setNoGravity(true);
        entity.setDragonFlightMode(DragonFlightMode.HOVER);
        entity.setDragonFlightSpeed(0.0F);
        entity.setDragonFlightHighSpeed(false);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
        entity.resetFallDistance();
        // The start tick feeds takeoff timing and the ground-contact grace period.
        FLIGHT_START_TICK.put(entity.getUUID(), entity.tickCount);
        // The rider's look seeds the heading, so the first turn limit is measured from where the
        // rider faces.
        FLIGHT_DIRECTIONS.put(entity.getUUID(), getLookDirection(player));
    }

    public static boolean isFlying(DaGouJiaoEntity entity) {
        return entity.getDragonFlightMode().airborne();
    }

    /**
     * Safety net for ticks that don't pass through tickRidden: it stops flight when there is no
     * qualifying player rider. It runs only on the server.
     */
    public static void tick(DaGouJiaoEntity entity) {
        if (!isFlying(entity) || entity.level().isClientSide) {
            return;
        }

        // A passenger that is not a player becomes null, which makes canFlyWith fail.
        Player player = entity.getFirstPassenger() instanceof Player ridingPlayer ? ridingPlayer : null;
        if (!canFlyWith(entity, player)) {
            stop(entity);
        }
    }

    /**
     * The eligibility check comes first, then the TAKEOFF branch, then the ground check. Only
     * after that are speed, heading and movement updated for the tick.
     */
    public static void tickRidden(DaGouJiaoEntity entity, Player player) {
        if (!canFlyWith(entity, player)) {
            stop(entity);
            return;
        }

        if (entity.getDragonFlightMode() == DragonFlightMode.TAKEOFF) {
            tickTakeoff(entity, player);
            return;
        }

        boolean accelerating = isAccelerating(player);
        if (hasTouchedGround(entity)) {
            stop(entity);
            return;
        }

        entity.getNavigation().stop();
        entity.setNoGravity(true);

        double currentSpeed = updateCruiseSpeed(entity, accelerating);
        // Mode follows speed with a small threshold. Decelerating from 0.18 by 0.24 reaches 0,
        // which gives HOVER.
        entity.setDragonFlightMode(currentSpeed > 0.01 ? DragonFlightMode.FLYING : DragonFlightMode.HOVER);
        entity.setDragonFlightHighSpeed(false);
        entity.resetFallDistance();
        entity.hasImpulse = true;

        Vec3 flightDirection = getLimitedFlightDirection(entity, player, currentSpeed);
        // While moving, the body faces the limited heading. At zero speed it mirrors the rider's
        // rotation.
        if (currentSpeed > 0.0) {
            faceDirection(entity, flightDirection);
        } else {
            faceRider(entity, player);
        }
        // Movement is the heading scaled by speed, or the small hover sway when stopped.
        Vec3 movement = currentSpeed > 0.0 ? flightDirection.scale(currentSpeed) : getHoverDrift(entity);
        entity.setDeltaMovement(movement);
        spawnFullSpeedRingIfNeeded(entity, movement, currentSpeed);
    }

    public static boolean isAtTopCruiseSpeed(DaGouJiaoEntity entity) {
        // Speed is stored as a float, and (float) 7.2 is slightly below 7.2, so the check uses
        // 7.199 to still count a capped speed as top speed.
        return entity.getDragonFlightSpeed() >= 7.199;
    }

    public static void setFlightDirection(DaGouJiaoEntity entity, Vec3 direction) {
        // Vectors of near-zero length are ignored because normalizing them has no usable
        // direction.
        if (direction.lengthSqr() > 0.0000001) {
            FLIGHT_DIRECTIONS.put(entity.getUUID(), direction.normalize());
        }
    }

    private static void tickTakeoff(DaGouJiaoEntity entity, Player player) {
        faceRider(entity, player);
        entity.getNavigation().stop();
        entity.setNoGravity(true);
        entity.setDragonFlightHighSpeed(false);
        entity.resetFallDistance();
        entity.hasImpulse = true;

        // With no recorded start tick, elapsed is 0 and takeoff begins from full boost.
        int startTick = FLIGHT_START_TICK.getOrDefault(entity.getUUID(), entity.tickCount);
        int elapsedTicks = Math.max(0, entity.tickCount - startTick);
        // TAKEOFF_TICKS is 12, so ticks 0 to 11 climb and tick 12 switches to a motionless HOVER.
        if (elapsedTicks >= TAKEOFF_TICKS) {
            entity.setDragonFlightMode(DragonFlightMode.HOVER);
            entity.setDragonFlightSpeed(0.0F);
            entity.setDeltaMovement(Vec3.ZERO);
            return;
        }

        // Decay falls linearly. At elapsed 6 it is 0.5, giving a boost length of 4.0 out of 8.0.
        double decay = 1.0 - elapsedTicks / (double) TAKEOFF_TICKS;
        Vec3 movement = getTakeoffMovement(player, decay);
        // The recorded speed follows the actual boost length. It is reset to 0 when HOVER begins.
        entity.setDragonFlightSpeed((float) movement.length());
        entity.setDeltaMovement(movement);
    }

    /**
     * Speed steps toward FORWARD_SPEED while forward is held and toward 0 otherwise. From 0 it
     * takes 40 ticks of 0.18 to reach 7.2, and 30 ticks of 0.24 to fall back.
     */
    private static double updateCruiseSpeed(DaGouJiaoEntity entity, boolean accelerating) {
        double currentSpeed = entity.getDragonFlightSpeed();
        double targetSpeed = accelerating ? FORWARD_SPEED : 0.0;
        double step = accelerating ? ACCELERATION_PER_TICK : DECELERATION_PER_TICK;
        currentSpeed = moveTowards(currentSpeed, targetSpeed, step);
        entity.setDragonFlightSpeed((float) currentSpeed);
        return currentSpeed;
    }

    public static void stop(DaGouJiaoEntity entity) {
        stopFlight(entity);
    }

    public static void clearPlayerState(ServerPlayer player) {
        LAST_TOGGLE_GAME_TIME.remove(player.getUUID());
    }

    /**
     * Unlike stopFlight, this only drops map entries and leaves the entity's mode and physics
     * untouched.
     */
    public static void clearEntityState(DaGouJiaoEntity entity) {
        FLIGHT_START_TICK.remove(entity.getUUID());
        LAST_FULL_SPEED_RING_TICK.remove(entity.getUUID());
        FLIGHT_DIRECTIONS.remove(entity.getUUID());
    }

    private static void stopFlight(DaGouJiaoEntity entity) {
        // Runs only on the server. On the client this call changes nothing.
        if (entity.level().isClientSide) {
            return;
        }

        entity.setDragonFlightMode(DragonFlightMode.GROUNDED);
        entity.setDragonFlightSpeed(0.0F);
        entity.setDragonFlightHighSpeed(false);
        // Gravity is restored so the entity falls normally after landing or dismount.
        entity.setNoGravity(false);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.resetFallDistance();
        FLIGHT_START_TICK.remove(entity.getUUID());
        LAST_FULL_SPEED_RING_TICK.remove(entity.getUUID());
        FLIGHT_DIRECTIONS.remove(entity.getUUID());
    }

    /**
     * Every condition must hold; a null player fails first, so the later calls never see null.
     */
    private static boolean canFlyWith(DaGouJiaoEntity entity, Player player) {
        return player != null
                && entity.isEndWardenForm()
                && entity.isTame()
                && entity.isOwnedBy(player)
                && player.getVehicle() == entity
                && entity.isAlive();
    }

    private static boolean isAccelerating(Player player) {
        // A server player's forward state comes from its last client input, and other players use
        // the forward impulse zza.
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.getLastClientInput().forward();
        }
        return player.zza > 0.0F;
    }

    private static Vec3 getTakeoffMovement(Player player, double decay) {
        Vec3 direction = player.getLookAngle();
        // A zero look vector falls back to a level direction from yaw alone.
        if (direction.lengthSqr() < 0.0000001) {
            direction = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        // Adding 0.8 upward before renormalizing tilts the climb. A level look of (1, 0, 0)
        // becomes about (0.78, 0.62, 0), roughly 39 degrees up, scaled by 8.0 times decay.
        Vec3 boostedDirection = direction.normalize().add(0.0, TAKEOFF_UP_BONUS, 0.0).normalize();
        return boostedDirection.scale(TAKEOFF_SPEED * decay);
    }

    private static Vec3 getHoverDrift(DaGouJiaoEntity entity) {
        // This variant holds still in hover instead of swaying.
        if (entity.isWitherDagoujiao()) {
            return Vec3.ZERO;
        }

        // Gentle sine-wave drift; the phases come from the UUID so each entity sways differently.
        long seed = entity.getUUID().getLeastSignificantBits();
        // Three separate 10-bit slices of the UUID's low bits set each axis's phase.
        double phaseX = (seed & 1023L) * 0.017;
        double phaseY = ((seed >>> 10) & 1023L) * 0.019;
        double phaseZ = ((seed >>> 20) & 1023L) * 0.023;
        double time = entity.tickCount;
        double x = Math.sin(time * 0.031 + phaseX) * HOVER_DRIFT_HORIZONTAL_SPEED;
        double y = Math.sin(time * 0.047 + phaseY) * HOVER_DRIFT_VERTICAL_SPEED;
        double z = Math.cos(time * 0.037 + phaseZ) * HOVER_DRIFT_HORIZONTAL_SPEED;
        return new Vec3(x, y, z);
    }

    private static Vec3 getLimitedFlightDirection(DaGouJiaoEntity entity, Player player, double currentSpeed) {
        Vec3 target = getLookDirection(player);
        // This variant and near-zero speed both snap straight to the rider's look and store it as
        // the new heading.
        if (entity.isWitherDagoujiao()) {
            FLIGHT_DIRECTIONS.put(entity.getUUID(), target);
            return target;
        }

        if (currentSpeed <= 0.01) {
            FLIGHT_DIRECTIONS.put(entity.getUUID(), target);
            return target;
        }

        // With no stored heading, or a degenerate one, the turn starts from the target and ends
        // there.
        Vec3 current = FLIGHT_DIRECTIONS.getOrDefault(entity.getUUID(), target);
        if (current.lengthSqr() < 0.0000001) {
            current = target;
        }

        // At speed 3.6, progress is 0.5 and the per-tick limit is 28 + (4 - 28) * 0.5 = 16
        // degrees.
        double speedProgress = Math.clamp(currentSpeed / FORWARD_SPEED, 0.0, 1.0);
        double maxTurnDegrees = MAX_TURN_DEGREES_PER_TICK
                + (MIN_TURN_DEGREES_PER_TICK - MAX_TURN_DEGREES_PER_TICK) * speedProgress;
        Vec3 next = rotateTowards(current.normalize(), target, Math.toRadians(maxTurnDegrees));
        FLIGHT_DIRECTIONS.put(entity.getUUID(), next);
        return next;
    }

    /**
     * Returns the target when it is within the limit. Otherwise it linearly blends the two unit
     * vectors by limit / angle and renormalizes, which turns by about the limit.
     */
    private static Vec3 rotateTowards(Vec3 current, Vec3 target, double maxAngleRadians) {
        Vec3 normalizedTarget = target.normalize();
        double dot = Math.clamp(current.dot(normalizedTarget), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle <= maxAngleRadians || angle < 0.00001) {
            return normalizedTarget;
        }

        double progress = maxAngleRadians / angle;
        // A 90-degree gap with a 16-degree limit gives progress 0.178. The blend then turns by
        // about 12 degrees this tick.
        Vec3 blended = current.scale(1.0 - progress).add(normalizedTarget.scale(progress));
        // Opposite vectors can blend to near zero, and in that case the target is used directly.
        return blended.lengthSqr() < 0.0000001 ? normalizedTarget : blended.normalize();
    }

    private static Vec3 getLookDirection(Player player) {
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 0.0000001) {
            direction = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        return direction.normalize();
    }

    private static void spawnFullSpeedRingIfNeeded(DaGouJiaoEntity entity, Vec3 movement, double currentSpeed) {
        // Rings appear only on a server level, at top speed, and while actually moving.
        if (!(entity.level() instanceof ServerLevel level)
                || currentSpeed < 7.199
                || movement.lengthSqr() < 0.0000001) {
            return;
        }

        // The default of minus the interval lets the first ring spawn from tick 0 onward.
        int lastRingTick = LAST_FULL_SPEED_RING_TICK.getOrDefault(entity.getUUID(), -FULL_SPEED_RING_INTERVAL_TICKS);
        if (entity.tickCount - lastRingTick < FULL_SPEED_RING_INTERVAL_TICKS) {
            return;
        }

        Vec3 forward = movement.normalize();
        // The ring is centred at mid-height, 3 blocks behind the entity along its motion, and
        // faces the direction of travel.
        Vec3 center = entity.position()
                .add(0.0, entity.getBbHeight() * 0.5, 0.0)
                .subtract(forward.scale(SPEED_RING_BACK_OFFSET));
        CustomModelRingEffect.spawn(
                level,
                center,
                forward,
                SPEED_RING_LIFETIME_TICKS,
                SPEED_RING_START_SCALE,
                SPEED_RING_END_SCALE,
                DRAGON_SPEED_RING_TEXTURE
        );
        LAST_FULL_SPEED_RING_TICK.put(entity.getUUID(), entity.tickCount);
    }

    /**
     * Moves by at most maxStep and never overshoots the target. A value already equal to the
     * target is returned unchanged.
     */
    private static double moveTowards(double current, double target, double maxStep) {
        if (current < target) {
            return Math.min(current + maxStep, target);
        }
        if (current > target) {
            return Math.max(current - maxStep, target);
        }
        return current;
    }

    private static boolean hasTouchedGround(DaGouJiaoEntity entity) {
        int startTick = FLIGHT_START_TICK.getOrDefault(entity.getUUID(), entity.tickCount);
        // If flight starts at tick 100, ground contact is ignored through tick 103 and checked
        // from tick 104.
        if (entity.tickCount - startTick <= COLLISION_GRACE_TICKS) {
            return false;
        }

        // This variant at top speed does not stop on ground contact.
        if (entity.isWitherDagoujiao() && isAtTopCruiseSpeed(entity)) {
            return false;
        }

        return entity.onGround();
    }

    private static void faceRider(DaGouJiaoEntity entity, Player player) {
        entity.setYRot(player.getYRot());
        entity.setXRot(player.getXRot());
        // The previous-tick yaw and the body and head yaw are also set, so the rotation changes at
        // once instead of being interpolated.
        entity.yRotO = entity.getYRot();
        entity.yBodyRot = entity.getYRot();
        entity.yHeadRot = entity.getYRot();
    }

    private static void faceDirection(DaGouJiaoEntity entity, Vec3 direction) {
        // Yaw is atan2(z, x) in degrees minus 90, so (0, 0, 1) gives yaw 0. Pitch is negated, so
        // climbing with y = 0.5 gives -30.
        float yaw = (float) (Math.atan2(direction.z, direction.x) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.asin(Math.clamp(direction.y, -1.0, 1.0)) * 180.0 / Math.PI);
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        entity.yRotO = entity.getYRot();
        entity.yBodyRot = entity.getYRot();
        entity.yHeadRot = entity.getYRot();
    }
}
