// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;

/**
 * A creative inventory tab and the stacks put in it.
 */
public class CreativeModeTab {
    private final ResourceKey<CreativeModeTab> key;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(ResourceKey<CreativeModeTab> key) {
        this.key = key;
    }

    public ResourceKey<CreativeModeTab> key() {
        return key;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
