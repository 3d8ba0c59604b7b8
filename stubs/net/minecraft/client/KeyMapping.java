// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named action bound to a key; each press of the key while the mapping is registered adds a
 * click that consumeClick takes back.
 */
public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    /**
     * Counts a click on every registered mapping bound to the key.
     */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : Minecraft.getInstance().keyMappings()) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : Minecraft.getInstance().keyMappings()) {
            if (mapping.key.equals(key)) {
                mapping.setDown(down);
            }
        }
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public boolean isDown() {
        return this.isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public String getName() {
        return this.name;
    }

    public String getCategory() {
        return this.category;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }
}
