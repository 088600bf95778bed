package com.torviria.core.blur;

/**
 * The blur effect callback under the widgets' short names: the blur's corner radius in pixels.
 */
public class a_2 extends BlurEffectCallback {

    public a_2(float radius) {
        super(radius);
    }
}
