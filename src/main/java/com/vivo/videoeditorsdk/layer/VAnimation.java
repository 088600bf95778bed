/*
 * Base for animations, holding a frame rate of 25 and an enabled flag that starts false.
 */
package com.vivo.videoeditorsdk.layer;

public abstract class VAnimation {
    enum VAnimationParamID {
        SetCanvasSize
    }

    protected int frameRate = 25;
    protected boolean enabled = false;

}
