/*
 * Common mod entry point. The constructor attaches the deferred registers for entities, items,
 * effects, particles and sounds to the mod bus, and hooks up attribute creation, creative-tab
 * filling and network setup. It also registers the common config spec. The two event handlers run
 * later and depend on those registers, because they resolve registry entries through get().
 */
package com.dordevan.dagoujiao;

import com.mojang.logging.LogUtils;
import com.dordevan.dagoujiao.config.DaGouJiaoConfig;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.network.ModNetwork;
import com.dordevan.dagoujiao.registry.ModEntities;
import com.dordevan.dagoujiao.registry.ModItems;
import com.dordevan.dagoujiao.registry.ModMobEffects;
import com.dordevan.dagoujiao.registry.ModParticles;
import com.dordevan.dagoujiao.registry.ModSounds;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;

@Mod(dagoujiao.MODID)
public class dagoujiao {
    public static final String MODID = "dagoujiao";
    public static final Logger LOGGER = LogUtils.getLogger();

    public dagoujiao(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::registerEntityAttributes);
        modEventBus.addListener(this::buildCreativeModeTabContents);
        modEventBus.addListener(ModNetwork::register);
        // The deferred registers must be attached here in the constructor so their entries exist
        // by the time the handlers below call get() on them.
        ModEntities.ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModMobEffects.MOB_EFFECTS.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, DaGouJiaoConfig.SPEC);
    }

    /**
     * 注册大狗叫实体属性。
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Each entity type needs its own attribute set; the wither variant takes a separate
        // builder rather than sharing the base one.
        event.put(ModEntities.DAGOUJIAO.get(), DaGouJiaoEntity.createAttributes().build());
        event.put(ModEntities.WITHER_DAGOUJIAO.get(), DaGouJiaoEntity.createWitherAttributes().build());
    }

    /**
     * 将大狗叫刷怪蛋加入生物刷怪蛋标签页。
     */
    private void buildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the spawn-egg tab is touched, and only the DAGOUJIAO egg is added to it; every
        // other tab passes through unchanged.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(new ItemStack(ModItems.DAGOUJIAO_SPAWN_EGG.get()));
        }
    }
}
