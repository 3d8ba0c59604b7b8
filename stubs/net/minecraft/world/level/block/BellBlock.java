// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.block;

public class BellBlock extends Block {
    public BellBlock(String name, float destroyTime) {
        super(name, destroyTime, true);
    }
}
