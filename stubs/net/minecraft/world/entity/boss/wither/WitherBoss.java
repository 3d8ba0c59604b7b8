// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster { }
