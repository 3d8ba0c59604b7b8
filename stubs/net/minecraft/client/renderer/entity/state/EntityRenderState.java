// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

/**
 * The values one frame of an entity is drawn from, copied out of the entity before drawing.
 */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
}
