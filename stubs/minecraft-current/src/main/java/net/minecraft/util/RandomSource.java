// Stand-in of Minecraft's RandomSource (1.21.10 to 26.3 group).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource createThreadLocalInstance(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public long nextLong() {
                return random.nextLong();
            }
        };
    }

    /**
     * A fixed zero; Minecraft's nextLong is abstract.
     */
    default long nextLong() {
        return 0L;
    }
}
