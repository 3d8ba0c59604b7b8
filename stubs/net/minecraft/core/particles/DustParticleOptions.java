// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
