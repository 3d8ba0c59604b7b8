// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.block;

public final class Blocks {
    /**
     * Each block is built without registration and carries only a name, a destroy time and a
     * block-entity flag.
     */
    public static final Block AIR = new Block("air", 0.0F, false);
    public static final Block STONE = new Block("stone", 1.5F, false);
    public static final Block DIRT = new Block("dirt", 0.5F, false);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, false);
    public static final Block OBSIDIAN = new Block("obsidian", 50.0F, false);
    public static final Block END_STONE = new Block("end_stone", 3.0F, false);
    public static final Block CHEST = new Block("chest", 2.5F, true);
    public static final Block BELL = new BellBlock("bell", 5.0F);
    public static final Block LEAF_LITTER = new Block("leaf_litter", 0.0F, false);
    public static final Block SCULK = new Block("sculk", 0.2F, false);
    public static final Block SCULK_CATALYST = new Block("sculk_catalyst", 3.0F, true);
    public static final Block SCULK_SENSOR = new Block("sculk_sensor", 1.5F, true);
    public static final Block SCULK_SHRIEKER = new Block("sculk_shrieker", 3.0F, true);

    private Blocks() {
    }
}
