// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one vertex buffer per render type.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Keeps a recording buffer per render type until its batch is ended; an ended batch is drawn,
     * which here means it is kept in the list of drawn batches.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        private final List<DrawnBatch> drawnBatches = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this.startedBuilders.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch() {
            for (RenderType renderType : List.copyOf(this.startedBuilders.keySet())) {
                this.endBatch(renderType);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = this.startedBuilders.remove(renderType);
            if (builder != null && !builder.vertices().isEmpty()) {
                this.drawnBatches.add(new DrawnBatch(renderType, builder.vertices()));
            }
        }

        /**
         * The batches drawn so far, oldest first.
         */
        public List<DrawnBatch> drawnBatches() {
            return Collections.unmodifiableList(this.drawnBatches);
        }

        public void clearDrawnBatches() {
            this.drawnBatches.clear();
        }
    }

    record DrawnBatch(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
    }
}
