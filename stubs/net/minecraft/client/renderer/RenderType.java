// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A pipeline plus the state it draws with; buffers are grouped by render type.
 */
public class RenderType extends RenderStateShard {
    private static final RenderType LIGHTNING = create("lightning", 1536, false, true, RenderPipelines.LIGHTNING,
            CompositeState.builder().setOutputState(MAIN_TARGET).createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_PARTICLE = new HashMap<>();

    /**
     * This stub stores these three but never reads them, unlike Minecraft, where they size the
     * buffer, mark types for the block-breaking overlay and sort translucent quads on upload.
     */
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final RenderPipeline pipeline;
    private final CompositeState state;

    private RenderType(String name, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderPipeline pipeline, CompositeState state) {
        super(name);
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.pipeline = pipeline;
        this.state = state;
    }

    public static RenderType create(String name, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderPipeline pipeline, CompositeState state) {
        return new RenderType(name, bufferSize, affectsCrumbling, sortOnUpload, pipeline, state);
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, location -> create("entity_cutout_no_cull", 1536, true, false,
                RenderPipelines.ENTITY_CUTOUT_NO_CULL, CompositeState.builder().setTextureState(new TextureStateShard(location)).createCompositeState(true)));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, location -> create("entity_translucent", 1536, true, true,
                RenderPipelines.ENTITY_TRANSLUCENT, CompositeState.builder().setTextureState(new TextureStateShard(location)).createCompositeState(true)));
    }

    public static RenderType breezeWind(ResourceLocation texture, float u, float v) {
        return create("breeze_wind", 1536, false, true, RenderPipelines.BREEZE_WIND, CompositeState.builder()
                .setTextureState(new TextureStateShard(texture))
                .setTexturingState(new OffsetTexturingStateShard(u, v))
                .createCompositeState(false));
    }

    public static RenderType translucentParticle(ResourceLocation texture) {
        return TRANSLUCENT_PARTICLE.computeIfAbsent(texture, location -> create("translucent_particle", 1536, false, false,
                RenderPipelines.TRANSLUCENT_PARTICLE, CompositeState.builder().setTextureState(new TextureStateShard(location)).createCompositeState(false)));
    }

    @Override
    public String toString() {
        return "RenderType[" + this.name + ":" + this.pipeline + ", " + this.state + "]";
    }

    /**
     * Only texture, texturing, layering, output and outline are kept here, unlike Minecraft, whose
     * composite state also holds lightmap and overlay state, which its entity render types set.
     */
    public static final class CompositeState {
        private final EmptyTextureStateShard textureState;
        private final TexturingStateShard texturingState;
        private final LayeringStateShard layeringState;
        private final OutputStateShard outputState;
        private final boolean outline;

        private CompositeState(EmptyTextureStateShard textureState, TexturingStateShard texturingState, LayeringStateShard layeringState,
                OutputStateShard outputState, boolean outline) {
            this.textureState = textureState;
            this.texturingState = texturingState;
            this.layeringState = layeringState;
            this.outputState = outputState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + this.textureState + ", " + this.texturingState + ", " + this.layeringState + ", "
                    + this.outputState + ", outline=" + this.outline + "]";
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState = NO_TEXTURE;
            private TexturingStateShard texturingState = new TexturingStateShard("default_texturing");
            private LayeringStateShard layeringState = NO_LAYERING;
            private OutputStateShard outputState = MAIN_TARGET;

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard textureState) {
                this.textureState = textureState;
                return this;
            }

            public CompositeStateBuilder setTexturingState(TexturingStateShard texturingState) {
                this.texturingState = texturingState;
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard layeringState) {
                this.layeringState = layeringState;
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard outputState) {
                this.outputState = outputState;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this.textureState, this.texturingState, this.layeringState, this.outputState, outline);
            }
        }
    }
}
