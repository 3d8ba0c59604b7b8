// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.loading;

public final class FMLEnvironment { public static net.neoforged.api.distmarker.Dist dist = net.neoforged.api.distmarker.Dist.CLIENT; }
