// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob in a straight line to its goal; no path finding.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true; Minecraft returns false when no path is found.
        return true;
    }

    public void stop() {
        goal = null;
        mob.zza = 0.0F;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void tick() {
        if (goal == null) {
            return;
        }
        Vec3 offset = goal.subtract(mob.position());
        if (offset.horizontalDistanceSqr() < 0.25) {
            stop();
            return;
        }
        mob.setYRot((float) (Math.atan2(offset.z, offset.x) * 180.0 / Math.PI) - 90.0F);
        mob.yBodyRot = mob.getYRot();
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        mob.zza = 1.0F;
    }
}
