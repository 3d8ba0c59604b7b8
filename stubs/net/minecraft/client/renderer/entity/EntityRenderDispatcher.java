// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Finds the renderer of an entity's type and draws the entity with it, relative to the camera.
 * Players have no model here: their render state is filled and the player render events are
 * posted around where the model would be drawn.
 */
public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();

    public void setRenderers(Map<EntityType<?>, EntityRenderer<?, ?>> renderers) {
        this.renderers = Map.copyOf(renderers);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) this.renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double cameraX, double cameraY, double cameraZ, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (entity instanceof Player player && this.getRenderer(entity) == null) {
            this.renderPlayer(player, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        EntityRenderer<? super E, ?> renderer = this.getRenderer(entity);
        if (renderer != null) {
            this.render(entity, renderer, cameraX, cameraY, cameraZ, partialTick, poseStack, bufferSource, packedLight);
        }
    }

    private <E extends Entity, S extends EntityRenderState> void render(E entity, EntityRenderer<? super E, S> renderer,
            double cameraX, double cameraY, double cameraZ, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        S state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        // Only this translation is applied here; Minecraft's dispatcher also adds the renderer's
        // render offset, then draws fire and the shadow after the model.
        poseStack.translate(state.x - cameraX, state.y - cameraY, state.z - cameraZ);
        renderer.render(state, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    private void renderPlayer(Player player, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        PlayerRenderState state = new PlayerRenderState();
        state.id = player.getId();
        // Only these fields are filled, unlike Minecraft, whose player renderer also extracts
        // skin, held items and armor.
        state.x = Mth.lerp(partialTick, player.xo, player.getX());
        state.y = Mth.lerp(partialTick, player.yo, player.getY());
        state.z = Mth.lerp(partialTick, player.zo, player.getZ());
        state.ageInTicks = player.tickCount + partialTick;
        state.isInvisible = player.isInvisible();
        state.bodyRot = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        state.yRot = Mth.wrapDegrees(Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot) - state.bodyRot);
        state.xRot = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        state.scale = player.getScale();
        state.pose = player.getPose();
        state.isPassenger = player.isPassenger();
        state.isCrouching = state.pose == Pose.CROUCHING;
        state.isVisuallySwimming = state.pose == Pose.SWIMMING;
        state.swimAmount = state.isVisuallySwimming ? 1.0F : 0.0F;
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(state, partialTick, poseStack, bufferSource, packedLight)).isCanceled()) {
            return;
        }
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(state, partialTick, poseStack, bufferSource, packedLight));
    }
}
