// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class PlayerRenderState extends HumanoidRenderState {
    public int id;
    public boolean shouldApplyFlyingYRot;
    public float flyingYRot;
}
