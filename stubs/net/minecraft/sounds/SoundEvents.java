// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each constant is only built here and added to no registry, unlike Minecraft, whose sound events
 * are registered.
 */
public final class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final SoundEvent ENDER_PEARL_THROW = register("entity.ender_pearl.throw");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = new Holder.Reference<>(
            ResourceKey.create(Registries.SOUND_EVENT, ResourceLocation.withDefaultNamespace("entity.generic.explode")),
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.generic.explode")));
    public static final SoundEvent PANDA_BITE = register("entity.panda.bite");
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("entity.warden.attack_impact");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("entity.warden.sonic_boom");
    public static final SoundEvent WITHER_AMBIENT = register("entity.wither.ambient");
    public static final SoundEvent WITHER_HURT = register("entity.wither.hurt");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
