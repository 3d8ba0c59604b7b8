// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

/**
 * A config's keys with their defaults, ranges and comments; its values are read from the loaded
 * file and fall back to the default when absent or invalid.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Takes the values from the loaded file, corrects missing or invalid ones to their defaults,
     * and says whether anything was corrected.
     */
    public boolean acceptConfig(CommentedConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= value.load(config);
        }
        return corrected;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private String fullPath(String path) {
            List<String> parts = new ArrayList<>(currentPath);
            parts.add(path);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private T value;

        protected ConfigValue(String path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        protected abstract boolean isValid(Object raw);

        private boolean load(CommentedConfig config) {
            Object raw = config.get(path);
            boolean corrected = !isValid(raw);
            if (corrected) {
                config.set(path, defaultValue);
                raw = defaultValue;
            }
            if (comment != null) {
                config.setComment(path, comment);
            }
            @SuppressWarnings("unchecked")
            T loaded = (T) raw;
            value = loaded;
            return corrected;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        protected boolean isValid(Object raw) {
            return raw instanceof Boolean;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected boolean isValid(Object raw) {
            // An out-of-range number fails this check, so load swaps it for the default;
            // NeoForge's own range correction clamps it instead, so a stored 150 with range 0 to
            // 100 becomes 100 there but the default here.
            return raw instanceof Integer number && number >= min && number <= max;
        }
    }
}
