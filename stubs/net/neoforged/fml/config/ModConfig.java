// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One config file of a mod: {@code config/<modid>-<type>.toml}, written with the defaults when
 * absent and read when present.
 */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(configDir.resolve(fileName)).sync().build()) {
            config.load();
            if (spec.acceptConfig(config)) {
                config.save();
            }
        }
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
