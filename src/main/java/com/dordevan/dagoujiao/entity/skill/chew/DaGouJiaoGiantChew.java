/*
 * Runs a bite attack for a tamed, full-grown creature while its owner rides it. A rider-triggered
 * start grabs living entities in a box in front of the mouth and pins them there with gravity and
 * physics off. It then stores a per-creature state in a static map keyed by the creature's UUID.
 * The server-wide tick visits every level and advances only the states whose dimension matches
 * that level: it locks the creature's heading, swings its head, re-pins targets to the swinging
 * mouth and damages them every fourth tick. The chew ends when the creature dies or vanishes,
 * stops being full grown, reaches 60 ticks or has no live targets left, and the exit paths restore
 * the targets they can still find; clearEntityState covers removal outside the tick.
 */
package com.dordevan.dagoujiao.entity.skill.chew;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoGiantChew {
    private static final int MAX_CHEW_TICKS = 60;
    private static final int DAMAGE_INTERVAL_TICKS = 4;
    private static final float DAMAGE_PER_HIT = 10.0F;
    private static final float HEAD_SWING_DEGREES = 60.0F;
    private static final double HEAD_SWINGS_PER_SECOND = 3.0;
    private static final double TARGET_SEARCH_DISTANCE = 2.2;
    private static final double TARGET_SEARCH_SIZE = 2.0;
    private static final double MOUTH_FORWARD_OFFSET = 1.2;
    private static final double MOUTH_HEIGHT_RATIO = 0.58;
    /**
     * Presence of a UUID here is what isChewing reports; the map is shared by all levels, so each
     * state carries its dimension string for filtering.
     */
    private static final Map<UUID, GiantChewState> CHEWING = new HashMap<>();

    private DaGouJiaoGiantChew() {
    }

    /**
     * Returns true when the request is accepted, including when a chew is already running or when
     * nothing was found (the bite sound still plays). It returns false only when the owner,
     * riding, growth or server-side checks fail, so the return value does not tell whether a chew
     * started.
     */
    public static boolean tryStartFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
        if (!entity.isTame() || !entity.isOwnedBy(player) || player.getVehicle() != entity || !isFullGrown(entity)) {
            return false;
        }

        // A running chew is not restarted, so its target list and tick count are kept.
        if (CHEWING.containsKey(entity.getUUID())) {
            return true;
        }

        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        level.playSound(
            null,
            entity.getX(),
            entity.getY(),
            entity.getZ(),
            SoundEvents.PANDA_BITE,
            SoundSource.NEUTRAL,
            1.0F,
            1.0F
        );

        List<LivingEntity> targets = findTargets(level, entity, player);
        // With no targets, no state is stored and the creature is left free to move.
        if (targets.isEmpty()) {
            return true;
        }

        entity.getNavigation().stop();
        entity.setTarget(null);
        entity.setSonicChargeTicks(0);
        // Later head swings are offsets from this captured heading, not from wherever the rider
        // turns.
        float lockedYaw = entity.getYRot();

        List<UUID> targetIds = new ArrayList<>();
        for (LivingEntity target : targets) {
            stopTargetAi(target);
            targetIds.add(target.getUUID());
            positionTargetInMouth(entity, target, lockedYaw);
        }

        // chewTicks starts at 0, and 0 % 4 == 0, so the first tick already deals damage.
        CHEWING.put(entity.getUUID(), new GiantChewState(
            level.dimension().location().toString(),
            targetIds,
            0,
            lockedYaw
        ));
        return true;
    }

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            tickChewing(level);
        }
    }

    public static boolean isChewing(DaGouJiaoEntity entity) {
        return CHEWING.containsKey(entity.getUUID());
    }

    public static void clearEntityState(DaGouJiaoEntity entity) {
        GiantChewState state = CHEWING.remove(entity.getUUID());
        if (state != null && entity.level() instanceof ServerLevel level) {
            restoreTargets(level, state.targetIds());
        }
        clearChew(entity);
    }

    private static void tickChewing(ServerLevel level) {
        Iterator<Map.Entry<UUID, GiantChewState>> iterator = CHEWING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, GiantChewState> entry = iterator.next();
            GiantChewState state = entry.getValue();
            // Each level handles only its own entries, so each state advances once per server tick
            // even though every level walks the whole map.
            if (!level.dimension().location().toString().equals(state.dimensionId())) {
                continue;
            }

            // Targets are restored here by direct lookup because the creature can no longer be
            // passed to clearChew.
            if (!(level.getEntity(entry.getKey()) instanceof DaGouJiaoEntity entity) || !entity.isAlive()) {
                // 实体被移除或死亡后，必须恢复被啃目标，否则它会一直无重力悬空。
                for (UUID targetId : state.targetIds()) {
                    if (level.getEntity(targetId) instanceof LivingEntity target) {
                        restoreTarget(target);
                    }
                }
                iterator.remove();
                continue;
            }

            // Ticks 0 to 59 run, with damage on 0, 4, …, 56: at most 15 hits of 10, so 150 damage
            // per target.
            if (state.chewTicks() >= MAX_CHEW_TICKS || !isFullGrown(entity)) {
                clearChew(entity);
                restoreTargets(level, state.targetIds());
                iterator.remove();
                continue;
            }

            tickLockedHeadSwing(entity, state);

            // Targets that are missing or already dead are dropped from the next list without
            // being restored.
            List<UUID> nextTargetIds = new ArrayList<>();
            for (UUID targetId : state.targetIds()) {
                if (!(level.getEntity(targetId) instanceof LivingEntity target) || !target.isAlive()) {
                    continue;
                }

                positionTargetInSwingingMouth(entity, target, state);
                if (state.chewTicks() % DAMAGE_INTERVAL_TICKS == 0) {
                    hurtIgnoringInvulnerableTicks(level, entity, target);
                }
                if (target.isAlive()) {
                    nextTargetIds.add(targetId);
                } else {
                    // A target killed by this tick's bite gets gravity back so its body is not
                    // left floating.
                    restoreTarget(target);
                }
            }

            // Dead targets were restored one by one above, so only the creature's own pose needs
            // clearing.
            if (nextTargetIds.isEmpty()) {
                clearChew(entity);
                iterator.remove();
            } else {
                // The record is immutable, so advancing the counter means replacing the entry's
                // value.
                entry.setValue(new GiantChewState(
                    state.dimensionId(),
                    nextTargetIds,
                    state.chewTicks() + 1,
                    state.lockedYaw()
                ));
            }
        }
    }

    /**
     * Runs every tick so rider input or AI cannot move or turn the creature mid-chew; the swing is
     * applied only through setGiantChewHeadSwingDegrees while body and yaw stay locked.
     */
    private static void tickLockedHeadSwing(DaGouJiaoEntity entity, GiantChewState state) {
        float headOffset = getHeadSwingOffset(state.chewTicks());
        entity.getNavigation().stop();
        entity.setTarget(null);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hasImpulse = true;
        entity.setYRot(state.lockedYaw());
        entity.setYBodyRot(state.lockedYaw());
        entity.setYHeadRot(state.lockedYaw());
        entity.setGiantChewHeadSwingDegrees(headOffset);
    }

    /**
     * At 3 swings per second and 20 ticks per second the period is about 6.7 ticks. For example,
     * tick 1 gives sin(0.942) × 60 ≈ 48.5° and tick 2 gives sin(1.885) × 60 ≈ 57.1°.
     */
    private static float getHeadSwingOffset(int chewTicks) {
        double cycle = chewTicks * Math.PI * 2.0 * HEAD_SWINGS_PER_SECOND / 20.0;
        return (float) (Math.sin(cycle) * HEAD_SWING_DEGREES);
    }

    /**
     * Uses the same offset as tickLockedHeadSwing for the same chewTicks, so the pinned targets
     * follow the drawn head.
     */
    private static void positionTargetInSwingingMouth(DaGouJiaoEntity entity, LivingEntity target, GiantChewState state) {
        float headYaw = state.lockedYaw() + getHeadSwingOffset(state.chewTicks());
        positionTargetInMouth(entity, target, headYaw);
    }

    /**
     * Searches a 2×2×2 box centred 2.2 blocks ahead at 58% of the creature's height. It excludes
     * the creature, the rider and anything riding, so mounted entities are never grabbed.
     */
    private static List<LivingEntity> findTargets(ServerLevel level, DaGouJiaoEntity entity, ServerPlayer rider) {
        Vec3 forward = directionFromYaw(entity.getYRot());
        Vec3 center = entity.position()
            .add(0.0, entity.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
            .add(forward.scale(TARGET_SEARCH_DISTANCE));
        AABB searchBox = AABB.ofSize(center, TARGET_SEARCH_SIZE, TARGET_SEARCH_SIZE, TARGET_SEARCH_SIZE);
        return level.getEntitiesOfClass(LivingEntity.class, searchBox,
            target -> target.isAlive()
                && target != entity
                && target != rider
                && !target.isPassenger()
        );
    }

    private static void positionTargetInMouth(DaGouJiaoEntity entity, LivingEntity target, float headYaw) {
        Vec3 forward = directionFromYaw(headYaw);
        Vec3 mouth = entity.position()
            .add(0.0, entity.getBbHeight() * MOUTH_HEIGHT_RATIO, 0.0)
            .add(forward.scale(MOUTH_FORWARD_OFFSET));
        // Targets are pinned at the mouth, 1.2 blocks ahead along the swinging head yaw. Gravity
        // and physics are turned off so they don't fall out between ticks.
        target.teleportTo(mouth.x, mouth.y, mouth.z);
        target.setDeltaMovement(Vec3.ZERO);
        target.setNoGravity(true);
        target.noPhysics = true;
        target.hasImpulse = true;
        target.hurtMarked = true;
        target.fallDistance = 0.0;
        // Called on every re-pin, so a mob's navigation and target are cleared each tick it is
        // held.
        stopTargetAi(target);
    }

    /**
     * Uses the game's yaw convention, where 0° points to +Z and 90° gives (-1, 0, 0).
     */
    private static Vec3 directionFromYaw(float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).normalize();
    }

    /**
     * Only Mob has navigation and a target; players and other living entities are left as they
     * are.
     */
    private static void stopTargetAi(LivingEntity target) {
        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
    }

    /**
     * Undoes the pin flags with zero motion so the target drops straight down; mob AI resumes on
     * its own.
     */
    private static void restoreTarget(LivingEntity target) {
        target.setNoGravity(false);
        target.noPhysics = false;
        target.setDeltaMovement(Vec3.ZERO);
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    private static void restoreTargets(ServerLevel level, List<UUID> targetIds) {
        for (UUID targetId : targetIds) {
            if (level.getEntity(targetId) instanceof LivingEntity target) {
                restoreTarget(target);
            }
        }
    }

    /**
     * invulnerableTime is zeroed before the hit so the usual post-hit immunity cannot swallow the
     * 4-tick rhythm. It is zeroed again after so this hit leaves no immunity window either.
     */
    private static void hurtIgnoringInvulnerableTicks(ServerLevel level, DaGouJiaoEntity entity, LivingEntity target) {
        DamageSource damageSource = level.damageSources().mobAttack(entity);
        target.invulnerableTime = 0;
        target.hurtServer(level, damageSource, DAMAGE_PER_HIT);
        target.invulnerableTime = 0;
        showChewDamage(level, target, damageSource);
    }

    /**
     * Sends both the damage event and the hurt-animation packet to tracking players, so the hit is
     * shown even though the target is pinned.
     */
    private static void showChewDamage(ServerLevel level, LivingEntity target, DamageSource damageSource) {
        level.broadcastDamageEvent(target, damageSource);
        level.getChunkSource().broadcastAndSend(target, new ClientboundHurtAnimationPacket(target));
    }

    private static void clearChew(DaGouJiaoEntity entity) {
        entity.setSonicChargeTicks(0);
        entity.setGiantChewHeadSwingDegrees(0.0F);
        entity.setYHeadRot(entity.getYRot());
    }

    /**
     * Full grown means the absorbed-mob count has reached the size manager's maximum; losing that
     * mid-chew ends the chew.
     */
    private static boolean isFullGrown(DaGouJiaoEntity entity) {
        return entity.getAbsorbedMobCount() >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS;
    }

    private record GiantChewState(String dimensionId, List<UUID> targetIds, int chewTicks, float lockedYaw) {
    }
}
