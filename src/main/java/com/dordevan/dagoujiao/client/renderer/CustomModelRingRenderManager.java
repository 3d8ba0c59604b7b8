/*
 * Keeps a shared static list of short-lived ring effects placed in the world, each growing from a
 * start scale to an end scale while fading out. addRing cleans up its arguments and appends a new
 * ring with age zero. tick advances every ring's age once per client tick and removes rings that
 * reach their lifetime. render draws the remaining rings after particles, using the partial tick
 * to smooth growth and fade between ticks. All three work on the same list, and the ring model is
 * baked on the first frame that has a ring to draw.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dordevan.dagoujiao.client.model.RingModel;
import com.dordevan.dagoujiao.client.renderer.state.CustomModelRingRenderState;
import com.dordevan.dagoujiao.dagoujiao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class CustomModelRingRenderManager {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dagoujiao",
            "textures/entity/ring/texture.png"
    );
    /**
     * Live rings in the order they were added; tick removes from it, render iterates it and also
     * empties it when there is no level.
     */
    private static final List<RingInstance> RINGS = new ArrayList<>();

    /**
     * Baked on the first render that has a ring to draw, then reused for every later frame.
     */
    private static RingModel model;

    private CustomModelRingRenderManager() {
    }

    public static void addRing(Vec3 center, Vec3 forward, int lifetimeTicks, float startScale, float endScale) {
        addRing(center, forward, lifetimeTicks, startScale, endScale, DEFAULT_TEXTURE.toString());
    }

    /**
     * A forward vector with squared length below 0.0001 (length under 0.01) cannot be normalized
     * reliably, so it becomes +Z. Lifetime is raised to at least 1, so 0 or -5 gives a ring that
     * lasts one tick.
     */
    public static void addRing(Vec3 center, Vec3 forward, int lifetimeTicks, float startScale, float endScale, String texturePath) {
        Vec3 normalizedForward = forward.lengthSqr() < 0.0001
                ? new Vec3(0.0, 0.0, 1.0)
                : forward.normalize();

        ResourceLocation texture = parseTextureOrDefault(texturePath);
        RINGS.add(new RingInstance(center, normalizedForward, Math.max(1, lifetimeTicks), startScale, endScale, texture, 0));
    }

    /**
     * Age is incremented before the check, so a ring with lifetime 1 is removed on the first tick
     * after it is added.
     */
    public static void tick(ClientTickEvent.Post event) {
        Iterator<RingInstance> iterator = RINGS.iterator();
        while (iterator.hasNext()) {
            RingInstance ring = iterator.next();
            ring.age++;
            if (ring.age >= ring.lifetimeTicks) {
                iterator.remove();
            }
        }
    }

    public static void render(RenderLevelStageEvent.AfterParticles event) {
        if (RINGS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Without a level there is no world to draw into, so pending rings are dropped rather than
        // shown later in another world.
        if (minecraft.level == null) {
            RINGS.clear();
            return;
        }

        RingModel ringModel = getModel(minecraft);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        Vec3 cameraPos = event.getCamera().getPosition();
        float partialTicks = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (RingInstance ring : RINGS) {
            renderRing(ringModel, poseStack, bufferSource, cameraPos, ring, partialTicks);
        }
    }

    private static RingModel getModel(Minecraft minecraft) {
        if (model == null) {
            model = new RingModel(minecraft.getEntityModels().bakeLayer(RingModel.LAYER_LOCATION));
        }
        return model;
    }

    /**
     * Null or blank input gives the default texture, and so does any string that
     * ResourceLocation.parse rejects; the rejected string is logged.
     */
    private static ResourceLocation parseTextureOrDefault(String texturePath) {
        if (texturePath == null || texturePath.isBlank()) {
            return DEFAULT_TEXTURE;
        }

        try {
            return ResourceLocation.parse(texturePath);
        } catch (Exception e) {
            dagoujiao.LOGGER.warn("Invalid model ring texture path {}, using {}", texturePath, DEFAULT_TEXTURE);
            return DEFAULT_TEXTURE;
        }
    }

    private static void renderRing(RingModel ringModel, PoseStack poseStack, MultiBufferSource bufferSource,
                                   Vec3 cameraPos, RingInstance ring, float partialTicks) {
        // Example: with lifetime 20, age 9 and partial tick 0.5, t = 0.475 and eased ≈ 0.226.
        // Scale is start + 0.226·(end − start) and alpha is 0.525. Growth is quadratic, slow at
        // first and fast at the end, while the fade is linear.
        float age = ring.age + partialTicks;
        float t = Mth.clamp(age / Math.max(1, ring.lifetimeTicks), 0.0F, 1.0F);
        float eased = t * t;
        float scale = Mth.lerp(eased, ring.startScale, ring.endScale);
        float alpha = 1.0F - t;

        // Yaw about Y comes from atan2(−x, −z), and pitch about X from asin(y). Forward is already
        // unit length, so y stays within asin's domain. For example, forward (1,0,0) gives yaw −90
        // and pitch 0.
        float yaw = (float) (Math.atan2(-ring.forward.x, -ring.forward.z) * 180.0 / Math.PI);
        float pitch = (float) (Math.asin(ring.forward.y) * 180.0 / Math.PI);

        CustomModelRingRenderState renderState = new CustomModelRingRenderState();
        poseStack.pushPose();
        // The level pose stack at this stage is relative to the camera, so the ring's world
        // position is offset by the camera position.
        poseStack.translate(ring.center.x - cameraPos.x, ring.center.y - cameraPos.y, ring.center.z - cameraPos.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.scale(scale, scale, scale);

        // Full-bright light makes the ring ignore world lighting. The colour is white, with its
        // alpha taken from the fade.
        VertexConsumer vertexConsumer = bufferSource.getBuffer(ringModel.renderType(ring.texture));
        ringModel.setupAnim(renderState);
        ringModel.renderToBuffer(
                poseStack,
                vertexConsumer,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                ARGB.colorFromFloat(alpha, 1.0F, 1.0F, 1.0F)
        );
        poseStack.popPose();
    }

    /**
     * All fields are fixed at creation except age, which only tick changes.
     */
    private static final class RingInstance {
        private final Vec3 center;
        private final Vec3 forward;
        private final int lifetimeTicks;
        private final float startScale;
        private final float endScale;
        private final ResourceLocation texture;
        private int age;

        private RingInstance(Vec3 center, Vec3 forward, int lifetimeTicks, float startScale, float endScale, ResourceLocation texture, int age) {
            this.center = center;
            this.forward = forward;
            this.lifetimeTicks = lifetimeTicks;
            this.startScale = startScale;
            this.endScale = endScale;
            this.texture = texture;
            this.age = age;
        }
    }
}
