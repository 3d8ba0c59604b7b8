// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client end of the connection to the integrated server: payloads sent go to the server as
 * the connected player, and what the server sent that player is taken in on each client tick.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl serverConnection;
    private final RandomSource random = RandomSource.create();
    private int received;

    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl serverConnection) {
        this.minecraft = minecraft;
        this.serverConnection = serverConnection;
        // Only what the server sends from now on arrives here.
        this.received = serverConnection.sentPackets.size();
    }

    public void send(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(this.serverConnection.player, payload);
    }

    /**
     * Handles, in order, every packet the server sent since the last call: payloads go to their
     * registered handlers, particle packets to the level. Sounds and other packets are not played
     * here.
     */
    public void handleIncoming() {
        List<Object> sent = this.serverConnection.sentPackets;
        while (this.received < sent.size()) {
            Object packet = sent.get(this.received++);
            if (packet instanceof CustomPacketPayload payload) {
                NetworkRegistry.handle(payload, this.minecraft.player);
            } else if (packet instanceof ClientboundLevelParticlesPacket particles) {
                this.handleParticleEvent(particles);
            }
        }
    }

    /**
     * A count of 0 spawns one particle whose speed is the offsets times maxSpeed; otherwise each
     * of count particles is spread by a gaussian over the offsets and given a gaussian speed.
     */
    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        ClientLevel level = this.minecraft.level;
        if (level == null) {
            return;
        }
        if (packet.count() == 0) {
            level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(),
                    packet.maxSpeed() * packet.xDist(), packet.maxSpeed() * packet.yDist(), packet.maxSpeed() * packet.zDist());
            return;
        }
        for (int i = 0; i < packet.count(); i++) {
            double xOffset = this.random.nextGaussian() * packet.xDist();
            double yOffset = this.random.nextGaussian() * packet.yDist();
            double zOffset = this.random.nextGaussian() * packet.zDist();
            double xSpeed = this.random.nextGaussian() * packet.maxSpeed();
            double ySpeed = this.random.nextGaussian() * packet.maxSpeed();
            double zSpeed = this.random.nextGaussian() * packet.maxSpeed();
            level.addParticle(packet.particle(), packet.x() + xOffset, packet.y() + yOffset, packet.z() + zOffset, xSpeed, ySpeed, zSpeed);
        }
    }
}
