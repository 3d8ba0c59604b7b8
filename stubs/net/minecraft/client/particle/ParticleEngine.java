// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

/**
 * Makes particles through the provider registered for their type, ticks them and drops the ones
 * that expired.
 */
public class ParticleEngine {
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");

    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        this.providers.put(keyOf(type), provider);
    }

    /**
     * Builds the type's sprite set from assets/NAMESPACE/particles/PATH.json and registers the
     * provider made from it.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = keyOf(type);
        MutableSpriteSet sprites = new MutableSpriteSet(this.loadSpriteNames(id));
        this.spriteSets.put(id, sprites);
        this.providers.put(id, registration.create(sprites));
    }

    private List<ResourceLocation> loadSpriteNames(ResourceLocation id) {
        ResourceLocation definition = id.withPath("particles/" + id.getPath() + ".json");
        Optional<Resource> resource = this.resourceManager.getResource(definition);
        if (resource.isEmpty()) {
            throw new IllegalStateException("Missing particle definition " + definition);
        }
        String json;
        try (InputStream stream = resource.get().open()) {
            json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IllegalStateException("Unreadable particle definition " + definition, exception);
        }
        // The game reads the definition as JSON, but this stub only takes the quoted strings out
        // of the first textures array by pattern matching.
        Matcher textures = TEXTURES.matcher(json);
        if (!textures.find()) {
            throw new IllegalStateException("Particle definition " + definition + " has no textures list");
        }
        List<ResourceLocation> names = new ArrayList<>();
        Matcher name = STRING.matcher(textures.group(1));
        while (name.find()) {
            names.add(ResourceLocation.parse(name.group(1)));
        }
        if (names.isEmpty()) {
            throw new IllegalStateException("Particle definition " + definition + " lists no textures");
        }
        return names;
    }

    private static ResourceLocation keyOf(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) {
            throw new IllegalArgumentException("Particle type is not registered: " + type);
        }
        return id;
    }

    /**
     * Makes a particle with its type's provider and adds it; null when the type has no provider
     * or the provider made none.
     */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = this.makeParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            this.add(particle);
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) this.providers.get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        return provider == null ? null : provider.createParticle(options, this.level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void add(Particle particle) {
        // The game holds new particles until the next tick and keeps at most 16384 per render
        // type, dropping the oldest. This stub adds them at once with no cap, so a new particle
        // can render before its first tick.
        this.particles.add(particle);
    }

    public void tick() {
        List<Particle> ticking = List.copyOf(this.particles);
        for (Particle particle : ticking) {
            particle.tick();
        }
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    /**
     * Draws every live particle, one batch per particle render type.
     */
    public void render(Camera camera, float partialTick, MultiBufferSource.BufferSource bufferSource) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle particle : this.particles) {
            byType.computeIfAbsent(particle.getRenderType(), type -> new ArrayList<>()).add(particle);
        }
        byType.forEach((type, group) -> {
            for (Particle particle : group) {
                particle.render(bufferSource.getBuffer(type.renderType()), camera, partialTick);
            }
            bufferSource.endBatch(type.renderType());
        });
    }

    /**
     * The live particles, oldest first.
     */
    public List<Particle> particles() {
        return Collections.unmodifiableList(this.particles);
    }

    public ParticleProvider<?> getProvider(ResourceLocation particleType) {
        return this.providers.get(particleType);
    }

    public SpriteSet getSpriteSet(ResourceLocation particleType) {
        return this.spriteSets.get(particleType);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /**
     * The sprites named in one particle definition, in the order listed.
     */
    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        MutableSpriteSet(List<ResourceLocation> names) {
            for (ResourceLocation name : names) {
                // Each sprite here spans the whole 0 to 1 texture range, whereas the game's
                // sprites are stitched into the particle atlas and cover only their own region.
                this.sprites.add(new TextureAtlasSprite(name, 0.0F, 1.0F, 0.0F, 1.0F));
            }
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            int last = this.sprites.size() - 1;
            // The game takes age times (count minus 1) over lifetime with no clamp and no guard
            // for a lifetime of 0. This stub clamps the index, so with 3 sprites and lifetime 10,
            // age 5 gives 5*2/10 = 1, and age 20 still gives 2.
            return this.sprites.get(Math.clamp((long) age * last / Math.max(1, lifetime), 0, last));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return this.sprites.get(random.nextInt(this.sprites.size()));
        }
    }
}
