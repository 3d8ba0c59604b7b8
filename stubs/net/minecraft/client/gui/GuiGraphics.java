// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws the 2D overlay in scaled GUI pixels; every filled rectangle is recorded in order.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    /**
     * Fills the rectangle between the two corners with an ARGB colour; the corners may come in
     * either order.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        this.fills.add(new Fill(Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY), color));
    }

    /**
     * The rectangles filled so far, oldest first.
     */
    public List<Fill> fills() {
        return Collections.unmodifiableList(this.fills);
    }

    public record Fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
