// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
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
     * here. The entities are brought in step first, as the server's entity packets would have.
     */
    public void handleIncoming() {
        this.trackEntities();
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
     * Does what the server's entity tracking packets do for the entities of the player's level:
     * an entity new to the client is made from its type with the server's id and UUID and its
     * non-default synched data; then, each time, its position, rotations, motion, ground state,
     * age, invisibility, changed synched data, synced attributes (max health, scale, speed),
     * health and vehicle are taken over; an entity gone from the server is removed. The local
     * player stands for the connected player; other players are not copied here.
     */
    private void trackEntities() {
        ServerPlayer serverPlayer = this.serverConnection.player;
        ClientLevel level = this.minecraft.level;
        Map<Entity, Entity> copies = new IdentityHashMap<>();
        Set<UUID> present = new HashSet<>();
        // Every entity in the server level is copied; the real server sends only those within
        // tracking range.
        for (Entity source : serverPlayer.level().getAllEntities()) {
            if (source instanceof Player && source != serverPlayer) {
                continue;
            }
            Entity copy = source == serverPlayer ? this.minecraft.player : level.getEntity(source.getUUID());
            if (copy == null) {
                copy = source.getType().create(level, EntitySpawnReason.LOAD);
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                copy.getEntityData().assignValues(source.getEntityData().getNonDefaultValues());
                level.addEntity(copy);
            } else {
                copy.getEntityData().assignValues(source.getEntityData().packDirty());
            }
            copies.put(source, copy);
            present.add(copy.getUUID());
            // Positions snap to the server's each tick; the real client interpolates toward them.
            copy.setPos(source.position());
            copy.xo = source.xo;
            copy.yo = source.yo;
            copy.zo = source.zo;
            copy.setYRot(source.getYRot());
            copy.setXRot(source.getXRot());
            copy.yRotO = source.yRotO;
            copy.xRotO = source.xRotO;
            copy.setDeltaMovement(source.getDeltaMovement());
            copy.setOnGround(source.onGround());
            // The real client keeps its own tick count; no packet carries it.
            copy.tickCount = source.tickCount;
            copy.setInvisible(source.isInvisible());
            if (source instanceof LivingEntity from && copy instanceof LivingEntity to) {
                for (var attribute : List.of(Attributes.MAX_HEALTH, Attributes.SCALE, Attributes.MOVEMENT_SPEED)) {
                    AttributeInstance fromInstance = from.getAttribute(attribute);
                    AttributeInstance toInstance = to.getAttribute(attribute);
                    if (fromInstance != null && toInstance != null) {
                        toInstance.setBaseValue(fromInstance.getBaseValue());
                    }
                }
                to.refreshDimensions();
                to.setHealth(from.getHealth());
                to.yBodyRot = from.yBodyRot;
                to.yBodyRotO = from.yBodyRotO;
                to.yHeadRot = from.yHeadRot;
                to.yHeadRotO = from.yHeadRotO;
            }
        }
        copies.forEach((source, copy) -> {
            Entity vehicle = source.getVehicle() == null ? null : copies.get(source.getVehicle());
            if (copy.getVehicle() != vehicle) {
                copy.stopRiding();
                if (vehicle != null) {
                    copy.startRiding(vehicle, true);
                }
            }
        });
        for (Entity copy : level.getAllEntities()) {
            if (copy != this.minecraft.player && !present.contains(copy.getUUID())) {
                copy.remove(Entity.RemovalReason.DISCARDED);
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
        // A provider's exception propagates here; the real listener logs it and stops.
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
