/*
 * A tamable mob that keeps its forms, ability timers and ride state in synched entity data, so
 * that clients can read the same values for animation and sizing. Almost all behaviour is handed
 * to helpers. DaGouJiaoEntityTicker runs after the vanilla aiStep, and DaGouJiaoTaming gets the
 * first chance at player interaction. DaGouJiaoRideController can override travel, ridden input,
 * speed and dismounting. DaGouJiaoPersistence saves and loads after the vanilla data, and
 * DaGouJiaoForms supplies the attribute, health, size and clamping formulas. Setters clamp before
 * they write, and the tick-based timers are turned into 0 to 1 animation progress with
 * partial-tick interpolation. The usurp player UUID and the ritual stillness deadline are plain
 * fields and are not synched.
 */
package com.dordevan.dagoujiao.entity;

import com.dordevan.dagoujiao.entity.effect.DaGouJiaoSonicBoomEffect;
import com.dordevan.dagoujiao.entity.goal.DaGouJiaoSonicBoomGoal;
import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.entity.interaction.DaGouJiaoTaming;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateManager;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class DaGouJiaoEntity extends TamableAnimal {
    public static final double BASE_MAX_HEALTH = 6.0D;
    public static final double EMPOWERED_MAX_HEALTH = 120.0D;
    /**
     * Multiplies only the width when DaGouJiaoForms reports the full-grown size, and height is
     * kept, so a 1.0 wide box becomes 0.86 wide.
     */
    private static final float FULL_GROWN_WIDTH_SCALE = 0.86F;
    /**
     * Head yaw limit in degrees, used only for the wither entity type.
     */
    private static final int WITHER_DAGOUJIAO_MAX_HEAD_Y_ROT = 30;
    /**
     * Each accessor here is given its default in defineSynchedData. Values set on the server are
     * sent to tracking clients, which read them through the getters below.
     */
    private static final EntityDataAccessor<Integer> DATA_SONIC_CHARGE_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    /**
     * Package-private, like the other accessors without the private modifier, so that code in the
     * same package can reference it directly.
     */
    static final EntityDataAccessor<Integer> DATA_SONIC_RELEASE_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ABSORBED_MOBS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_COCOA_RAGE_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_COCOA_RAGE_BASE_SCALE = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.FLOAT);
    static final EntityDataAccessor<Integer> DATA_BELL_STRETCH_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    /**
     * Holds a runtime entity id, not a UUID, and -1 means no player, because
     * isHumanCannonPassenger compares it against getId().
     */
    private static final EntityDataAccessor<Integer> DATA_HUMAN_CANNON_PLAYER_ID = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> DATA_NETHER_STAR_CANNON_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_WARDEN_FORM = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_END_WARDEN_FORM = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Integer> DATA_WARDEN_SONIC_BOOST_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_BREEZE_WIND_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_GIANT_CHEW_HEAD_SWING_DEGREES = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_DRAGON_FLIGHT_MODE = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_DRAGON_FLIGHT_SPEED = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_DRAGON_FLIGHT_HIGH_SPEED = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DRAGON_USURP_MARKED = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_WITHER_USURP_READY = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DRAGON_USURP_RITUAL_SPINNING = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Integer> DATA_DRAGON_USURP_EXPLOSION_IMMUNITY_TICKS = SynchedEntityData.defineId(DaGouJiaoEntity.class, EntityDataSerializers.INT);
    /**
     * Durations in ticks, and they are also the divisors in the progress methods, so 80 ticks is
     * four seconds at 20 ticks per second.
     */
    private static final int SONIC_CHARGE_TICKS = 80;
    private static final int SONIC_RELEASE_TICKS = 8;
    private static final int BELL_STRETCH_TICKS = 10;
    /**
     * Added to sonic boom damage whenever the current state manager allows block destruction.
     */
    private static final float BLOCK_DESTRUCTION_DAMAGE_BONUS = 50.0F;
    /**
     * 20 ticks times 60 is 1200 ticks, one minute of game time.
     */
    public static final int RITUAL_STILL_TICKS = 20 * 60;

    /**
     * Server-side only and not synched. It is null when unset, and the getter wraps it in an
     * Optional.
     */
    private UUID dragonUsurpPlayerUuid;
    /**
     * Absolute game time, compared with the level clock, until which ritual stillness holds. It
     * starts at 0, so no stillness is active.
     */
    private long ritualStillUntilGameTime;

    public DaGouJiaoEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return DaGouJiaoForms.createBaseAttributes();
    }

    public static AttributeSupplier.Builder createWitherAttributes() {
        return DaGouJiaoForms.createWitherAttributes();
    }

    /**
     * The goal selector prefers lower priority numbers, so floating beats the sonic boom goal and
     * both beat wandering and looking. The target goals make it attack what its owner hits and
     * then fight back against attackers.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new DaGouJiaoSonicBoomGoal(this));
        goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor must be defined here before any get or set on it. Enum-backed values are
        // stored as ordinals, so reordering DaGouJiaoStateType or DragonFlightMode changes the
        // meaning of existing values.
        super.defineSynchedData(builder);
        builder.define(DATA_SONIC_CHARGE_TICKS, 0);
        builder.define(DATA_SONIC_RELEASE_TICKS, 0);
        // The default comes from the entity type through DaGouJiaoForms, so the base and wither
        // types can start with different counts.
        builder.define(DATA_ABSORBED_MOBS, DaGouJiaoForms.defaultAbsorbedMobCount(getType()));
        builder.define(DATA_STATE, DaGouJiaoStateType.NORMAL.ordinal());
        builder.define(DATA_COCOA_RAGE_TICKS, 0);
        builder.define(DATA_COCOA_RAGE_BASE_SCALE, 1.0F);
        builder.define(DATA_BELL_STRETCH_TICKS, 0);
        builder.define(DATA_HUMAN_CANNON_PLAYER_ID, -1);
        builder.define(DATA_NETHER_STAR_CANNON_TICKS, 0);
        builder.define(DATA_WARDEN_FORM, false);
        builder.define(DATA_END_WARDEN_FORM, false);
        builder.define(DATA_WARDEN_SONIC_BOOST_TICKS, 0);
        builder.define(DATA_BREEZE_WIND_TICKS, 0);
        builder.define(DATA_GIANT_CHEW_HEAD_SWING_DEGREES, 0.0F);
        builder.define(DATA_DRAGON_FLIGHT_MODE, DragonFlightMode.GROUNDED.ordinal());
        builder.define(DATA_DRAGON_FLIGHT_SPEED, 0.0F);
        builder.define(DATA_DRAGON_FLIGHT_HIGH_SPEED, false);
        builder.define(DATA_DRAGON_USURP_MARKED, false);
        builder.define(DATA_WITHER_USURP_READY, false);
        builder.define(DATA_DRAGON_USURP_RITUAL_SPINNING, false);
        builder.define(DATA_DRAGON_USURP_EXPLOSION_IMMUNITY_TICKS, 0);
    }

    /**
     * Custom ticking runs after the vanilla AI and movement for the same tick. aiStep runs on the
     * client as well as the server, so the ticker sees both sides.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        DaGouJiaoEntityTicker.tick(this);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Taming handling gets the first chance at the interaction. The vanilla tamable handling
        // runs only when that result does not consume the action.
        InteractionResult tamingResult = DaGouJiaoTaming.interact(this, player, hand);
        if (tamingResult.consumesAction()) {
            return tamingResult;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * While the controller locks travel, vanilla travel still runs with zero input so that gravity
     * and friction still apply, instead of skipping movement physics.
     */
    @Override
    public void travel(Vec3 travelVector) {
        if (DaGouJiaoRideController.lockTravelIfNeeded(this)) {
            super.travel(Vec3.ZERO);
            return;
        }
        super.travel(travelVector);
    }

    @Override
    protected void tickRidden(Player player, Vec3 travelVector) {
        // A true result means the controller handled this ridden tick, and the vanilla ridden
        // logic is skipped.
        if (DaGouJiaoRideController.tickRidden(this, player)) {
            return;
        }
        super.tickRidden(player, travelVector);
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        // A null override means no override, and the vanilla ridden input is used.
        Vec3 riddenInputOverride = DaGouJiaoRideController.getRiddenInputOverride(this, travelVector);
        return riddenInputOverride == null ? super.getRiddenInput(player, travelVector) : riddenInputOverride;
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        // The result is boxed as a Float so that null can mean no override.
        Float riddenSpeedOverride = DaGouJiaoRideController.getRiddenSpeedOverride(this);
        return riddenSpeedOverride == null ? super.getRiddenSpeed(player) : riddenSpeedOverride;
    }

    /**
     * The controlling passenger is decided entirely by the ride controller, and the vanilla choice
     * is never consulted.
     */
    @Override
    public LivingEntity getControllingPassenger() {
        return DaGouJiaoRideController.getControllingPassenger(this);
    }

    @Override
    public void removePassenger(Entity passenger) {
        // The controller can veto a dismount. When it does, the passenger stays attached and the
        // vanilla removal never runs.
        if (DaGouJiaoRideController.shouldPreventPassengerRemoval(this, passenger)) {
            return;
        }
        super.removePassenger(passenger);
    }

    /**
     * absorbedScale is either 0 or 1, so there are two seat curves driven by charge progress p,
     * read with partial tick 0. When small, the offset is -0.9+0.35+0.5p, which runs from -0.55 to
     * -0.05. At the maximum absorbed count it is -0.9-0.3+2.1*p^0.55, so p=0 gives -1.2, p=0.25
     * gives about -0.22, and p=1 gives 0.9.
     */
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        double absorbedScale = this.getAbsorbedMobCount() >= DaGouJiaoSizeManager.MAX_ABSORBED_MOBS ? 1.0D : 0.0D;
        double chargeProgress = this.getSonicChargeProgress(0.0F);
        double curvedChargeProgress = Math.pow(chargeProgress, 1.0D - 0.45D * absorbedScale);
        double absorbedLoweringAdjust = 0.3D * absorbedScale;
        double absorbedLiftAdjust = 0.5D + 1.6D * absorbedScale;
        double smallSeatRaise = 0.35D * (1.0D - absorbedScale);
        double seatOffset = -0.9D + smallSeatRaise - absorbedLoweringAdjust + absorbedLiftAdjust * curvedChargeProgress;
        return super.getPassengerRidingPosition(passenger).add(0.0D, seatOffset, 0.0D);
    }

    /**
     * Only the width changes when full grown. The box is rebuilt only when refreshDimensions runs,
     * as setEndWardenForm does.
     */
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions dimensions = super.getDefaultDimensions(pose);
        if (DaGouJiaoForms.isFullGrownSized(this.isWitherDagoujiao(), this.getAbsorbedMobCount())) {
            return EntityDimensions.scalable(dimensions.width() * FULL_GROWN_WIDTH_SCALE, dimensions.height());
        }
        return dimensions;
    }

    @Override
    public Vec3 getLeashOffset(float partialTick) {
        // Moves the leash attachment point one block lower than the vanilla offset.
        return super.getLeashOffset(partialTick).add(0.0D, -1.0D, 0.0D);
    }

    /**
     * Returns no offspring for any partner.
     */
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack itemStack) {
        // Raw and cooked chicken are the only items that count as food for the vanilla feeding and
        // breeding checks.
        return itemStack.is(Items.CHICKEN)
                || itemStack.is(Items.COOKED_CHICKEN);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        // Reuses the vanilla wolf hurt sound through its resource id, and a new SoundEvent is
        // built on each call.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.wolf.hurt"));
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource damageSource) {
        // The entity takes no fall damage while breeze wind ticks are positive or while end warden
        // abilities are active.
        if (this.hasBreezeWind() || this.isEndWardenForm()) {
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, damageSource);
    }

    @Override
    public int getMaxHeadYRot() {
        return this.isWitherDagoujiao() ? WITHER_DAGOUJIAO_MAX_HEAD_Y_ROT : super.getMaxHeadYRot();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        // Only explosion damage is ignored, and only while the immunity counter is above zero.
        // Every other damage goes through the vanilla path.
        if (this.getDragonUsurpExplosionImmunityTicks() > 0 && damageSource.is(DamageTypeTags.IS_EXPLOSION)) {
            return false;
        }
        return super.hurtServer(level, damageSource, amount);
    }

    @Override
    public void die(DamageSource damageSource) {
        // The usurp mark is read before the vanilla death handling runs. A dragon egg is then
        // dropped on the server only.
        boolean dropDragonEggAfterDeath = this.isDragonUsurpMarked() && this.level() instanceof ServerLevel;
        super.die(damageSource);
        if (dropDragonEggAfterDeath && this.level() instanceof ServerLevel serverLevel) {
            this.spawnAtLocation(serverLevel, new ItemStack(Items.DRAGON_EGG));
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Custom data is written after the vanilla tamable data, and load reads it in the same
        // order.
        super.addAdditionalSaveData(output);
        DaGouJiaoPersistence.save(this, output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        DaGouJiaoPersistence.load(this, input);
    }

    public void setSonicChargeTicks(int ticks) {
        // Clamped to 0..SONIC_CHARGE_TICKS, so charge progress can never go past 1.
        this.entityData.set(DATA_SONIC_CHARGE_TICKS, Math.clamp(ticks, 0, SONIC_CHARGE_TICKS));
    }

    public void startSonicReleaseSquash() {
        // Starts at full length. getSonicReleaseProgress reads it as a countdown, so progress
        // begins at 1 and falls toward 0.
        this.entityData.set(DATA_SONIC_RELEASE_TICKS, SONIC_RELEASE_TICKS);
    }

    public void startBellStretch() {
        this.entityData.set(DATA_BELL_STRETCH_TICKS, BELL_STRETCH_TICKS);
    }

    public void setHumanCannonPlayer(Entity player) {
        // Passing null clears the slot to -1, the same as clearHumanCannonPlayer.
        this.entityData.set(DATA_HUMAN_CANNON_PLAYER_ID, player == null ? -1 : player.getId());
    }

    public void clearHumanCannonPlayer() {
        this.entityData.set(DATA_HUMAN_CANNON_PLAYER_ID, -1);
    }

    public boolean isHumanCannonPassenger(Entity passenger) {
        // Returns false for null. Otherwise it matches runtime entity ids, which only identify the
        // same entity while it stays loaded.
        return passenger != null && this.entityData.get(DATA_HUMAN_CANNON_PLAYER_ID) == passenger.getId();
    }

    public int getAbsorbedMobCount() {
        return this.entityData.get(DATA_ABSORBED_MOBS);
    }

    public void setAbsorbedMobCount(int absorbedMobCount) {
        // DaGouJiaoForms clamps the value per entity type. Neither max health nor dimensions are
        // refreshed here, so callers must do that if they need it.
        this.entityData.set(DATA_ABSORBED_MOBS, DaGouJiaoForms.clampAbsorbedMobCount(this.getType(), absorbedMobCount));
    }

    /**
     * Damage is the base damage plus the absorbed-count bonus, plus 50 if blocks can be destroyed,
     * plus another 50 while breeze wind is active. Both bonuses can stack, which adds 100 to the
     * base plus bonus.
     */
    public float getSonicBoomDamage() {
        float damage = DaGouJiaoSonicBoomEffect.BASE_DAMAGE + DaGouJiaoSizeManager.getDamageBonus(this.getAbsorbedMobCount());
        if (DaGouJiaoStateManager.get(this).canDestroyBlocks(this)) {
            damage += BLOCK_DESTRUCTION_DAMAGE_BONUS;
        }
        if (this.hasBreezeWind()) {
            damage += 50.0F;
        }
        return damage;
    }

    public DaGouJiaoStateType getDaGouJiaoStateType() {
        // The stored ordinal is decoded through DaGouJiaoStateType.byId.
        return DaGouJiaoStateType.byId(this.entityData.get(DATA_STATE));
    }

    public void setDaGouJiaoStateType(DaGouJiaoStateType stateType) {
        // A null state is stored as NORMAL.
        this.entityData.set(DATA_STATE, (stateType == null ? DaGouJiaoStateType.NORMAL : stateType).ordinal());
    }

    public int getCocoaRageTicks() {
        return this.entityData.get(DATA_COCOA_RAGE_TICKS);
    }

    public void setCocoaRageTicks(int cocoaRageTicks) {
        // Negative values are stored as 0. The same floor applies to the other tick setters below.
        this.entityData.set(DATA_COCOA_RAGE_TICKS, Math.max(0, cocoaRageTicks));
    }

    public float getCocoaRageBaseScale() {
        return this.entityData.get(DATA_COCOA_RAGE_BASE_SCALE);
    }

    public void setCocoaRageBaseScale(float cocoaRageBaseScale) {
        // The base scale has a floor of 0.1, so it can never be zero or negative.
        this.entityData.set(DATA_COCOA_RAGE_BASE_SCALE, Math.max(0.1F, cocoaRageBaseScale));
    }

    public int getNetherStarCannonTicks() {
        return this.entityData.get(DATA_NETHER_STAR_CANNON_TICKS);
    }

    public void setNetherStarCannonTicks(int ticks) {
        this.entityData.set(DATA_NETHER_STAR_CANNON_TICKS, Math.max(0, ticks));
    }

    public boolean hasNetherStarCannonBoost() {
        return this.getNetherStarCannonTicks() > 0;
    }

    public boolean isWardenForm() {
        return this.entityData.get(DATA_WARDEN_FORM);
    }

    public void setWardenForm(boolean wardenForm) {
        this.entityData.set(DATA_WARDEN_FORM, wardenForm);
    }

    public boolean isEndWardenForm() {
        // The raw flag is passed through DaGouJiaoForms together with the wither type, so this can
        // return something other than what was last set.
        return DaGouJiaoForms.hasEndWardenAbilities(this.entityData.get(DATA_END_WARDEN_FORM), this.isWitherDagoujiao());
    }

    /**
     * The flag is written first so that the health target reads it, then health is refreshed
     * without healing, and then the bounding box is rebuilt.
     */
    public void setEndWardenForm(boolean endWardenForm) {
        this.entityData.set(DATA_END_WARDEN_FORM, endWardenForm);
        this.refreshMaxHealthForCurrentForm(false);
        this.refreshDimensions();
    }

    /**
     * Does nothing if the attribute is missing. Without healToFull, health is only lowered, never
     * raised. For example, if max health drops from 120 to 6 while health is 50, health becomes 6.
     */
    public void refreshMaxHealthForCurrentForm(boolean healToFull) {
        if (this.getAttribute(Attributes.MAX_HEALTH) == null) {
            return;
        }
        double targetMaxHealth = this.getTargetMaxHealthForCurrentForm();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(targetMaxHealth);

        if (healToFull) {
            this.setHealth(this.getMaxHealth());
        } else if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    /**
     * Uses the raw end warden flag, not isEndWardenForm, together with the wither type and the
     * absorbed count.
     */
    public double getTargetMaxHealthForCurrentForm() {
        return DaGouJiaoForms.targetMaxHealth(
                this.entityData.get(DATA_END_WARDEN_FORM),
                this.isWitherDagoujiao(),
                this.getAbsorbedMobCount()
        );
    }

    public boolean isWitherDagoujiao() {
        return DaGouJiaoForms.isWitherType(this.getType());
    }

    public int getWardenSonicBoostTicks() {
        return this.entityData.get(DATA_WARDEN_SONIC_BOOST_TICKS);
    }

    public void setWardenSonicBoostTicks(int ticks) {
        this.entityData.set(DATA_WARDEN_SONIC_BOOST_TICKS, Math.max(0, ticks));
    }

    public boolean isWardenSonicBoosting() {
        return this.getWardenSonicBoostTicks() > 0;
    }

    public int getBreezeWindTicks() {
        return this.entityData.get(DATA_BREEZE_WIND_TICKS);
    }

    public void setBreezeWindTicks(int ticks) {
        this.entityData.set(DATA_BREEZE_WIND_TICKS, Math.max(0, ticks));
    }

    public boolean hasBreezeWind() {
        return this.getBreezeWindTicks() > 0;
    }

    public float getGiantChewHeadSwingDegrees() {
        return this.entityData.get(DATA_GIANT_CHEW_HEAD_SWING_DEGREES);
    }

    public void setGiantChewHeadSwingDegrees(float degrees) {
        this.entityData.set(DATA_GIANT_CHEW_HEAD_SWING_DEGREES, degrees);
    }

    public DragonFlightMode getDragonFlightMode() {
        // The stored ordinal is decoded through DragonFlightMode.byId.
        return DragonFlightMode.byId(this.entityData.get(DATA_DRAGON_FLIGHT_MODE));
    }

    public void setDragonFlightMode(DragonFlightMode mode) {
        // A null mode is stored as GROUNDED.
        this.entityData.set(DATA_DRAGON_FLIGHT_MODE, (mode == null ? DragonFlightMode.GROUNDED : mode).ordinal());
    }

    public boolean isDragonFlightActive() {
        return this.getDragonFlightMode().airborne();
    }

    public float getDragonFlightSpeed() {
        return this.entityData.get(DATA_DRAGON_FLIGHT_SPEED);
    }

    public void setDragonFlightSpeed(float speed) {
        // Negative speeds are stored as 0.
        this.entityData.set(DATA_DRAGON_FLIGHT_SPEED, Math.max(0.0F, speed));
    }

    public boolean isDragonFlightHighSpeed() {
        return this.entityData.get(DATA_DRAGON_FLIGHT_HIGH_SPEED);
    }

    public void setDragonFlightHighSpeed(boolean highSpeed) {
        this.entityData.set(DATA_DRAGON_FLIGHT_HIGH_SPEED, highSpeed);
    }

    public boolean isDragonUsurpMarked() {
        return this.entityData.get(DATA_DRAGON_USURP_MARKED);
    }

    public void setDragonUsurpMarked(boolean marked) {
        this.entityData.set(DATA_DRAGON_USURP_MARKED, marked);
    }

    public boolean isWitherUsurpReady() {
        return this.entityData.get(DATA_WITHER_USURP_READY);
    }

    public void setWitherUsurpReady(boolean ready) {
        this.entityData.set(DATA_WITHER_USURP_READY, ready);
    }

    public boolean isDragonUsurpRitualSpinning() {
        return this.entityData.get(DATA_DRAGON_USURP_RITUAL_SPINNING);
    }

    public void setDragonUsurpRitualSpinning(boolean spinning) {
        this.entityData.set(DATA_DRAGON_USURP_RITUAL_SPINNING, spinning);
    }

    public Optional<UUID> getDragonUsurpPlayerUuid() {
        return Optional.ofNullable(this.dragonUsurpPlayerUuid);
    }

    public void setDragonUsurpPlayerUuid(UUID playerUuid) {
        this.dragonUsurpPlayerUuid = playerUuid;
    }

    /**
     * Package-private access to the raw deadline. The setter floors it at 0.
     */
    long getRitualStillUntilGameTime() {
        return this.ritualStillUntilGameTime;
    }

    void setRitualStillUntilGameTime(long gameTime) {
        this.ritualStillUntilGameTime = Math.max(0L, gameTime);
    }

    /**
     * Does nothing on the client. The deadline only ever moves later. For example, with game time
     * 1000 and 1200 ticks, a deadline of 1500 becomes 2200, while a deadline of 3000 stays.
     * Negative ticks count as 0. Navigation, target and horizontal velocity are then cleared while
     * vertical velocity is kept, and hasImpulse marks the motion change for sending to clients.
     */
    public void applyRitualStillForTicks(int ticks) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.ritualStillUntilGameTime = Math.max(
                this.ritualStillUntilGameTime,
                serverLevel.getGameTime() + Math.max(0, ticks)
        );
        this.getNavigation().stop();
        this.setTarget(null);
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        this.hasImpulse = true;
    }

    /**
     * Always false on the client, because the deadline is only read against a server level.
     */
    public boolean isRitualStillActive() {
        return this.level() instanceof ServerLevel serverLevel
                && serverLevel.getGameTime() < this.ritualStillUntilGameTime;
    }

    public int getDragonUsurpExplosionImmunityTicks() {
        return this.entityData.get(DATA_DRAGON_USURP_EXPLOSION_IMMUNITY_TICKS);
    }

    public void setDragonUsurpExplosionImmunityTicks(int ticks) {
        this.entityData.set(DATA_DRAGON_USURP_EXPLOSION_IMMUNITY_TICKS, Math.max(0, ticks));
    }

    /**
     * Zero ticks gives exactly 0, whatever the partial tick. Otherwise the value is
     * (ticks+partial)/80, clamped, so 40 ticks with a partial tick of 0.5 gives 0.50625.
     */
    public float getSonicChargeProgress(float partialTick) {
        int chargeTicks = this.entityData.get(DATA_SONIC_CHARGE_TICKS);
        return chargeTicks == 0 ? 0.0F : Math.clamp((chargeTicks + partialTick) / SONIC_CHARGE_TICKS, 0.0F, 1.0F);
    }

    /**
     * A countdown, so partial ticks are subtracted. 8 ticks at partial 0 gives 1.0, and 4 ticks at
     * partial 0.5 gives 0.4375.
     */
    public float getSonicReleaseProgress(float partialTick) {
        int releaseTicks = this.entityData.get(DATA_SONIC_RELEASE_TICKS);
        return releaseTicks == 0 ? 0.0F : Math.clamp((releaseTicks - partialTick) / SONIC_RELEASE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Works the same way as release progress, but over 10 ticks, so 5 ticks at partial 0.5 gives
     * 0.45.
     */
    public float getBellStretchProgress(float partialTick) {
        int bellStretchTicks = this.entityData.get(DATA_BELL_STRETCH_TICKS);
        return bellStretchTicks == 0 ? 0.0F : Math.clamp((bellStretchTicks - partialTick) / BELL_STRETCH_TICKS, 0.0F, 1.0F);
    }

}
