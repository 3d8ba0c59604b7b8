/*
 * Runs a server-side ritual in which three prepared DaGouJiaoEntity dogs near a freshly spawned
 * wither drain it, and the dog in the dragon role is turned into a wither dog. tryStart records a
 * RitualState keyed by the wither's UUID and locks the three dogs in a shared busy set. tickPost
 * then drives each ritual through two phases: a birth phase that follows the wither's spawn
 * countdown, and a usurping phase that steps the wither's health down every 20 calls. tickPre
 * re-freezes withers that are usurping. All state lives in two static collections shared by every
 * ritual in every dimension, and cleanup removes a ritual's entries from both. If the wither or a
 * required dog disappears, the ritual ends, and during usurping the wither is discarded as well.
 */
package com.dordevan.dagoujiao.entity.ritual;

import com.dordevan.dagoujiao.dagoujiao;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.dordevan.dagoujiao.registry.ModParticles;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WitherUsurpRitual {
    /**
     * Half the side of the cube searched for candidate dogs. The box is 48 blocks on each side
     * around the wither's centre, so its corners reach farther than 24 blocks in a straight line.
     */
    public static final double SEARCH_RADIUS = 24.0D;
    /**
     * Horizontal distance of each ritual point from the wither centre; DOG_VERTICAL_OFFSET lifts
     * the points above that centre.
     */
    public static final double RITUAL_RADIUS = 7.0D;
    public static final double DOG_VERTICAL_OFFSET = 1.8D;
    /**
     * Largest distance a dog is moved per call. DOG_HOLD_RADIUS is the zone inside which a dog is
     * not moved at all, and DOG_ORBIT_START_RADIUS is the looser distance that counts as arrived
     * for starting the orbit.
     */
    public static final double DOG_PULL_SPEED = 0.36D;
    public static final double DOG_HOLD_RADIUS = 0.18D;
    public static final double DOG_ORBIT_START_RADIUS = 0.45D;
    /**
     * Added to the angle once per movement call while orbiting, so a full circle takes 120 calls,
     * or six seconds if called every tick at 20 ticks per second.
     */
    public static final double DOG_ORBIT_ANGULAR_SPEED = (Math.PI * 2.0D) / 120.0D;
    public static final double PARTICLE_LINE_SPACING = 0.42D;

    /**
     * A wither is only accepted when its tickCount is 0 or 1, so a ritual can only start right
     * after the wither spawns.
     */
    public static final int START_MAX_AGE_TICKS = 1;
    /**
     * Full length of the countdown used to turn the wither's remaining invulnerable ticks into
     * birth progress from 0 to 1.
     */
    public static final int VANILLA_WITHER_INVULNERABLE_TICKS = 220;
    /**
     * The countdown value at which the birth phase hands over to usurping, and the value the
     * wither is held at while usurping.
     */
    public static final int BIRTH_CUTOFF_INVULNERABLE_TICKS = 8;
    public static final int USURP_INTERVAL_TICKS = 20;
    /**
     * Progress thresholds at which the echo, breeze and dragon particle lines switch on. With a
     * 220-tick countdown these are reached once 146, 73 and 11 or fewer ticks remain.
     */
    public static final float ECHO_LINE_PROGRESS = 1.0F / 3.0F;
    public static final float BREEZE_LINE_PROGRESS = 2.0F / 3.0F;
    public static final float DRAGON_LINE_PROGRESS = 0.95F;

    public static final int WITHER_HIT_EXPLOSION_PARTICLES = 10;
    public static final int DOG_CONSUME_BURST_PARTICLES = 72;
    public static final int DRAGON_CONVERSION_BURST_PARTICLES = 150;

    /**
     * Rituals keyed by wither UUID. The tick methods iterate a copy of its values because cleanup
     * removes entries in the middle of the loop.
     */
    private static final Map<UUID, RitualState> ACTIVE_RITUALS = new HashMap<>();
    /**
     * UUIDs of dogs held by a ritual. findPreparedDogs skips them so one dog cannot join two
     * rituals, and isRitualLocked exposes the set to other code.
     */
    private static final Set<UUID> BUSY_DOGS = new HashSet<>();
    /**
     * Resolved once when the class loads. It is null when the field cannot be found, and then boss
     * bar updates are skipped.
     */
    private static final Field WITHER_BOSS_EVENT_FIELD = findWitherBossEventField();

    private WitherUsurpRitual() {
    }

    /**
     * Starts only for a wither still in its spawn countdown, at most one tick old, and not already
     * tracked. If any of the three dog roles has no candidate, nothing is recorded. The starting
     * orbit angle is the wither's yaw converted to radians.
     */
    public static void tryStart(ServerLevel level, WitherBoss wither) {
        if (wither.getInvulnerableTicks() <= 0
            || wither.tickCount > START_MAX_AGE_TICKS
            || ACTIVE_RITUALS.containsKey(wither.getUUID())) {
            return;
        }

        RitualDogs dogs = findPreparedDogs(level, wither);
        if (dogs == null) {
            return;
        }

        double baseAngle = Math.toRadians(wither.getYRot());
        RitualState state = new RitualState(level.dimension(), wither.getUUID(), dogs.dragon().getUUID(),
            dogs.echo().getUUID(), dogs.breeze().getUUID(), baseAngle);
        ACTIVE_RITUALS.put(wither.getUUID(), state);
        BUSY_DOGS.add(dogs.dragon().getUUID());
        BUSY_DOGS.add(dogs.echo().getUUID());
        BUSY_DOGS.add(dogs.breeze().getUUID());
        // Each dog is stripped of riders, target and flight state, and made gravity-free before
        // the first movement call.
        prepareDogForRitual(dogs.dragon());
        prepareDogForRitual(dogs.echo());
        prepareDogForRitual(dogs.breeze());
    }

    /**
     * Only releases the busy lock. Any ritual entry that names this dog keeps its UUID and keeps
     * looking the dog up by it.
     */
    public static void clearDogState(DaGouJiaoEntity entity) {
        BUSY_DOGS.remove(entity.getUUID());
    }

    /**
     * Re-applies the hold to rituals that are usurping but not finishing, and drops any whose
     * level or wither is gone. Finishing rituals are not held.
     */
    public static void tickPre(MinecraftServer server) {
        for (RitualState state : List.copyOf(ACTIVE_RITUALS.values())) {
            if (!state.usurping || state.finishing) {
                continue;
            }

            ServerLevel level = server.getLevel(state.dimension);
            if (level == null || !(level.getEntity(state.witherId) instanceof WitherBoss wither) || wither.isRemoved()) {
                cleanup(server, state, false);
                continue;
            }

            holdUsurpingWither(wither, state);
        }
    }

    /**
     * Advances every tracked ritual one step, choosing the birth or usurping phase from the
     * usurping flag. A missing level or wither ends the ritual through cleanup without keeping the
     * wither.
     */
    public static void tickPost(MinecraftServer server) {
        for (RitualState state : List.copyOf(ACTIVE_RITUALS.values())) {
            ServerLevel level = server.getLevel(state.dimension);
            if (level == null || !(level.getEntity(state.witherId) instanceof WitherBoss wither) || wither.isRemoved()) {
                cleanup(server, state, false);
                continue;
            }

            if (!state.usurping) {
                tickBirthPhase(server, level, wither, state);
            } else {
                tickUsurpingPhase(server, level, wither, state);
            }
        }
    }

    public static boolean isRitualLocked(DaGouJiaoEntity entity) {
        return BUSY_DOGS.contains(entity.getUUID());
    }

    /**
     * Needs all three dogs; losing any of them ends the ritual and leaves the wither to finish
     * spawning on its own. The switch to usurping needs both a countdown of 8 or less and the
     * dragon line already on, and it immediately holds the wither at full health.
     */
    private static void tickBirthPhase(MinecraftServer server, ServerLevel level, WitherBoss wither, RitualState state) {
        RitualDogs dogs = getRequiredDogs(level, state, true, true, true);
        if (dogs == null) {
            cleanup(server, state, true);
            return;
        }

        moveDogsToRitualPoints(level, wither, state, dogs);
        float progress = getBirthProgress(wither);
        updateParticleLines(state, progress);
        spawnActiveLines(level, wither, state, dogs);

        if (wither.getInvulnerableTicks() <= BIRTH_CUTOFF_INVULNERABLE_TICKS && state.dragonLine) {
            state.usurping = true;
            state.currentHealth = wither.getMaxHealth();
            state.usurpTicks = 0;
            state.usurpStage = 0;
            holdUsurpingWither(wither, state);
        }
    }

    /**
     * Which dogs must still exist depends on the stage: all three at stage 0, breeze and dragon at
     * stage 1 because echo has been discarded, only the dragon at stage 2, and none once
     * finishing. usurpTicks counts 1 to 20, then resets and one stage executes.
     */
    private static void tickUsurpingPhase(MinecraftServer server, ServerLevel level, WitherBoss wither, RitualState state) {
        boolean requireEcho = state.usurpStage <= 0 && !state.finishing;
        boolean requireBreeze = state.usurpStage <= 1 && !state.finishing;
        boolean requireDragon = !state.finishing;

        RitualDogs dogs = getRequiredDogs(level, state, requireEcho, requireBreeze, requireDragon);
        if (dogs == null) {
            // A required dog going missing after usurping began removes the wither outright
            // instead of releasing it.
            failStartedRitual(server, level, wither, state);
            return;
        }

        if (state.finishing) {
            tickFinishingPhase(level, wither, state);
            return;
        }

        holdUsurpingWither(wither, state);
        moveDogsToRitualPoints(level, wither, state, dogs);
        spawnActiveLines(level, wither, state, dogs);

        state.usurpTicks++;
        if (state.usurpTicks < USURP_INTERVAL_TICKS) {
            return;
        }

        state.usurpTicks = 0;
        executeUsurpStage(server, level, wither, state, dogs);
    }

    /**
     * Searches a cube around the wither for dogs that are alive, ready, not already wither dogs,
     * and not locked. It keeps the nearest candidate for each role by squared distance, and the
     * strict comparison means the first of equally near candidates wins. Returns null unless all
     * three roles are filled.
     */
    private static RitualDogs findPreparedDogs(ServerLevel level, WitherBoss wither) {
        Vec3 center = wither.getBoundingBox().getCenter();
        AABB searchBox = AABB.ofSize(center, SEARCH_RADIUS * 2.0D, SEARCH_RADIUS * 2.0D, SEARCH_RADIUS * 2.0D);
        List<DaGouJiaoEntity> candidates = level.getEntitiesOfClass(DaGouJiaoEntity.class, searchBox,
            entity -> entity.isAlive()
                && entity.isWitherUsurpReady()
                && !entity.isWitherDagoujiao()
                && !BUSY_DOGS.contains(entity.getUUID()));

        DaGouJiaoEntity dragon = null;
        DaGouJiaoEntity echo = null;
        DaGouJiaoEntity breeze = null;
        double dragonDistance = Double.MAX_VALUE;
        double echoDistance = Double.MAX_VALUE;
        double breezeDistance = Double.MAX_VALUE;

        // The three role checks exclude each other, so each candidate can fill only one role and
        // the else-if order does not change the result.
        for (DaGouJiaoEntity candidate : candidates) {
            double distance = candidate.distanceToSqr(wither);
            if (isPreparedDragon(candidate) && distance < dragonDistance) {
                dragon = candidate;
                dragonDistance = distance;
            } else if (isPreparedEcho(candidate) && distance < echoDistance) {
                echo = candidate;
                echoDistance = distance;
            } else if (isPreparedBreeze(candidate) && distance < breezeDistance) {
                breeze = candidate;
                breezeDistance = distance;
            }
        }

        if (dragon == null || echo == null || breeze == null) {
            return null;
        }
        return new RitualDogs(dragon, echo, breeze);
    }

    /**
     * A returned dog may be null when its flag is false, so callers must tolerate null fields.
     */
    private static RitualDogs getRequiredDogs(ServerLevel level, RitualState state, boolean requireEcho, boolean requireBreeze, boolean requireDragon) {
        DaGouJiaoEntity dragon = getRitualDog(level, state.dragonId);
        DaGouJiaoEntity echo = getRitualDog(level, state.echoId);
        DaGouJiaoEntity breeze = getRitualDog(level, state.breezeId);

        if ((requireDragon && dragon == null)
            || (requireEcho && echo == null)
            || (requireBreeze && breeze == null)) {
            return null;
        }
        return new RitualDogs(dragon, echo, breeze);
    }

    /**
     * Returns null for an entity that is absent, dead, removed, or of another type.
     */
    private static DaGouJiaoEntity getRitualDog(ServerLevel level, UUID dogId) {
        Entity entity = level.getEntity(dogId);
        return entity instanceof DaGouJiaoEntity dog && dog.isAlive() && !dog.isRemoved() ? dog : null;
    }

    private static boolean isPreparedDragon(DaGouJiaoEntity entity) {
        return entity.isEndWardenForm() && !entity.isWardenForm() && !entity.hasBreezeWind();
    }

    private static boolean isPreparedEcho(DaGouJiaoEntity entity) {
        return entity.isWardenForm() && !entity.isEndWardenForm() && !entity.hasBreezeWind();
    }

    private static boolean isPreparedBreeze(DaGouJiaoEntity entity) {
        return entity.hasBreezeWind() && !entity.isEndWardenForm() && !entity.isWardenForm();
    }

    /**
     * Called on every movement call as well as at start, so any riders, navigation, target, charge
     * or flight state set since the last call is cleared again.
     */
    private static void prepareDogForRitual(DaGouJiaoEntity dog) {
        dog.ejectPassengers();
        dog.getNavigation().stop();
        dog.setTarget(null);
        dog.setSonicChargeTicks(0);
        dog.setDragonFlightMode(DragonFlightMode.GROUNDED);
        dog.setDragonFlightSpeed(0.0F);
        dog.setDragonFlightHighSpeed(false);
        dog.setNoGravity(true);
        dog.resetFallDistance();
    }

    /**
     * Moves each dog toward its point on a circle around the wither. The angle only advances once
     * orbiting has begun, so the points stay fixed until all three dogs arrive.
     */
    private static void moveDogsToRitualPoints(ServerLevel level, WitherBoss wither, RitualState state, RitualDogs dogs) {
        Vec3 witherCenter = wither.getBoundingBox().getCenter();
        if (state.orbiting) {
            state.currentAngle += DOG_ORBIT_ANGULAR_SPEED;
        }

        Vec3 dragonTarget = getRitualPoint(witherCenter, state.currentAngle, 0);
        Vec3 echoTarget = getRitualPoint(witherCenter, state.currentAngle, 1);
        Vec3 breezeTarget = getRitualPoint(witherCenter, state.currentAngle, 2);

        moveDogToPoint(dogs.dragon(), witherCenter, dragonTarget);
        moveDogToPoint(dogs.echo(), witherCenter, echoTarget);
        moveDogToPoint(dogs.breeze(), witherCenter, breezeTarget);

        // Orbiting starts once all three dogs have reached their points.
        if (!state.orbiting
            && isDogNearPoint(dogs.dragon(), dragonTarget)
            && isDogNearPoint(dogs.echo(), echoTarget)
            && isDogNearPoint(dogs.breeze(), breezeTarget)) {
            state.orbiting = true;
        }
    }

    /**
     * Spaces the three points 120 degrees apart at RITUAL_RADIUS. For base angle 0 and centre (0,
     * 64, 0), index 0 is (7, 65.8, 0), index 1 is about (-3.5, 65.8, 6.06), and index 2 is about
     * (-3.5, 65.8, -6.06).
     */
    private static Vec3 getRitualPoint(Vec3 witherCenter, double baseAngle, int index) {
        double angle = baseAngle + index * (Math.PI * 2.0D / 3.0D);
        return new Vec3(witherCenter.x + Math.cos(angle) * RITUAL_RADIUS, witherCenter.y + DOG_VERTICAL_OFFSET,
            witherCenter.z + Math.sin(angle) * RITUAL_RADIUS);
    }

    /**
     * Pulls the dog straight toward the target by at most DOG_PULL_SPEED. At 1.0 blocks away the
     * step is 0.36 blocks along the offset; at 0.3 blocks it is the full 0.3; at 0.18 or less the
     * dog does not move.
     */
    private static void moveDogToPoint(DaGouJiaoEntity dog, Vec3 witherCenter, Vec3 target) {
        if (dog == null || dog.isRemoved()) {
            return;
        }

        prepareDogForRitual(dog);
        Vec3 current = dog.getBoundingBox().getCenter();
        Vec3 offset = target.subtract(current);
        double distance = offset.length();
        Vec3 step = Vec3.ZERO;
        if (distance > DOG_HOLD_RADIUS) {
            step = offset.scale(Math.min(DOG_PULL_SPEED, distance) / distance);
        }

        // Moving with MoverType.SELF lets collision apply. Zeroing the velocity afterwards keeps
        // the dog from drifting on its own momentum before the next call.
        dog.move(MoverType.SELF, step);
        dog.setDeltaMovement(Vec3.ZERO);
        dog.hasImpulse = true;
        dog.resetFallDistance();

        Vec3 look = witherCenter.subtract(dog.position());
        // The factor converts radians to degrees. Subtracting 90 turns the dog to face the
        // wither centre under Minecraft's yaw convention.
        float yaw = (float) (Mth.atan2(look.z, look.x) * (180.0F / (float) Math.PI)) - 90.0F;
        dog.setYRot(yaw);
        dog.yBodyRot = yaw;
        dog.yHeadRot = yaw;
    }

    private static boolean isDogNearPoint(DaGouJiaoEntity dog, Vec3 target) {
        return dog != null
            && !dog.isRemoved()
            && dog.getBoundingBox().getCenter().distanceTo(target) <= DOG_ORBIT_START_RADIUS;
    }

    /**
     * Fraction of the countdown elapsed, clamped: 110 remaining ticks gives 0.5, and 0 remaining
     * gives 1.
     */
    private static float getBirthProgress(WitherBoss wither) {
        return Mth.clamp(1.0F - wither.getInvulnerableTicks() / (float) VANILLA_WITHER_INVULNERABLE_TICKS, 0.0F, 1.0F);
    }

    private static void updateParticleLines(RitualState state, float progress) {
        if (progress >= ECHO_LINE_PROGRESS) {
            state.echoLine = true;
        }
        if (progress >= BREEZE_LINE_PROGRESS) {
            state.breezeLine = true;
        }
        if (progress >= DRAGON_LINE_PROGRESS) {
            state.dragonLine = true;
        }
    }

    /**
     * Draws a line from the wither to each dog whose line is on. The echo and breeze lines also
     * stop once that dog is consumed, while the dragon line lasts until the final stage clears it.
     */
    private static void spawnActiveLines(ServerLevel level, WitherBoss wither, RitualState state, RitualDogs dogs) {
        Vec3 witherCenter = getWitherParticleAnchor(wither);

        if (state.echoLine && !state.echoConsumed) {
            spawnParticleLine(level, witherCenter, getDogParticleAnchor(dogs.echo()), ModParticles.RITUAL_SCULK_SOUL.get());
        }
        if (state.breezeLine && !state.breezeConsumed) {
            spawnParticleLine(level, witherCenter, getDogParticleAnchor(dogs.breeze()), ModParticles.RITUAL_CLOUD.get());
        }
        if (state.dragonLine) {
            spawnParticleLine(level, witherCenter, getDogParticleAnchor(dogs.dragon()), ModParticles.RITUAL_DRAGON_BREATH.get());
        }
    }

    private static Vec3 getWitherParticleAnchor(WitherBoss wither) {
        return new Vec3(wither.getX(), wither.getY() + wither.getBbHeight() * 0.60D, wither.getZ());
    }

    private static Vec3 getDogParticleAnchor(DaGouJiaoEntity dog) {
        if (dog == null) {
            return Vec3.ZERO;
        }
        return new Vec3(dog.getX(), dog.getY() + dog.getBbHeight() * 0.70D, dog.getZ());
    }

    /**
     * Places one motionless particle at each sample point from start to end inclusive, so there
     * are samples + 1 particles. A 7-block line gives ceil(7 / 0.42) = 17 samples and 18
     * particles. Very short lines still get at least 3 particles, and lines under 0.001 blocks get
     * none.
     */
    private static void spawnParticleLine(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle) {
        Vec3 offset = to.subtract(from);
        double distance = offset.length();
        if (distance <= 0.001D) {
            return;
        }

        int samples = Math.max(2, Mth.ceil(distance / PARTICLE_LINE_SPACING));
        for (int i = 0; i <= samples; i++) {
            double progress = i / (double) samples;
            Vec3 point = from.add(offset.scale(progress));
            level.sendParticles(particle, true, true, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    // Keeps the wither frozen in its spawn invulnerability at the health set by the ritual.
    private static void holdUsurpingWither(WitherBoss wither, RitualState state) {
        // Resetting the countdown on every call keeps it from running out. The health is restored
        // to the ritual's value each time, so damage taken in between is undone.
        wither.setInvulnerableTicks(BIRTH_CUTOFF_INVULNERABLE_TICKS);
        wither.setHealth(Math.max(0.0F, state.currentHealth));
        wither.setDeltaMovement(Vec3.ZERO);
        wither.hasImpulse = true;
        setWitherBossBarProgress(wither, state.currentHealth / wither.getMaxHealth());
    }

    /**
     * Each call performs one step. With a maximum health of 300, stage 0 sets health to 200 and
     * discards the echo dog, and stage 1 sets 100 and discards the breeze dog. The last step keeps
     * the current health, but not below 1, converts the dragon dog and starts finishing.
     */
    private static void executeUsurpStage(MinecraftServer server, ServerLevel level, WitherBoss wither, RitualState state, RitualDogs dogs) {
        float maxHealth = wither.getMaxHealth();

        if (state.usurpStage == 0) {
            state.currentHealth = maxHealth * 2.0F / 3.0F;
            applyWitherHitFeedback(level, wither, state.currentHealth);
            consumeDog(level, dogs.echo(), ParticleTypes.SCULK_SOUL, DOG_CONSUME_BURST_PARTICLES);
            state.echoConsumed = true;
            state.echoLine = false;
            state.usurpStage++;
            return;
        }

        if (state.usurpStage == 1) {
            state.currentHealth = maxHealth / 3.0F;
            applyWitherHitFeedback(level, wither, state.currentHealth);
            consumeDog(level, dogs.breeze(), ParticleTypes.CLOUD, DOG_CONSUME_BURST_PARTICLES);
            state.breezeConsumed = true;
            state.breezeLine = false;
            state.usurpStage++;
            return;
        }

        state.currentHealth = Math.max(1.0F, wither.getHealth());
        applyWitherHitFeedback(level, wither, state.currentHealth);
        burstDogParticles(level, dogs.dragon(), ParticleTypes.DRAGON_BREATH, DRAGON_CONVERSION_BURST_PARTICLES);
        state.dragonLine = false;
        convertDragonToWitherDog(level, dogs.dragon());
        state.finishing = true;
        state.finishingTicks = 0;

        // Running the first finishing tick here makes finishingTicks 1, so the first kill attempt
        // happens in this same call.
        tickFinishingPhase(level, wither, state);
    }

    /**
     * Counts calls even after the wither has died. While it lives, a kill is attempted on call 1
     * and on every multiple of 5, so a kill that does not take is retried. The ritual entry is
     * removed only once tickPost finds the wither gone.
     */
    private static void tickFinishingPhase(ServerLevel level, WitherBoss wither, RitualState state) {
        state.finishingTicks++;
        if (!wither.isAlive() || wither.isRemoved()) {
            return;
        }

        if (state.finishingTicks == 1 || state.finishingTicks % 5 == 0) {
            triggerFinalExecution(level, wither);
        }
    }

    /**
     * Sets the health, moves the boss bar to the same fraction, and plays feedback at the particle
     * anchor. The hurt sound is skipped when health is zero, while the explosion sound always
     * plays.
     */
    private static void applyWitherHitFeedback(ServerLevel level, WitherBoss wither, float health) {
        wither.setHealth(Math.max(0.0F, health));
        wither.hurtMarked = true;
        wither.hasImpulse = true;
        setWitherBossBarProgress(wither, health / wither.getMaxHealth());
        level.broadcastEntityEvent(wither, (byte) 2);

        Vec3 center = getWitherParticleAnchor(wither);
        level.sendParticles(ParticleTypes.EXPLOSION, true, true, center.x, center.y, center.z,
            WITHER_HIT_EXPLOSION_PARTICLES, 0.45D, 0.35D, 0.45D, 0.02D);
        if (health > 0.0F) {
            level.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    /**
     * Drops the spawn countdown to zero and stops movement before killing the wither.
     */
    private static void triggerFinalExecution(ServerLevel level, WitherBoss wither) {
        wither.setInvulnerableTicks(0);
        wither.setDeltaMovement(Vec3.ZERO);
        wither.hasImpulse = true;
        wither.hurtMarked = true;
        wither.kill(level);
    }

    /**
     * The dog is marked not ready and then discarded, so it disappears without dying. A null or
     * already removed dog is ignored.
     */
    private static void consumeDog(ServerLevel level, DaGouJiaoEntity dog, ParticleOptions particle, int particleCount) {
        if (dog == null || dog.isRemoved()) {
            return;
        }
        burstDogParticles(level, dog, particle, particleCount);
        dog.setWitherUsurpReady(false);
        dog.discard();
    }

    private static void burstDogParticles(ServerLevel level, DaGouJiaoEntity dog, ParticleOptions particle, int particleCount) {
        if (dog == null || dog.isRemoved()) {
            return;
        }
        Vec3 center = getDogParticleAnchor(dog);
        level.sendParticles(particle, true, true, center.x, center.y, center.z, particleCount, 0.85D, 0.65D, 0.85D, 0.08D);
    }

    /**
     * If the new entity cannot be created, the dragon dog stays with gravity restored, and the
     * ritual still moves on to finishing. Otherwise the replacement is configured before it is
     * added to the level, the owner's advancement is granted, and only then is the dragon dog
     * discarded.
     */
    private static void convertDragonToWitherDog(ServerLevel level, DaGouJiaoEntity dragon) {
        if (dragon == null || dragon.isRemoved()) {
            return;
        }

        DaGouJiaoEntity witherDog = ModEntities.WITHER_DAGOUJIAO.get().create(level, EntitySpawnReason.CONVERSION);
        if (witherDog == null) {
            dragon.setNoGravity(false);
            return;
        }

        copyDragonDogData(dragon, witherDog);
        level.addFreshEntity(witherDog);
        grantWitherUsurpAdvancement(witherDog);
        dragon.setWitherUsurpReady(false);
        dragon.discard();
    }

    /**
     * Only an owner that resolves to a server player receives the advancement.
     */
    private static void grantWitherUsurpAdvancement(DaGouJiaoEntity witherDog) {
        if (witherDog.getOwner() instanceof ServerPlayer player) {
            DaGouJiaoAdvancements.grant(player, DaGouJiaoAdvancements.WITHER_USURP_AGAIN, "completed_wither_usurp_ritual");
        }
    }

    /**
     * Keeps position, facing, taming, owner, sitting, absorbed mob count and any custom name, and
     * resets form, flight and timer state. Health is set after the size is applied, so it uses the
     * maximum health as it stands afterwards.
     */
    private static void copyDragonDogData(DaGouJiaoEntity dragon, DaGouJiaoEntity witherDog) {
        witherDog.setPos(dragon.position());
        witherDog.setYRot(dragon.getYRot());
        witherDog.setXRot(dragon.getXRot());
        witherDog.yBodyRot = dragon.yBodyRot;
        witherDog.yHeadRot = dragon.yHeadRot;

        witherDog.setTame(dragon.isTame(), false);
        witherDog.setOwnerReference(dragon.getOwnerReference());
        witherDog.setOrderedToSit(dragon.isOrderedToSit());
        witherDog.setInSittingPose(dragon.isOrderedToSit());
        witherDog.setAbsorbedMobCount(dragon.getAbsorbedMobCount());
        witherDog.setDaGouJiaoStateType(DaGouJiaoStateType.NORMAL);
        witherDog.setCocoaRageTicks(0);
        witherDog.setWardenForm(false);
        witherDog.setEndWardenForm(true);
        witherDog.setBreezeWindTicks(0);
        witherDog.setDragonFlightMode(DragonFlightMode.GROUNDED);
        witherDog.setDragonFlightSpeed(0.0F);
        witherDog.setDragonFlightHighSpeed(false);
        witherDog.setDragonUsurpMarked(false);
        witherDog.setWitherUsurpReady(false);
        witherDog.setNoGravity(false);
        witherDog.applyRitualStillForTicks(DaGouJiaoEntity.RITUAL_STILL_TICKS);

        if (dragon.hasCustomName()) {
            witherDog.setCustomName(dragon.getCustomName());
            witherDog.setCustomNameVisible(dragon.isCustomNameVisible());
        }

        DaGouJiaoSizeManager.applySize(witherDog);
        witherDog.setHealth(witherDog.getMaxHealth());
    }

    /**
     * Zeroes the boss bar, removes the wither without a death, then releases the dogs.
     */
    private static void failStartedRitual(MinecraftServer server, ServerLevel level, WitherBoss wither, RitualState state) {
        setWitherBossBarProgress(wither, 0.0F);
        wither.discard();
        cleanup(server, state, false);
    }

    /**
     * Entries are removed from both collections first, so the ritual ends even when its level is
     * not loaded. Dog gravity and the wither's velocity are only touched when the level is
     * available. Discarded dogs are not found, so unlockDog skips them.
     */
    private static void cleanup(MinecraftServer server, RitualState state, boolean keepWitherVanilla) {
        ACTIVE_RITUALS.remove(state.witherId);
        BUSY_DOGS.remove(state.dragonId);
        BUSY_DOGS.remove(state.echoId);
        BUSY_DOGS.remove(state.breezeId);

        ServerLevel level = server.getLevel(state.dimension);
        if (level == null) {
            return;
        }

        unlockDog(level, state.dragonId);
        unlockDog(level, state.echoId);
        unlockDog(level, state.breezeId);

        if (keepWitherVanilla && level.getEntity(state.witherId) instanceof WitherBoss wither) {
            wither.setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Restores gravity and clears motion and fall distance, so a dog released in mid-air starts
     * falling from rest.
     */
    private static void unlockDog(ServerLevel level, UUID dogId) {
        if (level.getEntity(dogId) instanceof DaGouJiaoEntity dog && !dog.isRemoved()) {
            dog.setNoGravity(false);
            dog.setDeltaMovement(Vec3.ZERO);
            dog.hasImpulse = true;
            dog.resetFallDistance();
        }
    }

    /**
     * Progress is clamped to 0 to 1 before being set. A field value that is not a ServerBossEvent
     * is ignored, and an access failure is logged rather than thrown.
     */
    private static void setWitherBossBarProgress(WitherBoss wither, float progress) {
        if (WITHER_BOSS_EVENT_FIELD == null) {
            return;
        }

        try {
            Object value = WITHER_BOSS_EVENT_FIELD.get(wither);
            if (value instanceof ServerBossEvent bossEvent) {
                bossEvent.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
            }
        } catch (IllegalAccessException exception) {
            dagoujiao.LOGGER.warn("Unable to update wither ritual boss bar", exception);
        }
    }

    // The wither's boss bar is a private field, so it is reached by reflection.
    private static Field findWitherBossEventField() {
        try {
            Field field = WitherBoss.class.getDeclaredField("bossEvent");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            dagoujiao.LOGGER.warn("Unable to access WitherBoss bossEvent field for wither usurp ritual", exception);
            return null;
        }
    }

    /**
     * Dogs in role order. A field is null only when that dog was not found, which getRequiredDogs
     * allows for roles it was told are not required.
     */
    private record RitualDogs(DaGouJiaoEntity dragon, DaGouJiaoEntity echo, DaGouJiaoEntity breeze) {
    }

    private static final class RitualState {
        private final ResourceKey<Level> dimension;
        private final UUID witherId;
        private final UUID dragonId;
        private final UUID echoId;
        private final UUID breezeId;

        /**
         * Orbit angle in radians; it starts from the wither's yaw and only advances while
         * orbiting.
         */
        private double currentAngle;
        /**
         * Which particle lines are drawn. They are set by birth progress and cleared as each dog
         * is used up.
         */
        private boolean echoLine;
        private boolean breezeLine;
        private boolean dragonLine;
        /**
         * Set when the echo or breeze dog is discarded, and they keep that dog's line hidden
         * afterwards.
         */
        private boolean echoConsumed;
        private boolean breezeConsumed;
        /**
         * usurping switches tickPost from the birth phase to the usurping phase. finishing marks
         * that the dragon dog has been converted and only kill attempts remain.
         */
        private boolean usurping;
        private boolean finishing;
        /**
         * Set once all three dogs are within DOG_ORBIT_START_RADIUS of their points; never
         * cleared.
         */
        private boolean orbiting;
        /**
         * Counts calls between usurp stages, from 0 up to 20.
         */
        private int usurpTicks;
        /**
         * 0 before the echo dog is consumed, 1 before the breeze dog, and 2 for the final step.
         */
        private int usurpStage;
        private int finishingTicks;
        /**
         * Health the wither is held at while usurping; it is set to full when usurping begins.
         */
        private float currentHealth;

        private RitualState(ResourceKey<Level> dimension, UUID witherId, UUID dragonId, UUID echoId, UUID breezeId, double baseAngle) {
            this.dimension = dimension;
            this.witherId = witherId;
            this.dragonId = dragonId;
            this.echoId = echoId;
            this.breezeId = breezeId;
            this.currentAngle = baseAngle;
        }
    }
}
