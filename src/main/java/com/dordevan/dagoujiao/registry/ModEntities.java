/*
 * Queues two entity types under the dagoujiao namespace. They share one constructor, the CREATURE
 * spawn category and a hitbox 0.9 wide by 1.25 tall, and differ only in registry name. Their
 * holders resolve only after ENTITIES has run its registration.
 */
package com.dordevan.dagoujiao.registry;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("dagoujiao");

    /**
     * DaGouJiaoEntity::new is the factory for both types. Each entity it builds receives the
     * EntityType it was spawned for, which is the only thing separating the two at runtime.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DaGouJiaoEntity>> DAGOUJIAO = ENTITIES.registerEntityType(
            "dagoujiao",
            DaGouJiaoEntity::new,
            MobCategory.CREATURE,
            builder -> builder.sized(0.9f, 1.25f)
    );
    public static final DeferredHolder<EntityType<?>, EntityType<DaGouJiaoEntity>> WITHER_DAGOUJIAO = ENTITIES.registerEntityType(
            "wither_dagoujiao",
            DaGouJiaoEntity::new,
            MobCategory.CREATURE,
            builder -> builder.sized(0.9f, 1.25f)
    );
}
