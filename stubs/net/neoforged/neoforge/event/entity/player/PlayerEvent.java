// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent { }
