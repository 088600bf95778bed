package com.vivo.hybrid.game.render.egl;

import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL side of a GlThread: display, config and context of its GLSurfaceView, and the window
 * surface frames are drawn to.
 */
class EglHelper {

    private static final String TAG = "EglHelper";

    private final WeakReference<GLSurfaceView> mGLSurfaceViewWeakRef;
    private EGL10 mEgl;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;
    EGLConfig eglConfig;
    private EGLContext mEglContext;

    EglHelper(WeakReference<GLSurfaceView> glSurfaceViewWeakRef) {
        mGLSurfaceViewWeakRef = glSurfaceViewWeakRef;
    }

    /**
     * Creates the context and a surface at once, before the window's surface may exist: the
     * window surface when it does, otherwise a 1x1 pbuffer the context is made current on.
     */
    public void start() {
        createContext();
        if (!createSurface()) {
            destroySurfaceImp();
            int[] attribs = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
            mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, eglConfig, attribs);
            if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE
                    || !mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                throwEglException("eglCreatePbufferSurface");
            }
        }
    }

    /** Gets the display, chooses the config and creates the context. */
    public void createContext() {
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        if (!mEgl.eglInitialize(mEglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        GLSurfaceView view = mGLSurfaceViewWeakRef.get();
        if (view == null) {
            eglConfig = null;
            mEglContext = null;
        } else {
            eglConfig = view.mEGLConfigChooser.chooseConfig(mEgl, mEglDisplay);
            mEglContext = view.mEGLContextFactory.createContext(mEgl, mEglDisplay, eglConfig);
        }
        if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
            mEglContext = null;
            throwEglException("createContext");
        }
        mEglSurface = null;
    }

    /** Creates the window surface and makes it current; false when the window has none yet. */
    public boolean createSurface() {
        if (mEgl == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (mEglDisplay == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (eglConfig == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }
        destroySurfaceImp();
        GLSurfaceView view = mGLSurfaceViewWeakRef.get();
        if (view != null) {
            mEglSurface = view.mEGLWindowSurfaceFactory.createWindowSurface(mEgl, mEglDisplay, eglConfig,
                    view.getHolder());
        } else {
            mEglSurface = null;
        }
        if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
            int error = mEgl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                LogUtils.logError(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
            return false;
        }
        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            logEglError(TAG, "eglMakeCurrent", mEgl.eglGetError());
            return false;
        }
        return true;
    }

    public GL createGL() {
        return mEglContext.getGL();
    }

    /** Shows the drawn frame; EGL_SUCCESS or the EGL error. */
    public int swap() {
        if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)) {
            return mEgl.eglGetError();
        }
        return EGL10.EGL_SUCCESS;
    }

    public boolean hasSurface() {
        return mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE;
    }

    public void destroySurface() {
        destroySurfaceImp();
    }

    private void destroySurfaceImp() {
        if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            GLSurfaceView view = mGLSurfaceViewWeakRef.get();
            if (view != null) {
                view.mEGLWindowSurfaceFactory.destroySurface(mEgl, mEglDisplay, mEglSurface);
            } else {
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            mEglSurface = null;
        }
    }

    /** Destroys the context and lets the display go. */
    public void destroyContext() {
        if (mEglContext != null) {
            GLSurfaceView view = mGLSurfaceViewWeakRef.get();
            if (view != null) {
                view.mEGLContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
            } else {
                mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            }
            mEglContext = null;
        }
        if (mEglDisplay != null) {
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
        }
    }

    private void throwEglException(String function) {
        int error = mEgl.eglGetError();
        throw new RuntimeException(formatEglError(function, error));
    }

    public static void logEglError(String tag, String function, int error) {
        LogUtils.logWarning(tag, formatEglError(function, error));
    }

    private static String formatEglError(String function, int error) {
        return function + " failed: " + (error == EGL11.EGL_CONTEXT_LOST ? "EGL_CONTEXT_LOST"
                : "0x" + Integer.toHexString(error));
    }
}
