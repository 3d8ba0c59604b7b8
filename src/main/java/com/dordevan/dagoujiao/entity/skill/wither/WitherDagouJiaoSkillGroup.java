/*
 * Routes a wither-variant entity's per-tick update and its ridden skill triggers to three skill
 * classes. tick runs block crash, then rift prison, then death array, and only for wither
 * variants. clearEntityState wipes the per-entity state of all three skills.
 */
package com.dordevan.dagoujiao.entity.skill.wither;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.server.level.ServerPlayer;

public final class WitherDagouJiaoSkillGroup {
	private WitherDagouJiaoSkillGroup() {
	}

	public static void tick(DaGouJiaoEntity entity) {
		if (!entity.isWitherDagoujiao()) {
			return;
		}

		WitherDagouJiaoBlockCrashSkill.tick(entity);
		WitherDagouJiaoRiftPrisonSkill.tick(entity);
		WitherDagouJiaoDeathArraySkill.tick(entity);
	}

	public static boolean tryStartRiftPrisonFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
		return WitherDagouJiaoRiftPrisonSkill.tryStartFromRiding(entity, player);
	}

	public static boolean tryStartDeathArrayFromRiding(DaGouJiaoEntity entity, ServerPlayer player) {
		return WitherDagouJiaoDeathArraySkill.tryStartFromRiding(entity, player);
	}

	public static void clearEntityState(DaGouJiaoEntity entity) {
		WitherDagouJiaoBlockCrashSkill.clearEntityState(entity);
		WitherDagouJiaoRiftPrisonSkill.clearEntityState(entity);
		WitherDagouJiaoDeathArraySkill.clearEntityState(entity);
	}

	/**
	 * Stops only an active rift prison; its cooldown is kept.
	 */
	public static void clearRiftPrison(DaGouJiaoEntity entity) {
		WitherDagouJiaoRiftPrisonSkill.clear(entity);
	}
}
