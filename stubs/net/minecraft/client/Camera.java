// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Where the view is drawn from and which way it faces.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() {
        return this.position;
    }

    public Quaternionf rotation() {
        return this.rotation;
    }

    /**
     * Moves the camera; the game renderer puts it at the player's eyes each frame.
     */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
