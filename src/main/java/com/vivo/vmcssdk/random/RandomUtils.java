/*
 * Returns a random int in [0, max) from a new Random on each call, and rejects bounds below one.
 */
package com.vivo.vmcssdk.random;

import java.util.Random;

public final class RandomUtils {
    public static int nextInt(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException("bound must be positive");
        } else {
            int min = 0;
            return (new Random()).nextInt(max - min) + min; //返回[min,max)之间的随机数
        }
    }
}
