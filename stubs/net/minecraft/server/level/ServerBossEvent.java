// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;

/**
 * A boss bar: its name and how full it is.
 */
public class ServerBossEvent {
    private final Component name;
    private float progress = 1.0F;

    public ServerBossEvent(Component name) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * No update is sent, unlike Minecraft.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
