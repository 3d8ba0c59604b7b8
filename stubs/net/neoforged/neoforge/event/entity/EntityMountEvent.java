// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.entity;

public class EntityMountEvent extends EntityEvent implements net.neoforged.bus.api.ICancellableEvent { }
