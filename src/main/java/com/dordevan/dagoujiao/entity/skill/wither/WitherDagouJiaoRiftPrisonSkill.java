/*
 * Runs a ridden skill that a tamed wither-variant caster's owner triggers: it picks up to five
 * nearby living entities, opens two rifts above each of them, and then, every server tick, pulls
 * each target toward the midpoint of its rifts. Each target also takes damage every five ticks
 * while the caster heals and particles are drawn. tryStartFromRiding builds TargetPrison records
 * into a PrisonState and puts it in the static ACTIVE map under the caster's UUID, and it also
 * sets a ready time in COOLDOWNS. tick must then be called once per server tick to advance and end
 * the state. Both maps are static and shared by every caster, so entries stay until tick ends them
 * or clear or clearEntityState removes them.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import com.dordevan.dagoujiao.effect.portal.EnderRiftEffect;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.registry.ModParticles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WitherDagouJiaoRiftPrisonSkill {
	static final int DURATION_TICKS = 200;
	static final int COOLDOWN_TICKS = 200;
	/**
	 * Caps the number of targets, and it is also the exact number of rift pairs made on each cast:
	 * buildPairAssignments pads the list to this size, so a cast with fewer targets gives some
	 * targets several pairs.
	 */
	static final int TOTAL_RIFT_PAIRS = 5;
	static final int DAMAGE_INTERVAL_TICKS = 5;
	static final float DRAIN_DAMAGE = 2.0F;
	static final int HEAL_INTERVAL_TICKS = 5;
	static final float HEAL_AMOUNT = 3.0F;
	/**
	 * Used as the half-width of a cube box, so the search covers a 64-block cube rather than a
	 * sphere.
	 */
	static final double SEARCH_RADIUS = 32.0D;
	static final double RIFT_DISTANCE = 20.0D;
	static final double RIFT_VERTICAL_OFFSET = 10.0D;
	static final double RIFT_RANDOM_OFFSET_RANGE = 5.0D;
	static final double PULL_SPEED = 1.35D;
	static final double PULL_LERP = 0.28D;
	/**
	 * Inside this distance the pull speed shrinks in proportion: at 2.5 blocks it is 2.5 / 5 ×
	 * 1.35 = 0.675 blocks per tick.
	 */
	static final double SLOW_RADIUS = 5.0D;
	static final double STOP_RADIUS = 0.35D;
	static final double PARTICLE_SPACING = 0.65D;
	static final double LIFE_DRAIN_PARTICLE_CHANCE = 0.28D;
	static final double LIFE_DRAIN_PARTICLE_SPEED = 2.4D;
	static final double RING_PARTICLE_SPACING = 0.38D;
	static final float RIFT_START_WIDTH = 0.30F;
	static final float RIFT_END_WIDTH = 2.70F;
	static final float RIFT_START_HEIGHT = 1.35F;
	static final float RIFT_END_HEIGHT = 5.20F;
	/**
	 * One prison per caster UUID; a second cast is refused while an entry exists.
	 */
	private static final Map<UUID, PrisonState> ACTIVE = new HashMap<>();
	/**
	 * Holds the game time at which each caster may cast again.
	 */
	private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

	private WitherDagouJiaoRiftPrisonSkill() {
	}

	/**
	 * Returns true only when a prison was created. If no target is found, it returns false before
	 * any cooldown is set.
	 */
	static boolean tryStartFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
		if (entity.level() instanceof ServerLevel level && canUse(entity, player) && !ACTIVE.containsKey(entity.getUUID()) && !isOnCooldown(level, entity)) {
			List<LivingEntity> targets = findTargets(level, entity, player);
			if (targets.isEmpty()) {
				return false;
			}

			List<PairAssignment> assignments = buildPairAssignments(targets, level.random);
			List<TargetPrison> prisons = new ArrayList<>(assignments.size());
			for (PairAssignment assignment : assignments) {
				LivingEntity livingTarget = assignment.target();
				Vec3 targetCenter = livingTarget.getBoundingBox().getCenter();
				// Each assignment gets its own geometry, so several pairs on one target are fanned
				// around it instead of stacking.
				RiftPairGeometry geometry = createPairGeometry(level.random, entity, targetCenter, assignment.index(), assignment.total());
				Vec3 verticalOffset = new Vec3(0.0D, RIFT_VERTICAL_OFFSET, 0.0D);
				Vec3 riftA = randomizeRiftPosition(level.random, targetCenter.add(geometry.leftOffset()).add(verticalOffset));
				Vec3 riftB = randomizeRiftPosition(level.random, targetCenter.add(geometry.rightOffset()).add(verticalOffset));
				// The two rifts sit on opposite sides and share the same spread offset, so this
				// midpoint lies roughly 10 blocks above the target; the pull therefore lifts the
				// target into the air between the rifts.
				Vec3 prisonCenter = riftA.add(riftB).scale(0.5D);

				// Each rift is aimed at the target's position at cast time; the rifts do not
				// follow the target afterwards.
				EnderRiftEffect.spawn(level, riftA, targetCenter.subtract(riftA), DURATION_TICKS, RIFT_START_WIDTH, RIFT_END_WIDTH, RIFT_START_HEIGHT, RIFT_END_HEIGHT);
				EnderRiftEffect.spawn(level, riftB, targetCenter.subtract(riftB), DURATION_TICKS, RIFT_START_WIDTH, RIFT_END_WIDTH, RIFT_START_HEIGHT, RIFT_END_HEIGHT);
				spawnParticleLine(level, riftA, targetCenter);
				spawnParticleLine(level, riftB, targetCenter);
				spawnTargetRing(level, livingTarget);

				prisons.add(new TargetPrison(livingTarget.getUUID(), riftA, riftB, prisonCenter));
			}

			// This path always enables life drain and uses a pull multiplier of 1.0.
			ACTIVE.put(entity.getUUID(), new PrisonState(prisons, DURATION_TICKS, true, 1.0D));
			COOLDOWNS.put(entity.getUUID(), level.getGameTime() + COOLDOWN_TICKS);
			playStartSound(level, entity);
			return true;
		}
		return false;
	}

	/**
	 * Stops an active prison but keeps the cooldown, unlike clearEntityState.
	 */
	static void clear(DaGouJiaoEntity entity) {
		ACTIVE.remove(entity.getUUID());
	}

	static void clearEntityState(DaGouJiaoEntity entity) {
		ACTIVE.remove(entity.getUUID());
		COOLDOWNS.remove(entity.getUUID());
	}

	static void tick(DaGouJiaoEntity entity) {
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}

		PrisonState state = ACTIVE.get(entity.getUUID());
		if (state == null) {
			return;
		}

		// The end checks run before the decrement, so a 200-tick state is processed on 200 calls
		// and is removed on the 201st.
		if (state.remainingTicks <= 0 || !entity.isAlive()) {
			ACTIVE.remove(entity.getUUID());
			return;
		}

		boolean hasValidTarget = false;
		// Removes duplicates so that a target with several pairs is pulled, ringed and damaged
		// once per tick, with the strength scaled by its pair count instead.
		Map<UUID, LivingEntity> activeTargets = new HashMap<>();
		Iterator<TargetPrison> iterator = state.targets.iterator();
		while (iterator.hasNext()) {
			TargetPrison prison = iterator.next();
			// A target that is not found in this level, is dead, or has been removed loses its
			// pairs permanently. All of its pairs fail the same check, so they all drop together.
			if (!(level.getEntity(prison.targetId) instanceof LivingEntity target) || !target.isAlive() || target.isRemoved()) {
				iterator.remove();
				continue;
			}

			hasValidTarget = true;
			activeTargets.put(target.getUUID(), target);
			Vec3 targetCenter = target.getBoundingBox().getCenter();
			spawnParticleLine(level, prison.riftA, targetCenter);
			spawnParticleLine(level, prison.riftB, targetCenter);
			if (state.lifeDrainEnabled) {
				spawnLifeDrainParticles(level, prison.riftA, targetCenter);
				spawnLifeDrainParticles(level, prison.riftB, targetCenter);
			}
		}

		// The prison ends early once every target is gone.
		if (!hasValidTarget) {
			ACTIVE.remove(entity.getUUID());
			return;
		}

		for (LivingEntity target : activeTargets.values()) {
			int bindingCount = countBindings(state.targets, target.getUUID());
			if (bindingCount <= 0) {
				continue;
			}

			applyPull(target, computePrisonCenter(state.targets, target.getUUID()), state.pullMultiplier);
			spawnTargetRing(level, target);
			// Damage lands when remainingTicks is 200, 195, … down to 5, which is 40 hits. Each
			// hit deals 2 × bindings, so a target held by 3 pairs takes 6 per hit.
			if (state.lifeDrainEnabled && state.remainingTicks % DAMAGE_INTERVAL_TICKS == 0) {
				hurtDrainTarget(level, entity, target, bindingCount);
				spawnBlackPotionParticles(level, target, bindingCount);
			}
		}

		if (state.lifeDrainEnabled) {
			spawnCasterHeartParticles(level, entity);
		}

		// The heal does not depend on how many targets are held: 3 health every 5 ticks.
		if (state.lifeDrainEnabled && state.remainingTicks % HEAL_INTERVAL_TICKS == 0) {
			entity.heal(HEAL_AMOUNT);
		}

		// The decrement comes last so that the first tick runs with the full 200.
		state.remainingTicks--;
	}

	private static boolean isOnCooldown(ServerLevel level, DaGouJiaoEntity entity) {
		Long readyGameTime = COOLDOWNS.get(entity.getUUID());
		if (readyGameTime == null) {
			return false;
		}
		// The game time went backwards since the cooldown was stored, so the entry is stale.
		if (level.getGameTime() < readyGameTime - COOLDOWN_TICKS) {
			COOLDOWNS.remove(entity.getUUID());
			return false;
		}
		// Entries are removed lazily once their ready time is reached.
		if (level.getGameTime() >= readyGameTime) {
			COOLDOWNS.remove(entity.getUUID());
			return false;
		}
		return true;
	}

	/**
	 * The player must own the caster and be riding this exact entity.
	 */
	private static boolean canUse(DaGouJiaoEntity entity, ServerPlayer player) {
		return entity.isWitherDagoujiao()
				&& entity.isTame()
				&& entity.isOwnedBy(player)
				&& player.getVehicle() == entity
				&& entity.isAlive();
	}

	/**
	 * Picks the nearest five valid entities, sorted by squared distance. Validity excludes only
	 * the caster, the triggering player and anything riding the caster.
	 */
	private static List<LivingEntity> findTargets(ServerLevel level, DaGouJiaoEntity entity, ServerPlayer player) {
		Vec3 searchCenter = entity.getBoundingBox().getCenter();
		AABB searchBox = new AABB(searchCenter, searchCenter).inflate(SEARCH_RADIUS);
		return level.getEntitiesOfClass(LivingEntity.class, searchBox, candidate -> isValidTarget(entity, player, candidate))
				.stream()
				.sorted(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(entity)))
				.limit(TOTAL_RIFT_PAIRS)
				.toList();
	}

	/**
	 * Pads the targets to five by random picks with repetition, then shuffles them with a Random
	 * seeded from the level's RandomSource. For example, targets A and B padded with A, A, B give
	 * A three pairs (indices 0 to 2, total 3) and B two pairs. The list must be non-empty; the
	 * caller returns before this is reached otherwise.
	 */
	private static List<PairAssignment> buildPairAssignments(List<LivingEntity> targets, RandomSource random) {
		List<LivingEntity> selectedTargets = new ArrayList<>(TOTAL_RIFT_PAIRS);
		selectedTargets.addAll(targets);
		while (selectedTargets.size() < TOTAL_RIFT_PAIRS) {
			selectedTargets.add(targets.get(random.nextInt(targets.size())));
		}
		Collections.shuffle(selectedTargets, new Random(random.nextLong()));

		Map<UUID, Integer> totalByTarget = new HashMap<>();
		for (LivingEntity target : selectedTargets) {
			totalByTarget.merge(target.getUUID(), 1, Integer::sum);
		}

		Map<UUID, Integer> indexByTarget = new HashMap<>();
		List<PairAssignment> assignments = new ArrayList<>(selectedTargets.size());
		for (LivingEntity target : selectedTargets) {
			int index = indexByTarget.getOrDefault(target.getUUID(), 0);
			int total = totalByTarget.get(target.getUUID());
			assignments.add(new PairAssignment(target, index, total));
			indexByTarget.put(target.getUUID(), index + 1);
		}
		return assignments;
	}

	private static boolean isValidTarget(DaGouJiaoEntity entity, ServerPlayer player, LivingEntity candidate) {
		return candidate != entity
				&& candidate != player
				&& candidate.isAlive()
				&& !candidate.isRemoved()
				&& candidate.getVehicle() != entity
				&& !entity.getPassengers().contains(candidate);
	}

	/**
	 * Gives a horizontal unit vector at right angles to the caster-to-target direction. When the
	 * target is straight above or below the caster, it falls back to the caster's look direction,
	 * then to +X.
	 */
	private static Vec3 getSideAxis(DaGouJiaoEntity entity, Vec3 targetCenter) {
		Vec3 fromCaster = targetCenter.subtract(entity.getBoundingBox().getCenter());
		Vec3 flatForward = new Vec3(fromCaster.x, 0.0D, fromCaster.z);
		if (flatForward.lengthSqr() < 1.0E-6D) {
			Vec3 look = entity.getLookAngle();
			flatForward = new Vec3(look.x, 0.0D, look.z);
		}
		if (flatForward.lengthSqr() < 1.0E-6D) {
			flatForward = new Vec3(1.0D, 0.0D, 0.0D);
		}
		flatForward = flatForward.normalize();
		return new Vec3(-flatForward.z, 0.0D, flatForward.x).normalize();
	}

	/**
	 * The rifts are placed 20 blocks to each side along the turned side axis, so a pair starts 40
	 * blocks apart. All pairs on one target also share a spread along the turned forward axis.
	 */
	private static RiftPairGeometry createPairGeometry(RandomSource random, DaGouJiaoEntity entity, Vec3 targetCenter, int pairIndex, int pairTotal) {
		Vec3 side = getSideAxis(entity, targetCenter);
		Vec3 forward = new Vec3(-side.z, 0.0D, side.x).normalize();
		// Pairs on the same target are fanned evenly around a half circle, since a pair turned by a
		// half turn lands on itself, with up to ±0.12 radians of jitter; for total 3 the base
		// angles are 0, π/3 and 2π/3.
		double baseAngle = pairTotal <= 1 ? 0.0D : Math.PI * pairIndex / pairTotal;
		double angle = baseAngle + (random.nextDouble() - 0.5D) * 0.24D;
		Vec3 rotatedSide = side.scale(Math.cos(angle)).add(forward.scale(Math.sin(angle))).normalize();
		Vec3 rotatedForward = new Vec3(-rotatedSide.z, 0.0D, rotatedSide.x).normalize();
		// For total 3 the scale is min(8, 2 + 2.4) = 4.4 and the fractions are −0.5, 0 and 0.5,
		// which gives offsets of −2.2, 0 and 2.2 blocks. A single pair gets no spread.
		double spreadScale = pairTotal <= 1 ? 0.0D : Math.min(8.0D, 2.0D + pairTotal * 0.8D);
		Vec3 spreadOffset = rotatedForward.scale(((pairIndex - (pairTotal - 1) * 0.5D) / Math.max(1.0D, pairTotal - 1.0D)) * spreadScale);
		Vec3 leftOffset = rotatedSide.scale(RIFT_DISTANCE).add(spreadOffset);
		Vec3 rightOffset = rotatedSide.scale(-RIFT_DISTANCE).add(spreadOffset);
		return new RiftPairGeometry(leftOffset, rightOffset);
	}

	/**
	 * Each axis is shifted uniformly within [−2.5, 2.5).
	 */
	private static Vec3 randomizeRiftPosition(RandomSource random, Vec3 basePosition) {
		double halfRange = RIFT_RANDOM_OFFSET_RANGE * 0.5D;
		return basePosition.add(
				random.nextDouble() * RIFT_RANDOM_OFFSET_RANGE - halfRange,
				random.nextDouble() * RIFT_RANDOM_OFFSET_RANGE - halfRange,
				random.nextDouble() * RIFT_RANDOM_OFFSET_RANGE - halfRange
		);
	}

	private static void playStartSound(ServerLevel level, DaGouJiaoEntity entity) {
		// Gives a pitch between 0.86 and 1.14.
		float pitch = 0.86F + level.random.nextFloat() * 0.28F;
		level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.2F, pitch);
	}

	/**
	 * Moves the current velocity 28% of the way toward the desired one each tick. Within
	 * STOP_RADIUS the desired velocity is zero, so the target's motion decays and it hangs in
	 * place. The two flags mark the motion as changed so the new velocity reaches clients.
	 */
	private static void applyPull(LivingEntity target, Vec3 prisonCenter, double pullMultiplier) {
		Vec3 targetCenter = target.getBoundingBox().getCenter();
		Vec3 offset = prisonCenter.subtract(targetCenter);
		double distance = offset.length();
		Vec3 desiredMovement = Vec3.ZERO;
		if (distance > STOP_RADIUS) {
			double speedScale = Mth.clamp(distance / SLOW_RADIUS, 0.0D, 1.0D);
			desiredMovement = offset.normalize().scale(PULL_SPEED * pullMultiplier * speedScale);
		}

		Vec3 movement = target.getDeltaMovement().lerp(desiredMovement, PULL_LERP);
		target.setDeltaMovement(movement);
		target.hasImpulse = true;
		target.hurtMarked = true;
	}

	private static void spawnParticleLine(ServerLevel level, Vec3 from, Vec3 to) {
		double distance = from.distanceTo(to);
		// The line includes both endpoints. A 20-block line gives ceil(30.77) = 31 segments, which
		// is 32 particles.
		int samples = Math.max(1, Mth.ceil(distance / PARTICLE_SPACING));
		for (int i = 0; i <= samples; i++) {
			double t = (double) i / samples;
			Vec3 position = from.lerp(to, t);
			level.sendParticles(ModParticles.WITHER_RIFT_PRISON_BLACK.get(), true, true, position.x, position.y, position.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/**
	 * There is a 28% chance per rift per tick. The particle starts between 15% and 85% along the
	 * rift-to-target line, and a vector aimed back at the rift is passed in the offset arguments.
	 */
	private static void spawnLifeDrainParticles(ServerLevel level, Vec3 rift, Vec3 targetCenter) {
		if (level.random.nextDouble() > LIFE_DRAIN_PARTICLE_CHANCE) {
			return;
		}

		Vec3 fromRiftToTarget = targetCenter.subtract(rift);
		if (fromRiftToTarget.lengthSqr() < 1.0E-6D) {
			return;
		}
		double t = 0.15D + level.random.nextDouble() * 0.70D;
		Vec3 position = rift.lerp(targetCenter, t);
		Vec3 velocity = rift.subtract(position).normalize().scale(LIFE_DRAIN_PARTICLE_SPEED);
		level.sendParticles(ModParticles.WITHER_RIFT_LIFE_DRAIN.get(), true, true, position.x, position.y, position.z, 1, velocity.x, velocity.y, velocity.z, 1.0D);
	}

	private static void hurtDrainTarget(ServerLevel level, DaGouJiaoEntity entity, LivingEntity target, int bindingCount) {
		// invulnerableTime is cleared before the hit so that the usual post-hit immunity does not
		// absorb the 5-tick hits, and cleared after so this hit does not shield the target from
		// other damage.
		target.invulnerableTime = 0;
		target.hurtServer(level, level.damageSources().mobAttack(entity), DRAIN_DAMAGE * bindingCount);
		target.invulnerableTime = 0;
	}

	private static void spawnBlackPotionParticles(ServerLevel level, LivingEntity target, int bindingCount) {
		AABB box = target.getBoundingBox();
		Vec3 center = box.getCenter();
		// Sends black effect particles, 12 + 6 per binding, spread over the target's box with at
		// least 0.25 on each axis.
		level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.0F, 0.0F, 0.0F), true, true, center.x, center.y, center.z, 12 + bindingCount * 6, Math.max(0.25D, box.getXsize() * 0.45D), Math.max(0.25D, box.getYsize() * 0.30D), Math.max(0.25D, box.getZsize() * 0.45D), 0.02D);
	}

	private static void spawnCasterHeartParticles(ServerLevel level, DaGouJiaoEntity entity) {
		level.sendParticles(ParticleTypes.HEART, true, true, entity.getX(), entity.getY() + entity.getBbHeight() * 0.75D, entity.getZ(), 2, entity.getBbWidth() * 0.45D, entity.getBbHeight() * 0.25D, entity.getBbWidth() * 0.45D, 0.02D);
	}

	private static void spawnTargetRing(ServerLevel level, LivingEntity target) {
		AABB box = target.getBoundingBox();
		Vec3 center = box.getCenter();
		// The ring has a radius of at least 0.35 and at least 8 points. For a mob 0.6 wide the
		// radius is 0.45, which gives ceil(2.83 / 0.38) = 8 points.
		double radius = Math.max(Math.max(box.getXsize(), box.getZsize()) * 0.75D, 0.35D);
		int samples = Math.max(8, Mth.ceil((Math.PI * 2.0D * radius) / RING_PARTICLE_SPACING));
		for (int i = 0; i < samples; i++) {
			double angle = Math.PI * 2.0D * i / samples;
			double x = center.x + Math.cos(angle) * radius;
			double z = center.z + Math.sin(angle) * radius;
			level.sendParticles(ModParticles.WITHER_RIFT_PRISON_BLACK.get(), true, true, x, center.y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	private static int countBindings(List<TargetPrison> prisons, UUID targetId) {
		int count = 0;
		for (TargetPrison prison : prisons) {
			if (prison.targetId.equals(targetId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Averages the midpoints of all pairs on this target. With no match it returns the zero
	 * vector; tick only calls it for targets still listed.
	 */
	private static Vec3 computePrisonCenter(List<TargetPrison> prisons, UUID targetId) {
		Vec3 sum = Vec3.ZERO;
		int count = 0;
		for (TargetPrison prison : prisons) {
			if (prison.targetId.equals(targetId)) {
				sum = sum.add(prison.prisonCenter);
				count++;
			}
		}
		return count <= 0 ? sum : sum.scale(1.0D / count);
	}

	/**
	 * index is this pair's position among the pairs on the same target, and total is that target's
	 * pair count.
	 */
	private record PairAssignment(LivingEntity target, int index, int total) {
	}

	private record RiftPairGeometry(Vec3 leftOffset, Vec3 rightOffset) {
	}

	/**
	 * Only remainingTicks changes over time; the targets list shrinks in place as targets drop
	 * out.
	 */
	private static final class PrisonState {
		private final List<TargetPrison> targets;
		private final boolean lifeDrainEnabled;
		private final double pullMultiplier;
		private int remainingTicks;

		private PrisonState(List<TargetPrison> targets, int remainingTicks, boolean lifeDrainEnabled, double pullMultiplier) {
			this.targets = targets;
			this.remainingTicks = remainingTicks;
			this.lifeDrainEnabled = lifeDrainEnabled;
			this.pullMultiplier = pullMultiplier;
		}
	}

	/**
	 * One rift pair. Its positions are fixed at cast time while the target moves.
	 */
	private static final class TargetPrison {
		private final UUID targetId;
		private final Vec3 riftA;
		private final Vec3 riftB;
		private final Vec3 prisonCenter;

		private TargetPrison(UUID targetId, Vec3 riftA, Vec3 riftB, Vec3 prisonCenter) {
			this.targetId = targetId;
			this.riftA = riftA;
			this.riftB = riftB;
			this.prisonCenter = prisonCenter;
		}
	}
}
