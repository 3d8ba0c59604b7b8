// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, SPAWN_ITEM_USE, CONVERSION, TRIGGERED, COMMAND, EVENT, MOB_SUMMONED, LOAD }
