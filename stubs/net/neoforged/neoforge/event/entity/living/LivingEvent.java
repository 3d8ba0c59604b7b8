// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent { }
