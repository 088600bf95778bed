package com.vivo.hybrid.game.plugin.offscreen.view;

import android.opengl.EGL14;

import com.vivo.hybrid.game.plugin.egl.GLTextureView;
import com.vivo.logging.LogUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the offscreen view's EGLConfig: an OpenGL ES 2 config with the given red, green, blue,
 * alpha, depth and stencil sizes, else the first OpenGL ES 2 config.
 */
class OffscreenConfigChooser implements GLTextureView.EGLConfigChooser {
    private final int[] attribs;

    OffscreenConfigChooser(int[] attribs) {
        this.attribs = attribs;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] exact = {
                EGL10.EGL_RED_SIZE, attribs[0],
                EGL10.EGL_GREEN_SIZE, attribs[1],
                EGL10.EGL_BLUE_SIZE, attribs[2],
                EGL10.EGL_ALPHA_SIZE, attribs[3],
                EGL10.EGL_DEPTH_SIZE, attribs[4],
                EGL10.EGL_STENCIL_SIZE, attribs[5],
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (egl.eglChooseConfig(display, exact, configs, 1, count) && count[0] > 0) {
            return configs[0];
        }
        int[] any = {EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        if (egl.eglChooseConfig(display, any, configs, 1, count) && count[0] > 0) {
            return configs[0];
        }
        LogUtils.logWtf("OffscreenConfigChooser", "Can not select an EGLConfig for rendering.");
        return null;
    }
}
