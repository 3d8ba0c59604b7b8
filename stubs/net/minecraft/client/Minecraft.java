// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.BreezeModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The game client. It is started by {@link #init}, after the loader has built the client mod
 * classes; then it ticks and draws frames when told to.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public final KeyboardHandler keyboardHandler;
    public final Gui gui;
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders = new LinkedHashMap<>();
    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private ClientPacketListener connection;

    private Minecraft() {
        this.gameRenderer = new GameRenderer(this);
        this.particleEngine = new ParticleEngine(this.resourceManager);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gui = new Gui(this);
    }

    /**
     * Starts the client: posts the client registration events on the mod bus in the order the
     * game does (model layers, which are then baked; entity renderers, which are then made;
     * particle providers; key mappings).
     */
    public static void init(IEventBus modBus) {
        Minecraft minecraft = new Minecraft();
        instance = minecraft;

        Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
        // The game's own layers that mods borrow come first.
        layerDefinitions.put(ModelLayers.BREEZE_WIND, () -> BreezeModel.createBodyLayer(128, 128));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layerDefinitions));
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        layerDefinitions.forEach((location, definition) -> roots.put(location, definition.get()));
        minecraft.entityModels = new EntityModelSet(roots);

        modBus.post(new EntityRenderersEvent.RegisterRenderers(minecraft.entityRendererProviders));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.entityModels);
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
        minecraft.entityRendererProviders.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        minecraft.entityRenderDispatcher.setRenderers(renderers);

        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new RegisterKeyMappingsEvent(minecraft.keyMappings));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Joins the integrated server as the given player: a client level of the player's dimension,
     * a local player with the same id and name where the server player stands, and a connection
     * to that player's server end.
     */
    public void joinServer(ServerPlayer serverPlayer) {
        ClientLevel clientLevel = new ClientLevel(serverPlayer.level().dimension(), serverPlayer.level().registryAccess());
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, serverPlayer.getName().getString());
        localPlayer.setId(serverPlayer.getId());
        localPlayer.setUUID(serverPlayer.getUUID());
        localPlayer.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        clientLevel.addEntity(localPlayer);
        this.setLevel(clientLevel);
        this.player = localPlayer;
        this.connection = new ClientPacketListener(this, serverPlayer.connection);
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particleEngine.setLevel(level);
    }

    /**
     * One client tick: packets from the server are handled, then the tick events are posted
     * around ticking the particles and the game renderer.
     */
    public void tick() {
        if (this.connection != null) {
            this.connection.handleIncoming();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        this.particleEngine.tick();
        this.gameRenderer.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public EntityModelSet getEntityModels() {
        return this.entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    /**
     * The key mappings registered at start, in order.
     */
    public List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(this.keyMappings);
    }

    /**
     * The entity renderer providers registered at start, by entity type.
     */
    public Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders() {
        return Collections.unmodifiableMap(this.entityRendererProviders);
    }
}
