// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.client;

/**
 * How far the frame being drawn is between the last game tick and the next.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    record DefaultValue(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return this.value;
        }
    }
}
