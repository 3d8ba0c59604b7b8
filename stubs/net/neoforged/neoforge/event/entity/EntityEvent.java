// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.entity;

public abstract class EntityEvent extends net.neoforged.bus.api.Event { }
