/*
 * Queues three mob effects in the vanilla MOB_EFFECT registry, each built by its own effect
 * class's constructor. The holders give typed access once registration has run.
 */
package com.dordevan.dagoujiao.registry;

import com.dordevan.dagoujiao.effect.EnderBlinkEffect;
import com.dordevan.dagoujiao.effect.SculkBoundEffect;
import com.dordevan.dagoujiao.effect.UndyingShelterEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMobEffects {
    /**
     * The private constructor keeps this holder-only class from being instantiated.
     */
    private ModMobEffects() {
    }

    /**
     * MOB_EFFECTS must be declared before the holders. Static fields initialize in source order,
     * and each register call below needs this register to exist.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "dagoujiao");

    public static final DeferredHolder<MobEffect, MobEffect> UNDYING_SHELTER = MOB_EFFECTS.register(
            "undying_shelter",
            UndyingShelterEffect::new
    );
    public static final DeferredHolder<MobEffect, MobEffect> SCULK_BOUND = MOB_EFFECTS.register(
            "sculk_bound",
            SculkBoundEffect::new
    );
    public static final DeferredHolder<MobEffect, MobEffect> ENDER_BLINK = MOB_EFFECTS.register(
            "ender_blink",
            EnderBlinkEffect::new
    );
}
