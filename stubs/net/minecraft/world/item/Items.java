// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item CHICKEN = register("chicken");
    public static final Item COOKED_CHICKEN = register("cooked_chicken");
    public static final Item COCOA_BEANS = register("cocoa_beans");
    public static final Item BELL = register("bell");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final Item BREEZE_ROD = register("breeze_rod");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item DRAGON_EGG = register("dragon_egg");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull");
    public static final Item NETHER_STAR = register("nether_star");

    private Items() {
    }

    /**
     * Builds the item without entering it in any registry, whereas the game registers each item
     * under this id.
     */
    private static Item register(String name) {
        return new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name))));
    }
}
