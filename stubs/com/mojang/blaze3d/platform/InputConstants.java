// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.Objects;

/**
 * Names of input keys: a key is a kind (keyboard key, scancode or mouse button) and a code.
 */
public class InputConstants {
    public static final int UNKNOWN_CODE = -1;

    /**
     * The key a keyboard key code (GLFW key constant) stands for, or its scancode when it has no
     * key code.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == UNKNOWN_CODE ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            // This stub makes a new key on every call; the game caches one key per value.
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return this.type;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == this.type && key.value == this.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.type, this.value);
        }

        @Override
        public String toString() {
            return this.type + "." + this.value;
        }
    }
}
