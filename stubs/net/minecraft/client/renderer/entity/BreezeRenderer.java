// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.BreezeModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Only the helper the mod borrows; no breeze entity is drawn here.
 */
public class BreezeRenderer {
    /**
     * Leaves out every part's own boxes except those of the given parts, and returns the model.
     */
    public static BreezeModel enable(BreezeModel model, ModelPart... parts) {
        for (ModelPart part : model.allParts()) {
            part.skipDraw = true;
        }
        for (ModelPart part : parts) {
            part.skipDraw = false;
        }
        return model;
    }
}
