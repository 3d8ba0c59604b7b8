// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * The stand-in runs the integrated game, client and server in one process.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
