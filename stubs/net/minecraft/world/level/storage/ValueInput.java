// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean defaultValue);

    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    float getFloatOr(String key, float defaultValue);

    double getDoubleOr(String key, double defaultValue);

    Optional<String> getString(String key);
}
