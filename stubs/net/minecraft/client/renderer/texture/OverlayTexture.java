// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.texture;

/**
 * Packed overlay coordinates: u is the white flash strength (0..15), v is 3 for the red hurt tint
 * and 10 for none.
 */
public class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    public static int v(boolean hurt) {
        return hurt ? RED_OVERLAY_V : WHITE_OVERLAY_V;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

}
