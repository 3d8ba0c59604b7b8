/*
 * Runs a ritual that takes over the End dragon respawn for a marked, fully grown dog. On each
 * call, tick() reads the private respawn stage and portal location of the End's EndDragonFight
 * through reflection. While a respawn runs, it locks the nearest qualifying dog near the portal.
 * Each call then makes the dog rise and spin faster, draws particles toward it, and, during pillar
 * summoning, points the pillar crystals' beams at it. State is kept per dimension in static
 * collections. When the stage clears, completeRitual schedules the new dragon's death, turns the
 * dog into its End warden form and grants the recording player an advancement.
 */
package com.dordevan.dagoujiao.entity.ritual;

import com.dordevan.dagoujiao.dagoujiao;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.dragon.EnderDragonExecution;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.event.DaGouJiaoAdvancements;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.DragonRespawnAnimation;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.feature.SpikeFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DragonUsurpRitual {
    /**
     * AABB.ofSize takes full extents, so the search box spans 256 blocks on each horizontal axis
     * and 160 vertically, reaching 80 above and 80 below the portal center.
     */
    private static final double SEARCH_RADIUS = 128.0D;
    private static final double SEARCH_HEIGHT = 160.0D;
    private static final int CONVERGING_PARTICLES_PER_TICK = 72;
    private static final double PARTICLE_MIN_RADIUS = 8.0D;
    private static final double PARTICLE_RADIUS_RANDOM = 12.0D;
    private static final double PARTICLE_HEIGHT_RANDOM = 8.0D;
    private static final double PARTICLE_SPEED_SCALE = 0.35D;
    private static final double DOG_HOVER_SPEED = 0.12D;
    /**
     * Full ascent is 72 blocks over 600 ticks, which is 0.12 blocks per tick, the same as
     * DOG_HOVER_SPEED, so an unobstructed dog can keep pace with its rising anchor.
     */
    private static final int DOG_ASCENT_DURATION_TICKS = 600;
    private static final double DOG_ASCENT_HEIGHT = 72.0D;
    private static final double DOG_HOVER_HOLD_RADIUS = 0.08D;
    /**
     * Spin speed ramps linearly from 14 to 56 degrees per tick over the first 480 ritual ticks,
     * then stays at 56.
     */
    private static final float DOG_SPIN_BASE_DEGREES_PER_TICK = 14.0F;
    private static final float DOG_SPIN_MAX_DEGREES_PER_TICK = 56.0F;
    private static final int DOG_SPIN_RAMP_TICKS = 480;
    /**
     * Reset to 12 on every tick the dog stays locked, so the immunity only runs out once the
     * ritual stops refreshing it.
     */
    private static final int RITUAL_EXPLOSION_IMMUNITY_REFRESH_TICKS = 12;
    private static final int POST_RITUAL_EXPLOSION_IMMUNITY_TICKS = 10;
    private static final int POST_RITUAL_INVULNERABLE_TICKS = 50;

    /**
     * Keyed by dimension id string. Entries are created, advanced and removed from tick(), and
     * removed by clearDogState().
     */
    private static final Map<String, RitualState> ACTIVE_RITUALS = new HashMap<>();
    /**
     * Holds dimension keys whose current respawn found no qualifying dog or lost its dog, so
     * tick() neither searches again nor restarts a ritual until the respawn stage clears.
     */
    private static final Set<String> IGNORED_RESPAWNS = new HashSet<>();
    /**
     * Both fields are looked up once at class load and are null if absent; the getters then report
     * no stage and a portal at the origin.
     */
    private static final Field RESPAWN_STAGE_FIELD = findField("respawnStage");
    private static final Field PORTAL_LOCATION_FIELD = findField("portalLocation");

    private DragonUsurpRitual() {
    }

    public static void tick(MinecraftServer server) {
        ServerLevel level = server.getLevel(Level.END);
        if (level == null) {
            return;
        }

        EndDragonFight fight = level.getDragonFight();
        if (fight == null) {
            return;
        }

        String dimensionKey = level.dimension().location().toString();
        DragonRespawnAnimation stage = getRespawnStage(fight);
        // A null stage means no respawn is running, or the field could not be read. The ignore
        // flag is cleared so the next respawn searches again. A ritual still stored at this point
        // is treated as finished and completed if the respawn brought a dragon.
        if (stage == null) {
            IGNORED_RESPAWNS.remove(dimensionKey);
            RitualState finishedRitual = ACTIVE_RITUALS.remove(dimensionKey);
            if (finishedRitual != null) {
                completeRitual(level, fight, finishedRitual);
            }
            return;
        }

        // An existing ritual continues; otherwise a new one is started only if this respawn has
        // not already been rejected.
        RitualState state = ACTIVE_RITUALS.get(dimensionKey);
        if (state == null) {
            if (IGNORED_RESPAWNS.contains(dimensionKey)) {
                return;
            }

            DaGouJiaoEntity dog = findNearestMarkedGiant(level, getPortalLocation(fight));
            if (dog == null) {
                IGNORED_RESPAWNS.add(dimensionKey);
                return;
            }
            // The anchor is the dog's position at discovery; the ascent is measured from it, and
            // ritualTicks starts at zero.
            state = new RitualState(dog.getUUID(), dog.position(), new HashMap<>(), 0);
            ACTIVE_RITUALS.put(dimensionKey, state);
        }

        // The dog is re-checked every tick, because it can die, unload, lose its mark or drop
        // below the absorbed mob limit mid-respawn.
        DaGouJiaoEntity lockedDog = getLockedDog(level, state.lockedDogId());
        if (lockedDog == null) {
            // Each pillar crystal gets back the beam target recorded before redirection; a crystal
            // with no recorded entry receives null from the map lookup.
            List<EndCrystal> crystals = getPillarCrystals(level);
            restoreCrystalTargets(crystals, state);
            lockedDogCleanup(level, state.lockedDogId());
            ACTIVE_RITUALS.remove(dimensionKey);
            IGNORED_RESPAWNS.add(dimensionKey);
            return;
        }

        lockDogForRitual(lockedDog, state);
        spawnConvergingEndParticles(level, lockedDog);
        // Beams are redirected only in this stage; in other stages the dog is still held and the
        // particles still spawn.
        if (stage == DragonRespawnAnimation.SUMMONING_PILLARS) {
            redirectPillarCrystalBeams(level, lockedDog, state);
        }
        // RitualState is immutable, so a copy with the next tick count replaces it; the beam
        // target map is the same object in every copy, so recorded originals carry over.
        ACTIVE_RITUALS.put(dimensionKey, new RitualState(
            state.lockedDogId(),
            state.anchorPosition(),
            state.originalBeamTargets(),
                state.ritualTicks() + 1
        ));
    }

    /**
     * Reports whether this dog is the one held by the ritual in its own dimension.
     */
    public static boolean isRitualLocked(DaGouJiaoEntity dog) {
        String dimensionKey = dog.level().dimension().location().toString();
        RitualState state = ACTIVE_RITUALS.get(dimensionKey);
        return state != null && state.lockedDogId().equals(dog.getUUID());
    }

    public static void clearDogState(DaGouJiaoEntity dog) {
        // Removes every ritual entry locked to this dog in any dimension, without restoring
        // crystal beams or marking the respawn as ignored.
        ACTIVE_RITUALS.entrySet().removeIf(entry -> entry.getValue().lockedDogId().equals(dog.getUUID()));
        dog.setDragonUsurpRitualSpinning(false);
        dog.setDragonUsurpExplosionImmunityTicks(0);
    }

    /**
     * Runs after the respawn stage clears. If the locked dog no longer qualifies, nothing happens
     * and the dragon is left alone; if no dragon was respawned, the dog is not transformed.
     */
    private static void completeRitual(ServerLevel level, EndDragonFight fight, RitualState state) {
        // The dog must still meet the same conditions as during the ritual, otherwise the
        // completion is skipped entirely.
        DaGouJiaoEntity dog = getLockedDog(level, state.lockedDogId());
        if (dog == null) {
            return;
        }

        UUID dragonUuid = fight.getDragonUUID();
        // A respawn aborted by a destroyed crystal also clears the stage, but spawns no dragon; the
        // dog is then only released from the ritual lock.
        if (dragonUuid == null || !(level.getEntity(dragonUuid) instanceof EnderDragon dragon)) {
            lockedDogCleanup(level, state.lockedDogId());
            return;
        }
        // Passes the player recorded on the dog, or null when none is recorded, as the credited
        // killer.
        EnderDragonExecution.scheduleRitualDragonKill(level, dragon, dog.getDragonUsurpPlayerUuid().orElse(null));

        dog.setDragonUsurpMarked(false);
        dog.setDragonUsurpRitualSpinning(false);
        dog.setEndWardenForm(true);
        dog.setWardenForm(false);
        dog.setBreezeWindTicks(0);
        dog.setDaGouJiaoStateType(DaGouJiaoStateType.NORMAL);
        dog.setSonicChargeTicks(0);
        // The short post-ritual immunity and invulnerability windows cover the dragon kill and the
        // size change that follow.
        dog.setDragonUsurpExplosionImmunityTicks(POST_RITUAL_EXPLOSION_IMMUNITY_TICKS);
        dog.invulnerableTime = POST_RITUAL_INVULNERABLE_TICKS;
        DaGouJiaoSizeManager.applySize(dog);
        // Health is restored after applySize, so it fills the maximum health of the new size.
        dog.setHealth(dog.getMaxHealth());
        dog.startBellStretch();
        grantDragonUsurpAdvancement(level, dog);
    }

    /**
     * The advancement is granted only if the recorded player is found by this level's entity
     * lookup and is a ServerPlayer.
     */
    private static void grantDragonUsurpAdvancement(ServerLevel level, DaGouJiaoEntity dog) {
        dog.getDragonUsurpPlayerUuid()
                .map(level::getEntity)
                .filter(ServerPlayer.class::isInstance)
                .map(ServerPlayer.class::cast)
                .ifPresent(player -> DaGouJiaoAdvancements.grant(
                        player,
                        DaGouJiaoAdvancements.DRAGON_USURP_REINCARNATION,
                        "completed_dragon_usurp_ritual"
                ));
    }

    /**
     * Picks the qualifying dog with the smallest squared distance to the portal center; on a tie
     * the earlier dog in the list is kept, and an empty result returns null.
     */
    private static DaGouJiaoEntity findNearestMarkedGiant(ServerLevel level, BlockPos portalLocation) {
        Vec3 center = Vec3.atCenterOf(portalLocation);
        AABB searchBox = AABB.ofSize(center, SEARCH_RADIUS * 2.0D, SEARCH_HEIGHT, SEARCH_RADIUS * 2.0D);
        List<DaGouJiaoEntity> dogs = level.getEntitiesOfClass(
                DaGouJiaoEntity.class,
                searchBox,
                dog -> dog.isAlive() && dog.isDragonUsurpMarked() && dog.getAbsorbedMobCount() >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS
        );

        DaGouJiaoEntity closestDog = null;
        double closestDistance = Double.MAX_VALUE;
        for (DaGouJiaoEntity dog : dogs) {
            double distance = dog.distanceToSqr(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestDog = dog;
            }
        }
        return closestDog;
    }

    /**
     * Returns the dog only while it is alive, still marked and at the absorbed mob limit, the same
     * rule the initial search uses.
     */
    private static DaGouJiaoEntity getLockedDog(ServerLevel level, UUID dogUuid) {
        return level.getEntity(dogUuid) instanceof DaGouJiaoEntity dog
                && dog.isAlive()
                && dog.isDragonUsurpMarked()
                && dog.getAbsorbedMobCount() >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS
                ? dog
                : null;
    }

    private static void redirectPillarCrystalBeams(ServerLevel level, DaGouJiaoEntity lockedDog, RitualState state) {
        redirectCrystalBeams(getPillarCrystals(level), lockedDog, state);
    }

    /**
     * Collects the crystals inside the top bounding box of each End spike, which are the pillar
     * crystals the respawn works with.
     */
    private static List<EndCrystal> getPillarCrystals(ServerLevel level) {
        return SpikeFeature.getSpikesForLevel(level).stream()
                .flatMap(spike -> level.getEntitiesOfClass(EndCrystal.class, spike.getTopBoundingBox()).stream())
                .toList();
    }

    private static void redirectCrystalBeams(List<EndCrystal> crystals, DaGouJiaoEntity lockedDog, RitualState state) {
        if (crystals == null || crystals.isEmpty()) {
            return;
        }

        // The target is recomputed every tick because the dog rises and moves, so the beams follow
        // it.
        BlockPos dogTarget = BlockPos.containing(getDogTarget(lockedDog));
        for (EndCrystal crystal : crystals) {
            if (crystal == null || crystal.isRemoved()) {
                continue;
            }

            BlockPos currentTarget = crystal.getBeamTarget();
            // The original is recorded only once per crystal. For example, after tick 1 a
            // crystal's target is the dog's old position, which differs from the new dog target on
            // tick 2; the containsKey check stops that old position from replacing the true
            // original.
            if (!dogTarget.equals(currentTarget) && !state.originalBeamTargets().containsKey(crystal.getUUID())) {
                state.originalBeamTargets().put(crystal.getUUID(), currentTarget);
            }
            crystal.setBeamTarget(dogTarget);
        }
    }

    private static void lockDogForRitual(DaGouJiaoEntity dog, RitualState state) {
        // Navigation, target and velocity are cleared every tick, so the dog's own AI cannot move
        // it away between ritual ticks.
        dog.getNavigation().stop();
        dog.setTarget(null);
        dog.setDeltaMovement(Vec3.ZERO);
        dog.hasImpulse = true;
        dog.resetFallDistance();
        dog.setSonicChargeTicks(0);
        dog.setDragonUsurpRitualSpinning(true);
        dog.setDragonUsurpExplosionImmunityTicks(RITUAL_EXPLOSION_IMMUNITY_REFRESH_TICKS);

        // Rise gradually above the anchor while the ritual runs.
        double ascentHeight = Math.min(DOG_ASCENT_HEIGHT,
                DOG_ASCENT_HEIGHT / DOG_ASCENT_DURATION_TICKS * (state.ritualTicks() + 1));
        Vec3 desiredAnchor = state.anchorPosition().add(0.0D, ascentHeight, 0.0D);
        Vec3 delta = desiredAnchor.subtract(dog.position());
        double distance = delta.length();
        // Inside the 0.08 hold radius the dog is left still, which avoids jitter; otherwise it
        // moves at most 0.12 blocks toward the anchor, and move() applies collisions.
        if (distance > DOG_HOVER_HOLD_RADIUS) {
            double moveAmount = Math.min(DOG_HOVER_SPEED, distance);
            Vec3 movement = delta.scale(moveAmount / distance);
            dog.move(MoverType.SELF, movement);
        }

        // Example: at ritualTicks 240 the progress is 0.5, giving 14 + 42 * 0.5 = 35 degrees added
        // to the yaw this tick.
        float spinProgress = Math.clamp(state.ritualTicks() / (float) DOG_SPIN_RAMP_TICKS, 0.0F, 1.0F);
        float spinDegrees = DOG_SPIN_BASE_DEGREES_PER_TICK
                + (DOG_SPIN_MAX_DEGREES_PER_TICK - DOG_SPIN_BASE_DEGREES_PER_TICK) * spinProgress;
        float nextYaw = dog.getYRot() + spinDegrees;
        dog.setYRot(nextYaw);
        dog.setYHeadRot(nextYaw);
        dog.setYBodyRot(nextYaw);
    }

    /**
     * Releases the spin and charge on whichever dog has this UUID, even one that no longer
     * qualifies.
     */
    private static void lockedDogCleanup(ServerLevel level, UUID dogUuid) {
        if (level.getEntity(dogUuid) instanceof DaGouJiaoEntity dog) {
            dog.setSonicChargeTicks(0);
            dog.setDragonUsurpRitualSpinning(false);
        }
    }

    private static void spawnConvergingEndParticles(ServerLevel level, DaGouJiaoEntity lockedDog) {
        Vec3 target = getDogTarget(lockedDog);
        // Each particle starts on a random ring 8 to 20 blocks from the target, within 4 blocks
        // above or below it. With a count of 0, the offset values are sent as its motion, so it
        // travels straight toward the target.
        for (int i = 0; i < CONVERGING_PARTICLES_PER_TICK; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            double radius = PARTICLE_MIN_RADIUS + level.random.nextDouble() * PARTICLE_RADIUS_RANDOM;
            double yOffset = (level.random.nextDouble() - 0.5D) * PARTICLE_HEIGHT_RANDOM;
            Vec3 start = target.add(Math.cos(angle) * radius, yOffset, Math.sin(angle) * radius);
            Vec3 direction = target.subtract(start).normalize().scale(PARTICLE_SPEED_SCALE);
            level.sendParticles(
                    ParticleTypes.DRAGON_BREATH,
                    true,
                    true,
                    start.x,
                    start.y,
                    start.z,
                    0,
                    direction.x,
                    direction.y,
                    direction.z,
                    1.0D
            );
        }
    }

    private static Vec3 getDogTarget(DaGouJiaoEntity lockedDog) {
        // One block below the bounding box center, shared by the beams and the particles so both
        // meet at the same point.
        return lockedDog.getBoundingBox().getCenter().subtract(0.0D, 1.0D, 0.0D);
    }

    private static void restoreCrystalTargets(List<EndCrystal> crystals, RitualState state) {
        if (crystals == null || crystals.isEmpty()) {
            return;
        }

        for (EndCrystal crystal : crystals) {
            if (crystal == null || crystal.isRemoved()) {
                continue;
            }

            crystal.setBeamTarget(state.originalBeamTargets().get(crystal.getUUID()));
        }
    }

    private static DragonRespawnAnimation getRespawnStage(EndDragonFight fight) {
        Object stage = getFieldValue(RESPAWN_STAGE_FIELD, fight);
        return stage instanceof DragonRespawnAnimation respawnStage ? respawnStage : null;
    }

    private static BlockPos getPortalLocation(EndDragonFight fight) {
        Object portalLocation = getFieldValue(PORTAL_LOCATION_FIELD, fight);
        // Falls back to the world origin when the field is missing or holds no position.
        return portalLocation instanceof BlockPos pos ? pos : BlockPos.ZERO;
    }

    /**
     * A null field yields null rather than an exception, so callers see the same result as an
     * unset value.
     */
    private static Object getFieldValue(Field field, EndDragonFight fight) {
        if (field == null) {
            return null;
        }

        try {
            return field.get(fight);
        } catch (IllegalAccessException exception) {
            dagoujiao.LOGGER.warn("Unable to read EndDragonFight field {}", field.getName(), exception);
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            Field field = EndDragonFight.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            dagoujiao.LOGGER.warn("Unable to access EndDragonFight field {}", name, exception);
            return null;
        }
    }

    /**
     * Per-dimension ritual record: the locked dog's UUID, its starting position, each crystal UUID
     * mapped to its beam target before redirection, and the number of ritual ticks completed.
     */
    private record RitualState(
            UUID lockedDogId,
            Vec3 anchorPosition,
            Map<UUID, BlockPos> originalBeamTargets,
            int ritualTicks
    ) {
    }
}
