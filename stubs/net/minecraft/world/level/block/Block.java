// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.block;

public class Block implements net.minecraft.world.level.ItemLike { public net.minecraft.world.item.Item asItem() { return null; } }
