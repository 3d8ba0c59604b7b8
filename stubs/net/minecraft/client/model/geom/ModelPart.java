// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One part of a baked model: its boxes, its named children and its current pose. Positions are in
 * model units of 1/16 block; rotations are in radians, applied Z, then Y, then X.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
    }

    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return this.children.containsKey(name);
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public PartPose getInitialPose() {
        return this.initialPose;
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
        this.zRot = pose.zRot();
        // Unlike the game, whose poses also carry scales that loadPose copies in, poses in this
        // stub have no scale, so loading any pose resets all three scales to 1.
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    public void resetPose() {
        this.loadPose(this.initialPose);
    }

    /**
     * This part and every part below it, parents before children.
     */
    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>();
        this.collectParts(parts);
        return parts;
    }

    private void collectParts(List<ModelPart> parts) {
        parts.add(this);
        for (ModelPart child : this.children.values()) {
            child.collectParts(parts);
        }
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.xRot != 0.0F || this.yRot != 0.0F || this.zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(this.zRot, this.yRot, this.xRot));
        }
        if (this.xScale != 1.0F || this.yScale != 1.0F || this.zScale != 1.0F) {
            poseStack.scale(this.xScale, this.yScale, this.zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        this.render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /**
     * Draws this part's boxes and then its children, unless it is hidden; skipDraw leaves out only
     * this part's own boxes.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!this.visible || (this.cubes.isEmpty() && this.children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        this.translateAndRotate(poseStack);
        if (!this.skipDraw) {
            for (Cube cube : this.cubes) {
                cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
            }
        }
        for (ModelPart child : this.children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /**
     * An axis-aligned box in model units, drawn as six quads with box-mapped texture coordinates.
     */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final float[][] faces;

        public Cube(int texU, int texV, float originX, float originY, float originZ, float dimensionX, float dimensionY,
                float dimensionZ, float textureWidth, float textureHeight) {
            this.minX = originX;
            this.minY = originY;
            this.minZ = originZ;
            this.maxX = originX + dimensionX;
            this.maxY = originY + dimensionY;
            this.maxZ = originZ + dimensionZ;
            float w = dimensionX;
            float h = dimensionY;
            float d = dimensionZ;
            // Each face: normal, then its u0, v0, u1, v1 in texture pixels, laid out around the
            // texture offset the way box mapping folds a box open.
            this.faces = new float[][] {
                    {0, -1, 0, texU + d, texV, texU + d + w, texV + d},
                    {0, 1, 0, texU + d + w, texV, texU + d + w + w, texV + d},
                    {0, 0, -1, texU + d, texV + d, texU + d + w, texV + d + h},
                    {0, 0, 1, texU + d + w + d, texV + d, texU + d + w + d + w, texV + d + h},
                    {-1, 0, 0, texU, texV + d, texU + d, texV + d + h},
                    {1, 0, 0, texU + d + w, texV + d, texU + d + w + d, texV + d + h}
            };
            for (float[] face : this.faces) {
                face[3] /= textureWidth;
                face[5] /= textureWidth;
                face[4] /= textureHeight;
                face[6] /= textureHeight;
            }
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            for (float[] face : this.faces) {
                Vector3f normal = pose.normal().transform(face[0], face[1], face[2], new Vector3f());
                if (normal.lengthSquared() > 0.0F) {
                    normal.normalize();
                }
                float[][] corners = this.corners(face[0], face[1], face[2]);
                float[][] uvs = {{face[5], face[4]}, {face[3], face[4]}, {face[3], face[6]}, {face[5], face[6]}};
                for (int i = 0; i < 4; i++) {
                    Vector3f position = matrix.transformPosition(corners[i][0] / 16.0F, corners[i][1] / 16.0F, corners[i][2] / 16.0F, new Vector3f());
                    buffer.addVertex(position.x(), position.y(), position.z(), color, uvs[i][0], uvs[i][1], packedOverlay, packedLight,
                            normal.x(), normal.y(), normal.z());
                }
            }
        }

        private float[][] corners(float normalX, float normalY, float normalZ) {
            if (normalY < 0) {
                return new float[][] {{this.maxX, this.minY, this.minZ}, {this.minX, this.minY, this.minZ}, {this.minX, this.minY, this.maxZ}, {this.maxX, this.minY, this.maxZ}};
            }
            if (normalY > 0) {
                return new float[][] {{this.maxX, this.maxY, this.maxZ}, {this.minX, this.maxY, this.maxZ}, {this.minX, this.maxY, this.minZ}, {this.maxX, this.maxY, this.minZ}};
            }
            if (normalZ < 0) {
                return new float[][] {{this.maxX, this.minY, this.minZ}, {this.minX, this.minY, this.minZ}, {this.minX, this.maxY, this.minZ}, {this.maxX, this.maxY, this.minZ}};
            }
            if (normalZ > 0) {
                return new float[][] {{this.minX, this.minY, this.maxZ}, {this.maxX, this.minY, this.maxZ}, {this.maxX, this.maxY, this.maxZ}, {this.minX, this.maxY, this.maxZ}};
            }
            if (normalX < 0) {
                return new float[][] {{this.minX, this.minY, this.minZ}, {this.minX, this.minY, this.maxZ}, {this.minX, this.maxY, this.maxZ}, {this.minX, this.maxY, this.minZ}};
            }
            return new float[][] {{this.maxX, this.minY, this.maxZ}, {this.maxX, this.minY, this.minZ}, {this.maxX, this.maxY, this.minZ}, {this.maxX, this.maxY, this.maxZ}};
        }
    }
}
