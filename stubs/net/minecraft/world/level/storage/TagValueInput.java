// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

/**
 * Reads save data from a map; a missing key or a value of another type gives the default.
 */
public class TagValueInput implements ValueInput {
    private final Map<String, Object> values;

    public TagValueInput(Map<String, Object> values) {
        this.values = Map.copyOf(values);
    }

    private <T> T read(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // Only exact types match here, while the host converts between numeric tags.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return read(key, Boolean.class, defaultValue);
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return read(key, Integer.class, defaultValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return read(key, Long.class, defaultValue);
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        return read(key, Float.class, defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return read(key, Double.class, defaultValue);
    }

    @Override
    public Optional<String> getString(String key) {
        return Optional.ofNullable(read(key, String.class, null));
    }
}
