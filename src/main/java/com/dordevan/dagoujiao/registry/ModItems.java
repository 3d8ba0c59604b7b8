/*
 * Queues one spawn egg item tied to the DAGOUJIAO entity type.
 */
package com.dordevan.dagoujiao.registry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dagoujiao");

    /**
     * ModEntities.DAGOUJIAO.get() sits inside the factory lambda, so it runs when the item is
     * built during registration rather than at class load.
     */
    public static final DeferredHolder<Item, SpawnEggItem> DAGOUJIAO_SPAWN_EGG = ITEMS.registerItem(
            "dagoujiao_spawn_egg",
            properties -> new SpawnEggItem(ModEntities.DAGOUJIAO.get(), properties)
    );
}
