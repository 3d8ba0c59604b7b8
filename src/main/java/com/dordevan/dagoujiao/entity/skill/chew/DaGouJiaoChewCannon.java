/*
 * Lets a tamed, ridden entity in warden form seize the living entity in front of its mouth, hold
 * it there through a charge, then bite it and fire it forward as a projectile that explodes where
 * it lands. tryStartFromRiding records a charge in CHARGING, keyed by the biter's UUID. tick must
 * run once per server tick: per level it first advances charges, and a finished charge moves its
 * target into FLYING, keyed by the target's UUID, for the flight step in the same pass. Every
 * entry stores its dimension as a string, so only the matching level's pass handles it.
 * clearEntityState drops a biter's charge and frees its target.
 */
package com.dordevan.dagoujiao.entity.skill.chew;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.effect.sculk.TemporarySculkSpreadEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.dragon.EnderDragonExecution;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.skill.cannon.CannonSculkDeathManager;
import com.dordevan.dagoujiao.entity.skill.cannon.DaGouJiaoHumanCannonVisuals;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoChewCannon {
    /**
     * The counter starts at 0 and launch happens when the incremented value reaches this, so the
     * target is held through 80 charge ticks (counter values 0 to 79).
     */
    private static final int CHARGE_TICKS = 80;
    /**
     * Measured as target.tickCount minus the tick at launch; reaching it ends the flight with an
     * explosion even without a collision.
     */
    private static final int FLIGHT_TICKS = 30;
    private static final float CHEW_DAMAGE = 10.0F;
    /**
     * Scales the unit look vector, so the projectile starts at 8 blocks per tick along the biter's
     * facing.
     */
    private static final double LAUNCH_POWER = 8.0;
    /**
     * Subtracted from the stored vertical velocity on each flight tick; over the full 30 ticks the
     * vertical speed drops by 30 × 0.035 = 1.05.
     */
    private static final double FLIGHT_DOWNWARD_ACCELERATION = 0.035;
    /**
     * The search box is centred this far ahead of the mouth height, and its edge is
     * TARGET_SEARCH_SIZE, so it spans 1 block on each side of that centre.
     */
    private static final double TARGET_SEARCH_DISTANCE = 2.2;
    private static final double TARGET_SEARCH_SIZE = 2.0;
    private static final double MOUTH_FORWARD_OFFSET = 1.0;
    private static final double MOUTH_HEIGHT_RATIO = 0.58;
    private static final double LAUNCH_START_EXTRA_FORWARD_OFFSET = 4.0;
    /**
     * A collision only counts once flightTicks exceeds this, that is from the sixth flight tick
     * onward.
     */
    private static final int ENTITY_COLLISION_GRACE_TICKS = 5;
    /**
     * The radius is the target's max health rounded up and clamped into this range: 4.0 gives 5,
     * 12.5 gives 13, 200.0 gives 64.
     */
    private static final int MIN_EXPLOSION_RADIUS = 5;
    private static final int MAX_EXPLOSION_RADIUS = 64;
    private static final float PLAYER_PROJECTILE_SELF_DAMAGE = 100.0F;
    /**
     * Keyed by the biter's UUID, so each biter has at most one charge at a time.
     */
    private static final Map<UUID, ChewChargeState> CHARGING = new HashMap<>();
    /**
     * Keyed by the launched target's UUID and independent of the biter, which may be gone by the
     * time the target lands.
     */
    private static final Map<UUID, ChewFlightState> FLYING = new HashMap<>();

    private DaGouJiaoChewCannon() {
    }

    public static void tryStartFromRiding(DaGouJiaoEntity dagoujiao, ServerPlayer player) {
        // Only the owner, while riding this entity in warden form, can start the attack.
        if (!dagoujiao.isTame() || !dagoujiao.isOwnedBy(player) || player.getVehicle() != dagoujiao || !dagoujiao.isWardenForm()) {
            return;
        }

        if (CHARGING.containsKey(dagoujiao.getUUID())) {
            return;
        }

        if (!(dagoujiao.level() instanceof ServerLevel level)) {
            return;
        }
        // The bite sound plays before the search, so it is heard even when nothing is caught.
        level.playSound(null, dagoujiao.getX(), dagoujiao.getY(), dagoujiao.getZ(), SoundEvents.PANDA_BITE, SoundSource.NEUTRAL, 1.0F, 1.0F);

        Optional<LivingEntity> targetOptional = findTarget(level, dagoujiao, player);
        if (targetOptional.isEmpty()) {
            return;
        }

        LivingEntity target = targetOptional.get();
        // A caught mob loses its path and attack target so its own AI doesn't pull it out of the
        // mouth.
        if (target instanceof Mob targetMob) {
            targetMob.getNavigation().stop();
            targetMob.setTarget(null);
        }
        DaGouJiaoSoundManager.playCharge(dagoujiao);
        dagoujiao.getNavigation().stop();
        dagoujiao.setTarget(null);
        dagoujiao.setSonicChargeTicks(0);

        // The explosion radius is fixed here from the target's max health at the moment it is
        // caught.
        CHARGING.put(
                dagoujiao.getUUID(),
                new ChewChargeState(
                        level.dimension().location().toString(),
                        target.getUUID(),
                        0,
                        explosionRadiusFor(target),
                        directionFromEntity(dagoujiao)
                )
        );
        // Pins the target at once, so it is held from this tick instead of from the first charge
        // tick.
        positionTargetInMouth(dagoujiao, target);
    }

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            tickCharges(level);
            tickFlights(level);
        }
    }

    public static boolean isCharging(DaGouJiaoEntity dagoujiao) {
        return CHARGING.containsKey(dagoujiao.getUUID());
    }

    /**
     * Removing the entry first means a target found in the biter's level is released from the
     * floating, no-physics state; any flight already underway in FLYING is left untouched.
     */
    public static void clearEntityState(DaGouJiaoEntity dagoujiao) {
        ChewChargeState state = CHARGING.remove(dagoujiao.getUUID());
        if (state != null && dagoujiao.level() instanceof ServerLevel level && level.getEntity(state.targetId()) instanceof LivingEntity target) {
            restoreTarget(target);
        }
        clearCharge(dagoujiao, true);
    }

    private static void tickCharges(ServerLevel level) {
        Iterator<Map.Entry<UUID, ChewChargeState>> iterator = CHARGING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChewChargeState> entry = iterator.next();
            ChewChargeState state = entry.getValue();
            if (!level.dimension().location().toString().equals(state.dimensionId())) {
                continue;
            }

            // If the biter is gone or dead, its visuals and sound can't be cleared through it, so
            // only the target is released.
            if (!(level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity dagoujiao) || !dagoujiao.isAlive()) {
                if (level.getEntity(state.targetId()) instanceof LivingEntity target) {
                    restoreTarget(target);
                }
                iterator.remove();
                continue;
            }

            if (!(level.getEntity(state.targetId()) instanceof LivingEntity target) || !target.isAlive()) {
                clearCharge(dagoujiao, true);
                iterator.remove();
                continue;
            }

            // The biter is held still and the target re-pinned each tick, so the target follows
            // the mouth as the biter turns.
            dagoujiao.getNavigation().stop();
            dagoujiao.setDeltaMovement(Vec3.ZERO);
            dagoujiao.hasImpulse = true;
            dagoujiao.setSonicChargeTicks(state.chargeTicks());
            positionTargetInMouth(dagoujiao, target);

            Vec3 chargeDirection = directionFromEntity(dagoujiao);
            // The ring sits at 0.55 of the height plus 0.4 up, slightly off from the mouth point
            // used for holding.
            Vec3 ringCenter = dagoujiao.position()
                    .add(0.0, dagoujiao.getBbHeight() * 0.55 + 0.4, 0.0)
                    .add(chargeDirection.scale(MOUTH_FORWARD_OFFSET));
            DaGouJiaoHumanCannonVisuals.tickWardenChargeTransitionRing(
                    level,
                    dagoujiao.getUUID(),
                    ringCenter,
                    chargeDirection,
                    state.chargeTicks(),
                    false
            );

            // Example: at counter 79 the next value is 80, so the launch runs and the charge entry
            // is removed in the same tick.
            int nextTicks = state.chargeTicks() + 1;
            if (nextTicks >= CHARGE_TICKS) {
                launch(level, dagoujiao, target, state);
                iterator.remove();
            } else {
                // Records are immutable, so a new state replaces the entry, with the counter
                // advanced and the facing resampled.
                entry.setValue(new ChewChargeState(state.dimensionId(), state.targetId(), nextTicks, state.explosionRadius(), directionFromEntity(dagoujiao)));
            }
        }
    }

    private static void launch(ServerLevel level, DaGouJiaoEntity dagoujiao, LivingEntity target, ChewChargeState state) {
        // Cleared first so the charge ring and sound stop even when the bite below kills the
        // target.
        clearCharge(dagoujiao, true);

        Vec3 direction = directionFromEntity(dagoujiao);
        DamageSource chewDamageSource = level.damageSources().mobAttack(dagoujiao);
        target.hurtServer(level, chewDamageSource, CHEW_DAMAGE);
        showChewDamage(level, target, chewDamageSource);
        // A target killed by the bite is released and never launched, so no flight or explosion
        // follows.
        if (!target.isAlive()) {
            restoreTarget(target);
            return;
        }
        dagoujiao.startSonicReleaseSquash();
        Vec3 sonicAttractPoint = dagoujiao.position()
                .add(0.0, dagoujiao.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
                .add(direction.scale(MOUTH_FORWARD_OFFSET));
        // The target is excluded so the sonic boom doesn't hit the entity being launched.
        DaGouJiaoSonicBoomEffect.fireExcluding(level, dagoujiao, sonicAttractPoint, direction, List.of(target));

        // The start point clears both bodies plus 4 blocks: a biter 2 wide and a target 0.6 wide
        // give 1.5 + 0.3 + 4 = 5.8 blocks ahead.
        Vec3 launchStart = dagoujiao.position()
                .add(0.0, dagoujiao.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
                .add(direction.scale(dagoujiao.getBbWidth() * 0.75 + target.getBbWidth() * 0.5 + LAUNCH_START_EXTRA_FORWARD_OFFSET));
        target.teleportTo(launchStart.x, launchStart.y, launchStart.z);
        target.noPhysics = true;

        Vec3 velocity = direction.scale(LAUNCH_POWER);
        target.setNoGravity(true);
        // A launched player is forced into the swimming pose and marked with the sculk death
        // manager for the flight.
        if (target instanceof ServerPlayer player) {
            player.setForcedPose(Pose.SWIMMING);
            CannonSculkDeathManager.mark(player, 50);
        }
        target.setDeltaMovement(velocity);
        target.hasImpulse = true;
        target.hurtMarked = true;
        target.fallDistance = 0.0;
        // launchTick and lastTick both start at the target's current tickCount, so flightTicks
        // counts from 0.
        FLYING.put(
                target.getUUID(),
                new ChewFlightState(target.level().dimension().location().toString(), target.tickCount, target.tickCount, state.explosionRadius(), velocity, launchStart)
        );
    }

    private static void tickFlights(ServerLevel level) {
        Iterator<Map.Entry<UUID, ChewFlightState>> iterator = FLYING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChewFlightState> entry = iterator.next();
            ChewFlightState state = entry.getValue();
            if (!level.dimension().location().toString().equals(state.dimensionId())) {
                continue;
            }

            // The target is looked up in every level, so one that went through a portal is found
            // and released below. A target that unloads or dies in flight is dropped without an
            // explosion.
            if (!(getEntityInAnyLevel(level.getServer(), entry.getKey()) instanceof LivingEntity target) || !target.isAlive()) {
                iterator.remove();
                continue;
            }

            // The target now sits in a different dimension than its launch, so it is released with
            // no explosion.
            if (!target.level().dimension().location().toString().equals(state.dimensionId())) {
                DaGouJiaoHumanCannonVisuals.clearTrailHistory(target);
                restoreTarget(target);
                iterator.remove();
                continue;
            }

            int flightTicks = target.tickCount - state.launchTick();
            // Velocity is built from the stored state, not read back from the entity, so outside
            // pushes during the flight don't alter the trajectory.
            Vec3 velocity = state.velocity().add(0.0, -FLIGHT_DOWNWARD_ACCELERATION, 0.0);
            // Physics is restored on flight ticks so ground and wall collisions can register and
            // end the flight.
            target.noPhysics = false;
            // Collisions are ignored for the first few ticks so the launch itself doesn't count as an impact
            boolean collided = (target.onGround() || target.horizontalCollision || target.verticalCollision)
                    && flightTicks > ENTITY_COLLISION_GRACE_TICKS;
            if (flightTicks >= FLIGHT_TICKS || collided) {
                if (collided) {
                    DaGouJiaoHumanCannonVisuals.spawnImpactRing(level, target, velocity);
                }
                DaGouJiaoHumanCannonVisuals.clearTrailHistory(target);
                // Both the timeout and a collision end here, exploding at the target's current
                // position; only a collision adds the impact ring.
                explodeAndDiscard(level, target, target.position(), state.explosionRadius());
                iterator.remove();
                continue;
            }
            // NoGravity is set again every tick so the fixed per-tick acceleration stays the only
            // vertical change, whatever else touched the entity.
            target.setNoGravity(true);
            target.setDeltaMovement(velocity);
            target.hasImpulse = true;
            target.hurtMarked = true;
            target.fallDistance = 0.0;
            DaGouJiaoHumanCannonVisuals.spawnFlightEffects(level, target, velocity, flightTicks);
            // The new velocity is stored so the next tick subtracts the acceleration again from
            // it.
            entry.setValue(new ChewFlightState(state.dimensionId(), state.launchTick(), target.tickCount, state.explosionRadius(), velocity, state.launchStart()));
        }
    }

    /**
     * Returns the first level's match or null when no loaded level has the UUID.
     */
    private static Entity getEntityInAnyLevel(MinecraftServer server, UUID entityId) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The search is centred on the mouth height, 2.2 blocks ahead; the biter, the rider and any
     * passenger are skipped, and the closest living entity to that centre, by squared distance, is
     * returned, or empty when the box holds none.
     */
    private static Optional<LivingEntity> findTarget(ServerLevel level, DaGouJiaoEntity dagoujiao, ServerPlayer player) {
        Vec3 direction = directionFromEntity(dagoujiao);
        Vec3 center = dagoujiao.position()
                .add(0.0, dagoujiao.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
                .add(direction.scale(TARGET_SEARCH_DISTANCE));
        AABB box = AABB.ofSize(center, TARGET_SEARCH_SIZE, TARGET_SEARCH_SIZE, TARGET_SEARCH_SIZE);
        return level.getEntitiesOfClass(LivingEntity.class, box, target ->
                        target.isAlive()
                                && target != dagoujiao
                                && target != player
                                && !target.isPassenger()
                )
                .stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(center)));
    }

    /**
     * Moves the target to the mouth point, 0.58 of the biter's height up and 1 block ahead, and
     * freezes it there without gravity or collision.
     */
    private static void positionTargetInMouth(DaGouJiaoEntity dagoujiao, LivingEntity target) {
        Vec3 mouth = dagoujiao.position()
                .add(0.0, dagoujiao.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
                .add(directionFromEntity(dagoujiao).scale(MOUTH_FORWARD_OFFSET));
        target.teleportTo(mouth.x, mouth.y, mouth.z);
        target.setDeltaMovement(Vec3.ZERO);
        target.setNoGravity(true);
        target.noPhysics = true;
        target.hasImpulse = true;
        target.hurtMarked = true;
        target.fallDistance = 0.0;
        if (target instanceof Mob targetMob) {
            targetMob.getNavigation().stop();
        }
    }

    /**
     * Resets the charge counter and removes the charge ring; the sound is stopped only when
     * stopSound is true.
     */
    private static void clearCharge(DaGouJiaoEntity dagoujiao, boolean stopSound) {
        dagoujiao.setSonicChargeTicks(0);
        DaGouJiaoHumanCannonVisuals.clearChargeTransitionRing(dagoujiao.getUUID());
        if (stopSound) {
            DaGouJiaoSoundManager.stopCharge(dagoujiao);
        }
    }

    /**
     * Max health is read first because the target may be removed or killed below; it sizes the
     * sculk spread.
     */
    private static void explodeAndDiscard(ServerLevel level, LivingEntity target, Vec3 center, int radius) {
        float maxHealth = target.getMaxHealth();
        // A player is not removed: the explosion gets PLAYER_PROJECTILE_SELF_DAMAGE in the slot
        // that is 0 for other targets, with a death check armed before it, and no sculk spread
        // follows.
        if (target instanceof ServerPlayer player) {
            CannonSculkDeathManager.armCannonExplosionDeathCheck(level, player, center, radius);
            SphereExplosionEffect.explode(level, target, center, radius, false, PLAYER_PROJECTILE_SELF_DAMAGE, 100.0F, SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.SCULK_SOUL));
            restoreTarget(player);
            CannonSculkDeathManager.clear(player);
            return;
        }

        // The dragon is handed to EnderDragonExecution after the explosion instead of being
        // discarded.
        if (target instanceof EnderDragon dragon) {
            restoreTarget(dragon);
            SphereExplosionEffect.explode(level, dragon, center, radius, false, 0.0F, 100.0F, SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.SCULK_SOUL));
            TemporarySculkSpreadEffect.start(level, center, radius, maxHealth);
            EnderDragonExecution.killLaunchedDragon(level, dragon);
            return;
        }

        restoreTarget(target);
        SphereExplosionEffect.explode(level, target, center, radius, false, 0.0F, 100.0F, SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.SCULK_SOUL));
        TemporarySculkSpreadEffect.start(level, center, radius, maxHealth);
        // Other targets are removed with discard rather than killed.
        target.discard();
    }

    /**
     * Undoes the pinning and flight state; hurtMarked makes the zeroed motion reach clients.
     */
    private static void restoreTarget(LivingEntity target) {
        target.setNoGravity(false);
        if (target instanceof ServerPlayer player) {
            player.setForcedPose(null);
            CannonSculkDeathManager.clear(player);
        }
        target.noPhysics = false;
        target.setDeltaMovement(Vec3.ZERO);
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    /**
     * Sends the damage event and a hurt animation packet to clients tracking the target, and to
     * the target itself when it is a player.
     */
    private static void showChewDamage(ServerLevel level, LivingEntity target, DamageSource damageSource) {
        level.broadcastDamageEvent(target, damageSource);
        level.getChunkSource().broadcastAndSend(target, new ClientboundHurtAnimationPacket(target));
    }

    private static int explosionRadiusFor(LivingEntity target) {
        return Math.clamp((int) Math.ceil(target.getMaxHealth()), MIN_EXPLOSION_RADIUS, MAX_EXPLOSION_RADIUS);
    }

    /**
     * Turns yaw and pitch into a unit look vector: yaw 0 with pitch 0 gives (0, 0, 1), yaw 90
     * gives (-1, 0, 0), and pitch -90 gives straight up.
     */
    private static Vec3 directionFromEntity(DaGouJiaoEntity dagoujiao) {
        double yaw = Math.toRadians(dagoujiao.getYRot());
        double pitch = Math.toRadians(dagoujiao.getXRot());
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal).normalize();
    }

    /**
     * direction holds the facing sampled on the latest charge tick.
     */
    private record ChewChargeState(String dimensionId, UUID targetId, int chargeTicks, int explosionRadius, Vec3 direction) {
    }

    /**
     * launchTick anchors the flight timer; lastTick is updated with the target's tickCount on each
     * flight tick.
     */
    private record ChewFlightState(String dimensionId, int launchTick, int lastTick, int explosionRadius, Vec3 velocity, Vec3 launchStart) {
    }
}
