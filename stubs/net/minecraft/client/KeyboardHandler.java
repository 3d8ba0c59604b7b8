// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Where the window's key callbacks arrive: key mappings are updated first, then the key event is
 * posted on the game bus.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Action is GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // This stub ignores the window; the game drops keys sent for other windows.
        InputConstants.Key inputKey = InputConstants.getKey(key, scanCode);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(inputKey, false);
        } else {
            KeyMapping.set(inputKey, true);
            if (action == GLFW.GLFW_PRESS) {
                KeyMapping.click(inputKey);
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }
}
