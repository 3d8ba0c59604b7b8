// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundEntityEventPacket(int entityId, byte eventId) {
}
