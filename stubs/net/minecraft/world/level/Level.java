// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: blocks kept by position (stone below y 0, air above, unless set) and the entities in
 * it.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE));
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    // Blocks.

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and true always comes back; the game returns false when the new state
        // equals the one already there or the position is outside the build height.
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored, so no items drop and no break effects play, unlike the game.
        if (getBlockState(pos).isAir()) {
            return false;
        }
        return removeBlock(pos, false);
    }

    /**
     * Does nothing here, whereas the game notifies the neighbouring blocks.
     */
    public void updateNeighborsAt(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    /**
     * Every position counts as loaded in this stub, whatever its distance.
     */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * Steps along the segment in small increments and stops in the first non-air block.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        // Samples points an eighth of a block apart and treats any non-air block as a full cube,
        // ignoring the context's block and fluid modes; the game walks each block the segment
        // crosses and tests its shape.
        int steps = Math.max(1, Mth.ceil(length * 8.0));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.lerp(to, step / (double) steps);
            BlockPos pos = BlockPos.containing(point);
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(point, pos, false);
            }
        }
        return BlockHitResult.miss(to, BlockPos.containing(to));
    }

    // Entities.

    public boolean addFreshEntity(Entity entity) {
        addEntityToLevel(entity);
        return true;
    }

    public void addEntityToLevel(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
    }

    public void removeEntityFromLevel(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /**
     * Does nothing here; the game sends the event to clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /**
     * One tick: game time, then each entity not riding another, then its passengers.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
    }

    private static void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }
}
