// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every vertex it is given, in order, so what was drawn can be read back.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // This stub never checks that the last vertex got every element; the game throws when a
        // vertex misses one.
        this.current = new Vertex(x, y, z);
        this.vertices.add(this.current);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.current().u = u;
        this.current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        this.current().overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        this.current().light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = this.current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    /**
     * The vertices recorded so far, oldest first.
     */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(this.vertices);
    }

    private Vertex current() {
        if (this.current == null) {
            throw new IllegalStateException("Not building a vertex");
        }
        return this.current;
    }

    /**
     * One recorded vertex; the colour is packed ARGB, white and opaque until set.
     */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = 0xFFFFFFFF;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
