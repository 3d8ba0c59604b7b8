/*
 * Drives a crash attack for a flying entity. On each server tick at top cruise speed it casts a
 * grid of rays along its heading, and the nearest block or living entity hit becomes the center of
 * a sphere explosion. Debris is planned before the blast and spawned through
 * WitherDagouJiaoCrashDebris, limited by a per-entity cooldown kept in a static map that
 * clearEntityState empties. Each crash tick also damages the entity itself.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.skill.flight.DaGouJiaoDragonFlight;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class WitherDagouJiaoBlockCrashSkill {
    private static final int DEBRIS_COOLDOWN_TICKS = 10;
    private static final int EXPLOSION_RADIUS = 12;
    private static final float SOURCE_DAMAGE = 40.0F;
    private static final float OTHER_DAMAGE = 250.0F;
    private static final float SELF_DAMAGE_PER_CRASH = 1.0F;
    private static final double MIN_FORWARD_TRACE_DISTANCE = 11.25D;
    private static final double SPEED_TRACE_MULTIPLIER = 31.25D;
    private static final double WIDTH_SAMPLE_SCALE = 0.42D;
    private static final double HEIGHT_SAMPLE_SCALE = 0.30D;
    /**
     * Game time of the last successful debris spawn per entity UUID; static, so shared by every
     * entity and level, and entries stay until clearEntityState removes them.
     */
    private static final Map<UUID, Long> LAST_DEBRIS_GAME_TIME = new HashMap<>();

    private WitherDagouJiaoBlockCrashSkill() {
    }

    static void tick(DaGouJiaoEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Runs before the flight checks so collision immunity on launched debris keeps expiring
        // even when this entity is not crashing.
        WitherDagouJiaoCrashDebris.tick(level);
        if (!DaGouJiaoDragonFlight.isFlying(entity) || !DaGouJiaoDragonFlight.isAtTopCruiseSpeed(entity)) {
            return;
        }
        Vec3 forward = getCrashForward(entity);
        Vec3 explosionCenter = findImpactCenter(level, entity, forward);
        if (explosionCenter == null) {
            return;
        }
        long gameTime = level.getGameTime();
        boolean canSpawnDebris = !isDebrisOnCooldown(entity, gameTime);
        // The plan reads block states before the explosion runs, so it samples the blocks at the
        // impact as they stood before the blast.
        WitherDagouJiaoCrashDebris.DebrisPlan debrisPlan = canSpawnDebris
                ? WitherDagouJiaoCrashDebris.createPlan(level, explosionCenter, forward)
                : null;
        SphereExplosionEffect.explode(level, entity, explosionCenter, EXPLOSION_RADIUS, true,
                SOURCE_DAMAGE, OTHER_DAMAGE);
        // The cooldown starts only when spawn returns true; an empty plan spawns nothing and
        // leaves the next tick free to try again.
        if (canSpawnDebris && WitherDagouJiaoCrashDebris.spawn(level, entity, debrisPlan, forward)) {
            LAST_DEBRIS_GAME_TIME.put(entity.getUUID(), gameTime);
        }
        // Runs on every crash tick whether or not debris spawned, so a sustained crash at top
        // speed hurts the entity once per tick.
        hurtSelfForCrash(level, entity);
    }

    static void clearEntityState(DaGouJiaoEntity entity) {
        LAST_DEBRIS_GAME_TIME.remove(entity.getUUID());
    }

    private static boolean isDebrisOnCooldown(DaGouJiaoEntity entity, long gameTime) {
        // Far-past default that keeps the subtraction below from overflowing.
        long lastDebrisGameTime = LAST_DEBRIS_GAME_TIME.getOrDefault(entity.getUUID(), Long.MIN_VALUE / 2);
        // Example: a last spawn at 100 means cooldown at 105 (5 < 10) and none at 110; a game time
        // earlier than the stored one never counts as cooldown.
        return gameTime >= lastDebrisGameTime && gameTime - lastDebrisGameTime < DEBRIS_COOLDOWN_TICKS;
    }

    private static void hurtSelfForCrash(ServerLevel level, DaGouJiaoEntity entity) {
        // Cleared before the hit so invulnerability frames left by earlier damage cannot swallow
        // it, and cleared after so this hit does not shield the entity from the next one.
        entity.invulnerableTime = 0;
        entity.hurtServer(level, level.damageSources().generic(), SELF_DAMAGE_PER_CRASH);
        entity.invulnerableTime = 0;
    }

    private static Vec3 getCrashForward(DaGouJiaoEntity entity) {
        Vec3 movement = entity.getDeltaMovement();
        // Falls back to the look direction from pitch and yaw when motion is near zero.
        return movement.lengthSqr() > 1.0E-7D
                ? movement.normalize()
                : Vec3.directionFromRotation(entity.getXRot(), entity.getYRot());
    }

    private static Vec3 findImpactCenter(ServerLevel level, DaGouJiaoEntity entity, Vec3 forward) {
        Vec3 center = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        // Faster flight looks further ahead: speed 0.5 gives 0.5 × 31.25 = 15.625, while any speed
        // below 0.36 stays at the 11.25 minimum.
        double traceDistance = Math.max(
                MIN_FORWARD_TRACE_DISTANCE,
                entity.getDeltaMovement().length() * SPEED_TRACE_MULTIPLIER
        );
        // A straight up or down heading makes this cross product zero, so world X stands in as the
        // side axis.
        Vec3 right = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 1.0E-7D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();
        double halfWidth = entity.getBbWidth() * WIDTH_SAMPLE_SCALE;
        double halfHeight = entity.getBbHeight() * HEIGHT_SAMPLE_SCALE;
        // Nine origins: the body center, four points to the sides, top and bottom, and four
        // corners, spread over 42% of the width and 30% of the height to each side.
        Vec3[] origins = new Vec3[] {
                center,
                center.add(right.scale(halfWidth)),
                center.subtract(right.scale(halfWidth)),
                center.add(up.scale(halfHeight)),
                center.subtract(up.scale(halfHeight)),
                center.add(right.scale(halfWidth)).add(up.scale(halfHeight)),
                center.add(right.scale(halfWidth)).subtract(up.scale(halfHeight)),
                center.subtract(right.scale(halfWidth)).add(up.scale(halfHeight)),
                center.subtract(right.scale(halfWidth)).subtract(up.scale(halfHeight))
        };
        double nearestDistanceSqr = Double.POSITIVE_INFINITY;
        Vec3 nearestHit = null;
        for (Vec3 origin : origins) {
            Vec3 end = origin.add(forward.scale(traceDistance));
            BlockHitResult hitResult = level.clip(new ClipContext(
                    origin,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    entity
            ));
            // A ray that misses blocks can still hit an entity in open air.
            if (hitResult.getType() == HitResult.Type.MISS) {
                EntityHit entityHit = findEntityHit(level, entity, origin, end);
                if (entityHit != null && entityHit.distanceSqr < nearestDistanceSqr) {
                    nearestDistanceSqr = entityHit.distanceSqr;
                    nearestHit = entityHit.location;
                }
                continue;
            }
            // Distances are taken from each ray's own origin, so the nearest hit across all nine
            // rays wins, not the one nearest the body center.
            double distanceSqr = origin.distanceToSqr(hitResult.getLocation());
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestHit = hitResult.getLocation();
            }
            // An entity in front of the block on the same ray replaces the block hit; one behind
            // it is farther and loses.
            EntityHit entityHit = findEntityHit(level, entity, origin, end);
            if (entityHit != null && entityHit.distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = entityHit.distanceSqr;
                nearestHit = entityHit.location;
            }
        }
        // Null when no ray hits anything, which makes tick skip the crash.
        return nearestHit;
    }

    private static EntityHit findEntityHit(ServerLevel level, DaGouJiaoEntity entity, Vec3 origin, Vec3 end) {
        // Covers the whole segment, padded by half the body width plus 0.8 so entities near the
        // side rays are gathered too.
        AABB searchBox = new AABB(origin, end).inflate(entity.getBbWidth() * 0.5D + 0.8D);
        double nearestDistanceSqr = Double.POSITIVE_INFINITY;
        Vec3 nearestHit = null;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, searchBox,
                candidate -> isValidCrashTarget(entity, candidate))) {
            // Each target's box is padded by 0.35 before clipping; the entry point nearest the
            // origin wins.
            Optional<Vec3> hit = target.getBoundingBox().inflate(0.35D).clip(origin, end);
            if (hit.isEmpty()) {
                continue;
            }
            double distanceSqr = origin.distanceToSqr(hit.get());
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearestHit = hit.get();
            }
        }
        return nearestHit == null ? null : new EntityHit(nearestHit, nearestDistanceSqr);
    }

    private static boolean isValidCrashTarget(DaGouJiaoEntity entity, LivingEntity target) {
        // Excludes the crashing entity, dead or removed entities, and anything riding it.
        return target != entity
                && target.isAlive()
                && !target.isRemoved()
                && target.getVehicle() != entity
                && !entity.getPassengers().contains(target);
    }

    private record EntityHit(Vec3 location, double distanceSqr) {
    }
}
