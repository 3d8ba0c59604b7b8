// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>(
            ResourceLocation.withDefaultNamespace("is_explosion"),
            Set.of(ResourceLocation.withDefaultNamespace("explosion"), ResourceLocation.withDefaultNamespace("player_explosion")));

    private DamageTypeTags() {
    }
}
