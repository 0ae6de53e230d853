// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextInt */
    int m_188503_(int bound);

    /** nextDouble */
    double m_188500_();

    /** nextFloat */
    float m_188501_();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }

            @Override public double m_188500_() { return random.nextDouble(); }

            @Override public float m_188501_() { return random.nextFloat(); }
        };
    }
}
