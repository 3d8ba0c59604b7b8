// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
    public float swimAmount;
    public boolean isCrouching;
    public boolean isVisuallySwimming;
    public boolean isPassenger;
}
