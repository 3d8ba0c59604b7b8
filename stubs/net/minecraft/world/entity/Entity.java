// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/**
 * Position, motion, rotation, riding, synched data and save data of anything in a level.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double GRAVITY = 0.08;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean noPhysics;
    public double fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean glowingTag;
    private boolean invisible;
    private int remainingFireTicks;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) {
    }

    // Position and bounds.

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPos();
        setYRot(yRot);
        setXRot(xRot);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void setOldPos() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPos();
    }

    /**
     * Moves the entity, into another level when the target level differs from its own.
     */
    public boolean teleportTo(ServerLevel targetLevel, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
        // Moves this same object into the other level, unlike Minecraft, where most entities
        // arrive as a new copy and this one is removed; relatives and setCamera are ignored here,
        // though Minecraft reads relatives as relative coordinates.
        if (targetLevel != level) {
            level.removeEntityFromLevel(this);
            this.level = targetLevel;
            targetLevel.addEntityToLevel(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    protected AABB makeBoundingBox() {
        EntityDimensions scaled = getDimensions(getPose());
        double half = scaled.width() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + scaled.height(), position.z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    public Pose getPose() {
        return Pose.STANDING;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = makeBoundingBox();
    }

    public float getBbWidth() {
        return getDimensions(getPose()).width();
    }

    public float getBbHeight() {
        return getDimensions(getPose()).height();
    }

    public float getEyeHeight() {
        return getDimensions(getPose()).eyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    /**
     * Ignores partialTick, unlike Minecraft, which interpolates between the old and current
     * position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double horizontal, double vertical) {
        double dx = other.getX() - getX();
        double dy = other.getY() - getY();
        double dz = other.getZ() - getZ();
        return dx * dx + dz * dz < horizontal * horizontal && dy * dy < vertical * vertical;
    }

    // Rotation.

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /**
     * Ignores partialTick, unlike Minecraft, which interpolates between the old and current
     * rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    // Motion.

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 delta) {
        setDeltaMovement(deltaMovement.add(delta));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Vec3 delta) {
        push(delta.x, delta.y, delta.z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Gives 0.08 to every entity, unlike Minecraft's base Entity, which returns 0 and leaves
     * gravity to subclasses such as living entities.
     */
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    public double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    /**
     * Always false, unlike Minecraft, which reports contact with water.
     */
    public boolean isInWater() {
        return false;
    }

    /**
     * Moves by the delta in steps of at most half a block, so a fast entity cannot pass through a
     * block, stopping on solid blocks: each step moves y first, then x, then z; a fall lands on
     * the top of the block below, a rise or a horizontal move into a solid block stops on that
     * axis.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(position.add(delta));
            return;
        }
        // Unlike Minecraft, which collides the bounding box against block shapes, each test here
        // is one point, at the feet or at the head when rising, and any non-air block counts as
        // solid, water included.
        int steps = Math.max(1, Mth.ceil(Math.max(Math.abs(delta.x), Math.max(Math.abs(delta.y), Math.abs(delta.z))) / 0.5));
        double x = position.x;
        double y = position.y;
        double z = position.z;
        boolean landed = false;
        horizontalCollision = false;
        verticalCollision = false;
        boolean blockedX = false;
        boolean blockedZ = false;
        for (int step = 0; step < steps; step++) {
            if (!verticalCollision) {
                double nextY = y + delta.y / steps;
                if (delta.y <= 0.0 && isSolidAt(x, nextY, z)) {
                    nextY = Math.floor(nextY) + 1.0;
                    landed = true;
                    verticalCollision = true;
                } else if (delta.y > 0.0 && isSolidAt(x, nextY + getBbHeight(), z)) {
                    nextY = y;
                    verticalCollision = true;
                }
                y = nextY;
            }
            if (!blockedX && isSolidAt(x + delta.x / steps, y, z)) {
                blockedX = true;
            } else if (!blockedX) {
                x += delta.x / steps;
            }
            if (!blockedZ && isSolidAt(x, y, z + delta.z / steps)) {
                blockedZ = true;
            } else if (!blockedZ) {
                z += delta.z / steps;
            }
        }
        horizontalCollision = blockedX || blockedZ;
        if (landed) {
            if (!onGround && fallDistance > 0.0) {
                checkFallDamage();
            }
            fallDistance = 0.0;
        } else if (delta.y < 0.0) {
            fallDistance -= delta.y;
        }
        onGround = landed;
        setPos(x, y, z);
        if (verticalCollision) {
            setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        }
    }

    /**
     * Applies the 3-block cut itself, unlike Minecraft, where any landing after a fall calls
     * causeFallDamage and the living entity subtracts its safe fall distance when computing
     * damage.
     */
    protected void checkFallDamage() {
        if (level instanceof ServerLevel && fallDistance > 3.0) {
            causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
        }
    }

    private boolean isSolidAt(double x, double y, double z) {
        return !level.getBlockState(BlockPos.containing(x, y, z)).isAir();
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource damageSource) {
        return false;
    }

    // Life cycle.

    public void tick() {
        baseTick();
    }

    /**
     * Only counts fire ticks down, unlike Minecraft, where a burning entity that is not
     * fire-immune also takes fire damage once a second.
     */
    public void baseTick() {
        setOldPos();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    /**
     * Plain physics for entities without their own: gravity, then the move.
     */
    protected void applyGravityAndMove() {
        if (!isNoGravity()) {
            setDeltaMovement(deltaMovement.add(0.0, -getGravity(), 0.0));
        }
        move(MoverType.SELF, deltaMovement);
        setDeltaMovement(deltaMovement.scale(0.98));
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /**
     * Dismounts for every reason, unlike Minecraft, which stops the entity riding only for reasons
     * that destroy it, not for unloading or a dimension change.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            ejectPassengers();
            stopRiding();
            level.removeEntityFromLevel(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    /**
     * Spawns even an empty stack and sets no pickup delay, unlike Minecraft, which returns null
     * for an empty stack and gives the item its default delay.
     */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // Riding.

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // force is ignored and no check refuses a vehicle that cannot take this passenger or that
        // rides this entity, unlike Minecraft, which makes those checks.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        Entity oldVehicle = vehicle;
        if (oldVehicle == null) {
            return;
        }
        if (!isRemoved() && !oldVehicle.isRemoved()
                && NeoForge.EVENT_BUS.post(new EntityMountEvent(this, oldVehicle, level, false)).isCanceled()) {
            return;
        }
        oldVehicle.removePassenger(this);
        if (!oldVehicle.passengers.contains(this)) {
            this.vehicle = null;
        }
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Entity passenger) {
        return passengers.contains(passenger);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(0.0, getBbHeight(), 0.0);
    }

    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            Vec3 seat = getPassengerRidingPosition(passenger);
            passenger.setPos(seat.x, seat.y, seat.z);
        }
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public Vec3 getLeashOffset(float partialTick) {
        return new Vec3(0.0, getEyeHeight(), getBbWidth() * 0.4F);
    }

    // Flags and names.

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowingTag) {
        this.glowingTag = glowingTag;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getName() {
        return hasCustomName() ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public void sendSystemMessage(Component message) {
    }

    // Save data.

    public void saveWithoutId(ValueOutput output) {
        // Writes flat X, Y, Z, YRot and XRot keys and a string UUID, unlike Minecraft, which
        // writes Pos, Motion and Rotation lists and an int-array UUID, so these saves don't match
        // its format.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.getString("UUID").map(UUID::fromString).ifPresent(this::setUUID);
        setPos(input.getDoubleOr("X", 0.0), input.getDoubleOr("Y", 0.0), input.getDoubleOr("Z", 0.0));
        setOldPos();
        setYRot(input.getFloatOr("YRot", 0.0F));
        setXRot(input.getFloatOr("XRot", 0.0F));
        setNoGravity(input.getBooleanOr("NoGravity", false));
        readAdditionalSaveData(input);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
