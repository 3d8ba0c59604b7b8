// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Turns the mob's head toward a point, at most the given degrees each tick.
 */
public class LookControl {
    private final Mob mob;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.looking = true;
    }

    public boolean isLookingAtTarget() {
        return looking;
    }

    public void tick() {
        // With no target the head just keeps its angle, unlike Minecraft, which turns it back
        // toward the body and keeps it within range of the body's rotation.
        if (!looking) {
            return;
        }
        looking = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        float wantedYRot = (float) (Mth.RAD_TO_DEG * Math.atan2(dz, dx)) - 90.0F;
        float wantedXRot = (float) -(Mth.RAD_TO_DEG * Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = rotateTowards(mob.yHeadRot, wantedYRot, yMaxRotSpeed);
        mob.setXRot(rotateTowards(mob.getXRot(), wantedXRot, xMaxRotAngle));
    }

    private static float rotateTowards(float from, float to, float maxDelta) {
        float delta = Mth.clamp(Mth.wrapDegrees(to - from), -maxDelta, maxDelta);
        return from + delta;
    }
}
