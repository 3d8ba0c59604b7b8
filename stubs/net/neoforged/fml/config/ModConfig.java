// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.config;

public class ModConfig { public enum Type { COMMON, CLIENT, SERVER, STARTUP } }
