// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * The factory here is null, so create on this type throws a NullPointerException, unlike
     * Minecraft, where the player type's factory returns null.
     */
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Chicken> CHICKEN = vanilla("chicken", Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<EndCrystal> END_CRYSTAL = vanilla("end_crystal", EndCrystal::new, MobCategory.MISC, 2.0F, 2.0F);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        return Builder.of(factory, category).sized(width, height)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name)));
    }

    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored and the factory is always called, unlike Minecraft, which
        // returns null when the type's feature flags are not enabled in the level.
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public ResourceKey<EntityType<?>> builtInRegistryKey() {
        return key;
    }

    public String getDescriptionId() {
        return "entity." + key.location().getNamespace() + "." + key.location().getPath();
    }

    @Override
    public String toString() {
        return key.location().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, dimensions, key);
        }
    }
}
