/*
 * Runs a timed beam attack for a tamed, ridden entity. start records a per-caster state in a
 * static map, and the server-wide tick advances every entry once per tick. clearEntityState drops
 * an entry early. Each tick re-aims one beam, or three for the wither variant, from the rider's
 * look, sends beam payloads to nearby players, and on each detection interval traces every beam
 * against entities and blocks, exploding at the nearest hit. An entry ends with an inactive
 * payload once its ticks run out or the caster or rider stops meeting the mount conditions.
 */
package com.dordevan.dagoujiao.entity.skill.beam;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.network.PersistentBeamPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DaGouJiaoDragonMicroBeam {
    /**
     * Used both as the trace distance from each beam's origin and as the length sent to clients,
     * so changing it changes damage reach and visuals together.
     */
    private static final double BEAM_LENGTH = 288.0;
    private static final float INNER_RADIUS = 1.0F;
    private static final float OUTER_RADIUS = 2.0F;
    private static final int EXPLOSION_RADIUS = 12;
    private static final float SOURCE_DAMAGE = 50.0F;
    private static final float OTHER_DAMAGE = 50.0F;
    /**
     * The visible beam and every trace start this many blocks ahead of the caster's mid-height
     * along the look direction.
     */
    private static final double VISIBLE_FORWARD_OFFSET = 7.0;
    private static final double WITHER_SIDE_OFFSET = 1.0;
    private static final double WITHER_SIDE_ANGLE_DEGREES = 30.0;
    private static final int DURATION_TICKS = 40;
    /**
     * Detection runs on ages divisible by the interval; with 40 ticks that gives 20 passes here,
     * and 10 passes of three beams for the wither variant.
     */
    private static final int DEFAULT_DETECTION_INTERVAL_TICKS = 2;
    private static final int WITHER_DETECTION_INTERVAL_TICKS = 4;

    /**
     * Keyed by caster UUID, so each caster has at most one running beam; shared by all dimensions,
     * which is why each state stores its own dimension id.
     */
    private static final Map<UUID, MicroBeamState> ACTIVE = new HashMap<>();

    private DaGouJiaoDragonMicroBeam() {
    }

    /**
     * Returns false without side effects when the mount conditions fail. Otherwise it plays the
     * release feedback and registers state starting at age 0, so the very next tick already runs a
     * detection pass.
     */
    public static boolean start(DaGouJiaoEntity caster, ServerPlayer rider) {
        if (!canContinue(caster, rider)) {
            return false;
        }

        caster.startSonicReleaseSquash();
        DaGouJiaoSoundManager.stopCharge(caster);
        DaGouJiaoSoundManager.playBeamBoom(caster);
        // put replaces any entry already held for this caster.
        ACTIVE.put(
                caster.getUUID(),
                new MicroBeamState(
                        level(caster).dimension().location().toString(),
                        rider.getUUID(),
                        createBeamIds(caster),
                        DURATION_TICKS,
                        detectionIntervalTicks(caster),
                        0
                )
        );
        return true;
    }

    /**
     * With active false the payload skips the distance filter, so every player in the caster's
     * level receives the stop for each beam id; zero vectors are passed because no aim is computed
     * here.
     */
    public static void clearEntityState(DaGouJiaoEntity caster) {
        MicroBeamState state = ACTIVE.remove(caster.getUUID());
        if (state != null && caster.level() instanceof ServerLevel level) {
            sendPersistentBeams(level, state.beamIds(), Vec3.ZERO, Vec3.ZERO, false, false);
        }
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, MicroBeamState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MicroBeamState> entry = iterator.next();
            MicroBeamState state = entry.getValue();
            // The dimension is kept as a string and parsed back into a level key each tick.
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(state.dimensionId())));
            // With no level there are no players to notify, so the entry is dropped silently.
            if (level == null) {
                iterator.remove();
                continue;
            }

            // A caster that is gone from the level or dead ends the beam and tells clients to stop
            // it.
            if (!(level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity caster) || !caster.isAlive()) {
                sendPersistentBeams(level, state.beamIds(), Vec3.ZERO, Vec3.ZERO, false, false);
                iterator.remove();
                continue;
            }

            // The rider must still be a player in the same level; otherwise, or when any mount
            // condition fails, the beam is stopped.
            ServerPlayer rider = level.getEntity(state.playerId()) instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            if (rider == null || !canContinue(caster, rider)) {
                sendPersistentBeams(level, state.beamIds(), Vec3.ZERO, Vec3.ZERO, false, false);
                iterator.remove();
                continue;
            }

            // Aim is computed once per tick and reused for the active payloads, the hit traces
            // and, on the last tick, the stop payloads.
            List<BeamSnapshot> beams = snapshots(caster, rider, state.beamIds());
            for (BeamSnapshot beam : beams) {
                sendPersistentBeam(level, beam.beamId(), beam.origin(), beam.direction(), true, false);
            }

            // Example: with interval 4, ages 0, 4, ..., 36 trace, while ages 1 to 3 only refresh
            // visuals.
            if (state.ageTicks() % state.detectionIntervalTicks() == 0) {
                for (BeamSnapshot beam : beams) {
                    Vec3 explosionPosition = findFirstHit(level, caster, rider, beam.origin(), beam.direction());
                    if (explosionPosition != null) {
                        // One explosion per beam that hits something, so the wither variant can
                        // explode up to three times per pass.
                        SphereExplosionEffect.explode(
                                level,
                                caster,
                                explosionPosition,
                                EXPLOSION_RADIUS,
                                true,
                                SOURCE_DAMAGE,
                                OTHER_DAMAGE,
                                SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.DRAGON_BREATH)
                        );
                    }
                }
            }

            // Age advances after detection; age 39 is the last tick to act, and reaching 40 ends
            // the entry.
            state.tick();
            if (state.ageTicks() >= state.durationTicks()) {
                // The final stop payload carries the last aim rather than zero vectors.
                for (BeamSnapshot beam : beams) {
                    sendPersistentBeam(level, beam.beamId(), beam.origin(), beam.direction(), false, false);
                }
                iterator.remove();
            }
        }
    }

    private static void sendPersistentBeams(ServerLevel level, List<UUID> beamIds, Vec3 origin, Vec3 direction, boolean active, boolean interruptedAnimation) {
        for (UUID beamId : beamIds) {
            sendPersistentBeam(level, beamId, origin, direction, active, interruptedAnimation);
        }
    }

    /**
     * Every payload carries the full beam length, radii and duration, whether it starts, refreshes
     * or stops a beam.
     */
    private static void sendPersistentBeam(ServerLevel level, UUID beamId, Vec3 origin, Vec3 direction, boolean active, boolean interruptedAnimation) {
        PersistentBeamPayload payload = new PersistentBeamPayload(
                beamId,
                origin,
                direction,
                BEAM_LENGTH,
                INNER_RADIUS,
                OUTER_RADIUS,
                DURATION_TICKS,
                active,
                interruptedAnimation
        );

        // 192 blocks squared, 36864; distance is measured to the beam origin, not to the nearest
        // point on the beam.
        double maxDistanceSq = 192.0 * 192.0;
        for (ServerPlayer player : level.players()) {
            if (!active || player.distanceToSqr(origin) <= maxDistanceSq) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * A single beam reuses the caster UUID as its id; the wither variant gets three fresh random
     * ids, whose order matches the left, centre and right beams in snapshots.
     */
    private static List<UUID> createBeamIds(DaGouJiaoEntity caster) {
        if (!caster.isWitherDagoujiao()) {
            return List.of(caster.getUUID());
        }
        return List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
    }

    private static int detectionIntervalTicks(DaGouJiaoEntity caster) {
        return caster.isWitherDagoujiao()
                ? WITHER_DETECTION_INTERVAL_TICKS
                : DEFAULT_DETECTION_INTERVAL_TICKS;
    }

    /**
     * A near-zero look vector falls back to a direction rebuilt from the rider's pitch and yaw
     * before normalizing.
     */
    private static List<BeamSnapshot> snapshots(DaGouJiaoEntity caster, ServerPlayer rider, List<UUID> beamIds) {
        Vec3 look = rider.getLookAngle();
        if (look.lengthSqr() < 1.0E-7) {
            look = Vec3.directionFromRotation(rider.getXRot(), rider.getYRot());
        }

        Vec3 centerDirection = look.normalize();
        // Mid-height of the caster; stored as the pivot, while beams start VISIBLE_FORWARD_OFFSET
        // further ahead.
        Vec3 rayStart = caster.position().add(0.0, caster.getBbHeight() * 0.5, 0.0);
        Vec3 centerOrigin = rayStart.add(centerDirection.scale(VISIBLE_FORWARD_OFFSET));

        if (!caster.isWitherDagoujiao()) {
            return List.of(new BeamSnapshot(beamIds.get(0), rayStart, centerOrigin, centerDirection));
        }

        // Side beams are shifted one block sideways and turned 30 degrees about the vertical axis.
        // Example: looking along +Z, side is (-1, 0, 0) and the left direction is about (-0.5, 0,
        // 0.866).
        Vec3 side = getHorizontalSide(centerDirection);
        Vec3 leftDirection = rotateY(centerDirection, WITHER_SIDE_ANGLE_DEGREES).normalize();
        Vec3 rightDirection = rotateY(centerDirection, -WITHER_SIDE_ANGLE_DEGREES).normalize();

        List<BeamSnapshot> beams = new ArrayList<>(3);
        beams.add(new BeamSnapshot(
                beamIds.get(0),
                rayStart,
                centerOrigin.add(side.scale(WITHER_SIDE_OFFSET)),
                leftDirection
        ));
        beams.add(new BeamSnapshot(beamIds.get(1), rayStart, centerOrigin, centerDirection));
        beams.add(new BeamSnapshot(
                beamIds.get(2),
                rayStart,
                centerOrigin.add(side.scale(-WITHER_SIDE_OFFSET)),
                rightDirection
        ));
        return beams;
    }

    /**
     * Returns the horizontal perpendicular of the look. Example: (0, 0, 1) gives (-1, 0, 0). A
     * look straight up or down has no horizontal part, so (1, 0, 0) is used instead.
     */
    private static Vec3 getHorizontalSide(Vec3 centerDirection) {
        Vec3 horizontalDirection = new Vec3(centerDirection.x, 0.0, centerDirection.z);
        if (horizontalDirection.lengthSqr() < 1.0E-7) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        horizontalDirection = horizontalDirection.normalize();
        return new Vec3(-horizontalDirection.z, 0.0, horizontalDirection.x).normalize();
    }

    /**
     * Rotates about the Y axis, keeping the y component, so side beams share the centre beam's
     * pitch.
     */
    private static Vec3 rotateY(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
                direction.x * cos - direction.z * sin,
                direction.y,
                direction.x * sin + direction.z * cos
        );
    }

    /**
     * Returns the nearer of the first entity and first block hit, or null if neither lies within
     * BEAM_LENGTH.
     */
    private static Vec3 findFirstHit(ServerLevel level, DaGouJiaoEntity caster, ServerPlayer rider, Vec3 origin, Vec3 direction) {
        Vec3 end = origin.add(direction.scale(BEAM_LENGTH));

        HitCandidate entityHit = findFirstEntityHit(level, caster, rider, origin, direction, end);
        HitCandidate blockHit = findFirstBlockHit(level, caster, origin, end);

        if (entityHit == null) {
            return blockHit == null ? null : blockHit.position();
        }
        if (blockHit == null) {
            return entityHit.position();
        }

        // On equal distance the entity hit wins.
        return entityHit.distanceAlongBeam() <= blockHit.distanceAlongBeam()
                ? entityHit.position()
                : blockHit.position();
    }

    /**
     * The box around the whole segment is only a coarse filter; each candidate's centre is then
     * projected onto the beam axis.
     */
    private static HitCandidate findFirstEntityHit(ServerLevel level, DaGouJiaoEntity caster, ServerPlayer rider, Vec3 origin, Vec3 direction, Vec3 end) {
        AABB area = new AABB(origin, end).inflate(OUTER_RADIUS);
        double outerRadiusSq = OUTER_RADIUS * OUTER_RADIUS;
        double nearest = Double.POSITIVE_INFINITY;
        Vec3 hitPosition = null;
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity.isAlive() && entity != caster && entity != rider
        )) {
            Vec3 entityCenter = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
            Vec3 toEntity = entityCenter.subtract(origin);
            // direction is a unit vector here, so the dot product is the distance in blocks along
            // the beam.
            double along = toEntity.dot(direction);
            if (along < 0.0 || along > BEAM_LENGTH) {
                continue;
            }

            Vec3 closestPoint = origin.add(direction.scale(along));
            // Only the centre is tested against the outer radius. Example: a centre 10 blocks
            // along and 1.5 blocks off-axis gives 2.25 ≤ 4, a hit at the axis point 10 blocks in,
            // unless a nearer hit is already held.
            if (entityCenter.distanceToSqr(closestPoint) > outerRadiusSq || along >= nearest) {
                continue;
            }

            nearest = along;
            // The hit position is the point on the beam axis, not the entity itself.
            hitPosition = closestPoint;
        }
        return hitPosition == null ? null : new HitCandidate(hitPosition, nearest);
    }

    private static HitCandidate findFirstBlockHit(ServerLevel level, DaGouJiaoEntity caster, Vec3 origin, Vec3 end) {
        // Traces collision shapes only, ignoring fluids, with the caster as the trace's context
        // entity.
        BlockHitResult result = level.clip(new ClipContext(
                origin,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster
        ));
        if (result.getType() == HitResult.Type.MISS) {
            return null;
        }
        // The beam is straight, so the distance from the origin is comparable to the entity
        // projection distance.
        return new HitCandidate(result.getLocation(), origin.distanceTo(result.getLocation()));
    }

    /**
     * Both start and every tick require the End Warden form, taming, ownership by this rider, the
     * rider sitting on the caster, and a living caster.
     */
    private static boolean canContinue(DaGouJiaoEntity caster, ServerPlayer rider) {
        return caster.isEndWardenForm()
                && caster.isTame()
                && caster.isOwnedBy(rider)
                && rider.getVehicle() == caster
                && caster.isAlive();
    }

    private static ServerLevel level(DaGouJiaoEntity caster) {
        // The cast means start must only be called with a caster in a server level.
        return (ServerLevel) caster.level();
    }

    /**
     * Per-caster beam state; ageTicks is its only mutable field, advanced once per server tick.
     */
    private static final class MicroBeamState {
        private final String dimensionId;
        private final UUID playerId;
        private final List<UUID> beamIds;
        private final int durationTicks;
        private final int detectionIntervalTicks;
        private int ageTicks;

        private MicroBeamState(String dimensionId, UUID playerId, List<UUID> beamIds, int durationTicks, int detectionIntervalTicks, int ageTicks) {
            this.dimensionId = dimensionId;
            this.playerId = playerId;
            this.beamIds = beamIds;
            this.durationTicks = durationTicks;
            this.detectionIntervalTicks = detectionIntervalTicks;
            this.ageTicks = ageTicks;
        }

        private String dimensionId() {
            return dimensionId;
        }

        private UUID playerId() {
            return playerId;
        }

        private List<UUID> beamIds() {
            return beamIds;
        }

        private int durationTicks() {
            return durationTicks;
        }

        private int detectionIntervalTicks() {
            return detectionIntervalTicks;
        }

        private int ageTicks() {
            return ageTicks;
        }

        private void tick() {
            ageTicks++;
        }
    }

    /**
     * distanceAlongBeam is measured from the beam's origin, used only to pick the nearer hit.
     */
    private record HitCandidate(Vec3 position, double distanceAlongBeam) {
    }

    /**
     * pivot is the caster's mid-height point; origin and direction define where the beam is drawn
     * and traced.
     */
    private record BeamSnapshot(UUID beamId, Vec3 pivot, Vec3 origin, Vec3 direction) {
    }
}
