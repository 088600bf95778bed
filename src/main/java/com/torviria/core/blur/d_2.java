package com.torviria.core.blur;

/**
 * The blur options under the widgets' short names: a(callback) sets the callback shaping the blur.
 */
public class d_2 extends BlurOptions {

    public d_2 a(a_2 callback) {
        setCallback(callback);
        return this;
    }
}
