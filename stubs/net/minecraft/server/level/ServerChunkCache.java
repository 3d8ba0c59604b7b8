// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * Sends the packet to the players in the entity's level, the entity itself included.
     */
    public void broadcastAndSend(Entity entity, Object packet) {
        // Minecraft sends only to players tracking the entity.
        for (ServerPlayer player : level.players()) {
            player.connection.send(packet);
        }
    }
}
