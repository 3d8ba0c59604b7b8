// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.chat;

/**
 * A chat text: either literal or a translation key with arguments.
 */
public record Component(String text, boolean translatable, Object... args) {
    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    /**
     * Gives the raw key for a translatable text, where the game gives the translated string.
     */
    public String getString() {
        return text;
    }
}
