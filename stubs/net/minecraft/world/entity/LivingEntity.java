// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Health, attributes, effects, hands, damage and death, and the travel of a living entity.
 */
public abstract class LivingEntity extends Entity {
    private static final float GROUND_FRICTION = 0.546F;
    private static final float AIR_FRICTION = 0.91F;
    private Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new HashMap<>();
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
        refreshDimensions();
    }

    /**
     * Defines nothing, unlike Minecraft, where health and other living state are synched entity
     * data sent to clients; health here is a plain field that never leaves the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected SoundEvent getHurtSound(DamageSource damageSource) {
        // No sound in this stub, unlike Minecraft, which plays the generic hurt sound by default.
        return null;
    }

    // Attributes.

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    public float getScale() {
        AttributeInstance scale = attributes == null ? null : attributes.get(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (attributes != null && getBbWidth() != (float) getBoundingBox().getXsize()) {
            refreshDimensions();
        }
    }

    // Health, damage and death.

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            // No heal event is posted here, unlike NeoForge, whose heal lets listeners change or
            // cancel the amount.
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        if (isRemoved() || dead || isDeadOrDying()) {
            return false;
        }
        // In the first half of the cooldown after a hit only the part of a stronger hit above
        // the last one lands.
        float dealt = amount;
        // Armour, resistance, invulnerability to the source and the NeoForge damage events are all
        // skipped here, unlike Minecraft, so the full amount comes off health.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        if (damageSource.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.lastHurtMob = this;
        }
        setHealth(getHealth() - dealt);
        if (isDeadOrDying()) {
            die(damageSource);
        }
        return true;
    }

    /**
     * Posts LivingDeathEvent first: a cancelled event leaves the entity alive as the listener
     * left it.
     */
    public void die(DamageSource damageSource) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, damageSource)).isCanceled()) {
            return;
        }
        // Only marks the entity dead and broadcasts entity event 3; unlike Minecraft there are no
        // drops, no experience, no kill credit and no dying pose.
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
    }

    @Override
    public void kill(ServerLevel level) {
        invulnerableTime = 0;
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    // Effects.

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces any existing effect and reports success, unlike Minecraft, which merges
        // with a running instance and may refuse an effect the entity can't take.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        return addEffect(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> iterator = activeEffects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    // Hands.

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    // Looking.

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // Ticking and travel.

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (dead || isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (level() instanceof ServerLevel) {
            tickEffects();
        }
        aiStep();
    }

    public void aiStep() {
        if (level() instanceof ServerLevel && !isPassenger()) {
            serverAiStep();
        }
        if (isPassenger()) {
            return;
        }
        if (jumping && onGround()) {
            jumpFromGround();
        }
        Vec3 input = new Vec3(xxa, yya, zza);
        if (isAlive() && getControllingPassenger() instanceof Player player) {
            travelRidden(player, input);
        } else {
            travel(input);
        }
    }

    protected void serverAiStep() {
    }

    private void travelRidden(Player player, Vec3 input) {
        Vec3 riddenInput = getRiddenInput(player, input);
        tickRidden(player, riddenInput);
        setSpeed(getRiddenSpeed(player));
        travel(riddenInput);
    }

    protected void tickRidden(Player player, Vec3 travelVector) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        // Gives no input by default, unlike Minecraft, where the default passes the travel vector
        // through unchanged.
        return Vec3.ZERO;
    }

    protected float getRiddenSpeed(Player player) {
        // Zero by default, unlike Minecraft, where the default is the entity's own speed.
        return 0.0F;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        hasImpulse = true;
    }

    /**
     * Turns the input into motion along the body's facing, applies gravity, moves and slows by
     * friction.
     */
    public void travel(Vec3 travelVector) {
        // Ground friction here is fixed whatever block lies below, and water, lava and gliding
        // have no path of their own, unlike Minecraft.
        float friction = onGround() ? GROUND_FRICTION : AIR_FRICTION;
        float movementSpeed = onGround() ? getSpeed() * (0.216F / (friction * friction * friction)) : 0.02F;
        moveRelative(movementSpeed, travelVector);
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -getGravity(), 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        float sin = (float) Math.sin(getYRot() * Math.PI / 180.0);
        float cos = (float) Math.cos(getYRot() * Math.PI / 180.0);
        setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource damageSource) {
        // A fixed three-block safe fall is used here, unlike Minecraft, which reads the safe fall
        // distance and fall damage multiplier attributes and plays a landing sound.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0 || !(level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        hurtServer(serverLevel, damageSource, damage);
        return true;
    }

    public BlockPos getOnPos() {
        return blockPosition().below();
    }

    // Save data.

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health and attribute base values are saved here, each attribute under its own key;
        // unlike Minecraft, active effects and attribute modifiers are not written.
        output.putFloat("Health", health);
        for (Map.Entry<Holder<Attribute>, AttributeInstance> entry : attributes.entrySet()) {
            output.putDouble("Attribute." + entry.getKey().value().getDescriptionId(), entry.getValue().getBaseValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (Map.Entry<Holder<Attribute>, AttributeInstance> entry : attributes.entrySet()) {
            AttributeInstance instance = entry.getValue();
            instance.setBaseValue(input.getDoubleOr("Attribute." + entry.getKey().value().getDescriptionId(), instance.getBaseValue()));
        }
        refreshDimensions();
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }
}
