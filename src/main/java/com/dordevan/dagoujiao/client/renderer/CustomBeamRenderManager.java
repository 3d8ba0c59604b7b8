/*
 * Keeps client-side beam effects and draws them each frame as glowing purple tubes with a rounded
 * cap at the origin. Beams live in two static collections: one-shot beams in a list that expire by
 * age, and persistent beams keyed by a source UUID that stay alive only while upsertPersistentBeam
 * keeps refreshing them. tick advances ages once per client tick and prunes expired or stale
 * beams. render turns every live beam into stacked translucent cylinder and hemisphere layers,
 * written into one render-type batch that it then flushes. Appear, disappear and fade timings
 * combine the integer tick age with the frame's partial tick.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordevan.dagoujiao.client.renderer.state.ModRenderTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public class CustomBeamRenderManager {
    /**
     * Slices around the circumference of each tube and cap; 36 slices gives 10 degrees per slice.
     */
    private static final int SEGMENTS = 36;
    /**
     * Rings from the cap's rim to its pole; they span 90 degrees, so each ring covers 9 degrees.
     */
    private static final int HEMISPHERE_RINGS = 10;
    /**
     * Slices along the beam's length when its origin is within the medium distance;
     * getLengthSegments picks between this and the two lower counts.
     */
    private static final int LENGTH_SEGMENTS = 24;
    private static final int MEDIUM_DISTANCE_LENGTH_SEGMENTS = 16;
    private static final int FAR_DISTANCE_LENGTH_SEGMENTS = 8;
    /**
     * Squared distances, compared against distanceToSqr so no square root is needed; the
     * thresholds are 96 and 160 units from the camera.
     */
    private static final double MEDIUM_DISTANCE_SQR = 96.0 * 96.0;
    private static final double FAR_DISTANCE_SQR = 160.0 * 160.0;
    // Fixed render-side timings for the appear / disappear stages.
    private static final float APPEAR_TICKS = 6.0F;
    /**
     * Only non-steady beams use the appear and disappear timings; steady beams skip that scaling.
     */
    private static final float DISAPPEAR_TICKS = 6.0F;
    // Multiplier on outerRadius for the additive soft-edge layers to avoid a hard wall. Larger values mean fatter fade-out edges.
    private static final float SOFT_EDGE_LAYER_1_SCALE = 1.06F;
    private static final float SOFT_EDGE_LAYER_2_SCALE = 1.12F;
    private static final float SOFT_EDGE_LAYER_3_SCALE = 1.20F;

    /**
     * One-shot beams from addBeam, each removed once its age reaches its lifetime.
     */
    private static final List<BeamInstance> BEAMS = new ArrayList<>();
    /**
     * At most one persistent beam per source id; repeated upserts for the same id update that one
     * entry.
     */
    private static final Map<UUID, BeamInstance> PERSISTENT_BEAMS = new HashMap<>();
    /**
     * A persistent beam is dropped once staleTicks exceeds this, so on the fifth client tick
     * without an upsert.
     */
    private static final int PERSISTENT_BEAM_TIMEOUT_TICKS = 4;

    private CustomBeamRenderManager() {
    }

    public static void addBeam(Vec3 origin, Vec3 direction, double length, float innerRadius, float outerRadius, int lifetimeTicks) {
        // A near-zero direction is replaced by +Z so the beam always has a unit axis; a zero axis
        // would make the right and up vectors built in renderBeam degenerate.
        Vec3 normalizedDir = direction.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
        // Length is clamped to at least 1 and lifetime to at least 1 tick, which keeps the age /
        // lifetime division in renderBeam finite. One-shot beams always start at age 0 and are
        // never steady, so they always animate in and out.
        BeamInstance beam = new BeamInstance(
                origin,
                normalizedDir,
                Math.max(1.0D, length),
                innerRadius,
                outerRadius,
                Math.max(1, lifetimeTicks),
                0,
                false
        );
        BEAMS.add(beam);
    }

    /**
     * Drops every beam of both kinds immediately, with no fade-out.
     */
    public static void clearAll() {
        BEAMS.clear();
        PERSISTENT_BEAMS.clear();
    }

    /**
     * The first call for an id creates the beam and fixes its lifetime and starting age. Later
     * calls change geometry, radii and steadiness but cannot extend the lifetime, because
     * lifetimeTicks is final and age is not reset.
     */
    public static void upsertPersistentBeam(UUID sourceId, Vec3 origin, Vec3 direction, double length, float innerRadius, float outerRadius, int lifetimeTicks, boolean steady) {
        Vec3 normalizedDir = direction.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
        BeamInstance beam = PERSISTENT_BEAMS.computeIfAbsent(sourceId, ignored -> new BeamInstance(
                origin,
                normalizedDir,
                Math.max(1.0D, length),
                innerRadius,
                outerRadius,
                Math.max(1, lifetimeTicks),
                0,
                steady
        ));
        // On creation these writes repeat the constructor values; on later calls they are what
        // moves an existing beam.
        beam.origin = origin;
        beam.direction = normalizedDir;
        beam.length = Math.max(1.0D, length);
        beam.innerRadius = innerRadius;
        beam.outerRadius = outerRadius;
        beam.steady = steady;
        // Resetting staleTicks is what keeps the beam alive; tick drops it once this counter
        // passes the timeout.
        beam.staleTicks = 0;
    }

    /**
     * Removal is immediate, so a persistent beam removed here skips its disappear animation.
     */
    public static void removePersistentBeam(UUID sourceId) {
        PERSISTENT_BEAMS.remove(sourceId);
    }

    /**
     * Each pass raises age by one. A beam with lifetime 20 is therefore removed on the tick where
     * age reaches 20 and is drawn for ages 0 through 19. With no level loaded, every beam of both
     * kinds is dropped.
     */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Iterator<BeamInstance> iterator = BEAMS.iterator();
        while (iterator.hasNext()) {
            BeamInstance beam = iterator.next();
            beam.age++;
            if (beam.age >= beam.lifetimeTicks || minecraft.level == null) {
                iterator.remove();
            }
        }

        Iterator<BeamInstance> persistentIterator = PERSISTENT_BEAMS.values().iterator();
        while (persistentIterator.hasNext()) {
            BeamInstance beam = persistentIterator.next();
            beam.age++;
            // Counts ticks since the last upsert. Example: after a final upsert, staleTicks
            // reaches 5 on the fifth tick, 5 > 4, and the beam is removed even if its lifetime has
            // not run out.
            beam.staleTicks++;
            if (beam.age >= beam.lifetimeTicks || beam.staleTicks > PERSISTENT_BEAM_TIMEOUT_TICKS || minecraft.level == null) {
                persistentIterator.remove();
            }
        }
    }

    /**
     * Returns before touching any buffer when nothing is live. With no level it clears only the
     * one-shot list; persistent beams stay until tick drops them.
     */
    public static void render(RenderLevelStageEvent.AfterParticles event) {
        if (BEAMS.isEmpty() && PERSISTENT_BEAMS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            BEAMS.clear();
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        // All beams go into one dedicated batch that is flushed right after drawing.
        RenderType renderType = ModRenderTypes.dragonBeam();
        VertexConsumer vertexConsumer = buffer.getBuffer(renderType);
        Vec3 cameraPos = event.getCamera().getPosition();
        // The fraction of a tick elapsed this frame, added to the integer age so animations move
        // smoothly between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (BeamInstance beam : BEAMS) {
            renderBeam(poseStack, vertexConsumer, cameraPos, beam, partialTick);
        }
        for (BeamInstance beam : PERSISTENT_BEAMS.values()) {
            renderBeam(poseStack, vertexConsumer, cameraPos, beam, partialTick);
        }

        // Flushes the beam batch now, so the beams are drawn at this render stage rather than with
        // later batches.
        buffer.endBatch(renderType);
    }

    /**
     * Builds one beam's geometry: timing factors first, then an orthonormal basis around the axis,
     * then six nested tube layers and six matching cap layers. Layers go from the widest and
     * faintest to the narrowest and brightest.
     */
    private static void renderBeam(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 cameraPos, BeamInstance beam, float partialTick) {
        float age = beam.age + partialTick;
        // Fraction of the lifetime elapsed, clamped to 0..1; it drives the alpha fade below.
        float progress = Mth.clamp(age / beam.lifetimeTicks, 0.0F, 1.0F);
        float appearScale = 1.0F;
        float disappearScale = 1.0F;
        if (!beam.steady) {
            // Appear: fast thickening early, then ease in, starting from 8% for a soft blossom.
            float appearProgress = Mth.clamp(age / APPEAR_TICKS, 0.0F, 1.0F);
            // Ease-out cubic from 8% to full width. At appearProgress 0 the scale is 0.08, at 0.5
            // it is 0.08 + 0.92 × 0.875 = 0.885, and from age 6 onward it is 1.
            appearScale = 0.08F + 0.92F * (1.0F - (float) Math.pow(1.0F - appearProgress, 3.0D));
            // Disappear: over the last DISAPPEAR_TICKS of the lifetime, shrink down to 8%, heavy early then soft.
            float disappearProgress = Mth.clamp((age - (beam.lifetimeTicks - DISAPPEAR_TICKS)) / DISAPPEAR_TICKS, 0.0F, 1.0F);
            // For lifetime 20, shrinking starts at age 14. At age 17 the progress is 0.5, 0.5^0.45
            // ≈ 0.732, and the scale is 1 − 0.673 ≈ 0.327. For lifetimes under 6 ticks this
            // overlaps the appear stage, and the min below keeps the smaller width.
            disappearScale = 1.0F - 0.92F * (float) Math.pow(disappearProgress, 0.45D);
        }
        float lifeScale = Math.min(appearScale, disappearScale);
        // Alpha stays full for the first 72% of the lifetime, then falls linearly to 0; at
        // progress 0.86 it is 0.5. This fade also applies to steady beams.
        float alphaScale = progress < 0.72F
                ? 1.0F
                : Mth.clamp((1.0F - progress) / 0.28F, 0.0F, 1.0F);
        // Pulse oscillates in 0..1 for animated beams and is 0 for steady ones; it widens the
        // outer shell by up to 5.5% and the inner layer by up to 2.5%.
        float pulse = beam.steady ? 0.0F : 0.5F + 0.5F * Mth.sin(age * 0.85F);
        float coreScale = beam.steady ? 1.0F : 1.0F + pulse * 0.025F;

        Vec3 dir = beam.direction;
        // Crossing with a helper axis far from the beam keeps the cross product from going near
        // zero; nearly vertical beams use X instead of Y.
        Vec3 helper = Math.abs(dir.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = dir.cross(helper).normalize();
        // right and up are unit vectors perpendicular to the beam and to each other, so they span
        // the circular cross-section.
        Vec3 up = right.cross(dir).normalize();

        // Endpoints are made camera-relative to match the pose matrix supplied by the level render
        // event.
        Vec3 start = beam.origin.subtract(cameraPos);
        Vec3 end = beam.origin.add(dir.scale(beam.length)).subtract(cameraPos);

        Matrix4f matrix = poseStack.last().pose();
        // Detail along the beam depends on the origin's distance only, not on the nearest point of
        // a long beam.
        int lengthSegments = getLengthSegments(beam, cameraPos);

        float outerRadius = beam.outerRadius * lifeScale * (beam.steady ? 1.0F : 1.0F + pulse * 0.055F);
        float innerRadius = beam.innerRadius * lifeScale * 1.18F * coreScale;
        // The white core uses neither the pulse nor the 1.18 factor, so it stays about 0.52 of the
        // inner radius scaled by lifeScale.
        float coreRadius = beam.innerRadius * lifeScale * 0.52F;

        // Outer volume with a soft fade.
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, outerRadius * SOFT_EDGE_LAYER_3_SCALE, 0x84, 0x3A, 0xD6, (int) (0x1B * alphaScale), age, 0.0F, lengthSegments);
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, outerRadius * SOFT_EDGE_LAYER_2_SCALE, 0x84, 0x3A, 0xD6, (int) (0x2D * alphaScale), age, 0.0F, lengthSegments);
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, outerRadius * SOFT_EDGE_LAYER_1_SCALE, 0x84, 0x3A, 0xD6, (int) (0x45 * alphaScale), age, 0.0F, lengthSegments);
        // Main body.
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, outerRadius, 0x84, 0x3A, 0xD6, (int) (0x90 * alphaScale), age, 0.0F, lengthSegments);
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, innerRadius, 0xBE, 0x66, 0xF2, (int) (0xFF * alphaScale), age, 0.0F, lengthSegments);
        drawBeamLayer(matrix, vertexConsumer, start, end, right, up, coreRadius, 0xF4, 0xEC, 0xFF, (int) (0xFF * alphaScale), age, 0.0F, lengthSegments);

        // Emitter bulge on the source-facing side, using the same soft-edge stack to avoid a step at the cap.
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, outerRadius * SOFT_EDGE_LAYER_3_SCALE, 0x84, 0x3A, 0xD6, (int) (0x21 * alphaScale), age, 0.0F);
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, outerRadius * SOFT_EDGE_LAYER_2_SCALE, 0x84, 0x3A, 0xD6, (int) (0x36 * alphaScale), age, 0.0F);
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, outerRadius * SOFT_EDGE_LAYER_1_SCALE, 0x84, 0x3A, 0xD6, (int) (0x4B * alphaScale), age, 0.0F);
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, outerRadius, 0x84, 0x3A, 0xD6, (int) (0xA8 * alphaScale), age, 0.0F);
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, innerRadius, 0xBE, 0x66, 0xF2, (int) (0xFF * alphaScale), age, 0.0F);
        drawEmitterHemisphere(matrix, vertexConsumer, start, dir, right, up, coreRadius, 0xF4, 0xEC, 0xFF, (int) (0xFF * alphaScale), age, 0.0F);
    }

    /**
     * Example: an origin 120 units away gives 14400, which is at least 9216 but below 25600, so 16
     * segments are used.
     */
    private static int getLengthSegments(BeamInstance beam, Vec3 cameraPos) {
        double distanceSqr = beam.origin.distanceToSqr(cameraPos);
        if (distanceSqr >= FAR_DISTANCE_SQR) {
            return FAR_DISTANCE_LENGTH_SEGMENTS;
        }
        if (distanceSqr >= MEDIUM_DISTANCE_SQR) {
            return MEDIUM_DISTANCE_LENGTH_SEGMENTS;
        }
        return LENGTH_SEGMENTS;
    }

    /**
     * Passes straight through to drawFlowingCylinder; the beam body has no separate layer logic.
     */
    private static void drawBeamLayer(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 start, Vec3 end, Vec3 right, Vec3 up, float radius, int r, int g, int b, int alpha, float age, float noiseStrength, int lengthSegments) {
        drawFlowingCylinder(matrix, vertexConsumer, start, end, right, up, radius, r, g, b, alpha, age, noiseStrength, lengthSegments);
    }

    /**
     * Draws a dome whose rim is a full-radius circle around start and whose pole lies one radius
     * back along −dir, behind the beam's origin. Layers with no alpha or no radius are skipped.
     */
    private static void drawEmitterHemisphere(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 start, Vec3 dir, Vec3 right, Vec3 up, float radius, int r, int g, int b, int alpha, float age, float noiseStrength) {
        if (alpha <= 0 || radius <= 0.0F) {
            return;
        }

        for (int ring = 0; ring < HEMISPHERE_RINGS; ring++) {
            double phi0 = (Math.PI * 0.5D) * ring / HEMISPHERE_RINGS;
            double phi1 = (Math.PI * 0.5D) * (ring + 1) / HEMISPHERE_RINGS;
            double z0 = -Math.sin(phi0) * radius;
            double z1 = -Math.sin(phi1) * radius;
            double ringRadius0 = Math.cos(phi0) * radius;
            double ringRadius1 = Math.cos(phi1) * radius;
            // Alpha falls linearly from the rim toward the pole; at the pole edge, ring + 1 = 10,
            // it is 1 − 0.22 = 78% of the layer alpha.
            int ringAlpha0 = (int) (alpha * (1.0D - ring * 0.22D / HEMISPHERE_RINGS));
            int ringAlpha1 = (int) (alpha * (1.0D - (ring + 1) * 0.22D / HEMISPHERE_RINGS));

            for (int i = 0; i < SEGMENTS; i++) {
                double angle0 = (Math.PI * 2.0D) * i / SEGMENTS;
                double angle1 = (Math.PI * 2.0D) * (i + 1) / SEGMENTS;
                // Noise is sampled per corner index, so adjacent quads share edge values; with
                // strength 0 every factor is 1.
                float noise00 = hemisphereNoise(i, ring, age, noiseStrength);
                float noise01 = hemisphereNoise(i + 1, ring, age, noiseStrength);
                float noise10 = hemisphereNoise(i, ring + 1, age, noiseStrength);
                float noise11 = hemisphereNoise(i + 1, ring + 1, age, noiseStrength);

                Vec3 p00 = hemispherePoint(start, dir, right, up, z0 * noise00, ringRadius0 * noise00, angle0);
                Vec3 p01 = hemispherePoint(start, dir, right, up, z0 * noise01, ringRadius0 * noise01, angle1);
                Vec3 p10 = hemispherePoint(start, dir, right, up, z1 * noise10, ringRadius1 * noise10, angle0);
                Vec3 p11 = hemispherePoint(start, dir, right, up, z1 * noise11, ringRadius1 * noise11, angle1);
                int alpha00 = noisyHemisphereAlpha(ringAlpha0, i, ring, age, noiseStrength);
                int alpha01 = noisyHemisphereAlpha(ringAlpha0, i + 1, ring, age, noiseStrength);
                int alpha10 = noisyHemisphereAlpha(ringAlpha1, i, ring + 1, age, noiseStrength);
                int alpha11 = noisyHemisphereAlpha(ringAlpha1, i + 1, ring + 1, age, noiseStrength);

                // Four vertices form one quad. The second group repeats the same quad in reverse
                // order, so both faces are emitted whichever side faces the camera.
                addVertex(matrix, vertexConsumer, p00, r, g, b, alpha00);
                addVertex(matrix, vertexConsumer, p10, r, g, b, alpha10);
                addVertex(matrix, vertexConsumer, p11, r, g, b, alpha11);
                addVertex(matrix, vertexConsumer, p01, r, g, b, alpha01);

                addVertex(matrix, vertexConsumer, p01, r, g, b, alpha01);
                addVertex(matrix, vertexConsumer, p11, r, g, b, alpha11);
                addVertex(matrix, vertexConsumer, p10, r, g, b, alpha10);
                addVertex(matrix, vertexConsumer, p00, r, g, b, alpha00);
            }
        }
    }

    /**
     * Moves zOffset along the beam axis and radialOffset around it at the given angle in the
     * right/up plane.
     */
    private static Vec3 hemispherePoint(Vec3 start, Vec3 dir, Vec3 right, Vec3 up, double zOffset, double radialOffset, double angle) {
        return start
                .add(dir.scale(zOffset))
                .add(right.scale(Math.cos(angle) * radialOffset))
                .add(up.scale(Math.sin(angle) * radialOffset));
    }

    /**
     * Returns a radial scale factor clamped to 0.78..1.28, or exactly 1 when strength is not
     * positive. The jitter term shifts its cell with age so the cap surface appears to crawl.
     */
    private static float hemisphereNoise(int angleIndex, int ringIndex, float age, float noiseStrength) {
        if (noiseStrength <= 0.0F) {
            return 1.0F;
        }
        float waveA = Mth.sin(angleIndex * 0.71F + ringIndex * 0.43F - age * 0.72F);
        float waveB = Mth.sin(angleIndex * 1.93F - ringIndex * 1.11F + age * 1.46F);
        float jitter = pseudoNoise(angleIndex + (int) (age * 1.5F), ringIndex) * 2.0F - 1.0F;
        float distortion = (waveA * 0.42F + waveB * 0.23F + jitter * 0.16F) * noiseStrength;
        return Mth.clamp(1.0F + distortion, 0.78F, 1.28F);
    }

    /**
     * Scales alpha by a travelling sine band, limited to 0.62..1.18 and then to the 0..255 colour
     * range; non-positive strength returns alpha unchanged.
     */
    private static int noisyHemisphereAlpha(int alpha, int angleIndex, int ringIndex, float age, float noiseStrength) {
        if (noiseStrength <= 0.0F) {
            return alpha;
        }
        float flow = 0.5F + 0.5F * Mth.sin(angleIndex * 1.47F + ringIndex * 0.91F - age * 1.2F);
        float scale = Mth.clamp(0.82F + flow * 0.34F * noiseStrength, 0.62F, 1.18F);
        return Mth.clamp((int) (alpha * scale), 0, 255);
    }

    /**
     * Builds an open tube with no end caps out of SEGMENTS × lengthSegments quads. Alpha is
     * uniform within each quad, while the radius can differ at each corner.
     */
    private static void drawFlowingCylinder(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 start, Vec3 end, Vec3 right, Vec3 up, float radius, int r, int g, int b, int alpha, float age, float noiseStrength, int lengthSegments) {
        if (alpha <= 0) {
            return;
        }

        Vec3 axis = end.subtract(start);
        for (int i = 0; i < SEGMENTS; i++) {
            double angle0 = (Math.PI * 2.0D) * i / SEGMENTS;
            double angle1 = (Math.PI * 2.0D) * (i + 1) / SEGMENTS;
            for (int seg = 0; seg < lengthSegments; seg++) {
                float t0 = (float) seg / lengthSegments;
                float t1 = (float) (seg + 1) / lengthSegments;
                Vec3 c0 = start.add(axis.scale(t0));
                Vec3 c1 = start.add(axis.scale(t1));
                // The midpoint of the segment along the beam selects its brightness band.
                int segmentAlpha = flowingAlpha(alpha, (t0 + t1) * 0.5F, age);
                if (noiseStrength > 0.0F) {
                    segmentAlpha = noisyAlpha(segmentAlpha, i, seg, age, noiseStrength);
                }

                // Corner radii use the shared (angle, segment) indices, so neighbouring quads meet
                // without gaps when noise is on.
                float radius00 = noiseStrength > 0.0F ? noisyRadius(radius, i, seg, age, noiseStrength) : radius;
                float radius01 = noiseStrength > 0.0F ? noisyRadius(radius, i + 1, seg, age, noiseStrength) : radius;
                float radius10 = noiseStrength > 0.0F ? noisyRadius(radius, i, seg + 1, age, noiseStrength) : radius;
                float radius11 = noiseStrength > 0.0F ? noisyRadius(radius, i + 1, seg + 1, age, noiseStrength) : radius;

                Vec3 v00 = right.scale(Math.cos(angle0) * radius00).add(up.scale(Math.sin(angle0) * radius00));
                Vec3 v01 = right.scale(Math.cos(angle1) * radius01).add(up.scale(Math.sin(angle1) * radius01));
                Vec3 v10 = right.scale(Math.cos(angle0) * radius10).add(up.scale(Math.sin(angle0) * radius10));
                Vec3 v11 = right.scale(Math.cos(angle1) * radius11).add(up.scale(Math.sin(angle1) * radius11));

                addVertex(matrix, vertexConsumer, c0.add(v00), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c1.add(v10), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c1.add(v11), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c0.add(v01), r, g, b, segmentAlpha);

                addVertex(matrix, vertexConsumer, c0.add(v01), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c1.add(v11), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c1.add(v10), r, g, b, segmentAlpha);
                addVertex(matrix, vertexConsumer, c0.add(v00), r, g, b, segmentAlpha);
            }
        }
    }

    /**
     * Bright bands travel along the beam. The phase stays constant where progress grows by 1.15 /
     * 34 ≈ 0.034 of the length per tick, and one wavelength is 2π / 34 ≈ 0.185 of the length.
     * Alpha scales between 0.72 and 1.2; for a base of 144 that is 103 in a trough and 172 at a
     * crest.
     */
    private static int flowingAlpha(int baseAlpha, float beamProgress, float age) {
        float flow = 0.5F + 0.5F * Mth.sin(age * 1.15F - beamProgress * 34.0F);
        float sharpFlow = Mth.clamp((flow - 0.55F) / 0.45F, 0.0F, 1.0F);
        float alphaScale = 0.72F + sharpFlow * 0.48F;
        return Mth.clamp((int) (baseAlpha * alphaScale), 0, 255);
    }

    /**
     * Multiplies the radius by 1 + distortion, clamped to 0.72..1.34; the jitter depends only on
     * the indices, so it does not change over time.
     */
    private static float noisyRadius(float baseRadius, int angleIndex, int segmentIndex, float age, float noiseStrength) {
        float waveA = Mth.sin(angleIndex * 0.83F + segmentIndex * 0.47F - age * 0.62F);
        float waveB = Mth.sin(angleIndex * 2.17F - segmentIndex * 1.31F + age * 1.35F);
        float jitter = pseudoNoise(angleIndex, segmentIndex) * 2.0F - 1.0F;
        float distortion = (waveA * 0.12F + waveB * 0.07F + jitter * 0.10F) * noiseStrength;
        return baseRadius * Mth.clamp(1.0F + distortion, 0.72F, 1.34F);
    }

    /**
     * Unlike noisyRadius, the jitter cell shifts with age. The −0.28 bias darkens the layer on
     * average when noise is on, and the result is limited to 0..255.
     */
    private static int noisyAlpha(int baseAlpha, int angleIndex, int segmentIndex, float age, float noiseStrength) {
        float flicker = Mth.sin(angleIndex * 1.71F + segmentIndex * 0.91F - age * 1.8F);
        float jitter = pseudoNoise(angleIndex + (int) (age * 2.0F), segmentIndex) * 2.0F - 1.0F;
        float scale = 1.0F + (flicker * 0.16F + jitter * 0.18F - 0.28F) * noiseStrength;
        return Mth.clamp((int) (baseAlpha * scale), 0, 255);
    }

    // Integer hash mapped to a value in (-1, 1].
    private static float pseudoNoise(int x, int y) {
        // int multiplications wrap on overflow in Java; the result depends only on x and y, so the
        // same cell always yields the same value.
        int value = x * 73428767 ^ y * 91227153;
        value = (value << 13) ^ value;
        int noise = value * (value * value * 15731 + 789221) + 1376312589;
        // Masking the sign bit keeps the dividend non-negative before it is scaled by 2^30.
        return 1.0F - (noise & 0x7fffffff) / 1_073_741_824.0F;
    }

    /**
     * Positions are narrowed to float and transformed by the pose matrix; only position and RGBA
     * colour are written per vertex.
     */
    private static void addVertex(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 pos, int r, int g, int b, int alpha) {
        vertexConsumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setColor(r, g, b, alpha);
    }

    /**
     * Mutable per-beam state shared by tick, which advances the counters, and renderBeam, which
     * reads them. lifetimeTicks is final, so no later call can extend a beam's life.
     */
    private static final class BeamInstance {
        private Vec3 origin;
        private Vec3 direction;
        private double length;
        private float innerRadius;
        private float outerRadius;
        private final int lifetimeTicks;
        private int age;
        /**
         * Only the persistent-beam path in tick checks this counter; one-shot beams leave it at 0.
         */
        private int staleTicks;
        private boolean steady;

        private BeamInstance(Vec3 origin, Vec3 direction, double length, float innerRadius, float outerRadius, int lifetimeTicks, int age, boolean steady) {
            this.origin = origin;
            this.direction = direction;
            this.length = length;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.lifetimeTicks = lifetimeTicks;
            this.age = age;
            this.staleTicks = 0;
            this.steady = steady;
        }

    }
}
