// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Save data written into a map of typed values; TagValueInput reads the same map back.
 */
public class TagValueOutput implements ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> buildResult() {
        return values;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }
}
