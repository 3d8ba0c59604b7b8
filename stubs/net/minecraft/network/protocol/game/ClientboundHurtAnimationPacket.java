// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.LivingEntity;

public record ClientboundHurtAnimationPacket(int id, float yaw) {
    public ClientboundHurtAnimationPacket(LivingEntity entity) {
        this(entity.getId(), entity.getYRot());
    }
}
