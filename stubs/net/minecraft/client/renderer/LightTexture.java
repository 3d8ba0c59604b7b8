// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

/**
 * Packed light: block light in the low half, sky light in the high half, each times 16.
 */
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
