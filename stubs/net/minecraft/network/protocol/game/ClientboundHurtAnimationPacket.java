// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundHurtAnimationPacket(int id, float yaw) { }
