/*
 * Handles a player's right-click on the big dog entity, choosing one feeding or riding action from
 * the held item, the tame and owner state, and the entity's current form flags. interact tests the
 * item in a fixed order and hands off to one feed method, which returns PASS or SUCCESS. Most feed
 * methods check preconditions on both sides and return SUCCESS early on the client. On the server
 * they take one item unless the player is in creative mode, then set entity flags and send
 * particles or sounds. The echo shard, breeze rod and ender pearl methods set or clear the warden,
 * end-warden and breeze flags.
 */
package com.dordevan.dagoujiao.entity.interaction;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.entity.sound.DaGouJiaoSoundManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;
import com.dordevan.dagoujiao.registry.ModMobEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DaGouJiaoTaming {
    /**
     * Lasts 1200 ticks, which is 60 seconds at 20 ticks per second. The totem handler uses it for
     * both the cannon boost and the matching effect.
     */
    private static final int NETHER_STAR_CANNON_TICKS = 1200;

    /**
     * The breeze rod handler writes this value into the breeze wind ticks. Echo shard and ender
     * pearl write 0 there instead.
     */
    private static final int PERMANENT_BREEZE_WIND_TICKS = 1;
    /**
     * Shown in the action bar when the entity is too large for a form that needs the small
     * human-cannon size.
     */
    private static final Component FULL_GROWN_TRANSFORM_MESSAGE = Component.literal("大狗形体已成，无法转化");
    /**
     * Shown in the action bar when the entity is still small enough for the human cannon, so a
     * large-only form is refused.
     */
    private static final Component NOT_FULL_GROWN_TRANSFORM_MESSAGE = Component.literal("大狗形体未成，无法转化");

    /**
     * Shown when the dragon-usurp mark is already set, so a second dragon egg is not taken.
     */
    private static final Component DRAGON_USURP_ALREADY_MARKED_MESSAGE = Component.literal("大狗已经吞下龙蛋");

    /**
     * The order of these checks decides which action wins. Cocoa beans are tested first with no
     * tame or owner check, so any player can feed them to any of these entities. Each later item
     * handler needs the player to own a tamed entity.
     */
    public static InteractionResult interact(DaGouJiaoEntity entity, Player player, InteractionHand hand) {
        ItemStack itemInHand = player.getItemInHand(hand);

        if (itemInHand.is(Items.COCOA_BEANS)) {
            return feedCocoaBeans(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.TOTEM_OF_UNDYING)) {
            return feedTotemOfUndying(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.BREEZE_ROD)) {
            return feedBreezeRod(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.ENDER_PEARL)) {
            return feedEnderPearl(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.ECHO_SHARD)) {
            return feedEchoShard(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.BELL)) {
            return feedBell(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.DRAGON_EGG)) {
            return feedDragonEgg(entity, player, itemInHand);
        }

        if (entity.isTame() && entity.isOwnedBy(player) && itemInHand.is(Items.WITHER_SKELETON_SKULL)) {
            return feedWitherSkeletonSkull(entity, player, itemInHand);
        }

        // Chicken from the owner goes to growth. Chicken on an untamed entity goes to tryTame.
        // Chicken from a non-owner on a tamed entity matches no branch and ends as PASS.
        if (entity.isTame() && entity.isOwnedBy(player) && isTamingItem(itemInHand)) {
            return feedChickenForGrowth(entity, player, itemInHand);
        }

        if (!entity.isTame() && isTamingItem(itemInHand)) {
            return tryTame(entity, player, itemInHand);
        }

        // Any other item, or an empty hand, lets the owner mount unless they are sneaking. Riding
        // starts only on the server, but SUCCESS is returned on both sides so the client also
        // shows the hand swing.
        if (entity.isTame() && entity.isOwnedBy(player) && !player.isSecondaryUseActive()) {
            if (!entity.level().isClientSide) {
                player.startRiding(entity);
            }

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Spends one chicken on every attempt, whether it succeeds or fails. The client only reports
     * SUCCESS and leaves the roll to the server.
     */
    private static InteractionResult tryTame(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // 三分之一概率驯服成功；事件 7 为成功的爱心粒子，事件 6 为失败的烟雾粒子。
        if (entity.getRandom().nextInt(3) == 0 && entity.level() instanceof ServerLevel) {
            entity.tame(player);
            // Stops the current path and clears the attack target, so a newly tamed entity does
            // not keep chasing.
            entity.getNavigation().stop();
            entity.setTarget(null);
            DaGouJiaoSoundManager.playDingDong(entity);
            entity.level().broadcastEntityEvent(entity, (byte) 7);
        } else {
            entity.level().broadcastEntityEvent(entity, (byte) 6);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Takes a skull only when the entity is not already a wither form and exactly one
     * transformation flag is set. If the ready flag is already on, it returns SUCCESS without
     * taking another skull.
     */
    private static InteractionResult feedWitherSkeletonSkull(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (!canPrepareWitherUsurp(entity)) {
            return InteractionResult.PASS;
        }

        if (entity.isWitherUsurpReady()) {
            return InteractionResult.SUCCESS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Marks the entity as ready and holds it still for the ritual duration. The SQUID_INK
        // particles and the WITHER_HURT sound play only where the level is a ServerLevel.
        entity.setWitherUsurpReady(true);
        entity.applyRitualStillForTicks(DaGouJiaoEntity.RITUAL_STILL_TICKS);
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.SQUID_INK,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.70D,
                    entity.getZ(),
                    20,
                    0.45D,
                    0.30D,
                    0.45D,
                    0.03D
            );
            serverLevel.playSound(
                    null,
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    SoundEvents.WITHER_HURT,
                    SoundSource.NEUTRAL,
                    1.0F,
                    0.9F + entity.getRandom().nextFloat() * 0.2F
            );
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Growth is allowed only in the plain form. In any transformed form, a count of 11 or more
     * refuses the chicken with the full-grown message and keeps the item.
     */
    private static InteractionResult feedChickenForGrowth(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        boolean allowFullGrowth = !isTransformedForm(entity);
        int previousAbsorbedMobCount = entity.getAbsorbedMobCount();
        if (!allowFullGrowth && previousAbsorbedMobCount >= 11) {
            displayFullGrownTransformMessage(entity, player);
            return InteractionResult.SUCCESS;
        }

        // When the size manager refuses the growth, nothing is taken and the result is PASS, so
        // the click can fall through to other handling.
        if (!DaGouJiaoSizeManager.growFromFedChicken(entity, allowFullGrowth)) {
            return InteractionResult.PASS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // The chime plays only on the feed that crosses the cap. With MAX_ABSORBED_MOBS at N, a
        // count of N-1 that becomes N plays it, while a count already at N does not play it again.
        if (previousAbsorbedMobCount < DaGouJiaoSizeManager.MAX_ABSORBED_MOBS && entity.getAbsorbedMobCount() >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS) {
            DaGouJiaoSoundManager.playDingDong(entity);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * A bell does nothing once the state is ABSORBED, so it cannot be spent twice on the same
     * state.
     */
    private static InteractionResult feedBell(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (entity.getDaGouJiaoStateType() == DaGouJiaoStateType.ABSORBED) {
            return InteractionResult.PASS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Switches the state to ABSORBED and starts the bell stretch. The chime plays after the
        // particles on the server only, because the client has already returned.
        entity.setDaGouJiaoStateType(DaGouJiaoStateType.ABSORBED);
        entity.startBellStretch();
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.65D,
                    entity.getZ(),
                    24,
                    0.45D,
                    0.35D,
                    0.45D,
                    0.02D
            );
        }
        DaGouJiaoSoundManager.playDingDong(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * The size gate runs before the form check. An entity too large gets the message and SUCCESS
     * with the item kept, while an entity already in warden form gets PASS.
     */
    private static InteractionResult feedEchoShard(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (!DaGouJiaoSizeManager.isSmallEnoughForHumanCannon(entity)) {
            displayFullGrownTransformMessage(entity, player);
            return InteractionResult.SUCCESS;
        }

        if (entity.isWardenForm()) {
            return InteractionResult.PASS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Turns on warden form and clears end-warden form and breeze ticks, so echo shard leaves
        // warden as the only one of these three set.
        entity.setWardenForm(true);
        entity.setEndWardenForm(false);
        entity.setBreezeWindTicks(0);
        entity.startBellStretch();
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.SCULK_SOUL,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.65D,
                    entity.getZ(),
                    32,
                    0.55D,
                    0.45D,
                    0.55D,
                    0.03D
            );
        }
        DaGouJiaoSoundManager.playWardenAttackImpact(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Cocoa works on any of these entities and on every click, even one already in COCOA_RAGE.
     * Each feed restarts the rage counter at 0.
     */
    private static InteractionResult feedCocoaBeans(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        if (entity.level() instanceof ServerLevel serverLevel) {
            // The particles go out before the state change, so their height comes from the
            // bounding box as it was before the rage began.
            serverLevel.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.80D,
                    entity.getZ(),
                    16,
                    0.45D,
                    0.35D,
                    0.45D,
                    0.02D
            );
        }

        entity.setDaGouJiaoStateType(DaGouJiaoStateType.COCOA_RAGE);
        entity.setEndWardenForm(false);
        entity.setCocoaRageTicks(0);
        // Records the current SCALE attribute as the base scale for this rage. It also clears
        // end-warden form, but warden and breeze are left as they are.
        entity.setCocoaRageBaseScale((float) entity.getAttributeValue(Attributes.SCALE));
        entity.getNavigation().stop();
        entity.setTarget(null);
        return InteractionResult.SUCCESS;
    }

    /**
     * Needs warden form, the small size and no active cannon boost. A second totem during the
     * boost gives PASS and keeps the item.
     */
    private static InteractionResult feedTotemOfUndying(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (!entity.isWardenForm() || entity.hasNetherStarCannonBoost() || !DaGouJiaoSizeManager.isSmallEnoughForHumanCannon(entity)) {
            return InteractionResult.PASS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        entity.setNetherStarCannonTicks(NETHER_STAR_CANNON_TICKS);
        // Gives UNDYING_SHELTER for the same 1200 ticks at amplifier 0, with the owner as the
        // source. The effect is not ambient and shows both its particles and its icon.
        entity.addEffect(new MobEffectInstance(
                ModMobEffects.UNDYING_SHELTER,
                NETHER_STAR_CANNON_TICKS,
                0,
                false,
                true,
                true
        ), player);
        entity.startBellStretch();
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.TOTEM_OF_UNDYING,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.75D,
                    entity.getZ(),
                    32,
                    0.55D,
                    0.45D,
                    0.55D,
                    0.03D
            );
        }
        DaGouJiaoSoundManager.playTotemUse(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * This size gate is the reverse of the echo shard and breeze rod checks. The egg needs an
     * entity that is no longer small enough for the human cannon.
     */
    private static InteractionResult feedDragonEgg(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (DaGouJiaoSizeManager.isSmallEnoughForHumanCannon(entity)) {
            displayNotFullGrownTransformMessage(entity, player);
            return InteractionResult.SUCCESS;
        }

        // An entity that is already marked keeps the egg. The player still gets SUCCESS and the
        // message, shown on the server only.
        if (entity.isDragonUsurpMarked()) {
            if (!entity.level().isClientSide) {
                player.displayClientMessage(DRAGON_USURP_ALREADY_MARKED_MESSAGE, true);
            }
            return InteractionResult.SUCCESS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Stores the feeding player's UUID next to the mark, then holds the entity still for the
        // ritual and starts the bell stretch.
        entity.setDragonUsurpMarked(true);
        entity.setDragonUsurpPlayerUuid(player.getUUID());
        entity.applyRitualStillForTicks(DaGouJiaoEntity.RITUAL_STILL_TICKS);
        entity.startBellStretch();
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.DRAGON_BREATH,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.70D,
                    entity.getZ(),
                    48,
                    0.65D,
                    0.50D,
                    0.65D,
                    0.05D
            );
        }
        DaGouJiaoSoundManager.playWardenAttackImpact(entity);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult feedBreezeRod(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (!DaGouJiaoSizeManager.isSmallEnoughForHumanCannon(entity)) {
            displayFullGrownTransformMessage(entity, player);
            return InteractionResult.SUCCESS;
        }

        // Refused while breeze wind is active or during cocoa rage. Even then, the size message
        // still shows first for a large entity.
        if (entity.hasBreezeWind() || entity.getDaGouJiaoStateType() == DaGouJiaoStateType.COCOA_RAGE) {
            return InteractionResult.PASS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Clears both warden forms before setting the breeze ticks, so breeze becomes the only one
        // of the three forms set.
        entity.setWardenForm(false);
        entity.setEndWardenForm(false);
        entity.setBreezeWindTicks(PERMANENT_BREEZE_WIND_TICKS);
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.GUST,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.50D,
                    entity.getZ(),
                    12,
                    0.45D,
                    0.35D,
                    0.45D,
                    0.02D
            );
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Needs the large size and is refused while already in end-warden form or during cocoa rage.
     */
    private static InteractionResult feedEnderPearl(DaGouJiaoEntity entity, Player player, ItemStack itemInHand) {
        if (DaGouJiaoSizeManager.isSmallEnoughForHumanCannon(entity)) {
            displayNotFullGrownTransformMessage(entity, player);
            return InteractionResult.SUCCESS;
        }

        if (entity.isEndWardenForm() || entity.getDaGouJiaoStateType() == DaGouJiaoStateType.COCOA_RAGE) {
            return InteractionResult.PASS;
        }

        if (entity.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.getAbilities().instabuild) {
            itemInHand.shrink(1);
        }

        // Sets end-warden form, clears warden form and breeze, then calls applySize. applySize
        // must run after the flags change so the size is worked out from the new form.
        entity.setEndWardenForm(true);
        entity.setWardenForm(false);
        entity.setBreezeWindTicks(0);
        DaGouJiaoSizeManager.applySize(entity);
        entity.startBellStretch();
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.PORTAL,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.65D,
                    entity.getZ(),
                    48,
                    0.65D,
                    0.50D,
                    0.65D,
                    0.08D
            );
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Sends the message only from the server and with the overlay flag set, so it appears once in
     * the action bar and not in chat.
     */
    private static void displayFullGrownTransformMessage(DaGouJiaoEntity entity, Player player) {
        if (!entity.level().isClientSide) {
            player.displayClientMessage(FULL_GROWN_TRANSFORM_MESSAGE, true);
        }
    }

    private static void displayNotFullGrownTransformMessage(DaGouJiaoEntity entity, Player player) {
        if (!entity.level().isClientSide) {
            player.displayClientMessage(NOT_FULL_GROWN_TRANSFORM_MESSAGE, true);
        }
    }

    /**
     * True when any of the four form markers is set. Only chicken growth uses this check to cap
     * growth.
     */
    private static boolean isTransformedForm(DaGouJiaoEntity entity) {
        return entity.hasBreezeWind()
                || entity.isWardenForm()
                || entity.isEndWardenForm()
                || entity.getDaGouJiaoStateType() == DaGouJiaoStateType.COCOA_RAGE;
    }

    /**
     * An entity that is already a wither form is refused. Otherwise exactly one of the end-warden,
     * warden and breeze flags must be set, because each candidate check requires the other two to
     * be off.
     */
    private static boolean canPrepareWitherUsurp(DaGouJiaoEntity entity) {
        if (entity.isWitherDagoujiao()) {
            return false;
        }

        return isWitherUsurpDragonCandidate(entity)
                || isWitherUsurpEchoCandidate(entity)
                || isWitherUsurpBreezeCandidate(entity);
    }

    private static boolean isWitherUsurpDragonCandidate(DaGouJiaoEntity entity) {
        return entity.isEndWardenForm() && !entity.isWardenForm() && !entity.hasBreezeWind();
    }

    private static boolean isWitherUsurpEchoCandidate(DaGouJiaoEntity entity) {
        return entity.isWardenForm() && !entity.isEndWardenForm() && !entity.hasBreezeWind();
    }

    private static boolean isWitherUsurpBreezeCandidate(DaGouJiaoEntity entity) {
        return entity.hasBreezeWind() && !entity.isEndWardenForm() && !entity.isWardenForm();
    }

    /**
     * Raw or cooked chicken both count, for taming and for growth alike.
     */
    private static boolean isTamingItem(ItemStack itemInHand) {
        return itemInHand.is(Items.CHICKEN) || itemInHand.is(Items.COOKED_CHICKEN);
    }
}
