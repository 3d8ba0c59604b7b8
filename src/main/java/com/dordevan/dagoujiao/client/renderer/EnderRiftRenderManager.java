/*
 * Client-side manager that keeps a list of short-lived rift effects, advances them once per client
 * tick and draws them in the level render stage that follows particles. addRift appends an
 * instance; tick ages each one, moves its one-tick jitter, emits portal particles and drops it
 * once its lifetime ends; render draws every instance still in the list. Each rift is a square in
 * the plane facing its forward vector: dark fills, drifting stars and flecks shaped by a mask
 * image, then a textured crack quad in front. The mask is read from a resource on the first draw
 * and shared by all rifts through static state.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordevan.dagoujiao.dagoujiao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class EnderRiftRenderManager {
    private static final ResourceLocation DEFAULT_CRACK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/portal/crack/texture.png");
    private static final ResourceLocation DEFAULT_MASK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dagoujiao", "textures/entity/portal/mask/texture.png");
    /**
     * Phase lengths in ticks: getPhaseScale grows size over the first GROW_TICKS and shrinks it
     * over the last SHRINK_TICKS of a rift's lifetime.
     */
    private static final int GROW_TICKS = 2;
    private static final int SHRINK_TICKS = 1;
    /**
     * Layer offsets along the forward normal: interior at 0.004 and crack at 0.012 sit slightly in
     * front of the base fill so the stacked coplanar layers do not fight for depth.
     */
    private static final double INTERIOR_FORWARD_OFFSET = 0.004D;
    private static final double CRACK_FORWARD_OFFSET = 0.012D;
    private static final int BASE_ALPHA = 198;
    /**
     * Gap between jitters is drawn from 8 to 12 ticks inclusive, and each jitter moves the center
     * 0.12 to 0.32 blocks within the rift plane.
     */
    private static final int MIN_JITTER_INTERVAL_TICKS = 8;
    private static final int MAX_JITTER_INTERVAL_TICKS = 12;
    private static final double MIN_JITTER_DISTANCE = 0.12D;
    private static final double MAX_JITTER_DISTANCE = 0.32D;
    /**
     * Compared against nextFloat(), which returns values below 1.0, so at 1.0 the chance check
     * never skips a tick.
     */
    private static final float PORTAL_PARTICLE_CHANCE = 1.0F;
    private static final int MIN_PORTAL_PARTICLES_PER_TICK = 6;
    private static final int MAX_PORTAL_PARTICLES_PER_TICK = 12;
    private static final double PORTAL_PARTICLE_PLANE_RADIUS = 2.0D;
    private static final double PORTAL_PARTICLE_PLANE_SPEED = 0.14D;
    private static final double PORTAL_PARTICLE_NORMAL_SPEED = 0.045D;
    /**
     * A mask pixel whose averaged red, green and blue is below this counts as dark and becomes
     * part of the portal shape.
     */
    private static final int MASK_BLACK_THRESHOLD = 96;
    private static final int STAR_LAYERS = 3;
    private static final int STARS_PER_LAYER = 42;
    private static final int DARK_FLECKS_PER_LAYER = 18;

    /**
     * Live rifts, mutated by addRift and tick and read by render; no locking is shown, so all
     * three are expected to run on the client thread.
     */
    private static final List<RiftInstance> RIFTS = new ArrayList<>();
    /**
     * Lazily built by getMaskGeometry; stays null until the first successful load.
     */
    private static MaskGeometry maskGeometry;
    /**
     * Set on any load failure so later frames skip the resource lookup and log only once; nothing
     * in this class resets it or the cached geometry.
     */
    private static boolean maskLoadFailed;

    private EnderRiftRenderManager() {
    }

    public static void addRift(
        Vec3 center,
        Vec3 forward,
        int holdTicks,
        float startWidth,
        float endWidth,
        float startHeight,
        float endHeight,
        String texturePath
    ) {
        // A forward vector shorter than 0.01 cannot be normalized reliably, so the rift then faces
        // +Z.
        Vec3 normal = forward.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
        ResourceLocation texture = parseTextureOrDefault(texturePath);
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level the seed and roll fall back to zero, giving every such rift the same
        // flicker, jitter schedule and orientation.
        long randomSeed = minecraft.level == null ? 0L : minecraft.level.random.nextLong();
        float rollRadians = minecraft.level == null ? 0.0F : minecraft.level.random.nextFloat() * Mth.TWO_PI;
        // Lifetime counts grow, hold and shrink ticks, with hold at least 1; holdTicks 0 or 20
        // gives 4 or 23 ticks.
        int lifetimeTicks = GROW_TICKS + Math.max(1, holdTicks) + SHRINK_TICKS;
        // The first jitter is scheduled from the seed with jitter count 0, so it lands 8 to 12
        // ticks after creation.
        RIFTS.add(new RiftInstance(center, normal, lifetimeTicks, startWidth, endWidth, startHeight, endHeight, texture, rollRadians, randomSeed, Vec3.ZERO, randomJitterInterval(randomSeed, 0), 0, 0));
    }

    private static ResourceLocation parseTextureOrDefault(String texturePath) {
        if (texturePath == null || texturePath.isBlank()) {
            return DEFAULT_CRACK_TEXTURE;
        }

        try {
            // Any exception from parsing, not only a malformed path, falls back to the default
            // crack texture with a warning.
            return ResourceLocation.parse(texturePath);
        } catch (Exception exception) {
            dagoujiao.LOGGER.warn("Invalid ender rift texture path {}, using {}", texturePath, DEFAULT_CRACK_TEXTURE);
            return DEFAULT_CRACK_TEXTURE;
        }
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Iterator<RiftInstance> iterator = RIFTS.iterator();
        while (iterator.hasNext()) {
            RiftInstance rift = iterator.next();
            // Age is incremented before jitter and removal checks, so the first tick sees age 1
            // and a rift with lifetime 4 is removed on its fourth tick, after that tick's
            // particles.
            rift.age++;
            updateJitter(rift);
            emitPortalParticles(minecraft, rift);
            if (rift.age >= rift.lifetimeTicks) {
                iterator.remove();
            }
        }
    }

    public static void render(RenderLevelStageEvent.AfterParticles event) {
        if (RIFTS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // Leaving the world discards all pending rifts instead of keeping them for the next
            // level.
            RIFTS.clear();
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        Vec3 cameraPosition = event.getCamera().getPosition();
        // Partial tick smooths growth and flicker between ticks; jitter offsets change only on
        // ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (RiftInstance rift : RIFTS) {
            renderRift(poseStack, bufferSource, cameraPosition, rift, partialTick);
        }
    }

    private static void renderRift(
        PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource,
        Vec3 cameraPosition,
        RiftInstance rift,
        float partialTick
    ) {
        float age = rift.age + partialTick;
        float phaseScale = getPhaseScale(age, rift.lifetimeTicks);
        float width = Mth.lerp(phaseScale, rift.startWidth, rift.endWidth);
        float height = Mth.lerp(phaseScale, rift.startHeight, rift.endHeight);
        // Both lerped dimensions act as half extents of one square: the larger wins, so width 1.5
        // and height 0.8 give a 3 by 3 square and the crack texture is never stretched unevenly.
        float halfSize = Math.max(width, height);

        // Near-vertical normals (|y| above 0.92) use world X instead of world Y as the reference,
        // since a cross product with a nearly parallel vector collapses toward zero before
        // normalization.
        Vec3 upReference = Math.abs(rift.forward.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = rift.forward.cross(upReference).normalize();
        Vec3 up = right.cross(rift.forward).normalize();
        // Rotates the right and up basis about the forward axis by the rift's fixed random roll;
        // emitPortalParticles repeats the same basis so particles share the drawn plane.
        Vec3 rolledRight = right.scale(Math.cos(rift.rollRadians)).add(up.scale(Math.sin(rift.rollRadians)));
        Vec3 rolledUp = up.scale(Math.cos(rift.rollRadians)).subtract(right.scale(Math.sin(rift.rollRadians)));
        right = rolledRight;
        up = rolledUp;

        Vec3 jitteredCenter = rift.center.add(rift.jitterOffset);
        float flicker = getFlicker(age, rift.randomSeed);
        // Flicker lies in 0..1, so crack alpha stays in 0.82..1.0 and interior alpha in 0.76..1.0;
        // the lower clamp bounds are never reached.
        float crackAlpha = Mth.clamp(0.82F + 0.18F * flicker, 0.72F, 1.0F);
        float interiorAlpha = Mth.clamp(0.76F + 0.24F * flicker, 0.68F, 1.0F);

        Vec3 topLeft = jitteredCenter.add(up.scale(halfSize)).subtract(right.scale(halfSize));
        Vec3 topRight = jitteredCenter.add(up.scale(halfSize)).add(right.scale(halfSize));
        Vec3 bottomLeft = jitteredCenter.subtract(up.scale(halfSize)).subtract(right.scale(halfSize));
        Vec3 bottomRight = jitteredCenter.subtract(up.scale(halfSize)).add(right.scale(halfSize));
        Matrix4f matrix = poseStack.last().pose();

        MaskGeometry mask = getMaskGeometry();
        // If the mask failed to load, only the crack texture is drawn, with no dark interior
        // behind it.
        if (mask != null) {
            VertexConsumer baseConsumer = bufferSource.getBuffer(RenderType.lightning());
            renderPortalBase(matrix, baseConsumer, cameraPosition, jitteredCenter, right, up, halfSize, mask, interiorAlpha);

            VertexConsumer portalConsumer = bufferSource.getBuffer(RenderType.lightning());
            renderPortalInterior(matrix, portalConsumer, cameraPosition, jitteredCenter.add(rift.forward.scale(INTERIOR_FORWARD_OFFSET)), right, up, halfSize, interiorAlpha, age, mask);
        }

        Vec3 crackOffset = rift.forward.scale(CRACK_FORWARD_OFFSET);
        VertexConsumer crackConsumer = bufferSource.getBuffer(RenderType.entityTranslucent(rift.texture));
        // The crack corners use the offset but not the pointAtUv path, so texture v 0 is along up
        // and matches mask row 0 at the top.
        addTexturedQuad(matrix, crackConsumer, cameraPosition, topLeft.add(crackOffset), topRight.add(crackOffset), bottomRight.add(crackOffset), bottomLeft.add(crackOffset), crackAlpha);
    }

    private static float getPhaseScale(float age, int lifetimeTicks) {
        // Worked example with lifetime 6: age 1 gives 1/2 = 0.5, age 3 gives 1.0, age 5.5 falls
        // into shrink and gives (6 - 5.5) / 1 = 0.5.
        float clampedAge = Mth.clamp(age, 0.0F, lifetimeTicks);
        if (clampedAge <= GROW_TICKS) {
            return Mth.clamp(clampedAge / GROW_TICKS, 0.0F, 1.0F);
        }
        // With lifetime 4 the hold window is only ages between 2 and 3, since growth ends at 2 and
        // shrinking starts at 3.
        if (clampedAge < lifetimeTicks - SHRINK_TICKS) {
            return 1.0F;
        }
        return Mth.clamp((lifetimeTicks - clampedAge) / SHRINK_TICKS, 0.0F, 1.0F);
    }

    private static void renderPortalBase(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        float halfSize,
        MaskGeometry mask,
        float alphaScale
    ) {
        // Alpha scale 0.76..1.0 gives 150..198, inside the 96..220 clamp.
        int alpha = Mth.clamp((int) (BASE_ALPHA * alphaScale), 0x60, 0xDC);
        // One dark purple quad per mask span fills the mask shape row by row.
        for (MaskSpan span : mask.spans) {
            addMaskedSpan(matrix, consumer, cameraPosition, center, right, up, halfSize,
                    span.u0, span.u1, span.v0, span.v1,
                    0x12, 0x04, 0x26, alpha);
        }
    }

    private static void renderPortalInterior(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        float halfSize,
        float alpha,
        float age,
        MaskGeometry mask
    ) {
        for (MaskSpan span : mask.spans) {
            // Phase depends on the span's row center, so rows brighten at different times and the
            // blue shifts in bands down the portal; blue varies from 0x2A to 0x3E.
            float wave = 0.5F + 0.5F * Mth.sin(age * 0.08F + span.vCenter * 17.0F);
            int baseBlue = Mth.clamp((int) (0x2A + wave * 0x14), 0x00, 0x46);
            addMaskedSpan(matrix, consumer, cameraPosition, center, right, up, halfSize,
                    span.u0, span.u1, span.v0, span.v1,
                    0x12, 0x04, baseBlue, 0xB4);
            // A second fixed-colour, lower-alpha quad is blended over the first on the same span.
            addMaskedSpan(matrix, consumer, cameraPosition, center, right, up, halfSize,
                    span.u0, span.u1, span.v0, span.v1,
                    0x26, 0x0A, 0x4E, 0x88);
        }

        // Stars and flecks are added per layer in order, so layer 2's stars and flecks are emitted
        // after layer 0's.
        for (int layer = 0; layer < STAR_LAYERS; layer++) {
            renderStarLayer(matrix, consumer, cameraPosition, center, right, up, halfSize, alpha, age, mask, layer);
            renderDarkFlecks(matrix, consumer, cameraPosition, center, right, up, halfSize, age, mask, layer);
        }
    }

    private static void renderStarLayer(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        float halfSize,
        float alpha,
        float age,
        MaskGeometry mask,
        int layer
    ) {
        // Higher layers drift faster, so u and v advance 0.004, 0.006 or 0.008 per tick and layers
        // slide past one another.
        float drift = age * (0.004F + layer * 0.002F);
        for (int index = 0; index < STARS_PER_LAYER; index++) {
            // Each star keeps a fixed hashed base position per index and layer; frac wraps the
            // drifted position back into 0..1 so stars leave one edge and re-enter the opposite
            // one.
            float u = frac(pseudoRandom(index, layer) + drift);
            float v = frac(pseudoRandom(index + 97, layer + 13) - drift * 0.73F);
            // Only the star's center is tested against the mask, so a star near the edge can spill
            // a little past the dark area.
            if (!mask.isBlack(u, v)) {
                continue;
            }

            // Sparkle ranges 0.1..1.0, so sparkle*220 is 22..220 and the clamp holds star alpha at
            // 120..220.
            float sparkle = 0.55F + 0.45F * Mth.sin(age * (0.15F + layer * 0.04F) + index * 1.37F);
            int starAlpha = Mth.clamp((int) (sparkle * 220.0F), 120, 240);
            // Half size in uv space is 0.006..0.018, scaled by 1.0, 1.45 or 1.9 for layers 0, 1
            // and 2.
            float size = (0.006F + pseudoRandom(index + 191, layer) * 0.012F) * (1.0F + layer * 0.45F);
            int red = Mth.clamp((int) ((0x4E + layer * 0x16) * sparkle), 0x24, 0x8C);
            int green = Mth.clamp((int) ((0x30 + layer * 0x10) * sparkle), 0x14, 0x60);
            int blue = Mth.clamp((int) ((0x96 + layer * 0x18) * sparkle), 0x48, 0xDC);
            addMaskedSpan(matrix, consumer, cameraPosition, center, right, up, halfSize,
                    u - size, u + size, v - size, v + size,
                    red, green, blue, starAlpha);
        }
    }

    private static void renderDarkFlecks(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        float halfSize,
        float age,
        MaskGeometry mask,
        int layer
    ) {
        float drift = age * (0.0025F + layer * 0.0015F);
        for (int index = 0; index < DARK_FLECKS_PER_LAYER; index++) {
            // Offsetting by 401 plus 53 per layer keeps fleck hash inputs apart from the star
            // indices, which use 0..41 plus 97 and 191.
            int seedIndex = index + layer * 53 + 401;
            // Drift is subtracted in u and added in v, opposite to the stars, and frac wraps
            // negative values back into 0..1.
            float u = frac(pseudoRandom(seedIndex, layer + 31) - drift * 0.41F);
            float v = frac(pseudoRandom(seedIndex + 67, layer + 59) + drift * 0.29F);
            if (!mask.isBlack(u, v)) {
                continue;
            }

            // Pulse ranges -0.1..1.0, so alpha is clamped to 110..200 and shade to 8..24, with
            // green half the shade and blue four higher.
            float pulse = 0.45F + 0.55F * Mth.sin(age * (0.11F + layer * 0.03F) + seedIndex * 0.77F);
            int alpha = Mth.clamp((int) (0x6E + pulse * 0x5A), 0x6E, 0xC8);
            float size = 0.010F + pseudoRandom(seedIndex + 211, layer + 97) * 0.018F;
            int shade = Mth.clamp((int) (0x08 + pulse * 0x10), 0x08, 0x18);
            addMaskedSpan(matrix, consumer, cameraPosition, center, right, up, halfSize,
                    u - size, u + size, v - size, v + size,
                    shade, shade / 2, shade + 4, alpha);
        }
    }

    private static void addMaskedSpan(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 center,
        Vec3 right,
        Vec3 up,
        float halfSize,
        float u0,
        float u1,
        float v0,
        float v1,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        if (alpha <= 0) {
            return;
        }

        // Clamping clips star and fleck squares at the square's border; a square entirely outside
        // collapses to zero size and the check below drops it.
        float minU = Mth.clamp(u0, 0.0F, 1.0F);
        float maxU = Mth.clamp(u1, 0.0F, 1.0F);
        float minV = Mth.clamp(v0, 0.0F, 1.0F);
        float maxV = Mth.clamp(v1, 0.0F, 1.0F);
        if (maxU <= minU || maxV <= minV) {
            return;
        }

        // Example with halfSize 2: u 0.25 and v 0.25 give local x -1 and y +1, one block left of
        // and above the center.
        Vec3 topLeft = pointAtUv(center, right, up, halfSize, minU, minV);
        Vec3 topRight = pointAtUv(center, right, up, halfSize, maxU, minV);
        Vec3 bottomRight = pointAtUv(center, right, up, halfSize, maxU, maxV);
        Vec3 bottomLeft = pointAtUv(center, right, up, halfSize, minU, maxV);
        addColoredQuad(matrix, consumer, cameraPosition, topLeft, topRight, bottomRight, bottomLeft, red, green, blue, alpha);
    }

    private static Vec3 pointAtUv(Vec3 center, Vec3 right, Vec3 up, float halfSize, float u, float v) {
        // u 0 maps to -halfSize and u 1 to +halfSize along right; v 0 maps to the top (+halfSize
        // along up), so mask row 0 is drawn at the top.
        double localX = Mth.lerp(u, -halfSize, halfSize);
        double localY = Mth.lerp(v, halfSize, -halfSize);
        return center.add(right.scale(localX)).add(up.scale(localY));
    }

    private static void addColoredQuad(
        Matrix4f matrix,
        VertexConsumer consumer,
        Vec3 cameraPosition,
        Vec3 topLeft,
        Vec3 topRight,
        Vec3 bottomRight,
        Vec3 bottomLeft,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        // The face normal comes from two edges leaving topLeft; its sign relative to the vector
        // from quad center to camera decides which vertex order to emit.
        Vec3 center = topLeft.add(topRight).add(bottomRight).add(bottomLeft).scale(0.25D);
        Vec3 normal = topRight.subtract(topLeft).cross(bottomRight.subtract(topLeft));
        // Wind the quad toward the camera so it is visible from both sides
        if (normal.dot(cameraPosition.subtract(center)) >= 0.0D) {
            addColoredVertex(matrix, consumer, cameraPosition, topLeft, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, topRight, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, bottomRight, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, bottomLeft, red, green, blue, alpha);
        } else {
            addColoredVertex(matrix, consumer, cameraPosition, topRight, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, topLeft, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, bottomLeft, red, green, blue, alpha);
            addColoredVertex(matrix, consumer, cameraPosition, bottomRight, red, green, blue, alpha);
        }
    }

    private static void addColoredVertex(Matrix4f matrix, VertexConsumer consumer, Vec3 cameraPosition, Vec3 point, int red, int green, int blue, int alpha) {
        // Vertices are given relative to the camera, keeping the float coordinates small even far
        // from the world origin.
        consumer.addVertex(matrix, (float) (point.x - cameraPosition.x), (float) (point.y - cameraPosition.y), (float) (point.z - cameraPosition.z)).setColor(red, green, blue, alpha);
    }

    private static void addTexturedQuad(Matrix4f matrix, VertexConsumer consumer, Vec3 cameraPosition, Vec3 topLeft, Vec3 topRight, Vec3 bottomRight, Vec3 bottomLeft, float alpha) {
        // The whole texture spans the quad, corners in the same order as addColoredQuad's
        // front-facing case; this quad is not rewound for the camera.
        addTexturedVertex(matrix, consumer, cameraPosition, topLeft, 0.0F, 0.0F, alpha);
        addTexturedVertex(matrix, consumer, cameraPosition, topRight, 1.0F, 0.0F, alpha);
        addTexturedVertex(matrix, consumer, cameraPosition, bottomRight, 1.0F, 1.0F, alpha);
        addTexturedVertex(matrix, consumer, cameraPosition, bottomLeft, 0.0F, 1.0F, alpha);
    }

    private static void addTexturedVertex(Matrix4f matrix, VertexConsumer consumer, Vec3 cameraPosition, Vec3 point, float u, float v, float alpha) {
        consumer.addVertex(matrix, (float) (point.x - cameraPosition.x), (float) (point.y - cameraPosition.y), (float) (point.z - cameraPosition.z))
                .setColor(1.0F, 1.0F, 1.0F, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    private static MaskGeometry getMaskGeometry() {
        if (maskGeometry == null && !maskLoadFailed) {
            Minecraft minecraft = Minecraft.getInstance();
            Optional<Resource> resource = minecraft.getResourceManager().getResource(DEFAULT_MASK_TEXTURE);
            if (resource.isEmpty()) {
                maskLoadFailed = true;
                dagoujiao.LOGGER.warn("Unable to load ender rift mask texture {}", DEFAULT_MASK_TEXTURE);
                return null;
            }

            // Try-with-resources closes both the stream and the native image, whether the mask
            // builds or throws.
            try (InputStream stream = resource.get().open(); NativeImage image = NativeImage.read(stream)) {
                maskGeometry = MaskGeometry.fromImage(image);
            } catch (Exception exception) {
                maskLoadFailed = true;
                dagoujiao.LOGGER.warn("Unable to build ender rift mask geometry", exception);
                return null;
            }
        }

        return maskGeometry;
    }

    // Deterministic integer hash mapped to [0, 1)
    private static float pseudoRandom(int x, int y) {
        // Java int multiplication wraps on overflow, and the shifts and xors spread the bits of
        // both inputs before the sign bit is masked off.
        int value = x * 73428767 ^ y * 91227153;
        value = (value << 13) ^ value;
        int mixed = value * (value * value * 15731 + 789221) + 1376312589;
        // Dividing the non-negative 31-bit value by 2^31 scales it into the unit range.
        return (mixed & 0x7FFFFFFF) / 2147483648.0F;
    }

    private static float frac(float value) {
        // Uses floor rather than truncation so negatives wrap upward: -0.25 becomes 0.75, which
        // keeps subtracted drift inside 0..1.
        return value - Mth.floor(value);
    }

    private static float getFlicker(float age, long seed) {
        // Two sines at 1.9 and 4.7 radians per tick with phases from seed bits 0..9 and 10..19
        // give each rift its own flicker; the 0.72 and 0.28 weights sum to 1, keeping the result
        // in 0..1.
        float base = 0.5F + 0.5F * Mth.sin(age * 1.9F + (seed & 0x3FFL) * 0.031F);
        float secondary = 0.5F + 0.5F * Mth.sin(age * 4.7F + ((seed >> 10) & 0x3FFL) * 0.017F);
        return Mth.clamp(base * 0.72F + secondary * 0.28F, 0.0F, 1.0F);
    }

    private static void emitPortalParticles(Minecraft minecraft, RiftInstance rift) {
        if (minecraft.level == null || minecraft.level.random.nextFloat() > PORTAL_PARTICLE_CHANCE) {
            return;
        }

        Vec3 upReference = Math.abs(rift.forward.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = rift.forward.cross(upReference).normalize();
        Vec3 up = right.cross(rift.forward).normalize();
        Vec3 rolledRight = right.scale(Math.cos(rift.rollRadians)).add(up.scale(Math.sin(rift.rollRadians)));
        Vec3 rolledUp = up.scale(Math.cos(rift.rollRadians)).subtract(right.scale(Math.sin(rift.rollRadians)));
        // nextInt(7) yields 0..6, so each tick spawns 6 to 12 particles.
        int particleCount = MIN_PORTAL_PARTICLES_PER_TICK + minecraft.level.random.nextInt(MAX_PORTAL_PARTICLES_PER_TICK - MIN_PORTAL_PARTICLES_PER_TICK + 1);
        for (int i = 0; i < particleCount; i++) {
            // The square root of a uniform sample spreads spawn points evenly over the disc area
            // of radius 2 instead of crowding the middle.
            double radial = Math.sqrt(minecraft.level.random.nextDouble()) * PORTAL_PARTICLE_PLANE_RADIUS;
            double spawnAngle = minecraft.level.random.nextDouble() * Math.PI * 2.0D;
            double spawnX = Math.cos(spawnAngle) * radial;
            double spawnY = Math.sin(spawnAngle) * radial;
            // Spawn points use the undisplaced center, so particles do not follow the one-tick
            // jitter.
            Vec3 spawn = rift.center.add(rolledRight.scale(spawnX)).add(rolledUp.scale(spawnY));

            double angle = minecraft.level.random.nextDouble() * Math.PI * 2.0D;
            // In-plane speed ranges 0.063..0.168 in a random direction; speed along the normal
            // ranges -0.045..0.045.
            double planeSpeed = PORTAL_PARTICLE_PLANE_SPEED * (0.45D + minecraft.level.random.nextDouble() * 0.75D);
            double normalSpeed = (minecraft.level.random.nextDouble() - 0.5D) * 2.0D * PORTAL_PARTICLE_NORMAL_SPEED;
            Vec3 velocity = rolledRight.scale(Math.cos(angle) * planeSpeed).add(rolledUp.scale(Math.sin(angle) * planeSpeed)).add(rift.forward.scale(normalSpeed));
            minecraft.level.addParticle(ParticleTypes.PORTAL, spawn.x, spawn.y, spawn.z, velocity.x, velocity.y, velocity.z);
        }
    }

    private static void updateJitter(RiftInstance rift) {
        // A jitter holds for exactly one tick: set when age reaches nextJitterTick and cleared on
        // the next tick, which also schedules the next one. Example: nextJitterTick 10 gives an
        // offset at age 10, zero at 11, and the next jitter at 11 plus 8..12.
        if (rift.age == rift.nextJitterTick) {
            rift.jitterCount++;
            rift.jitterOffset = randomJitterOffset(rift.forward, rift.randomSeed, rift.age, rift.jitterCount);
            return;
        }

        if (rift.age == rift.nextJitterTick + 1) {
            rift.jitterOffset = Vec3.ZERO;
            rift.nextJitterTick = rift.age + randomJitterInterval(rift.randomSeed, rift.jitterCount);
        }
    }

    private static int randomJitterInterval(long seed, int jitterCount) {
        int range = MAX_JITTER_INTERVAL_TICKS - MIN_JITTER_INTERVAL_TICKS + 1;
        long mixed = seed + jitterCount * 341873128712L;
        // Folding the high half into the low half and using floorMod keeps the result non-negative
        // even when the cast int is negative, so it lies in 8..12.
        return MIN_JITTER_INTERVAL_TICKS + Math.floorMod((int) (mixed ^ (mixed >>> 32)), range);
    }

    private static Vec3 randomJitterOffset(Vec3 forward, long seed, int age, int jitterCount) {
        // Uses the unrolled basis; since the angle is random anyway, the offset still lies in the
        // rift plane.
        Vec3 upReference = Math.abs(forward.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.cross(upReference).normalize();
        Vec3 up = right.cross(forward).normalize();

        // Age and jitter count both feed the mix, so successive jitters of one rift land in
        // different directions.
        long mixed = seed + jitterCount * 132897987541L + age * 31L;
        float angle = frac(pseudoRandom((int) mixed, (int) (mixed >>> 16))) * Mth.TWO_PI;
        double distance = MIN_JITTER_DISTANCE + (MAX_JITTER_DISTANCE - MIN_JITTER_DISTANCE) * frac(pseudoRandom((int) (mixed + 97), (int) (mixed >>> 8)));
        return right.scale(Math.cos(angle) * distance).add(up.scale(Math.sin(angle) * distance));
    }

    /**
     * Per-rift state: the final fields are fixed at creation, while jitterOffset, nextJitterTick,
     * jitterCount and age are advanced by tick and read during render.
     */
    private static final class RiftInstance {
        private final Vec3 center;
        private final Vec3 forward;
        private final int lifetimeTicks;
        private final float startWidth;
        private final float endWidth;
        private final float startHeight;
        private final float endHeight;
        private final ResourceLocation texture;
        private final float rollRadians;
        private final long randomSeed;
        private Vec3 jitterOffset;
        private int nextJitterTick;
        private int jitterCount;
        private int age;

        private RiftInstance(
            Vec3 center,
            Vec3 forward,
            int lifetimeTicks,
            float startWidth,
            float endWidth,
            float startHeight,
            float endHeight,
            ResourceLocation texture,
            float rollRadians,
            long randomSeed,
            Vec3 jitterOffset,
            int nextJitterTick,
            int jitterCount,
            int age
        ) {
            this.center = center;
            this.forward = forward;
            this.lifetimeTicks = lifetimeTicks;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.texture = texture;
            this.rollRadians = rollRadians;
            this.randomSeed = randomSeed;
            this.jitterOffset = jitterOffset;
            this.nextJitterTick = nextJitterTick;
            this.jitterCount = jitterCount;
            this.age = age;
        }
    }

    /**
     * A one-pixel-tall run of dark mask pixels in normalized coordinates: u0 inclusive to u1
     * exclusive across, v0 to v1 the row's band, and vCenter the band midpoint used as wave phase.
     */
    private record MaskSpan(float u0, float u1, float v0, float v1, float vCenter) {
    }

    /**
     * Built from the mask image: blackPixels is a row-major per-pixel dark flag for point tests,
     * spans the row runs used for filled quads.
     */
    private static final class MaskGeometry {
        private final int width;
        private final int height;
        private final boolean[] blackPixels;
        private final List<MaskSpan> spans;

        private MaskGeometry(int width, int height, boolean[] blackPixels, List<MaskSpan> spans) {
            this.width = width;
            this.height = height;
            this.blackPixels = blackPixels;
            this.spans = spans;
        }

        private static MaskGeometry fromImage(NativeImage image) {
            int width = image.getWidth();
            int height = image.getHeight();
            boolean[] blackPixels = new boolean[width * height];
            List<MaskSpan> spans = new ArrayList<>();

            // Collect horizontal runs of dark pixels, one row at a time
            for (int y = 0; y < height; y++) {
                int spanStart = -1;
                for (int x = 0; x < width; x++) {
                    boolean black = isMaskBlack(image.getPixel(x, y));
                    blackPixels[y * width + x] = black;
                    if (black && spanStart < 0) {
                        // A run opens at the first dark pixel and closes at the next light one,
                        // whose x becomes the exclusive end. In an 8 by 8 mask, row 3 with pixels
                        // 2..4 dark yields u 0.25..0.625 and v 0.375..0.5.
                        spanStart = x;
                    } else if (!black && spanStart >= 0) {
                        addSpan(spans, spanStart, x, y, width, height);
                        spanStart = -1;
                    }
                }

                // A run still open at the end of a row closes at the image width.
                if (spanStart >= 0) {
                    addSpan(spans, spanStart, width, y, width, height);
                }
            }

            return new MaskGeometry(width, height, blackPixels, spans);
        }

        private static void addSpan(List<MaskSpan> spans, int startX, int endX, int y, int width, int height) {
            float u0 = (float) startX / width;
            float u1 = (float) endX / width;
            float v0 = (float) y / height;
            float v1 = (float) (y + 1) / height;
            spans.add(new MaskSpan(u0, u1, v0, v1, (v0 + v1) * 0.5F));
        }

        private static boolean isMaskBlack(int pixel) {
            // Red is read from the low byte and blue from the third byte; the top byte is ignored,
            // so a transparent pixel with dark colour still counts as dark.
            int red = pixel & 0xFF;
            int green = (pixel >> 8) & 0xFF;
            int blue = (pixel >> 16) & 0xFF;
            // Integer average, e.g. (90 + 100 + 80) / 3 = 90, which is below 96 and therefore
            // dark.
            return (red + green + blue) / 3 < MASK_BLACK_THRESHOLD;
        }

        private boolean isBlack(float u, float v) {
            // Nearest-pixel lookup; clamping maps u or v of exactly 1.0 onto the last column or
            // row instead of overrunning the array.
            int x = Mth.clamp((int) (u * width), 0, width - 1);
            int y = Mth.clamp((int) (v * height), 0, height - 1);
            return blackPixels[y * width + x];
        }
    }
}
