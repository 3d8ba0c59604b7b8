/*
 * Builds a test world the way the start command does: it loads the mod loader over a new temporary
 * config directory, then makes a server over the ids of the mods it loaded. The player, dog and
 * spawn helpers put things into a level of that server, so start has to run before them and its
 * levels are what they take. dog is spawn with the registered dog type.
 */
package com.dordevan.dagoujiao;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;
import com.dordevan.dagoujiao.registry.ModEntities;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Starts the host as the start command does: the loader, then a server with its levels.
 */
public final class TestHost {
    private TestHost() {
    }

    public static MinecraftServer start() {
        try {
            // createTempDirectory makes a new empty directory on every call, so each start reads a
            // config directory that no earlier start wrote to.
            ModLoader.load(Files.createTempDirectory("dagoujiao-config"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // The mod ids are read only after load has run, and copied into a fixed list for the
        // server.
        return new MinecraftServer(List.copyOf(ModLoader.getMods().keySet()));
    }

    public static ServerPlayer player(MinecraftServer server, ServerLevel level, Vec3 position) {
        // Every player made here has the same name, "Player".
        return server.getPlayerList().placeNewPlayer("Player", level, position);
    }

    public static DaGouJiaoEntity dog(ServerLevel level, Vec3 position) {
        return spawn(ModEntities.DAGOUJIAO.get(), level, position);
    }

    public static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, Vec3 position) {
        // The entity is moved before it is added to the level, so it enters the level at the given
        // spot, facing yaw 0 and pitch 0.
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        // The same instance is returned, so tests can drive it directly.
        return entity;
    }
}
