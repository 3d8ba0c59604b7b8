/*
 * Server-side NeoForge event handlers for the mod's entity. Using a bell block turns the wolves
 * around it into that entity and grants an advancement. Player login, logout, respawn and
 * dimension changes, dismount attempts, entities joining a level, and the start and end of each
 * server tick are all forwarded to DaGouJiaoRuntime, which keeps the feature state. On a death,
 * the runtime gets the first chance to handle it; only if it declines does the Undying Shelter
 * effect revive the entity. All handlers are static and are registered through the
 * @EventBusSubscriber annotation for mod id dagoujiao.
 */
package com.dordevan.dagoujiao.event;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.runtime.DaGouJiaoRuntime;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "dagoujiao")
public class DaGouJiaoEntityEvents {
    /**
     * The search box is 25 blocks across on X and Z and 3 blocks tall, centred on the bell. That
     * catches wolves within 12.5 blocks horizontally and 1.5 blocks vertically of the bell's
     * centre.
     */
    private static final double BELL_CONVERSION_XZ_SIZE = 25.0;
    private static final double BELL_CONVERSION_Y_SIZE = 3.0;

    @SubscribeEvent
    public static void convertWolvesNearRungBell(UseItemOnBlockEvent event) {
        // Only the BLOCK use phase is handled, so a click is processed once and not again for the
        // other phases. Client-side levels are skipped, so entities are only spawned and removed
        // on the server.
        if (event.getUsePhase() != UseItemOnBlockEvent.UsePhase.BLOCK
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos bellPos = event.getPos();
        if (!(level.getBlockState(bellPos).getBlock() instanceof BellBlock)) {
            return;
        }

        // Example: a bell at (10, 64, 10) has its centre at (10.5, 64.5, 10.5). The box then runs
        // from -2 to 23 on X and Z and from 63 to 66 on Y.
        Vec3 center = Vec3.atCenterOf(bellPos);
        AABB conversionArea = AABB.ofSize(center, BELL_CONVERSION_XZ_SIZE, BELL_CONVERSION_Y_SIZE, BELL_CONVERSION_XZ_SIZE);
        List<Wolf> wolves = level.getEntitiesOfClass(Wolf.class, conversionArea);
        // With no wolves in range the handler returns here, so an ordinary bell use grants no
        // advancement.
        if (wolves.isEmpty()) {
            return;
        }

        for (Wolf wolf : wolves) {
            convertWolfToDaGouJiao(level, wolf);
        }
        // The advancement is granted once per use, however many wolves were converted. It needs a
        // server player, because a null or non-server player gets nothing.
        if (event.getPlayer() instanceof ServerPlayer serverPlayer) {
            DaGouJiaoAdvancements.grant(serverPlayer, DaGouJiaoAdvancements.BELL_SUMMON, "summoned_dagoujiao");
        }
    }

    /**
     * The four player lifecycle handlers below only narrow the event to a ServerPlayer and pass it
     * on to DaGouJiaoRuntime; all the saving, restoring and clearing of per-player state happens
     * there.
     */
    @SubscribeEvent
    public static void clearFeatureStateOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DaGouJiaoRuntime.onPlayerLoggedOut(player);
        }
    }

    @SubscribeEvent
    public static void restoreFeatureStateOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DaGouJiaoRuntime.onPlayerLoggedIn(player);
        }
    }

    @SubscribeEvent
    public static void clearFeatureStateOnRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DaGouJiaoRuntime.onPlayerRespawn(player);
        }
    }

    @SubscribeEvent
    public static void clearFeatureStateOnChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DaGouJiaoRuntime.onPlayerChangedDimension(player);
        }
    }

    @SubscribeEvent
    public static void preventFeatureLockedDismount(EntityMountEvent event) {
        // EntityMountEvent fires both for mounting and for dismounting. Only dismounts are checked
        // here. Cancelling the event keeps the rider seated for as long as the runtime reports
        // that the entity's feature lock is active.
        if (!event.isDismounting()) {
            return;
        }
        if (event.getEntityBeingMounted() instanceof DaGouJiaoEntity entity && DaGouJiaoRuntime.shouldPreventDismount(entity)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void dispatchEntityJoinFeatures(EntityJoinLevelEvent event) {
        DaGouJiaoRuntime.onEntityJoinLevel(event);
    }

    @SubscribeEvent
    public static void tickFeatureServerPre(ServerTickEvent.Pre event) {
        DaGouJiaoRuntime.tickServerPre(event.getServer());
    }

    @SubscribeEvent
    public static void protectWithUndyingShelter(LivingDeathEvent event) {
        // A true result means the runtime has already dealt with this death, so the shelter is not
        // applied to it as well.
        if (DaGouJiaoRuntime.onLivingDeath(event)) {
            return;
        }
        if (!event.getEntity().hasEffect(ModMobEffects.UNDYING_SHELTER)) {
            return;
        }
        LivingEntity livingEntity = event.getEntity();

        // Cancelling the death event keeps the entity alive. It is then left at 1 health, with
        // fire cleared and recovery effects added, the same effects a Totem of Undying grants.
        event.setCanceled(true);
        // Mobs lose the effect on the first save, so for them it works once. Players keep it, so
        // every lethal hit is absorbed for as long as the effect stays on them.
        if (!(livingEntity instanceof ServerPlayer)) {
            livingEntity.removeEffect(ModMobEffects.UNDYING_SHELTER);
        }
        livingEntity.setHealth(1.0F);
        livingEntity.clearFire();
        // Durations are in ticks at 20 per second, and amplifier 1 means level II. That gives
        // Regeneration II for 45 s, Absorption II for 5 s and Fire Resistance for 40 s.
        livingEntity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        livingEntity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        livingEntity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        livingEntity.level().broadcastEntityEvent(livingEntity, (byte) 35);
    }

    @SubscribeEvent
    public static void tickFeatureServerPost(ServerTickEvent.Post event) {
        DaGouJiaoRuntime.tickServer(event.getServer());
    }

    /**
     * Creates the new entity with the CONVERSION spawn reason and copies across only the wolf's
     * position and its body and head rotations. It adds the entity to the level, plays smoke and
     * the spawn sound, and only then discards the wolf. If creation returns null, the wolf is left
     * untouched.
     */
    private static void convertWolfToDaGouJiao(ServerLevel level, Wolf wolf) {
        DaGouJiaoEntity daGouJiao = ModEntities.DAGOUJIAO.get().create(level, EntitySpawnReason.CONVERSION);
        if (daGouJiao == null) {
            return;
        }

        daGouJiao.setPos(wolf.position());
        daGouJiao.setYRot(wolf.getYRot());
        daGouJiao.setXRot(wolf.getXRot());
        daGouJiao.yBodyRot = wolf.yBodyRot;
        daGouJiao.yHeadRot = wolf.yHeadRot;

        level.addFreshEntity(daGouJiao);
        // Spawns 24 smoke particles at the wolf's mid-height. The spread is 0.45 on X and Z and
        // 0.35 on Y, at speed 0.03.
        level.sendParticles(ParticleTypes.SMOKE, wolf.getX(), wolf.getY() + wolf.getBbHeight() * 0.5D, wolf.getZ(), 24, 0.45D, 0.35D, 0.45D, 0.03D);
        DaGouJiaoSoundManager.playSpawn(daGouJiao);
        wolf.discard();
    }
}
