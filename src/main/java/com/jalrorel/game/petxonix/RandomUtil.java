package com.jalrorel.game.petxonix;

import java.util.Random;

/**
 * random must be assigned before use. value must not be zero.
 */
public final class RandomUtil {
    static Random random;

    public static int nextNonNegative(int value) {
        // Result lies in 0..|value|-1.
        return Math.abs(random.nextInt() % value);
    }

    public static int nextSigned(int value) {
        // Result lies strictly between -|value| and |value|.
        return random.nextInt() % value;
    }
}
