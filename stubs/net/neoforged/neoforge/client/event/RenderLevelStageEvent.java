// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus at stages of drawing the level; the pose stack is centred on the camera.
 */
public abstract class RenderLevelStageEvent extends Event {
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final Camera camera;

    protected RenderLevelStageEvent(PoseStack poseStack, DeltaTracker partialTick, Camera camera) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    public DeltaTracker getPartialTick() {
        return this.partialTick;
    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * After particles are drawn.
     */
    public static class AfterParticles extends RenderLevelStageEvent {
        public AfterParticles(PoseStack poseStack, DeltaTracker partialTick, Camera camera) {
            super(poseStack, partialTick, camera);
        }
    }
}
