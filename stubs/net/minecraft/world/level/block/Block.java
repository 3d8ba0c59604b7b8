// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    private final String name;
    private final float destroyTime;
    private final boolean hasBlockEntity;
    private final BlockState defaultState;

    public Block(String name, float destroyTime, boolean hasBlockEntity) {
        this.name = name;
        this.destroyTime = destroyTime;
        this.hasBlockEntity = hasBlockEntity;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    @Override
    public Item asItem() {
        // Gives null here; the game gives the block's item, or air when the block has none.
        return null;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
