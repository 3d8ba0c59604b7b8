// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted on the game bus around drawing a player; listeners may change the render state before
 * it is drawn.
 */
public abstract class RenderPlayerEvent extends Event {
    private final PlayerRenderState renderState;
    private final float partialTick;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    protected RenderPlayerEvent(PlayerRenderState renderState, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
        this.renderState = renderState;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public PlayerRenderState getRenderState() {
        return this.renderState;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return this.multiBufferSource;
    }

    public int getPackedLight() {
        return this.packedLight;
    }

    /**
     * Before the player is drawn; cancelling it skips the drawing.
     */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(PlayerRenderState renderState, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
            super(renderState, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(PlayerRenderState renderState, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
            super(renderState, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
