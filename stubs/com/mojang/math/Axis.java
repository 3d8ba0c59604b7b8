// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A rotation axis; the constants are the positive unit axes.
 */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(1.0F, 0.0F, 0.0F));
    Axis YP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0.0F, 1.0F, 0.0F));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return this.rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
