package com.vivo.springkit.config;

/**
 * Spring of mass 1: tension is the stiffness, friction the damping coefficient.
 */
public class SpringConfig {
    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    /** A spring of the given damping ratio and stiffness: friction = dampingRatio * 2 * sqrt(stiffness). */
    public static SpringConfig create(double dampingRatio, double stiffness) {
        return new SpringConfig(stiffness, dampingRatio * 2 * Math.sqrt(stiffness));
    }
}
