// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }

            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }
        };
    }

    int nextInt(int bound);

    /**
     * Has no origin-below-bound check, unlike Minecraft, which throws for that; an equal or
     * reversed range still throws, from java.util.Random.
     */
    default int nextInt(int origin, int bound) {
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    long nextLong();

    double nextDouble();

    float nextFloat();

    boolean nextBoolean();

    double nextGaussian();

    void setSeed(long seed);

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }
}
