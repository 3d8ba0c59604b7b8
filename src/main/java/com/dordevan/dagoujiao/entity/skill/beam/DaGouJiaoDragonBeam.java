/*
 * Runs a ridden, charged beam attack for a wither DaGouJiaoEntity. tryStartFromRiding checks the
 * rider and the flight mode, freezes the entity, spawns the charge visual, queues the delayed
 * block and damage effect, and records a state keyed by entity UUID in a static map. tick walks
 * every server level and advances each state by one tick while keeping the entity and rider locked
 * to the stored aim; the boom fires once at CHARGE_TICKS and the lock is released at CHARGE_TICKS
 * plus POST_FIRE_LOCK_TICKS. Cancelling, clearing the entity state or losing the rider before the
 * boom cancels the queued block effect.
 */
package com.dordevan.dagoujiao.entity.skill.beam;

import com.dordevan.dagoujiao.effect.beam.CustomBeamBlockEffect;
import com.dordevan.dagoujiao.effect.beam.CustomBeamEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoDamageSources;
import com.dordevan.dagoujiao.entity.skill.flight.DaGouJiaoDragonFlight;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.network.CustomBeamClearPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class DaGouJiaoDragonBeam {
    private static final double BEAM_LENGTH = 288.0D;
    private static final float INNER_RADIUS = 6.5F;
    private static final float OUTER_RADIUS = 16.0F;
    private static final double ORIGIN_FORWARD_OFFSET = 18.0D;
    /**
     * Timeline in ticks: the boom fires when the count reaches 80, the block effect is queued with
     * a delay of 80 + 4 = 84, and the lock ends at 80 + 14 = 94.
     */
    private static final int CHARGE_TICKS = 80;
    private static final int BLOCK_EFFECT_DELAY_AFTER_BOOM_TICKS = 4;
    private static final int POST_FIRE_LOCK_TICKS = 14;
    private static final int LIFETIME_TICKS = 44;
    private static final float BEAM_DAMAGE = 1000.0F;

    /**
     * Active charges keyed by entity UUID. The map is shared across all levels, so each entry
     * stores its dimension and tickLevel only touches entries for the level being ticked. A
     * present key means the entity is charging or still in the post-fire lock.
     */
    private static final Map<UUID, DragonBeamChargeState> CHARGING = new HashMap<>();

    private DaGouJiaoDragonBeam() {
    }

    /**
     * Returns false with no side effects when the rider is not the owner riding a tame wither
     * variant, or when a charge already exists. An unstable flight mode also shows a message on
     * the action bar.
     */
    public static boolean tryStartFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
        if (!canUse(entity, player) || CHARGING.containsKey(entity.getUUID())) {
            return false;
        }
        if (!isStableForBeam(entity)) {
            player.displayClientMessage(Component.translatable("message.dagoujiao.dragon_beam.stable_only"), true);
            return false;
        }

        // Stops pathing and motion so the entity stays at the computed origin. While flying,
        // gravity is switched off so the entity holds its position through the charge.
        entity.getNavigation().stop();
        entity.setTarget(null);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
        if (DaGouJiaoDragonFlight.isFlying(entity)) {
            entity.setNoGravity(true);
        }

        // The direction is captured once and stored; every later tick reapplies it, so the player
        // cannot steer the beam after starting.
        Vec3 direction = getLookDirection(player);
        lockAim(entity, player, direction);
        Vec3 origin = getBeamOrigin(entity, direction);
        CustomBeamEffect.spawnCharge(level(entity), origin, direction, BEAM_LENGTH, INNER_RADIUS, OUTER_RADIUS, CHARGE_TICKS, LIFETIME_TICKS);
        // The returned id is kept so the queued effect can be cancelled. When the source is null,
        // the damage-source lambda attributes the damage to the target itself.
        UUID blockEffectId = CustomBeamBlockEffect.queue(level(entity), origin, direction, BEAM_LENGTH, 7.67D, OUTER_RADIUS,
                CHARGE_TICKS + BLOCK_EFFECT_DELAY_AFTER_BOOM_TICKS, player,
                new CustomBeamBlockEffect.Options(BEAM_DAMAGE,
                        (beamLevel, source, target) -> DaGouJiaoDamageSources.dragonBeam(beamLevel, source == null ? target : source),
                        CustomBeamBlockEffect.ImpactVisuals.defaults(false)));
        // The state starts at tick 0 with boomPlayed false. The dimension is stored as a string
        // for matching in tickLevel.
        CHARGING.put(entity.getUUID(), new DragonBeamChargeState(level(entity).dimension().location().toString(), player.getUUID(), blockEffectId, 0, direction, false));
        DaGouJiaoSoundManager.playCharge(entity);
        return true;
    }

    /**
     * Cancels at most one charge, the first entry started by this player in map order, and returns
     * true only then. If the entity is not found in the player's current level, only the block
     * effect is cancelled, whatever boomPlayed says, and no clear visual is sent.
     */
    public static boolean tryCancelCharging(ServerPlayer player) {
        Iterator<Map.Entry<UUID, DragonBeamChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DragonBeamChargeState> entry = iterator.next();
            if (!entry.getValue().playerId().equals(player.getUUID())) {
                continue;
            }
            if (player.level() instanceof ServerLevel level && level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity entity) {
                clearCharge(entity, player, true);
            } else {
                CustomBeamBlockEffect.cancel(entry.getValue().blockEffectId());
            }
            // The entry is removed only after clearCharge, because clearCharge reads the state
            // from CHARGING.
            iterator.remove();
            return true;
        }
        return false;
    }

    /**
     * Expected to run once per server tick. Each entry is processed only by the level whose
     * dimension matches, so it advances once per call.
     */
    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            tickLevel(level);
        }
    }

    /**
     * Also true during the post-fire lock, not only while charging.
     */
    public static boolean isCharging(DaGouJiaoEntity entity) {
        return CHARGING.containsKey(entity.getUUID());
    }

    /**
     * Works whether or not a charge exists. The block effect is cancelled only if the boom has not
     * played, no clear visual is sent, and the sonic counter and charge sound are always reset.
     */
    public static void clearEntityState(DaGouJiaoEntity entity) {
        DragonBeamChargeState state = CHARGING.remove(entity.getUUID());
        if (state != null && !state.boomPlayed()) {
            CustomBeamBlockEffect.cancel(state.blockEffectId());
        }
        entity.setSonicChargeTicks(0);
        DaGouJiaoSoundManager.stopCharge(entity);
    }

    /**
     * Example: chargeTicks 40 with partialTick 0.5 gives 40.5 / 80 ≈ 0.506. After the boom the
     * count exceeds 80, and the clamp holds the result at 1.
     */
    public static float getChargeProgress(DaGouJiaoEntity entity, float partialTick) {
        DragonBeamChargeState state = CHARGING.get(entity.getUUID());
        if (state == null) {
            return 0.0F;
        }
        return Math.clamp((state.chargeTicks() + partialTick) / CHARGE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Does nothing without a charge. Otherwise it re-freezes motion and reapplies the stored aim;
     * a server rider also has the rotation locked and sneaking cleared, while any other Player
     * only gets the entity rotated.
     */
    public static void tickRidden(DaGouJiaoEntity entity, Player player) {
        DragonBeamChargeState state = CHARGING.get(entity.getUUID());
        if (state == null) {
            return;
        }
        entity.getNavigation().stop();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.setShiftKeyDown(false);
            lockAim(entity, serverPlayer, state.direction());
        } else {
            lockEntityAim(entity, state.direction());
        }
    }

    private static void tickLevel(ServerLevel level) {
        Iterator<Map.Entry<UUID, DragonBeamChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DragonBeamChargeState> entry = iterator.next();
            DragonBeamChargeState state = entry.getValue();
            if (!level.dimension().location().toString().equals(state.dimensionId())) {
                continue;
            }
            // An unloaded or dead entity's entry is dropped here without calling clearCharge.
            if (!(level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity entity) || !entity.isAlive()) {
                iterator.remove();
                continue;
            }

            // The rider is looked up in this same level. When the rider is missing, clearCharge
            // receives null and sends no clear visual.
            ServerPlayer player = level.getEntity(state.playerId()) instanceof ServerPlayer foundPlayer ? foundPlayer : null;
            if (player == null || !canContinue(entity, player)) {
                clearCharge(entity, player, true);
                iterator.remove();
                continue;
            }

            entity.getNavigation().stop();
            player.setShiftKeyDown(false);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.hasImpulse = true;
            entity.resetFallDistance();
            // The synced sonic counter mirrors progress capped at 80 and drops to 0 once the boom
            // has played.
            entity.setSonicChargeTicks(state.boomPlayed() ? 0 : Math.min(state.chargeTicks(), CHARGE_TICKS));
            if (DaGouJiaoDragonFlight.isFlying(entity)) {
                entity.setNoGravity(true);
            }
            lockAim(entity, player, state.direction());

            // Example: at chargeTicks 79, nextTicks is 80, so fire runs and boomPlayed is set.
            // Ticks 81 to 93 only hold the lock. At chargeTicks 93, nextTicks reaches 94 and the
            // entry is cleared with stopSound false, because fire already stopped the charge
            // sound.
            int nextTicks = state.chargeTicks() + 1;
            if (nextTicks >= CHARGE_TICKS + POST_FIRE_LOCK_TICKS) {
                clearCharge(entity, player, false);
                iterator.remove();
                continue;
            }
            if (nextTicks >= CHARGE_TICKS) {
                if (!state.boomPlayed()) {
                    fire(level, entity, player, state.direction());
                }
                // The states are immutable records, so each tick replaces the value through
                // setValue, which is allowed during iteration.
                entry.setValue(new DragonBeamChargeState(state.dimensionId(), state.playerId(), state.blockEffectId(), nextTicks, state.direction(), true));
            } else {
                entry.setValue(new DragonBeamChargeState(state.dimensionId(), state.playerId(), state.blockEffectId(), nextTicks, state.direction(), state.boomPlayed()));
            }
        }
    }

    /**
     * Handles only the boom's sound, animation and stop. The damage and block changes come from
     * the effect queued at start, which is why that effect is no longer cancelled once boomPlayed
     * is true.
     */
    private static void fire(ServerLevel level, DaGouJiaoEntity entity, ServerPlayer player, Vec3 direction) {
        DaGouJiaoSoundManager.stopCharge(entity);
        DaGouJiaoSoundManager.playBeamBoom(entity);
        entity.setSonicChargeTicks(0);
        entity.startSonicReleaseSquash();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
    }

    /**
     * Must run while the state is still in CHARGING. The block effect is cancelled and the clear
     * packet sent only before the boom, and the packet only when a player is given.
     */
    private static void clearCharge(DaGouJiaoEntity entity, ServerPlayer player, boolean stopSound) {
        DragonBeamChargeState state = CHARGING.get(entity.getUUID());
        if (state != null && !state.boomPlayed()) {
            CustomBeamBlockEffect.cancel(state.blockEffectId());
            if (player != null && player.level() instanceof ServerLevel level) {
                sendClearVisual(level, player);
            }
        }
        entity.setSonicChargeTicks(0);
        if (stopSound) {
            DaGouJiaoSoundManager.stopCharge(entity);
        }
    }

    /**
     * Example: an entity at the origin with a bounding box 4 high, facing +x, gets the origin (18,
     * 2.32, 0).
     */
    private static Vec3 getBeamOrigin(DaGouJiaoEntity entity, Vec3 direction) {
        return entity.position()
                .add(0.0D, entity.getBbHeight() * 0.58D, 0.0D)
                .add(direction.scale(ORIGIN_FORWARD_OFFSET));
    }

    /**
     * Casts without a check, so it relies on a server-side entity.
     */
    private static ServerLevel level(DaGouJiaoEntity entity) {
        return (ServerLevel) entity.level();
    }

    private static boolean canUse(DaGouJiaoEntity entity, ServerPlayer player) {
        return entity.isWitherDagoujiao()
                && entity.isTame()
                && entity.isOwnedBy(player)
                && player.getVehicle() == entity;
    }

    /**
     * Only grounded or hovering flight modes allow starting.
     */
    private static boolean isStableForBeam(DaGouJiaoEntity entity) {
        DragonFlightMode mode = entity.getDragonFlightMode();
        return mode == DragonFlightMode.GROUNDED || mode == DragonFlightMode.HOVER;
    }

    /**
     * Repeats the canUse checks plus isAlive every tick, so dismounting or losing ownership ends
     * the charge.
     */
    private static boolean canContinue(DaGouJiaoEntity entity, ServerPlayer player) {
        return entity.isWitherDagoujiao()
                && entity.isTame()
                && entity.isOwnedBy(player)
                && player.getVehicle() == entity
                && entity.isAlive();
    }

    /**
     * Copies the entity's computed yaw and pitch to the rider so the rider's view follows the
     * locked beam.
     */
    private static void lockAim(DaGouJiaoEntity entity, ServerPlayer player, Vec3 direction) {
        lockEntityAim(entity, direction);
        float yaw = entity.getYRot();
        float pitch = entity.getXRot();
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);
        player.setXRot(pitch);
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90, and pitch is -asin(y) in degrees. Examples: (0, 0,
     * 1) gives yaw 0, (1, 0, 0) gives yaw -90, and (0, 1, 0) gives pitch -90. y is clamped so asin
     * stays defined.
     */
    private static void lockEntityAim(DaGouJiaoEntity entity, Vec3 direction) {
        float yaw = (float) (Math.atan2(direction.z, direction.x) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.asin(Math.clamp(direction.y, -1.0D, 1.0D)) * 180.0D / Math.PI);
        entity.setYRot(yaw);
        entity.setYHeadRot(yaw);
        entity.setYBodyRot(yaw);
        entity.setXRot(pitch);
    }

    /**
     * Sends the clear payload to every player in the level within 192 blocks of the given player,
     * comparing squared distances.
     */
    private static void sendClearVisual(ServerLevel level, ServerPlayer centerPlayer) {
        double rangeSquared = 192.0D * 192.0D;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(centerPlayer) <= rangeSquared) {
                PacketDistributor.sendToPlayer(player, CustomBeamClearPayload.INSTANCE);
            }
        }
    }

    /**
     * When the look vector is near zero length, it falls back to a level vector from the player's
     * yaw, so normalize never receives a zero vector.
     */
    private static Vec3 getLookDirection(ServerPlayer player) {
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0E-7D) {
            direction = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        return direction.normalize();
    }

    /**
     * chargeTicks counts server ticks since the start. boomPlayed turns true on the tick fire
     * runs, so the boom happens once and later clears skip cancelling the block effect.
     */
    private record DragonBeamChargeState(String dimensionId, UUID playerId, UUID blockEffectId, int chargeTicks, Vec3 direction, boolean boomPlayed) {
    }
}
