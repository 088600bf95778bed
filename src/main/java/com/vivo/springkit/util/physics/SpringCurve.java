/*
 * identity returns its input. computeStiffness returns 2·frictionK·√tensionK, so 0.5 and 100 give
 * 10.
 */
package com.vivo.springkit.util.physics;

public class SpringCurve {

    public static double identity(double var) {
        return var;
    }

    public static double computeStiffness(double frictionK, double tensionK) {
        return frictionK * (2 * Math.sqrt(tensionK));
    }

}
