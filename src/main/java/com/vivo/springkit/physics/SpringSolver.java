package com.vivo.springkit.physics;

/**
 * The value a SpringAnimator moves: set to the start position before the animation starts, read
 * back as the current position on each frame.
 */
public class SpringSolver {
    private float value;

    public SpringSolver() {
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
