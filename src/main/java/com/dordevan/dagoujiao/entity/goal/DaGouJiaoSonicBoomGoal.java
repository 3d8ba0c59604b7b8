/*
 * Runs a ranged attack that the DaGouJiao performs without moving. When it has no riders, its
 * cooldown is spent and a live target is in sight and in range, it turns toward the target until
 * aimed. It then charges for a fixed number of ticks, drawing a particle beam and pulling nearby
 * entities toward a point in front of it, and fires the boom effect at the target direction and at
 * everything it pulled. The charge count is copied to the entity through setSonicChargeTicks on
 * each tick, and reset to 0 while aiming and after firing or stopping.
 */
package com.dordevan.dagoujiao.entity.goal;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicAttraction;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.skill.sonic.DaGouJiaoRiderSonicCharge;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Sonic boom ranged attack.
 *
 * - Only used while the DaGouJiao is not carrying riders.
 * - Performed in place: the entity turns toward its target, charges, then fires.
 * - Entities pulled toward the attract point while charging are handed to the boom effect.
 */
public class DaGouJiaoSonicBoomGoal extends Goal {
    /**
     * Aiming lasts at least MIN_AIM_TICKS and at most MAX_AIM_TICKS ticks; in between, it ends on
     * the first tick the body yaw is within AIM_READY_ANGLE degrees of the target.
     */
    private static final int MIN_AIM_TICKS = 8;
    private static final int MAX_AIM_TICKS = 30;
    private static final float AIM_TURN_SPEED = 12.0F;
    private static final float AIM_READY_ANGLE = 4.0F;
    private static final int CHARGE_TICKS = 80;
    /**
     * Set after each boom and counted down once per canUse call, not in tick.
     */
    private static final int COOLDOWN_TICKS = 60;
    /**
     * Used as the horizontal and vertical limits for closerThan in both canUse and
     * canContinueToUse, so the goal drops out once the target leaves this box.
     */
    private static final double RANGE_XZ = 64.0;
    private static final double RANGE_Y = 64.0;
    // Attract point sits slightly ahead of and below the entity's mid-height.
    private static final double ATTRACT_POINT_FORWARD_OFFSET = 3.0;
    private static final double ATTRACT_POINT_VERTICAL_OFFSET = -1.0;
    // The charge beam is red when block destruction is allowed and yellow otherwise.
    private static final DustParticleOptions RED_BEAM_PARTICLE = new DustParticleOptions(0xFF0000, 1.15F);
    private static final DustParticleOptions YELLOW_BEAM_PARTICLE = new DustParticleOptions(0xFFD21F, 1.15F);

    private final DaGouJiaoEntity entity;
    private int aimTicks;
    private int chargeTicks;
    private int cooldownTicks;
    private LivingEntity target;
    private boolean chargeSoundPlaying;
    /**
     * Stores UUIDs rather than entity references, so entities that have died or left the level can
     * be dropped when the boom fires.
     */
    private final Set<UUID> attractedEntityIds = new HashSet<>();

    public DaGouJiaoSonicBoomGoal(DaGouJiaoEntity entity) {
        this.entity = entity;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A ridden DaGouJiao never starts this goal, and the cooldown does not tick down while it
        // carries riders.
        if (this.entity.isVehicle()) {
            return false;
        }
        if (this.cooldownTicks > 0) {
            --this.cooldownTicks;
            return false;
        }

        LivingEntity currentTarget = this.entity.getTarget();
        if (currentTarget == null || !currentTarget.isAlive()) {
            return false;
        }

        if (this.entity.hasLineOfSight(currentTarget)
                && this.entity.closerThan(currentTarget, RANGE_XZ, RANGE_Y)) {
            this.target = currentTarget;
            return true;
        }

        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // The last clause is always true while aiming. Once aiming is done it holds until
        // chargeTicks reaches CHARGE_TICKS, though firing also nulls target, which ends the goal
        // by itself.
        return this.target != null
                && this.target.isAlive()
                && this.entity.hasLineOfSight(this.target)
                && this.entity.closerThan(this.target, RANGE_XZ, RANGE_Y)
                && (!this.isAimingComplete() || this.chargeTicks < CHARGE_TICKS);
    }

    @Override
    public void start() {
        DaGouJiaoRiderSonicCharge.clearUnmountedCharge(this.entity);
        this.aimTicks = 0;
        this.chargeTicks = 0;
        this.chargeSoundPlaying = false;
        this.attractedEntityIds.clear();
        this.entity.setSonicChargeTicks(this.chargeTicks);
        // Stopping navigation here and again on every tick keeps the entity from walking while it
        // aims and charges.
        this.entity.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }

        // The attack is performed in place.
        this.entity.getNavigation().stop();

        this.faceTarget();
        // The tick on which aiming completes starts the charge sound and returns, so the first
        // charge tick comes on the next tick.
        if (!this.isAimingComplete()) {
            ++this.aimTicks;
            this.entity.setSonicChargeTicks(0);
            if (this.isAimingComplete()) {
                DaGouJiaoSoundManager.playCharge(this.entity);
                this.chargeSoundPlaying = true;
            }
            return;
        }

        ++this.chargeTicks;
        this.entity.setSonicChargeTicks(this.chargeTicks);
        // Firing resets the charge display and the sound flag, sets the cooldown and clears
        // target. That makes canContinueToUse fail, so stop runs without calling stopChargeSound.
        if (this.chargeTicks >= CHARGE_TICKS && this.entity.level() instanceof ServerLevel serverLevel) {
            this.entity.setSonicChargeTicks(0);
            this.entity.startSonicReleaseSquash();
            this.chargeSoundPlaying = false;
            DaGouJiaoSonicBoomEffect.fire(serverLevel, this.entity, this.getAttractPoint(), this.getTargetDirection(),
                    this.getAttractedEntities(serverLevel));
            this.cooldownTicks = COOLDOWN_TICKS;
            this.target = null;
        } else if (this.entity.level() instanceof ServerLevel serverLevel) {
            Vec3 attractPoint = this.getAttractPoint();
            this.spawnChargeParticles(serverLevel, attractPoint, this.target);
            // Remember everything pulled in while charging so the boom can hit it on release.
            for (LivingEntity attracted : DaGouJiaoSonicAttraction.attract(serverLevel, this.entity, attractPoint, e -> true)) {
                this.attractedEntityIds.add(attracted.getUUID());
            }
        }
    }

    @Override
    public void stop() {
        this.stopChargeSound();
        this.aimTicks = 0;
        this.chargeTicks = 0;
        this.attractedEntityIds.clear();
        this.entity.setSonicChargeTicks(0);
        this.target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private void spawnChargeParticles(ServerLevel level, Vec3 attractPoint, LivingEntity target) {
        Vec3 origin = this.entity.getEyePosition();
        Vec3 direction = this.getTargetDirection();
        DustParticleOptions particle = DaGouJiaoStateManager.get(this.entity).canDestroyBlocks(this.entity) ? RED_BEAM_PARTICLE : YELLOW_BEAM_PARTICLE;
        double beamLength = DaGouJiaoSonicBoomEffect.BEAM_LENGTH;

        // Particles are spaced at about 0.4 blocks with at least 2 intervals; a beam length of 20
        // gives 50 intervals, so 51 particles.
        int points = Math.max(2, Mth.floor(beamLength * 2.5));
        for (int i = 0; i <= points; ++i) {
            Vec3 point = origin.add(direction.scale(beamLength * i / points));
            level.sendParticles(particle, true, true, point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private Vec3 getAttractPoint() {
        Vec3 forward = this.getTargetDirection();
        // Example: with a bounding-box height of 2, the point is 0.1 above the feet (2 × 0.55 − 1)
        // and 3 blocks along the aim direction.
        return this.entity.position()
                .add(0.0, this.entity.getBbHeight() * 0.55 + ATTRACT_POINT_VERTICAL_OFFSET, 0.0)
                .add(forward.scale(ATTRACT_POINT_FORWARD_OFFSET));
    }

    private List<LivingEntity> getAttractedEntities(ServerLevel level) {
        List<LivingEntity> result = new ArrayList<>();
        for (UUID uuid : this.attractedEntityIds) {
            // UUIDs that no longer resolve to a living entity in this level are skipped.
            if (level.getEntity(uuid) instanceof LivingEntity living && living.isAlive()) {
                result.add(living);
            }
        }
        return result;
    }

    private void faceTarget() {
        Vec3 direction = this.getTargetDirection();
        // Converts the direction to yaw, where 0 faces +z: for direction (0, 0, 1), atan2(1, 0) is
        // 90°, minus 90 gives 0.
        float targetYaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0F / (float) Math.PI)) - 90.0F;
        float newYaw = this.rotateToward(this.entity.getYRot(), targetYaw, AIM_TURN_SPEED);
        this.entity.setYRot(newYaw);
        this.entity.yBodyRot = newYaw;
        this.entity.yHeadRot = newYaw;
        this.entity.getLookControl().setLookAt(this.target, AIM_TURN_SPEED, 30.0F);
    }

    private boolean isAimingComplete() {
        // && binds tighter than ||, so this reads MAX reached, or MIN reached and facing.
        return this.aimTicks >= MAX_AIM_TICKS || this.aimTicks >= MIN_AIM_TICKS && this.isFacingTarget();
    }

    private boolean isFacingTarget() {
        Vec3 direction = this.getTargetDirection();
        float targetYaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0F / (float) Math.PI)) - 90.0F;
        return Math.abs(Mth.wrapDegrees(targetYaw - this.entity.getYRot())) <= AIM_READY_ANGLE;
    }

    private float rotateToward(float current, float target, float maxStep) {
        // wrapDegrees gives the shortest signed turn: from 170 toward −170 the delta is 20,
        // clamped to 12, giving 182.
        float delta = Mth.wrapDegrees(target - current);
        return current + Mth.clamp(delta, -maxStep, maxStep);
    }

    private Vec3 getTargetDirection() {
        if (this.target == null) {
            return this.entity.getLookAngle().normalize();
        }

        Vec3 targetEye = this.target.getEyePosition();
        Vec3 origin = this.entity.getEyePosition();
        Vec3 direction = targetEye.subtract(origin);
        // Avoids normalizing a near-zero vector when both eye positions coincide; the entity's own
        // look direction is used instead.
        if (direction.lengthSqr() < 0.0001) {
            return this.entity.getLookAngle().normalize();
        }
        return direction.normalize();
    }

    private void stopChargeSound() {
        if (this.chargeSoundPlaying) {
            // The charge loop is stopped explicitly when the goal is aborted.
            DaGouJiaoSoundManager.stopCharge(this.entity);
            this.chargeSoundPlaying = false;
        }
    }

}
