// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event { }
