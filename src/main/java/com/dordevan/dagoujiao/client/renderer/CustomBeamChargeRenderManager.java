/*
 * Draws a client-side charging effect, a pulsing sphere that grows and has streaks drawn in toward
 * its center, and hands each finished charge's stored parameters to
 * CustomBeamRenderManager.addBeam. addCharge queues instances in a static list. tick ages them
 * once per client tick and removes finished or orphaned ones. render draws every queued charge
 * into one buffer, using the partial tick for smooth motion, then flushes it. innerRadius and
 * beamLength are not used for drawing and are only passed on to the beam.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordevan.dagoujiao.client.renderer.state.ModRenderTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public class CustomBeamChargeRenderManager {
    private static final int SPHERE_SEGMENTS = 28;
    private static final int INTAKE_RAYS = 64;
    private static final List<ChargeInstance> CHARGES = new ArrayList<>();

    private CustomBeamChargeRenderManager() {
    }

    public static void addCharge(Vec3 origin, Vec3 direction, double beamLength, float innerRadius, float outerRadius,
            int chargeTicks, int beamLifetimeTicks) {
        // A near-zero direction falls back to +Z, so the cross products in renderCharge never
        // normalize a zero vector. chargeTicks is floored at 1 because renderCharge divides age by
        // it.
        Vec3 normalizedDirection = direction.lengthSqr() < 0.0001
                ? new Vec3(0.0, 0.0, 1.0)
                : direction.normalize();
        CHARGES.add(new ChargeInstance(origin, normalizedDirection, beamLength, innerRadius, outerRadius,
                Math.max(1, chargeTicks), beamLifetimeTicks));
    }

    public static void clearAll() {
        CHARGES.clear();
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Iterator<ChargeInstance> iterator = CHARGES.iterator();
        while (iterator.hasNext()) {
            ChargeInstance charge = iterator.next();
            // Age is raised before the checks, so a charge with chargeTicks 1 finishes on its
            // first tick.
            charge.age++;
            // Without a level, charges are dropped without spawning beams.
            if (minecraft.level == null) {
                iterator.remove();
            } else if (charge.age >= charge.chargeTicks) {
                // A beam lifetime of zero or less ends the charge with no beam.
                if (charge.beamLifetimeTicks > 0) {
                    CustomBeamRenderManager.addBeam(charge.origin, charge.direction, charge.beamLength,
                            charge.innerRadius, charge.outerRadius, charge.beamLifetimeTicks);
                }
                iterator.remove();
            }
        }
    }

    public static void render(RenderLevelStageEvent.AfterParticles event) {
        if (CHARGES.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            CHARGES.clear();
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        // Every charge shares this one render type and buffer, and endBatch below flushes only
        // that type once all charges are written.
        RenderType beamRenderType = ModRenderTypes.dragonBeam();
        VertexConsumer vertexConsumer = bufferSource.getBuffer(beamRenderType);
        Vec3 cameraPosition = event.getCamera().getPosition();
        // The partial tick makes age fractional between ticks, so growth and pulsing don't step.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (ChargeInstance charge : CHARGES) {
            renderCharge(poseStack, vertexConsumer, cameraPosition, charge, partialTick);
        }

        bufferSource.endBatch(beamRenderType);
    }

    private static void renderCharge(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 cameraPosition,
            ChargeInstance charge, float partialTick) {
        float age = charge.age + partialTick;
        // Smoothstep easing. For example, age 10 of chargeTicks 20 gives progress 0.5 and eased
        // 0.5*0.5*(3-1) = 0.5, so the radius is halfway from 0.25 to outerRadius.
        float progress = Mth.clamp(age / charge.chargeTicks, 0.0F, 1.0F);
        float easedProgress = progress * progress * (3.0F - 2.0F * progress);
        // Pulse runs from 0.1 to 1.0, which scales the radius by 0.948 to 1.028. Its frequency
        // rises from 0.18 to 0.9 radians per tick as progress goes from 0 to 1.
        float pulse = 0.55F + 0.45F * Mth.sin(age * (0.18F + progress * 0.72F));
        float radius = Mth.lerp(easedProgress, 0.25F, charge.outerRadius) * (0.94F + pulse * 0.08F);

        // When the direction is nearly vertical (|y| > 0.92), the helper switches to X so the
        // cross product can't collapse. right, up and direction then form an orthonormal frame.
        Vec3 helper = Math.abs(charge.direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = charge.direction.cross(helper).normalize();
        Vec3 up = right.cross(charge.direction).normalize();
        // Vertices are emitted relative to the camera, so the origin is shifted by the camera
        // position.
        Vec3 center = charge.origin.subtract(cameraPosition);
        Matrix4f matrix = poseStack.last().pose();

        // Three nested shells go from a faint, wide outer shell to a nearly opaque, near-white
        // core.
        drawEnergySphere(matrix, vertexConsumer, center, right, up, charge.direction, radius * 1.35F,
                132, 58, 214, 99);
        drawEnergySphere(matrix, vertexConsumer, center, right, up, charge.direction, radius * 0.72F,
                190, 102, 242, 237);
        drawEnergySphere(matrix, vertexConsumer, center, right, up, charge.direction, radius * 0.34F,
                244, 236, 255, 245);
        drawIntakeRays(matrix, vertexConsumer, center, right, up, charge.direction, charge.outerRadius, age, progress);
    }

    private static void drawEnergySphere(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 center, Vec3 right,
            Vec3 up, Vec3 forward, float radius, int red, int green, int blue, int alpha) {
        // Each sphere is faked with three disks in mutually perpendicular planes. The two disks
        // that contain the forward axis are 92% size and 82% alpha.
        drawDisk(matrix, vertexConsumer, center, right, up, radius, red, green, blue, alpha);
        drawDisk(matrix, vertexConsumer, center, right, forward, radius * 0.92F, red, green, blue, (int) (alpha * 0.82F));
        drawDisk(matrix, vertexConsumer, center, up, forward, radius * 0.92F, red, green, blue, (int) (alpha * 0.82F));
    }

    private static void drawDisk(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 center, Vec3 axisA, Vec3 axisB,
            float radius, int red, int green, int blue, int alpha) {
        // Each of the 28 segments (about 0.224 radians) is a triangle sent as a quad whose fourth
        // vertex repeats the center. The center is at full alpha and the rim at 0, so the disk
        // fades outward. The second quad repeats the triangle with reversed winding, so the disk
        // is visible from both sides.
        for (int index = 0; index < SPHERE_SEGMENTS; index++) {
            double angle0 = Math.PI * 2.0 * index / SPHERE_SEGMENTS;
            double angle1 = Math.PI * 2.0 * (index + 1) / SPHERE_SEGMENTS;
            Vec3 offset0 = axisA.scale(Math.cos(angle0) * radius).add(axisB.scale(Math.sin(angle0) * radius));
            Vec3 offset1 = axisA.scale(Math.cos(angle1) * radius).add(axisB.scale(Math.sin(angle1) * radius));

            addVertex(matrix, vertexConsumer, center, red, green, blue, alpha);
            addVertex(matrix, vertexConsumer, center.add(offset0), red, green, blue, 0);
            addVertex(matrix, vertexConsumer, center.add(offset1), red, green, blue, 0);
            addVertex(matrix, vertexConsumer, center, red, green, blue, alpha);

            addVertex(matrix, vertexConsumer, center, red, green, blue, alpha);
            addVertex(matrix, vertexConsumer, center.add(offset1), red, green, blue, 0);
            addVertex(matrix, vertexConsumer, center.add(offset0), red, green, blue, 0);
            addVertex(matrix, vertexConsumer, center, red, green, blue, alpha);
        }
    }

    private static void drawIntakeRays(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 center, Vec3 right,
            Vec3 up, Vec3 forward, float outerRadius, float age, float progress) {
        // Streaks start in a field 3.2 times the outer radius. pull cycles from 0 to 1 about every
        // 10.5 ticks (1/0.095). Alpha rises from 82 to 220 as the charge progresses.
        float fieldRadius = outerRadius * 3.2F;
        float pull = (age * 0.095F) % 1.0F;
        int alpha = (int) Mth.lerp(progress, 82.0F, 220.0F);

        for (int index = 0; index < INTAKE_RAYS; index++) {
            // The noise is seeded only by index, so each ray keeps the same start point every
            // frame.
            float seed = index * 12.9898F;
            double angle = pseudoNoise(seed, 0.0F) * Math.PI * 2.0;
            // Height spans ±1.1 fieldRadius along forward, and the radial distance spans 0.82 to
            // 1.54 fieldRadius.
            double height = (pseudoNoise(seed, 7.0F) - 0.5) * fieldRadius * 2.2;
            double radial = fieldRadius * (0.82 + pseudoNoise(seed, 13.0F) * 0.72);
            Vec3 start = center
                    .add(right.scale(Math.cos(angle) * radial))
                    .add(up.scale(Math.sin(angle) * radial))
                    .add(forward.scale(height));

            // An offset of 0.071 per index staggers the rays along their paths. Each streak covers
            // the next 18% of its path, clamped at the center, so near the end it shrinks to
            // nothing.
            float localPull = (pull + index * 0.071F) % 1.0F;
            Vec3 current = start.lerp(center, localPull);
            Vec3 next = start.lerp(center, Mth.clamp(localPull + 0.18F, 0.0F, 1.0F));
            float width = Mth.lerp(progress, 0.07F, 0.22F);

            drawLineQuad(matrix, vertexConsumer, current, next, right, up, width, 132, 58, 214, alpha);
        }
    }

    private static void drawLineQuad(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 start, Vec3 end, Vec3 right,
            Vec3 up, float width, int red, int green, int blue, int alpha) {
        Vec3 line = end.subtract(start);
        // Side is perpendicular to the streak and to up. It falls back to right when the streak is
        // parallel to up or has zero length, as happens when both ends are clamped to the center.
        Vec3 side = line.cross(up).lengthSqr() < 0.0001 ? right : line.cross(up).normalize();
        Vec3 offset = side.scale(width);

        // Start vertices use the base color at alpha 0 and end vertices are near white at the ray
        // alpha, so each streak brightens toward the sphere. The second quad reverses the winding
        // so the streak is visible from both sides.
        addVertex(matrix, vertexConsumer, start.subtract(offset), red, green, blue, 0);
        addVertex(matrix, vertexConsumer, end.subtract(offset), 244, 236, 255, alpha);
        addVertex(matrix, vertexConsumer, end.add(offset), 244, 236, 255, alpha);
        addVertex(matrix, vertexConsumer, start.add(offset), red, green, blue, 0);

        addVertex(matrix, vertexConsumer, start.add(offset), red, green, blue, 0);
        addVertex(matrix, vertexConsumer, end.add(offset), 244, 236, 255, alpha);
        addVertex(matrix, vertexConsumer, end.subtract(offset), 244, 236, 255, alpha);
        addVertex(matrix, vertexConsumer, start.subtract(offset), red, green, blue, 0);
    }

    private static double pseudoNoise(float x, float y) {
        // A sine-based hash that scales the sine of a linear mix of the inputs by a large factor
        // and keeps the fractional part. It is deterministic and lies in [0, 1).
        return Mth.frac(Mth.sin(x * 127.1F + y * 311.7F) * 43758.547F);
    }

    private static void addVertex(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 position, int red, int green,
            int blue, int alpha) {
        vertexConsumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha);
    }

    /**
     * Only age changes after construction. tick advances it, and renderCharge reads it with the
     * partial tick added.
     */
    private static final class ChargeInstance {
        private final Vec3 origin;
        private final Vec3 direction;
        private final double beamLength;
        private final float innerRadius;
        private final float outerRadius;
        private final int chargeTicks;
        private final int beamLifetimeTicks;
        private int age;

        private ChargeInstance(Vec3 origin, Vec3 direction, double beamLength, float innerRadius, float outerRadius,
                int chargeTicks, int beamLifetimeTicks) {
            this.origin = origin;
            this.direction = direction;
            this.beamLength = beamLength;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.chargeTicks = chargeTicks;
            this.beamLifetimeTicks = beamLifetimeTicks;
        }
    }
}
