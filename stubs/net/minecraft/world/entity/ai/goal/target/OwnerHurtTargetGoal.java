// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

public class OwnerHurtTargetGoal extends net.minecraft.world.entity.ai.goal.Goal { }
