/*
 * Client-only entry point. The constructor subscribes game-bus handlers for the charge HUD, player
 * rendering, key input, human-cannon FOV and state, and the tick and render steps of four custom
 * render managers. The static methods are collected through the @EventBusSubscriber annotation and
 * run during client setup events. They register model layer definitions, entity renderers,
 * particle sprite providers and key mappings.
 */
package com.dordevan.dagoujiao;

import com.dordevan.dagoujiao.client.camera.DaGouJiaoHumanCannonFov;
import com.dordevan.dagoujiao.client.hud.DaGouJiaoChargeHud;
import com.dordevan.dagoujiao.client.input.DaGouJiaoKeyMappings;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderDragonModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoEnderWitherModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoModel;
import com.dordevan.dagoujiao.client.model.DaGouJiaoWarden;
import com.dordevan.dagoujiao.client.model.RingModel;
import com.dordevan.dagoujiao.client.particle.RitualLinkParticle;
import com.dordevan.dagoujiao.client.particle.WardenChargeDustParticle;
import com.dordevan.dagoujiao.client.particle.WitherRiftLifeDrainParticle;
import com.dordevan.dagoujiao.client.particle.WitherRiftPrisonParticle;
import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.client.renderer.CustomBeamChargeRenderManager;
import com.dordevan.dagoujiao.client.renderer.CustomBeamRenderManager;
import com.dordevan.dagoujiao.client.renderer.CustomModelRingRenderManager;
import com.dordevan.dagoujiao.client.renderer.DaGouJiaoPlayerRenderEvents;
import com.dordevan.dagoujiao.client.renderer.DaGouJiaoRenderer;
import com.dordevan.dagoujiao.client.renderer.EnderRiftRenderManager;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.dordevan.dagoujiao.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist set to CLIENT, this class is only loaded on the physical client, so its client-only
 * imports stay off a dedicated server.
 */
@Mod(value = dagoujiao.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = dagoujiao.MODID, value = Dist.CLIENT)
public class dagoujiaoClient {
    public dagoujiaoClient(ModContainer container) {
        // addListener infers each handler's event type from its method parameter, so each line
        // binds exactly one method to one event.
        NeoForge.EVENT_BUS.addListener(DaGouJiaoChargeHud::render);
        NeoForge.EVENT_BUS.addListener(DaGouJiaoPlayerRenderEvents::renderPlayerPre);
        NeoForge.EVENT_BUS.addListener(DaGouJiaoKeyMappings::onKeyInput);
        // The FOV logic needs two listeners: one advances its per-tick state and the other answers
        // the FOV computation event.
        NeoForge.EVENT_BUS.addListener(DaGouJiaoHumanCannonFov::tick);
        NeoForge.EVENT_BUS.addListener(DaGouJiaoHumanCannonFov::computeFov);
        NeoForge.EVENT_BUS.addListener(DaGouJiaoHumanCannonClientState::tick);
        // Each render manager is registered twice, once for its tick method and once for its
        // render method, because one method reference covers only one event type.
        NeoForge.EVENT_BUS.addListener(CustomBeamChargeRenderManager::tick);
        NeoForge.EVENT_BUS.addListener(CustomBeamChargeRenderManager::render);
        NeoForge.EVENT_BUS.addListener(CustomBeamRenderManager::tick);
        NeoForge.EVENT_BUS.addListener(CustomBeamRenderManager::render);
        NeoForge.EVENT_BUS.addListener(CustomModelRingRenderManager::tick);
        NeoForge.EVENT_BUS.addListener(CustomModelRingRenderManager::render);
        NeoForge.EVENT_BUS.addListener(EnderRiftRenderManager::tick);
        NeoForge.EVENT_BUS.addListener(EnderRiftRenderManager::render);
    }

    /**
     * 注册大狗叫模型层定义。
     */
    @SubscribeEvent
    static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER_LOCATION is paired with its own createBodyLayer builder; a renderer that
        // bakes a location missing from this list cannot find its model when it is created.
        event.registerLayerDefinition(DaGouJiaoModel.LAYER_LOCATION, DaGouJiaoModel::createBodyLayer);
        event.registerLayerDefinition(DaGouJiaoWarden.LAYER_LOCATION, DaGouJiaoWarden::createBodyLayer);
        event.registerLayerDefinition(DaGouJiaoEnderDragonModel.LAYER_LOCATION, DaGouJiaoEnderDragonModel::createBodyLayer);
        event.registerLayerDefinition(DaGouJiaoEnderWitherModel.LAYER_LOCATION, DaGouJiaoEnderWitherModel::createBodyLayer);
        event.registerLayerDefinition(RingModel.LAYER_LOCATION, RingModel::createBodyLayer);
    }

    /**
     * 注册大狗叫实体渲染器。
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both entity types share the same renderer constructor, so any visual difference between
        // them has to be decided inside DaGouJiaoRenderer.
        event.registerEntityRenderer(ModEntities.DAGOUJIAO.get(), DaGouJiaoRenderer::new);
        event.registerEntityRenderer(ModEntities.WITHER_DAGOUJIAO.get(), DaGouJiaoRenderer::new);
    }

    /**
     * 注册自定义粒子渲染提供者。
     */
    @SubscribeEvent
    static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // One particle class backs three particle types through three different provider
        // factories; each provider receives the sprite set loaded for its type.
        event.registerSpriteSet(ModParticles.WARDEN_CHARGE_DUST.get(), WardenChargeDustParticle.Provider::new);
        event.registerSpriteSet(ModParticles.TOTEM_CHARGE_DUST.get(), WardenChargeDustParticle.TotemProvider::new);
        event.registerSpriteSet(ModParticles.DRAGON_BREATH_CHARGE_DUST.get(), WardenChargeDustParticle.DragonBreathProvider::new);
        event.registerSpriteSet(ModParticles.RITUAL_SCULK_SOUL.get(), RitualLinkParticle.SculkSoulProvider::new);
        event.registerSpriteSet(ModParticles.RITUAL_CLOUD.get(), RitualLinkParticle.CloudProvider::new);
        event.registerSpriteSet(ModParticles.RITUAL_DRAGON_BREATH.get(), RitualLinkParticle.DragonBreathProvider::new);
        event.registerSpriteSet(ModParticles.WITHER_RIFT_PRISON_BLACK.get(), WitherRiftPrisonParticle.Provider::new);
        // Each registered particle type is given a sprite set here, since registerSpriteSet binds
        // the type to a provider built from its sprites.
        event.registerSpriteSet(ModParticles.WITHER_RIFT_LIFE_DRAIN.get(), WitherRiftLifeDrainParticle.Provider::new);
    }

    /**
     * 注册大狗叫按键绑定。
     */
    @SubscribeEvent
    static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Binding must happen inside this event; the mapping definitions themselves live in
        // DaGouJiaoKeyMappings.
        DaGouJiaoKeyMappings.register(event);
    }
}
