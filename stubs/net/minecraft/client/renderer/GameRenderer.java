// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a frame: the level seen from the camera at the player's eyes, then the overlay.
 */
public class GameRenderer {
    private static final float DEFAULT_FOV = 70.0F;
    private static final int ITEM_ACTIVATION_TICKS = 40;
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private ItemStack itemActivationItem;
    private int itemActivationTicks;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return this.mainCamera;
    }

    public void tick() {
        if (this.itemActivationTicks > 0 && --this.itemActivationTicks == 0) {
            this.itemActivationItem = null;
        }
    }

    /**
     * Shows the item popping up in front of the view for two seconds, as a totem does when used.
     */
    public void displayItemActivation(ItemStack stack) {
        this.itemActivationItem = stack;
        this.itemActivationTicks = ITEM_ACTIVATION_TICKS;
    }

    /**
     * The item shown popping up, or null once it is gone.
     */
    public ItemStack getItemActivationItem() {
        return this.itemActivationItem;
    }

    /**
     * The field of view of a frame in degrees, after the listeners of the FOV event had their say.
     */
    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // The FOV starts at a fixed 70 here, whatever useFovSetting says; the real renderer starts
        // from the player's FOV option.
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, DEFAULT_FOV, useFovSetting);
        return NeoForge.EVENT_BUS.post(event).getFOV();
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && this.minecraft.level != null) {
            this.renderLevel(deltaTracker);
        }
        // The overlay always gets 427 by 240 here; the real one is sized to the scaled window.
        this.minecraft.gui.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT), deltaTracker);
    }

    /**
     * Entities, then particles, then the after-particles stage event; every batch is ended, so
     * what was drawn is in the buffer source's drawn batches.
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        // Only entities and particles are drawn here; the real renderer also draws terrain, sky
        // and weather.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity cameraEntity = this.minecraft.player;
        if (cameraEntity != null) {
            this.mainCamera.setPosition(cameraEntity.getEyePosition(partialTick));
        }
        Vec3 cameraPosition = this.mainCamera.getPosition();
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource bufferSource = this.minecraft.renderBuffers().bufferSource();
        for (Entity entity : this.minecraft.level.entitiesForRendering()) {
            this.minecraft.getEntityRenderDispatcher().render(entity, cameraPosition.x, cameraPosition.y, cameraPosition.z, partialTick,
                    poseStack, bufferSource, LightTexture.FULL_BRIGHT);
        }
        bufferSource.endBatch();
        this.minecraft.particleEngine.render(this.mainCamera, partialTick, bufferSource);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterParticles(poseStack, deltaTracker, this.mainCamera));
        bufferSource.endBatch();
    }
}
