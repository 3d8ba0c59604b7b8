package com.dordevan.dagoujiao.client.camera;

import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Field of view bonus that jumps up at once and shrinks back linearly, kept as previous and
 * current values so rendering can blend between ticks.
 */
public class CustomFovImpulseEffect {
    private float previousBonus;
    private float currentBonus;
    private float contractFromBonus;

    public void tick(boolean active, float maxBonus, int contractTicks) {
        tick(active ? maxBonus : 0.0F, contractTicks);
    }

    public void tick(float targetBonus, int contractTicks) {
        previousBonus = currentBonus;
        if (targetBonus > currentBonus) {
            currentBonus = targetBonus;
            contractFromBonus = targetBonus;
            return;
        }

        // With contractTicks 0 or less the bonus drops to the target in one tick; otherwise the step
        // comes from the bonus the contraction started at, so a full bonus of 40 with 10 ticks
        // loses 4 per tick, reaching the target in 10 ticks.
        float contractStep = contractTicks <= 0
                ? Math.max(currentBonus, targetBonus)
                : contractFromBonus / contractTicks;
        currentBonus = Math.max(targetBonus, currentBonus - contractStep);
    }

    public void clear() {
        previousBonus = 0.0F;
        currentBonus = 0.0F;
    }

    public void apply(ViewportEvent.ComputeFov event) {
        // Skips the event only when both ends are zero, so the last blended frame of a contraction
        // still renders.
        if (currentBonus <= 0.0F && previousBonus <= 0.0F) {
            return;
        }

        float bonus = previousBonus + (currentBonus - previousBonus) * (float) event.getPartialTick();
        event.setFOV(event.getFOV() + Math.max(0.0F, bonus));
    }
}
