// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

public class EndCrystal extends net.minecraft.world.entity.Entity { }
