// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> { V decode(B buffer); void encode(B buffer, V value); }
