/*
 * Queues five sound events through one helper that gives each the id dagoujiao:<name>, matching
 * its registry name.
 */
package com.dordevan.dagoujiao.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "dagoujiao");

    /**
     * These fields depend on SOUNDS being declared above them. Static fields initialize top to
     * bottom, so moving SOUNDS lower would leave register working on a null register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CHARGE = register("charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> DINGDONG = register("dingdong");
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOM = register("boom");
    public static final DeferredHolder<SoundEvent, SoundEvent> DAGOUBARK = register("dagoubark");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPAWN = register("spawn");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The factory ignores its registrationName argument and rebuilds the same id from name. A
        // variable-range event's audible distance grows with playback volume above 1.
        return SOUNDS.register(name, registrationName ->
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dagoujiao", name)));
    }
}
