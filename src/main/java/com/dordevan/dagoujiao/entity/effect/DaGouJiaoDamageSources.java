/*
 * Builds the DamageSource objects for the dog's attacks. When the dog's owner is a ServerPlayer,
 * the owner is credited. Sonic boom and explosion use the level's vanilla factories. The dragon
 * beam builds its source from a custom damage type looked up in the level's registry on every
 * call.
 */
package com.dordevan.dagoujiao.entity.effect;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/**
 * 更达狗打出的伤害来源（DamageSource）工厂。
 * <p>
 * 把所有 DamageSource 的构造集中在这里：
 * <ul>
 *   <li>原生类型（音爆、爆炸）在狗有玩家饲主时把伤害归因到饲主身上；</li>
 *   <li>自定义伤害类型（龙息）携带 (直接来源=狗, 造成者=饲主) 构造 {@link DamageSource}。</li>
 * </ul>
 */
public class DaGouJiaoDamageSources {

    /**
     * Registry key dagoujiao:dragon_beam; the getOrThrow calls below throw if the level's damage
     * type registry has no such entry.
     */
    private static final ResourceKey<DamageType> DRAGON_BEAM =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("dagoujiao", "dragon_beam"));

    private DaGouJiaoDamageSources() {
    }

    /**
     * 音爆伤害。有玩家饲主时归因给饲主；
     * 无饲主时回退到实体本身。
     */
    public static DamageSource sonicBoom(ServerLevel level, DaGouJiaoEntity dog) {
        // Only an owner that is a ServerPlayer counts; any other owner, or none, falls back to the
        // dog.
        if (dog.getOwner() instanceof ServerPlayer player) {
            return level.damageSources().sonicBoom(player);
        }
        return level.damageSources().sonicBoom(dog);
    }

    /**
     * 爆炸伤害。
     * 有玩家饲主时把饲主同时作为直接来源和造成伤害的实体；否则使用来源实体本身。
     */
    public static DamageSource explosion(ServerLevel level, LivingEntity source) {
        // A source that is not a DaGouJiaoEntity, or a dog without a player owner, is its own
        // direct and causing entity below.
        if (source instanceof DaGouJiaoEntity dog && dog.getOwner() instanceof ServerPlayer player) {
            // The owner fills both roles, so the dog itself does not appear in this source.
            return level.damageSources().explosion(player, player);
        }
        return level.damageSources().explosion(source, source);
    }

    /**
     * 龙息伤害。
     * 有玩家饲主时以狗为直接来源、饲主为造成者构造 {@link DamageSource}；
     * 否则只携带来源实体。
     */
    public static DamageSource dragonBeam(ServerLevel level, LivingEntity source) {
        if (source instanceof DaGouJiaoEntity dog && dog.getOwner() instanceof ServerPlayer player) {
            // Direct entity is the dog and causing entity is the player, so the source keeps both.
            return new DamageSource(
                    level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DRAGON_BEAM),
                    dog,
                    player);
        }
        // Single-entity form: the source is the only entity carried.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DRAGON_BEAM),
                source);
    }
}
