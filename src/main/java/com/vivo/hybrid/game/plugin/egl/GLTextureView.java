package com.vivo.hybrid.game.plugin.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.util.AttributeSet;
import android.view.TextureView;

import com.vivo.logging.LogUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on a GL thread of its own. The renderer, the client
 * version and the config chooser are set before setRenderer starts the thread. The thread draws into
 * {@link #getSurface()}: the view's SurfaceTexture, or the Surface a subclass gives. The surface
 * callbacks wait for the GL thread: destroyed until it let the surface go, a new size until it drew
 * a frame of that size.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";
    /** The renderer is called only when a frame is requested. */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    /** The renderer is called again and again. */
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** Picks the EGLConfig of the surface. */
    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private final Object mLock = new Object();
    private GLThread mGLThread;
    private GLRenderer mRenderer;
    private EGLConfigChooser mEGLConfigChooser;
    private int mEGLContextClientVersion;
    private SurfaceTexture mSurfaceTexture;
    private boolean mHasSurface;
    private int mWidth;
    private int mHeight;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        mEGLContextClientVersion = version;
    }

    public void setEGLConfigChooser(EGLConfigChooser configChooser) {
        mEGLConfigChooser = configChooser;
    }

    /** Sets the renderer and starts the GL thread; called once. */
    public void setRenderer(GLRenderer renderer) {
        synchronized (mLock) {
            if (mGLThread != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            mRenderer = renderer;
            mGLThread = new GLThread();
        }
        mGLThread.start();
    }

    /**
     * The native window the GL thread draws into.
     */
    public Object getSurface() {
        return mSurfaceTexture;
    }

    public void setRenderMode(int renderMode) {
        synchronized (mLock) {
            mRenderMode = renderMode;
            mLock.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (mLock) {
            return mRenderMode;
        }
    }

    public void requestRender() {
        synchronized (mLock) {
            if (mGLThread != null) {
                mGLThread.requestRender = true;
                mLock.notifyAll();
            }
        }
    }

    /** Runs r on the GL thread before the next frame; dropped before setRenderer. */
    public void queueEvent(Runnable r) {
        synchronized (mLock) {
            if (mGLThread != null) {
                mGLThread.eventQueue.add(r);
                mLock.notifyAll();
            }
        }
    }

    /** Pauses rendering; the EGL context stays. */
    public void onPause() {
        synchronized (mLock) {
            if (mGLThread != null) {
                mGLThread.paused = true;
                mLock.notifyAll();
            }
        }
    }

    public void onResume() {
        synchronized (mLock) {
            if (mGLThread != null) {
                mGLThread.paused = false;
                mGLThread.requestRender = true;
                mLock.notifyAll();
            }
        }
    }

    /** Ends the GL thread and waits for it to release EGL. */
    public void exitGLThread() {
        synchronized (mLock) {
            if (mGLThread == null) {
                return;
            }
            mGLThread.exitRequested = true;
            mLock.notifyAll();
            while (!mGLThread.exited && mGLThread != Thread.currentThread()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            if (surface != null) {
                mSurfaceTexture = surface;
            }
            mHasSurface = true;
            mWidth = width;
            mHeight = height;
            if (mGLThread != null) {
                mGLThread.sizeChanged = true;
                mGLThread.requestRender = true;
                mGLThread.eglFailed = false;
            }
            mLock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mWidth = width;
            mHeight = height;
            if (mGLThread == null) {
                return;
            }
            mGLThread.sizeChanged = true;
            mGLThread.requestRender = true;
            mLock.notifyAll();
            while (mGLThread.sizeChanged && !mGLThread.exited && !mGLThread.paused && mHasSurface
                    && mGLThread.eglContext != null && mGLThread != Thread.currentThread()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mLock) {
            mHasSurface = false;
            mLock.notifyAll();
            while (mGLThread != null && mGLThread.eglSurface != null && !mGLThread.exited
                    && mGLThread != Thread.currentThread()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            mSurfaceTexture = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        final ArrayList<Runnable> eventQueue = new ArrayList<>();
        boolean exitRequested;
        boolean exited;
        boolean paused;
        boolean requestRender = true;
        boolean sizeChanged = true;
        EGLContext eglContext;
        EGLSurface eglSurface;
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLConfig eglConfig;
        private boolean eglFailed;

        GLThread() {
            super("GLThread");
        }

        @Override
        public void run() {
            try {
                guardedRun();
            } catch (InterruptedException e) {
                LogUtils.logWarning(TAG, "GL thread interrupted");
            } catch (RuntimeException e) {
                LogUtils.logError(TAG, "GL thread failed", e);
            } finally {
                synchronized (mLock) {
                    releaseSurface();
                    releaseContext();
                    exited = true;
                    mLock.notifyAll();
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean changed = false;
                int width = 0;
                int height = 0;
                synchronized (mLock) {
                    while (true) {
                        if (exitRequested) {
                            return;
                        }
                        if (!eventQueue.isEmpty()) {
                            event = eventQueue.remove(0);
                            break;
                        }
                        if (!mHasSurface && eglSurface != null) {
                            releaseSurface();
                            mLock.notifyAll();
                        }
                        if (mHasSurface && !paused && !eglFailed && mWidth > 0 && mHeight > 0
                                && (requestRender || mRenderMode == RENDERMODE_CONTINUOUSLY)) {
                            requestRender = false;
                            changed = sizeChanged;
                            width = mWidth;
                            height = mHeight;
                            break;
                        }
                        mLock.wait();
                    }
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                GL10 gl;
                boolean created = false;
                synchronized (mLock) {
                    if (eglContext == null && !initEgl()) {
                        eglFailed = true;
                        mLock.notifyAll();
                        continue;
                    }
                    if (eglSurface == null) {
                        if (!createSurface()) {
                            eglFailed = true;
                            mLock.notifyAll();
                            continue;
                        }
                        created = true;
                    }
                    gl = (GL10) eglContext.getGL();
                }
                if (created) {
                    mRenderer.onSurfaceCreated(gl, eglConfig);
                    changed = true;
                }
                if (changed) {
                    mRenderer.onSurfaceChanged(gl, width, height);
                }
                if (mRenderer.onDrawFrame(gl)) {
                    if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                        LogUtils.logWarning(TAG, "eglSwapBuffers failed: " + egl.eglGetError());
                    }
                }
                if (changed) {
                    synchronized (mLock) {
                        sizeChanged = false;
                        mLock.notifyAll();
                    }
                }
            }
        }

        private boolean initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2])) {
                LogUtils.logError(TAG, "eglInitialize failed: " + egl.eglGetError());
                return false;
            }
            eglConfig = mEGLConfigChooser != null ? mEGLConfigChooser.chooseConfig(egl, eglDisplay)
                    : chooseDefaultConfig();
            if (eglConfig == null) {
                LogUtils.logError(TAG, "no EGLConfig");
                return false;
            }
            int[] attribList = {EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                    mEGLContextClientVersion != 0 ? attribList : null);
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                LogUtils.logError(TAG, "eglCreateContext failed: " + egl.eglGetError());
                return false;
            }
            eglContext = context;
            return true;
        }

        private EGLConfig chooseDefaultConfig() {
            int[] attribs = {EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (egl.eglChooseConfig(eglDisplay, attribs, configs, 1, count) && count[0] > 0) {
                return configs[0];
            }
            return null;
        }

        private boolean createSurface() {
            Object nativeWindow = getSurface();
            if (nativeWindow == null) {
                LogUtils.logError(TAG, "no surface to draw into");
                return false;
            }
            EGLSurface surface;
            try {
                surface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, nativeWindow, null);
            } catch (IllegalArgumentException e) {
                LogUtils.logError(TAG, "eglCreateWindowSurface", e);
                return false;
            }
            if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                LogUtils.logError(TAG, "eglCreateWindowSurface failed: " + egl.eglGetError());
                return false;
            }
            if (!egl.eglMakeCurrent(eglDisplay, surface, surface, eglContext)) {
                LogUtils.logError(TAG, "eglMakeCurrent failed: " + egl.eglGetError());
                egl.eglDestroySurface(eglDisplay, surface);
                return false;
            }
            eglSurface = surface;
            return true;
        }

        private void releaseSurface() {
            if (eglSurface != null) {
                mRenderer.onSurfaceDestroyed();
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
                sizeChanged = true;
            }
        }

        private void releaseContext() {
            if (eglContext != null) {
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglTerminate(eglDisplay);
                eglContext = null;
            }
        }
    }
}
