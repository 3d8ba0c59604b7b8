// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection; what is sent to the player's client is kept in order.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    public final List<Object> sentPackets = new ArrayList<>();
    public final List<Object> messages = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Packets are only recorded; nothing is transmitted.
     */
    public void send(Object packet) {
        sentPackets.add(packet);
    }
}
