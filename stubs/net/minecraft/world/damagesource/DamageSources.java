// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(Registry<DamageType> damageTypes) {
        this.damageTypes = damageTypes;
    }

    private Holder<DamageType> type(String name) {
        return damageTypes.getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)));
    }

    /**
     * Each call here builds a new source, unlike Minecraft, which returns prebuilt instances for
     * the entity-less types, so identity comparisons differ.
     */
    public DamageSource generic() {
        return new DamageSource(type("generic"));
    }

    public DamageSource genericKill() {
        return new DamageSource(type("generic_kill"));
    }

    public DamageSource magic() {
        return new DamageSource(type("magic"));
    }

    public DamageSource fall() {
        return new DamageSource(type("fall"));
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(type("mob_attack"), mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(type("player_attack"), player);
    }

    public DamageSource sonicBoom(Entity source) {
        return new DamageSource(type("sonic_boom"), source);
    }

    public DamageSource explosion(Entity directEntity, Entity causingEntity) {
        return new DamageSource(type(causingEntity instanceof Player ? "player_explosion" : "explosion"), directEntity, causingEntity);
    }
}
