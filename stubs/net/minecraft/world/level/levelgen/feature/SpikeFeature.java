// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * The End's obsidian pillars: ten in a ring of radius 42 around the origin, an end crystal on
 * each top.
 */
public class SpikeFeature {
    private static final int SPIKE_COUNT = 10;
    private static final int RING_RADIUS = 42;

    private SpikeFeature() {
    }

    public static List<EndSpike> getSpikesForLevel(ServerLevel level) {
        List<EndSpike> spikes = new ArrayList<>();
        for (int index = 0; index < SPIKE_COUNT; index++) {
            double angle = 2.0 * (-Math.PI + Math.PI / SPIKE_COUNT * index);
            int centerX = (int) Math.floor(RING_RADIUS * Math.cos(angle));
            int centerZ = (int) Math.floor(RING_RADIUS * Math.sin(angle));
            // Heights and radii rise with the index here, but the host shuffles them by world
            // seed.
            spikes.add(new EndSpike(centerX, centerZ, 2 + index / 3, 76 + index * 3));
        }
        return spikes;
    }

    public record EndSpike(int centerX, int centerZ, int radius, int height) {
        public int getCenterX() {
            return centerX;
        }

        public int getCenterZ() {
            return centerZ;
        }

        public int getHeight() {
            return height;
        }

        public AABB getTopBoundingBox() {
            return new AABB(centerX - radius, height - 10.0, centerZ - radius, centerX + radius, 384.0, centerZ + radius);
        }
    }
}
