// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) {
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tab.key();
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    /**
     * Appends without checks; a stack already listed is added again, where NeoForge throws.
     */
    public void accept(ItemStack stack) {
        tab.getDisplayItems().add(stack);
    }
}
