// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The players connected to the server; joining, leaving and respawning post the player events.
 */
public class PlayerList {
    private static final Vec3 WORLD_SPAWN = new Vec3(0.5, 0.0, 0.5);
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer placeNewPlayer(String name, ServerLevel level, Vec3 position) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        players.add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.stopRiding();
        player.level().removeEntityFromLevel(player);
        players.remove(player);
    }

    /**
     * Puts a new player for the same profile and connection, with the same entity id, at the
     * world spawn in the overworld in place of the old one, and posts PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        players.remove(player);
        player.setRemoved(reason);
        // Always the overworld's fixed spawn, unlike Minecraft, which uses the player's respawn
        // point and its dimension.
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getName().getString());
        respawned.setUUID(player.getUUID());
        respawned.setId(player.getId());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.moveTo(WORLD_SPAWN.x, WORLD_SPAWN.y, WORLD_SPAWN.z, 0.0F, 0.0F);
        level.addFreshEntity(respawned);
        players.add(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepInventory));
        return respawned;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
