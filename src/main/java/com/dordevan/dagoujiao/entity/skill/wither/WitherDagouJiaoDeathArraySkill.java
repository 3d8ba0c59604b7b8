/*
 * Runs a ridden "death array" attack for a tame mount that its owner is riding. Up to 32 living
 * entities around the rider are marked, with those implementing Enemy first and then the nearest.
 * Each marked entity is made to glow and gets rifts placed 10 to 30 blocks from it. Each rift
 * opens after a 0 to 3 tick delay and fires 30 ticks later as a sonic line that ends in an
 * explosion. Progress is kept per mount UUID in a static map: tryStartFromRiding adds a state and
 * tick must be called every tick to advance it. Glow is restored when every rift has fired, when
 * the mount dies or stops being the wither variant, or on clearEntityState.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import com.dordevan.dagoujiao.effect.explosion.SphereExplosionEffect;
import com.dordevan.dagoujiao.effect.portal.EnderRiftEffect;
import com.dordevan.dagoujiao.effect.sculk.TemporarySculkSpreadEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.effect.DaGouJiaoDamageSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WitherDagouJiaoDeathArraySkill {
	/**
	 * This and the horizontal radius are half-extents of a box around the rider's centre, so the
	 * search covers 640 by 128 by 640 blocks.
	 */
	static final double SEARCH_VERTICAL_RADIUS = 64.0;

	static final double SEARCH_HORIZONTAL_RADIUS = 320.0;

	static final int MAX_TARGETS = 32;

	/**
	 * Rifts handed out across all marked targets, each target getting at least one; since targets
	 * are capped at 32, at most 32 rifts are made.
	 */
	static final int MAX_RIFTS = 32;

	/**
	 * Measured from each rift's own open delay, not from the start of the array.
	 */
	static final int FIRE_DELAY_TICKS = 30;

	/**
	 * Inclusive bound: delays are drawn from 0 to 3.
	 */
	static final int MAX_OPEN_DELAY_TICKS = 3;

	static final double MIN_RIFT_DISTANCE = 10.0;

	static final double MAX_RIFT_DISTANCE = 30.0;

	static final int RIFT_HOLD_TICKS = 70;

	static final float RIFT_START_WIDTH = 0.2F;

	static final float RIFT_END_WIDTH = 1.8F;

	static final float RIFT_START_HEIGHT = 0.9F;

	static final float RIFT_END_HEIGHT = 3.6F;

	static final int EXPLOSION_RADIUS = 8;

	/**
	 * Passed to the explosion twice, in two separate damage parameters.
	 */
	static final float EXPLOSION_DAMAGE = 100.0F;

	static final double SONIC_PARTICLE_SPACING = 1.0;

	static final int HIT_PARTICLE_COUNT = 24;

	/**
	 * Shared by every mount in every level, keyed by mount UUID. hasActiveState blocks a second
	 * start while a list is non-empty, so a list normally holds one state.
	 */
	private static final Map<UUID, List<DeathArrayState>> ACTIVE = new HashMap<>();

	private WitherDagouJiaoDeathArraySkill() {
	}

	/**
	 * Returns true only when a state was stored. A start needs a server level, the usability
	 * checks and no running array for this mount.
	 */
	static boolean tryStartFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
		if (!(entity.level() instanceof ServerLevel level)) {
			return false;
		}
		if (!canUse(entity, player) || hasActiveState(entity)) {
			return false;
		}

		List<TargetMark> targets = findTargets(level, entity, player);
		if (targets.isEmpty()) {
			return false;
		}

		for (TargetMark target : targets) {
			target.applyGlow();
		}
		// Can come back empty if every mark became invalid. The state is then done at once,
		// because allMatch on an empty list is true, and its glow is restored on the first tick.
		List<RiftAttack> attacks = openRifts(level, entity, targets);

		addState(entity, new DeathArrayState(targets, attacks));
		playStartSound(level, entity);
		return true;
	}

	/**
	 * Attacks are checked before ageTicks is incremented, so a rift with delay 0 opens on the
	 * first tick. Example: delay 2 opens at age 2 and fires at age 32. With the largest delay, 3,
	 * the last fire happens at age 33.
	 */
	static void tick(DaGouJiaoEntity entity) {
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}
		List<DeathArrayState> states = ACTIVE.get(entity.getUUID());
		if (states == null || states.isEmpty()) {
			return;
		}
		// A dead or changed mount drops all its states without firing the remaining rifts; only
		// glow is restored.
		if (!entity.isAlive() || !entity.isWitherDagoujiao()) {
			for (DeathArrayState state : states) {
				cleanup(state);
			}
			ACTIVE.remove(entity.getUUID());
			return;
		}

		// The iterator allows finished states to be removed while looping.
		Iterator<DeathArrayState> iterator = states.iterator();
		while (iterator.hasNext()) {
			DeathArrayState state = iterator.next();
			tickAttacks(level, entity, state);
			state.ageTicks++;
			if (state.isDone()) {
				cleanup(state);
				iterator.remove();
			}
		}
		if (states.isEmpty()) {
			ACTIVE.remove(entity.getUUID());
		}
	}

	private static boolean hasActiveState(DaGouJiaoEntity entity) {
		List<DeathArrayState> states = ACTIVE.get(entity.getUUID());
		return states != null && !states.isEmpty();
	}

	/**
	 * Restores glow for every state of the mount whether or not its rifts have fired.
	 */
	static void clearEntityState(DaGouJiaoEntity entity) {
		List<DeathArrayState> states = ACTIVE.remove(entity.getUUID());
		if (states == null) {
			return;
		}
		for (DeathArrayState state : states) {
			cleanup(state);
		}
	}

	private static void addState(DaGouJiaoEntity entity, DeathArrayState state) {
		ACTIVE.computeIfAbsent(entity.getUUID(), ignored -> new ArrayList<>()).add(state);
	}

	/**
	 * The rider must be the owner and be riding this mount directly.
	 */
	private static boolean canUse(DaGouJiaoEntity entity, ServerPlayer player) {
		return entity.isWitherDagoujiao()
				&& entity.isTame()
				&& entity.isOwnedBy(player)
				&& player.getVehicle() == entity
				&& entity.isAlive();
	}

	/**
	 * The comparator sorts on the negated priority flag, so false, meaning an Enemy, comes first.
	 * Ties are broken by squared distance to the rider. A zombie 200 blocks away therefore ranks
	 * ahead of a cow 5 blocks away. TargetMark is built only after limit, so only chosen entities
	 * get their glow state recorded.
	 */
	private static List<TargetMark> findTargets(ServerLevel level, DaGouJiaoEntity entity, ServerPlayer player) {
		Vec3 searchCenter = player.getBoundingBox().getCenter();
		AABB searchBox = new AABB(searchCenter, searchCenter)
				.inflate(SEARCH_HORIZONTAL_RADIUS, SEARCH_VERTICAL_RADIUS, SEARCH_HORIZONTAL_RADIUS);
		return level.getEntitiesOfClass(LivingEntity.class, searchBox, candidate -> isValidTarget(entity, player, candidate))
				.stream()
				.sorted(Comparator.comparing((LivingEntity candidate) -> !isPriorityTarget(candidate))
						.thenComparingDouble(candidate -> candidate.distanceToSqr(player)))
				.limit(MAX_TARGETS)
				.map(TargetMark::new)
				.toList();
	}

	/**
	 * Excludes the mount, the rider, dead or removed entities, and anything riding this mount.
	 */
	private static boolean isValidTarget(DaGouJiaoEntity entity, ServerPlayer player, LivingEntity candidate) {
		return candidate != entity
				&& candidate != player
				&& candidate.isAlive()
				&& !candidate.isRemoved()
				&& candidate.getVehicle() != entity
				&& !entity.getPassengers().contains(candidate);
	}

	private static boolean isPriorityTarget(LivingEntity candidate) {
		return candidate instanceof Enemy;
	}

	/**
	 * Targets are looked up again by UUID, and riftsPerTarget is indexed by position in
	 * validTargets. Each rift stores the target centre at creation as its fallback position, with
	 * a hit offset of 0.0.
	 */
	private static List<RiftAttack> openRifts(ServerLevel level, DaGouJiaoEntity entity, List<TargetMark> targets) {
		List<TargetMark> validTargets = targets.stream()
				.filter(mark -> level.getEntity(mark.targetId) instanceof LivingEntity livingTarget
						&& livingTarget.isAlive()
						&& !livingTarget.isRemoved())
				.toList();
		if (validTargets.isEmpty()) {
			return List.of();
		}

		ArrayList<RiftAttack> attacks = new ArrayList<>(MAX_RIFTS);
		int[] riftsPerTarget = distributeRiftsPerTarget(validTargets.size(), level.random);

		for (int targetIndex = 0; targetIndex < validTargets.size(); targetIndex++) {
			TargetMark targetMark = validTargets.get(targetIndex);
			if (!(level.getEntity(targetMark.targetId) instanceof LivingEntity target)
					|| !target.isAlive()
					|| target.isRemoved()) {
				continue;
			}

			// A fresh centre and delay are drawn for every rift, so rifts on one target are spread
			// around it.
			for (int riftIndex = 0; riftIndex < riftsPerTarget[targetIndex]; riftIndex++) {
				Vec3 targetCenter = target.getBoundingBox().getCenter();
				Vec3 riftCenter = createRiftCenter(level.random, targetCenter);
				int openDelayTicks = level.random.nextInt(MAX_OPEN_DELAY_TICKS + 1);
				attacks.add(new RiftAttack(target.getUUID(), riftCenter, targetCenter, openDelayTicks, 0.0));
			}
		}

		return attacks;
	}

	/**
	 * Worked example with 5 targets: each starts at 1, leaving 27. Five full rounds add 25, then
	 * one round gives 2 random targets one more, for totals of 6, 6, 6, 7 and 7, which sum to 32.
	 * Each round reshuffles, so no target gains twice in a round and counts differ by at most one.
	 * With 32 or more targets nothing is added.
	 */
	private static int[] distributeRiftsPerTarget(int targetCount, RandomSource random) {
		int[] riftsPerTarget = new int[targetCount];
		Arrays.fill(riftsPerTarget, 1);

		int remainingRifts = Math.max(0, MAX_RIFTS - targetCount);
		ArrayList<Integer> shuffledIndices = new ArrayList<>(targetCount);
		for (int targetIndex = 0; targetIndex < targetCount; targetIndex++) {
			shuffledIndices.add(targetIndex);
		}

		while (remainingRifts > 0) {
			// A java.util.Random is seeded from the level random so Collections.shuffle can use
			// it.
			Collections.shuffle(shuffledIndices, new Random(random.nextLong()));
			int grantsThisRound = Math.min(remainingRifts, targetCount);
			for (int index = 0; index < grantsThisRound; index++) {
				riftsPerTarget[shuffledIndices.get(index)]++;
			}
			remainingRifts -= grantsThisRound;
		}

		return riftsPerTarget;
	}

	private static void tickAttacks(ServerLevel level, DaGouJiaoEntity entity, DeathArrayState state) {
		for (RiftAttack attack : state.attacks) {
			if (!attack.opened && state.ageTicks >= attack.openDelayTicks) {
				openRift(level, entity, attack);
			}
			// Firing requires the rift to have opened first, and waits a full FIRE_DELAY_TICKS
			// after its open delay.
			if (!attack.fired && attack.opened && state.ageTicks >= attack.openDelayTicks + FIRE_DELAY_TICKS) {
				fireAttack(level, entity, attack);
			}
		}
	}

	/**
	 * The rift faces the target's current centre. If that coincides with the rift centre, it falls
	 * back to the mount's look direction.
	 */
	private static void openRift(ServerLevel level, DaGouJiaoEntity entity, RiftAttack attack) {
		Vec3 targetCenter = getCurrentOrInitialTargetCenter(level, attack);
		Vec3 forward = targetCenter.subtract(attack.riftCenter);
		if (forward.lengthSqr() < 1.0E-6) {
			forward = entity.getLookAngle();
		}
		EnderRiftEffect.spawn(
				level,
				attack.riftCenter,
				forward,
				RIFT_HOLD_TICKS,
				RIFT_START_WIDTH,
				RIFT_END_WIDTH,
				RIFT_START_HEIGHT,
				RIFT_END_HEIGHT
		);
		attack.opened = true;
	}

	/**
	 * target is null when the entity is gone or dead, but the explosion still happens at the last
	 * known or live position. If no usable direction exists even after the fallback, nothing is
	 * spawned, yet the attack is still marked fired so the state can finish.
	 */
	private static void fireAttack(ServerLevel level, DaGouJiaoEntity entity, RiftAttack attack) {
		Entity currentTargetEntity = attack.targetId == null ? null : level.getEntity(attack.targetId);
		LivingEntity target = currentTargetEntity instanceof LivingEntity livingTarget
				&& livingTarget.isAlive()
				&& !livingTarget.isRemoved()
				? livingTarget
				: null;
		Vec3 targetCenter = getCurrentOrInitialTargetCenter(level, attack);
		Vec3 riftCenter = attack.riftCenter;
		Vec3 forward = targetCenter.subtract(riftCenter);
		if (forward.lengthSqr() < 1.0E-6) {
			forward = entity.getLookAngle();
		}
		if (forward.lengthSqr() > 1.0E-6) {
			Vec3 hitCenter = getAdjustedHitCenter(riftCenter, targetCenter, attack.hitDistanceOffset);
			spawnSonicAttack(level, riftCenter, hitCenter);
			playSonicSound(level, riftCenter);
			triggerDeathExplosion(level, entity, target, hitCenter);
		}
		attack.fired = true;
	}

	/**
	 * Moves the hit point along the rift-to-target line, clamped to at least 1 block from the
	 * rift. Example: distance 20 with offset -3 gives a point 17 blocks from the rift. An offset
	 * of 0, which openRifts always passes, returns the target centre unchanged.
	 */
	private static Vec3 getAdjustedHitCenter(Vec3 riftCenter, Vec3 targetCenter, double hitDistanceOffset) {
		Vec3 offset = targetCenter.subtract(riftCenter);
		double distance = offset.length();
		if (distance <= 1.0E-6 || Math.abs(hitDistanceOffset) <= 1.0E-6) {
			return targetCenter;
		}

		double adjustedDistance = Math.max(1.0, distance + hitDistanceOffset);
		return riftCenter.add(offset.normalize().scale(adjustedDistance));
	}

	/**
	 * Uses the live position while the entity is not removed, even if it has died; otherwise the
	 * position recorded when the rift was made.
	 */
	private static Vec3 getCurrentOrInitialTargetCenter(ServerLevel level, RiftAttack attack) {
		if (attack.targetId == null) {
			return attack.initialTargetCenter;
		}

		Entity currentTargetEntity = level.getEntity(attack.targetId);
		return currentTargetEntity instanceof LivingEntity livingTarget
				&& !livingTarget.isRemoved()
				? livingTarget.getBoundingBox().getCenter()
				: attack.initialTargetCenter;
	}

	private static Vec3 createRiftCenter(RandomSource random, Vec3 targetCenter) {
		Vec3 direction = randomUnitVector(random);
		// Uniform over 10 to 30 blocks.
		double distance = MIN_RIFT_DISTANCE + random.nextDouble() * (MAX_RIFT_DISTANCE - MIN_RIFT_DISTANCE);
		return targetCenter.add(direction.scale(distance));
	}

	/**
	 * y is drawn from 0 to 1, so rifts sit level with or above the target centre. Near-zero
	 * vectors are retried up to 16 times before falling back to +x.
	 */
	private static Vec3 randomUnitVector(RandomSource random) {
		for (int attempts = 0; attempts < 16; attempts++) {
			double x = random.nextDouble() * 2.0 - 1.0;
			double y = random.nextDouble();
			double z = random.nextDouble() * 2.0 - 1.0;
			Vec3 direction = new Vec3(x, y, z);
			if (direction.lengthSqr() > 1.0E-4) {
				return direction.normalize();
			}
		}
		return new Vec3(1.0, 0.0, 0.0);
	}

	private static void spawnSonicAttack(ServerLevel level, Vec3 origin, Vec3 hitCenter) {
		Vec3 offset = hitCenter.subtract(origin);
		double distance = offset.length();
		if (distance <= 1.0E-6) {
			return;
		}

		Vec3 forward = offset.normalize();
		// Example: a distance of 12.3 gives 13 samples. The inclusive loop then places 14
		// particles about 0.95 blocks apart, covering both ends.
		int samples = Math.max(1, (int) Math.ceil(distance / SONIC_PARTICLE_SPACING));
		for (int i = 0; i <= samples; i++) {
			Vec3 position = origin.lerp(hitCenter, (double) i / samples);
			level.sendParticles(
					ParticleTypes.SONIC_BOOM,
					true,
					true,
					position.x,
					position.y,
					position.z,
					1,
					forward.x * 0.02,
					forward.y * 0.02,
					forward.z * 0.02,
					0.0
			);
		}
	}

	/**
	 * Resetting invulnerableTime before the explosion lets a target hit by an earlier rift take
	 * this damage. Resetting it after lets the next rift's damage land too.
	 */
	private static void triggerDeathExplosion(ServerLevel level, DaGouJiaoEntity entity, LivingEntity primaryTarget, Vec3 hitCenter) {
		if (primaryTarget != null) {
			primaryTarget.invulnerableTime = 0;
		}
		SphereExplosionEffect.explode(
				level,
				entity,
				hitCenter,
				EXPLOSION_RADIUS,
				true,
				EXPLOSION_DAMAGE,
				EXPLOSION_DAMAGE,
				SphereExplosionEffect.ExplosionParticles.replaceSmoke(ParticleTypes.DRAGON_BREATH),
				DaGouJiaoDamageSources.explosion(level, entity)
		);
		if (primaryTarget != null) {
			primaryTarget.invulnerableTime = 0;
		}
		// Sculk spread uses the same radius as the explosion.
		TemporarySculkSpreadEffect.start(level, hitCenter, EXPLOSION_RADIUS, 100.0F);
		level.sendParticles(
				ParticleTypes.SCULK_SOUL,
				true,
				true,
				hitCenter.x,
				hitCenter.y,
				hitCenter.z,
				HIT_PARTICLE_COUNT,
				1.0,
				1.0,
				1.0,
				0.08
		);
	}

	private static void playStartSound(ServerLevel level, DaGouJiaoEntity entity) {
		level.playSound(
				null,
				entity.getX(),
				entity.getY(),
				entity.getZ(),
				SoundEvents.WITHER_AMBIENT,
				SoundSource.HOSTILE,
				1.0F,
				0.55F + level.random.nextFloat() * 0.15F
		);
	}

	private static void playSonicSound(ServerLevel level, Vec3 position) {
		level.playSound(
				null,
				position.x,
				position.y,
				position.z,
				SoundEvents.WARDEN_SONIC_BOOM,
				SoundSource.HOSTILE,
				1.5F,
				1.0F
		);
	}

	/**
	 * Only glow is restored; rifts already spawned are left to their own effect lifetime.
	 */
	private static void cleanup(DeathArrayState state) {
		for (TargetMark target : state.targets) {
			target.restoreGlow();
		}
	}

	private static final class DeathArrayState {
		private final List<TargetMark> targets;
		private final List<RiftAttack> attacks;
		/**
		 * Ticks since the start, incremented once per tick after the attacks are checked.
		 */
		private int ageTicks;

		private DeathArrayState(List<TargetMark> targets, List<RiftAttack> attacks) {
			this.targets = targets;
			this.attacks = attacks;
			this.ageTicks = 0;
		}

		private boolean isDone() {
			return attacks.stream().allMatch(attack -> attack.fired);
		}
	}

	private static final class RiftAttack {
		private final UUID targetId;
		private final Vec3 riftCenter;
		private final Vec3 initialTargetCenter;
		private final int openDelayTicks;
		private final double hitDistanceOffset;
		/**
		 * Both flags only go from false to true.
		 */
		private boolean opened;
		private boolean fired;

		private RiftAttack(UUID targetId, Vec3 riftCenter, Vec3 initialTargetCenter, int openDelayTicks, double hitDistanceOffset) {
			this.targetId = targetId;
			this.riftCenter = riftCenter;
			this.initialTargetCenter = initialTargetCenter;
			this.openDelayTicks = openDelayTicks;
			this.hitDistanceOffset = hitDistanceOffset;
		}
	}

	private static final class TargetMark {
		private final UUID targetId;
		/**
		 * Held directly, so glow is changed on this object even without a UUID lookup.
		 */
		private final LivingEntity target;
		private final boolean wasGlowing;

		private TargetMark(LivingEntity target) {
			this.targetId = target.getUUID();
			this.target = target;
			// The glowing tag is recorded, not a glow from the Glowing effect, so restoreGlow leaves
			// alone any target that already had the tag when it was marked.
			this.wasGlowing = target.hasGlowingTag();
		}

		private void applyGlow() {
			target.setGlowingTag(true);
		}

		/**
		 * Glow is cleared only if the target had no glowing tag when it was marked, and only while
		 * the target is still alive and present.
		 */
		private void restoreGlow() {
			if (!wasGlowing && target.isAlive() && !target.isRemoved()) {
				target.setGlowingTag(false);
			}
		}
	}
}
