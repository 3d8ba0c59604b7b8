// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
        double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
}
