// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * One named piece of render state that a render type combines with others.
 */
public abstract class RenderStateShard {
    public static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering");
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target");
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

    protected final String name;

    /**
     * A shard here is only a name; Minecraft's shards also set up and clear render state.
     */
    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture");
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture) {
            this.texture = texture;
        }

        @Override
        public String toString() {
            return "texture[" + this.texture + "]";
        }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name) {
            super(name);
        }
    }

    public static final class OffsetTexturingStateShard extends TexturingStateShard {
        /**
         * Here the offset is only named; Minecraft's shard shifts the texture by u and v.
         */
        public OffsetTexturingStateShard(float u, float v) {
            super("offset_texturing[" + u + ", " + v + "]");
        }
    }
}
