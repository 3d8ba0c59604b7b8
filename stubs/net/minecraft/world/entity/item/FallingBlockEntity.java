// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A block that falls until it lands, where it is placed again.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Takes the block out of the level and lets it fall from where it stood.
     */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.setOldPos();
        // Leaves air, unlike Minecraft, which leaves the block's fluid, such as water from a
        // waterlogged block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public void tick() {
        super.tick();
        if (!noPhysics) {
            applyGravityAndMove();
        } else {
            setPos(position().add(getDeltaMovement()));
        }
        if (level() instanceof ServerLevel && (onGround() || tickCount > 600)) {
            // Places only into air and never drops an item, unlike Minecraft, which can drop one
            // when dropItem is set and the block can't land.
            if (onGround() && level().getBlockState(blockPosition()).isAir()) {
                level().setBlock(blockPosition(), blockState, Block.UPDATE_ALL);
            }
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }
}
