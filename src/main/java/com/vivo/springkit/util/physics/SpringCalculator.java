/*
 * computeSpringOffset returns frictionK times √tension divided by 2.2 and stores it in the shared
 * lastValue. computeDampedFrequency returns zero unless tension exceeds frictionK squared.
 */
package com.vivo.springkit.util.physics;

public class SpringCalculator {

    public static double lastValue;

    public static double computeSpringOffset(double tension, double frictionK) {
        double sqrt = Math.sqrt(tension);
        return lastValue = frictionK * sqrt / 2.2;
    }

    public static double computeDampedFrequency(double tension, double frictionK) {
        double frictionSquared = frictionK * frictionK;
        if (tension > frictionSquared) {
            return Math.sqrt(tension - frictionSquared) / (2 * Math.PI) / 2.5;
        }
        return 0;
    }
}
