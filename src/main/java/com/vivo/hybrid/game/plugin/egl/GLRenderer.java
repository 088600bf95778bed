package com.vivo.hybrid.game.plugin.egl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of a {@link GLTextureView}; every callback runs on the view's GL thread.
 */
public interface GLRenderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    /**
     * The window surface is about to be released; the EGL context is still current.
     */
    void onSurfaceDestroyed();

    /**
     * Draws one frame; true when the frame is to be shown (the buffers are swapped).
     */
    boolean onDrawFrame(GL10 gl);
}
