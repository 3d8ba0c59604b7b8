// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> key;

    public Item(Properties properties) {
        this.key = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        // Slashes in the path stay as they are here, while the game turns them into dots.
        return "item." + key.location().getNamespace() + "." + key.location().getPath();
    }

    @Override
    public String toString() {
        return key.location().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
