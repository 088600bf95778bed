/*
 * Runs a dedicated render thread that owns an EGL context and surface for a GL view and drives
 * that view's renderer. The static MANAGER monitor guards every state change. UI-side calls such
 * as surface created or destroyed, pause, resume, resize, render requests and queued events set
 * flags and call notifyAll. runLoop, holding the same monitor, reconciles those flags: it releases
 * or creates EGL objects, runs queued events and waits until a frame can be drawn. Drawing happens
 * outside the lock: it creates the surface and GL on demand, calls the renderer's surface-created,
 * surface-changed and draw callbacks, then swaps and reacts to the swap result. Several callers
 * block on the monitor until the loop reports progress, so every state change on the loop side is
 * followed by notifyAll.
 */
package com.vivo.hybrid.game.render.egl;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.runtime.brivirel.tm.JsExecuteTask;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GlThread extends Thread {

    private static final String TAG = "GLThread";
    /**
     * Static, so every GlThread instance waits and notifies on this one monitor.
     */
    private static final GlThreadManager MANAGER = new GlThreadManager();
    /**
     * Static flag shared by all instances; surface creation, surface destruction and resume reset
     * it so the next frame logs once.
     */
    private static boolean firstDrawLogged = true;
    private boolean paused;
    private boolean pauseRequested;
    public boolean exitRequested;
    public boolean exited;
    private boolean glPauseEnabled;
    private boolean haveEglContext;
    private boolean haveEglSurface;
    private EglHelper eglHelper;
    /**
     * Starts true, so the thread behaves as if a surface exists until onSurfaceDestroyed says
     * otherwise.
     */
    private AtomicBoolean hasSurface = new AtomicBoolean(true);
    private AtomicBoolean finishedCreatingSurface = new AtomicBoolean(false);
    private boolean surfaceBad;
    private WeakReference<GLSurfaceView> viewRef;
    private CopyOnWriteArrayList<Runnable> eventQueue = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Runnable> priorityEventQueue = new CopyOnWriteArrayList<>();
    /**
     * Starts true so the first drawn frame calls onSurfaceChanged with the current width and
     * height.
     */
    private boolean resizePending = true;
    private Runnable pendingDrawFinished = null;
    private boolean releaseContextRequested;
    private boolean renderNotified;
    /**
     * Counts events run inside the monitor since the last onSurfaceCreated. After five, each
     * further event is run outside the lock instead.
     */
    private AtomicInteger eventCounter = new AtomicInteger(0);
    /**
     * While true, runLoop skips the event queues until it has once left the wait loop to draw;
     * onSurfaceCreated and onResume set it again.
     */
    private boolean needsEventCheck = true;
    private GL10 gl = null;
    private boolean needsSurfaceCreated = false;
    private boolean needsCreateSurface = false;
    private boolean needsCreateGl = false;
    private int width = 0;
    private int height = 0;
    private boolean requestRender = true;
    /**
     * 1 draws on every pass, while 0 draws only after requestRender is set; setRenderMode rejects
     * any other value.
     */
    private int renderMode = 1;
    private boolean renderRequested = false;
    private boolean waitOnSurfaceCreated;
    private boolean waitOnSurfaceDestroyed;
    private boolean waitingForSurface;

    GlThread(WeakReference<GLSurfaceView> weakReference) {
        viewRef = weakReference;
        waitOnSurfaceCreated = GameConfig.getInstance().getBoolean("enableSurfaceCreatedWait", true);
        waitOnSurfaceDestroyed = GameConfig.getInstance().getBoolean("enableSurfaceDestroyedWait", false);
        glPauseEnabled = GameConfig.getInstance().getBoolean("enableGlPause", false);
    }

    @Override
    public void run() {
        setName("GLThread " + getId());
        LogUtils.logWarning(TAG, "starting tid=" + getId());

        // A failure here is only logged; runLoop still starts and creates its own EglHelper when
        // none exists.
        try {
            initEgl();
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "preNativeInit failed.");
        }

        // Interruption ends the loop quietly; the finally block always marks the thread exited and
        // wakes waiters.
        try {
            runLoop();
        } catch (InterruptedException unused) {
            // fall thru and exit normally
        } finally {
            MANAGER.onThreadExit(this);
        }
    }

    private void releaseEglSurface() {
        if (haveEglSurface) {
            haveEglSurface = false;
            eglHelper.destroySurface();
        }
    }

    private void releaseEglContext() {
        if (haveEglContext) {
            eglHelper.destroyContext();
            haveEglContext = false;
            MANAGER.notifyStateChange(this);
        }
    }

    /**
     * Creates the EGL context early and lets the GameRender do native pre-init, but only when
     * pre-GL is enabled and the view's renderer is a GameRender. needsSurfaceCreated makes the
     * first drawn frame still deliver onSurfaceCreated.
     */
    private void initEgl() {
        if (!GlPreManager.getInstance().isPreGlEnabled()) {
            return;
        }
        GLSurfaceView view = viewRef.get();
        if (view != null && view.mRenderer instanceof GameRender) {
            LogUtils.logWarning(TAG, "preNativeInit");
            eglHelper = new EglHelper(viewRef);
            if (!haveEglContext) {
                try {
                    eglHelper.start();
                } catch (RuntimeException t) {
                    MANAGER.notifyStateChange(this);
                    throw t;
                }
                haveEglContext = true;
                haveEglSurface = true;
                needsSurfaceCreated = true;
            }
            ((GameRender) view.mRenderer).preNativeInit();
        }

    }

    private void runLoop() throws InterruptedException {
        if (eglHelper == null) {
            eglHelper = new EglHelper(viewRef);
        }
        GLSurfaceView view;
        boolean shouldReleaseEglContext = false;
        boolean sizeChanged = false;
        boolean renderNotify = false;
        boolean readyNotify = false;
        boolean skipEglContext = false;
        int w = 0;
        int h = 0;
        Runnable event = null;
        Runnable finishDrawingRunnable = null;

        // Clearing this on entry means even a pre-started context goes through createSurface on
        // the first drawable pass.
        haveEglSurface = false;
        renderRequested = false;
        while (true) {
            try {
                // Everything up to the break runs under the monitor; a break leaves with either an
                // event to run or a frame to draw.
                synchronized (MANAGER) {
                    while (true) {
                        if (exitRequested) {
                            // 释放EGL
                            releaseEglSurface();
                            releaseEglContext();
                            return;
                        }
                        try {
                            // Plain events are run inline here, one per pass, and only while a
                            // surface exists. A priority event is instead taken out and run
                            // outside the lock.
                            if (!needsEventCheck) {
                                if (priorityEventQueue.isEmpty()) {
                                    if (isSurfaceAvailable() && !eventQueue.isEmpty()) {
                                        event = eventQueue.remove(0);
                                        if (event == null) {
                                            break;
                                        }
                                        // Example: after onSurfaceCreated the counter is 0; the
                                        // first five events take it to 1..5 and run here. The
                                        // sixth makes it 6, breaks out, and runs after the lock is
                                        // released, as does every later one until the next reset.
                                        if (eventCounter.incrementAndGet() > 5) {
                                            break;
                                        }
                                        if (!haveEglSurface) {
                                            LogUtils.logInfo(TAG, "event run...");
                                        }
                                        waitingForSurface = false;
                                        MANAGER.notifyAll();
                                        event.run();
                                        event = null;
                                    }
                                } else {
                                    // Priority events (JsExecuteTask) are taken even without a
                                    // surface and always run outside the lock.
                                    event = priorityEventQueue.remove(0);
                                    LogUtils.logWarning(TAG, "mPriorityEventQueue event run...");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "mEventQueue run", e);
                            event = null;
                        }
                        /** true即paused暂停 **/
                        boolean pausing = false;
                        // pausing is true only on the transition into pause, so the surface and
                        // context release below happens once per pause.
                        if (paused != pauseRequested) {
                            pausing = pauseRequested;
                            paused = pauseRequested;
                            MANAGER.notifyAll();
                            LogUtils.logWarning(TAG, "mPaused is now " + paused + " tid=" + getId());
                        }

                        if (releaseContextRequested) {
                            LogUtils.logWarning(TAG, "releasing EGL context because asked to tid=" + getId());
                            releaseEglSurface();
                            releaseEglContext();
                            releaseContextRequested = false;
                            skipEglContext = true;
                        }

                        // Set after a swap reported a lost context; both EGL objects are dropped
                        // so the draw branch below builds a new context.
                        if (shouldReleaseEglContext) {
                            releaseEglSurface();
                            releaseEglContext();
                            shouldReleaseEglContext = false;
                        }

                        if (pausing && haveEglSurface) {
                            LogUtils.logWarning(TAG, "releasing EGL surface because paused tid=" + getId());
                            releaseEglSurface();
                        }

                        // When pausing, optionally release the EGL Context:
                        if (pausing && haveEglContext) {
                            GLSurfaceView glSurfaceView = viewRef.get();
                            if (!(glSurfaceView == null ? false : glSurfaceView.mPreserveEGLContextOnPause)) {
                                releaseEglContext();
                                LogUtils.logWarning(TAG, "releasing EGL context because paused tid=" + getId());
                            }
                        }

                        // On surface loss the EGL surface is released before waitingForSurface is
                        // published, which lets a blocked onSurfaceDestroyed return only after the
                        // release.
                        if (!hasSurface.get() && !waitingForSurface) {
                            LogUtils.logWarning(TAG, "noticed surfaceView surface lost tid=" + getId());
                            if (haveEglSurface) {
                                releaseEglSurface();
                            }
                            waitingForSurface = true;
                            surfaceBad = false;
                            MANAGER.notifyAll();
                        }

                        // Clearing waitingForSurface here ends the wait in onSurfaceCreated.
                        if (hasSurface.get() && waitingForSurface) {
                            LogUtils.logWarning(TAG, "hasSurface noticed surfaceView surface acquired tid=" + getId());
                            waitingForSurface = false;
                            MANAGER.notifyAll();
                        }

                        // readyNotify was set after a frame that followed a resize. Publishing
                        // renderNotified wakes onWindowResize and onResume callers waiting for
                        // that frame.
                        if (readyNotify) {
                            LogUtils.logWarning(TAG, "sending render notification tid=" + getId());
                            renderRequested = false;
                            renderNotified = true;
                            readyNotify = false;
                            MANAGER.notifyAll();
                        }

                        // Moves the callback to a local variable so it runs either after the next
                        // drawn frame or, below, at once if drawing is not possible.
                        if (pendingDrawFinished != null) {
                            finishDrawingRunnable = pendingDrawFinished;
                            pendingDrawFinished = null;
                        }

                        // When readyToDraw is true, any missing context or surface is obtained
                        // first; the loop then breaks to draw only once an EGL surface flag is
                        // set.
                        if (readyToDraw()) {

                            // If we don't have an EGL context, try to acquire one.
                            if (!haveEglContext) {
                                if (skipEglContext) {
                                    // The context was just released on request; skip re-creating it this round.
                                    skipEglContext = false;
                                } else {
                                    try {
                                        eglHelper.createContext();
                                    } catch (RuntimeException t) {
                                        MANAGER.notifyStateChange(this);
                                        throw t;
                                    }
                                    haveEglContext = true;
                                    needsSurfaceCreated = true;

                                    MANAGER.notifyAll();
                                }
                            }

                            // Only marks the surface as wanted; the real createSurface, createGL
                            // and onSurfaceChanged run outside the lock via these flags.
                            if (haveEglContext && !haveEglSurface) {
                                haveEglSurface = true;
                                needsCreateSurface = true;
                                needsCreateGl = true;
                                sizeChanged = true;
                            }

                            if (haveEglSurface) {
                                // A resize always forces a new window surface and
                                // onSurfaceChanged, and asks for a render notification once the
                                // frame is swapped.
                                if (resizePending) {
                                    w = width;
                                    h = height;
                                    renderRequested = true;
                                    LogUtils.logWarning(TAG, "noticing that we want render notification tid=" + getId());
                                    needsCreateSurface = true;
                                    resizePending = false;
                                    sizeChanged = true;
                                }
                                // Consumes a one-shot render request, so in mode 0 the next pass
                                // waits until someone asks again.
                                requestRender = false;
                                MANAGER.notifyAll();
                                if (renderRequested) {
                                    renderNotify = true;
                                }
                                break;
                            }
                        } else {
                            if (finishDrawingRunnable != null) {
                                LogUtils.logDebug(TAG, "Warning, !readyToDraw() but waiting for " +
                                        "draw finished! Early reporting draw finished.");
                                finishDrawingRunnable.run();
                                finishDrawingRunnable = null;
                            }
                        }
                        LogUtils.logWarning(TAG, "waiting tid=" + getId()
                                + " mHaveEglContext: " + haveEglContext
                                + " mHaveEglSurface: " + haveEglSurface
                                + " mFinishedCreatingEglSurface: " + finishedCreatingSurface
                                + " mPaused: " + paused
                                + " mHasSurface: " + hasSurface.get()
                                + " mSurfaceIsBad: " + surfaceBad
                                + " mWaitingForSurface: " + waitingForSurface
                                + " mWidth: " + width
                                + " mHeight: " + height
                                + " mRequestRender: " + requestRender
                                + " mRenderMode: " + renderMode);
                        // Nothing to do: sleeps until a notifyAll from a caller or from this loop.
                        // The enclosing while then re-checks every condition from the top.
                        MANAGER.wait();
                    }
                }
            } catch (Throwable t) {
                // Any throwable from the locked section drops both EGL objects before it
                // propagates and ends the thread.
                synchronized (MANAGER) {
                    releaseEglSurface();
                    releaseEglContext();
                }
                throw t;
            }

            // Reaching here means the loop has reached a drawable or event state once, so queued
            // events are serviced from now on.
            needsEventCheck = false;
            // Events taken out above run without the monitor held, then waiters are woken and the
            // loop starts over without drawing.
            if (event != null) {
                if (!haveEglSurface) {
                    LogUtils.logInfo(TAG, "event run...");
                }

                event.run();
                synchronized (MANAGER) {
                    MANAGER.notifyAll();
                    event = null;
                }
                continue;
            }
            // A foreground game forces continuous mode unless an exception screen is showing.
            if (GameRuntime.getInstance().isGameFrontRunning() && renderMode != 1 && !GameRuntime.getInstance().getIsExceptionShow()) {
                setRenderMode(1);
            } else if (renderMode == 1 && !GameRuntime.getInstance().isGameFrontRunning() && !isBackRunning()) {
                setRenderMode(0);
                LogUtils.logInfo(TAG, "shouldBackRunning exit...");
                continue;
            }
            if (needsCreateSurface) {
                LogUtils.logDebug(TAG, "egl createSurface");
                // On failure needsCreateSurface stays set and the EGL surface flag is cleared, so
                // the next drawable pass retries creation. A background game in continuous mode is
                // first moved to mode 0.
                if (!eglHelper.createSurface()) {
                    synchronized (MANAGER) {
                        if (!GameRuntime.getInstance().isGameFrontRunning() && renderMode == 1) {
                            setRenderMode(0);
                        }
                        haveEglSurface = false;
                        MANAGER.notifyAll();
                    }
                    continue;
                }
                synchronized (MANAGER) {
                    finishedCreatingSurface.set(true);
                    MANAGER.notifyAll();
                }
                needsCreateSurface = false;
            }
            if (needsCreateGl) {
                LogUtils.logDebug(TAG, "egl createGL");
                gl = (GL10) eglHelper.createGL();
                needsCreateGl = false;
            }

            // Runs after createGL so the renderer gets the GL object and config of the new
            // context.
            if (needsSurfaceCreated) {
                LogUtils.logDebug(TAG, "onSurfaceCreated");
                if ((view = viewRef.get()) != null) {
                    view.mRenderer.onSurfaceCreated(gl, eglHelper.eglConfig);
                }
                needsSurfaceCreated = false;
            }

            // w and h are the values captured under the lock when the resize was taken, not the
            // current width and height fields.
            if (sizeChanged) {
                LogUtils.logDebug(TAG, "onSurfaceChanged(" + w + ", " + h + ")");
                if ((view = viewRef.get()) != null) {
                    view.mRenderer.onSurfaceChanged(gl, w, h);
                }
                sizeChanged = false;
            }

            if (firstDrawLogged) {
                LogUtils.logDebug(TAG, "onDrawFrame tid=" + getId());
                firstDrawLogged = false;
            }
            if ((view = viewRef.get()) != null) {
                view.mRenderer.onDrawFrame(gl);
                // The draw callback runs only if the view still exists; otherwise it stays in
                // finishDrawingRunnable for a later pass.
                if (finishDrawingRunnable != null) {
                    finishDrawingRunnable.run();
                    finishDrawingRunnable = null;
                }
            }
            int swapError = eglHelper.swap();
            switch (swapError) {
                case EGL10.EGL_SUCCESS:
                    break;
                // The context is released at the next pass through the lock, and readyToDraw then
                // builds a new one.
                case EGL11.EGL_CONTEXT_LOST:
                    LogUtils.logWarning(TAG, "egl context lost tid=" + getId());
                    shouldReleaseEglContext = true;
                    break;
                // Clearing the flag makes the next drawable pass run createSurface and
                // onSurfaceChanged again.
                case EGL10.EGL_BAD_SURFACE:
                    haveEglSurface = false;
                    break;
                // Any other error is logged, and marks the surface bad only if the window surface
                // is already gone. That blocks readyToDraw until the surface-loss handling clears
                // surfaceBad.
                default:
                    EglHelper.logEglError(TAG, "eglSwapBuffers", swapError);
                    synchronized (MANAGER) {
                        if (!hasSurface.get()) {
                            surfaceBad = true;
                        }
                        MANAGER.notifyAll();
                    }
                    break;
            }

            // Delays the notification by one pass so renderNotified is published under the lock
            // only after the frame has been swapped.
            if (renderNotify) {
                renderNotify = false;
                readyNotify = true;
            }
        }
    }

    public boolean canRender(){
       return (haveEglContext && haveEglSurface && readyToDraw());
    }

    /**
     * All conditions must hold. For example, width 1080 and height 0 gives false, so nothing draws
     * until onWindowResize supplies a positive height.
     */
    private boolean readyToDraw() {
        return (!paused) && hasSurface.get()
                && (!surfaceBad) && (width > 0) && (height > 0)
                && (requestRender || (renderMode == 1));
    }

    /**
     * Only 0 and 1 are accepted; the loop is woken so a switch to 1 starts drawing without waiting
     * for a render request.
     */
    public void setRenderMode(int renderMode) {
        if ((renderMode < 0) ||
                (renderMode > 1)) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (MANAGER) {
            this.renderMode = renderMode;
            MANAGER.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (MANAGER) {
            return renderMode;
        }
    }

    public void requestRenderNow(){
        synchronized (MANAGER) {
            requestRender = true;
            MANAGER.notifyAll();
        }
    }

    /**
     * Ignored when called on this thread, since the caller could not wait for its own draw. Only
     * one callback is kept, so a second call before the loop picks it up replaces the first.
     */
    public void requestDrawCallback(Runnable callback) {
        synchronized (MANAGER) {
            if (Thread.currentThread() == this) {
                return;
            }
            renderRequested = true;
            requestRender = true;
            renderNotified = false;
            pendingDrawFinished = callback;
            MANAGER.notifyAll();
        }
    }

    /**
     * Resets event throttling and re-enables event checks for the new surface. Unless the EGL
     * helper already has a surface or waiting is disabled, it blocks while the loop is still in
     * its waiting-for-surface state.
     */
    public void onSurfaceCreated() {
        synchronized (MANAGER) {
            LogUtils.logWarning(TAG, "surfaceCreated tid=" + getId());
            eventCounter.set(0);
            hasSurface.set(true);
            finishedCreatingSurface.set(false);
            MANAGER.notifyAll();
            firstDrawLogged = true;
            needsEventCheck = true;
            if (eglHelper != null && eglHelper.hasSurface()) {
                return;
            }
            if (!waitOnSurfaceCreated) {
                return;
            }
            // The loop clears waitingForSurface once it sees hasSurface, which ends this wait.
            while (waitingForSurface && !finishedCreatingSurface.get()
                    && !exited) {
                try {
                    LogUtils.logWarning(TAG, "surfaceCreated waiting...");
                    MANAGER.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void onSurfaceDestroyed() {
        synchronized (MANAGER) {
            LogUtils.logWarning(TAG, "surfaceDestroyed tid=" + getId());
            // A game allowed to run in the background keeps hasSurface set, so the loop does not
            // treat the surface as lost; only the native side is told the surface went away.
            if (!GameRuntime.getInstance().isGameFrontRunning() && GameRuntime.getInstance().shouldBackRunning()) {
                MANAGER.notifyAll();
                firstDrawLogged = true;
                Cocos2dxRenderer.nativeOnGlSurfaceChange(false);
                return;
            }

            hasSurface.set(false);
            MANAGER.notifyAll();
            firstDrawLogged = true;

            // With no EGL surface there is nothing to release, and the caller returns without
            // waiting.
            if (!haveEglSurface) {
                return;
            }
            if (!waitOnSurfaceDestroyed) {
                return;
            }
            // waitingForSurface becomes true only after the loop has released the EGL surface, so
            // when the config enables this wait the caller returns after that release.
            while (!waitingForSurface && !exited) {
                try {
                    MANAGER.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void onPause() {
        // 仅在配置开启时才允许暂停GL线程
        if (!glPauseEnabled) {
            return;
        }
        synchronized (MANAGER) {
            LogUtils.logWarning(TAG, "onPause tid=" + getId());
            pauseRequested = true;
            MANAGER.notifyAll();
        }
    }

    /**
     * Clears the pause request and asks for a frame. It then blocks while the thread is still
     * paused and has not sent a render notification, so it returns once the loop has unpaused or
     * drawn.
     */
    public void onResume() {
        synchronized (MANAGER) {
            LogUtils.logWarning(TAG, "onResume tid=" + getId());
            pauseRequested = false;
            requestRender = true;
            renderNotified = false;
            MANAGER.notifyAll();
            firstDrawLogged = true;
            needsEventCheck = true;

            while (!exited && paused && !renderNotified) {
                LogUtils.logWarning("Main thread", "onResume waiting for !mPaused.");
                try {
                    MANAGER.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Records the new size and forces a surface rebuild on the next frame. Called from the GL
     * thread it returns at once to avoid waiting on itself.
     */
    public void onWindowResize(int w, int h) {
        LogUtils.logInfo(TAG, "onWindowResize w:" + w + " h:" + h);
        synchronized (MANAGER) {
            width = w;
            height = h;

            resizePending = true;
            requestRender = true;
            renderNotified = false;
            if (Thread.currentThread() == this) {
                return;
            }
            MANAGER.notifyAll();
            // Blocks until the resized frame is reported, or until the thread exits, pauses or can
            // no longer render.
            while (!exited && !paused && !renderNotified && canRender()) {
                LogUtils.logWarning("Main thread", "onWindowResize waiting for render complete from tid=" + getId());
                try {
                    MANAGER.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void requestExit() {
        synchronized (MANAGER) {
            exitRequested = true;
            MANAGER.notifyAll();
        }
    }

    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        try {
            // JsExecuteTask instances go to the priority list, which the loop serves even without
            // a surface.
            if (r instanceof JsExecuteTask) {
                priorityEventQueue.add(r);
            } else {
                eventQueue.add(r);
            }
            // A plain event queued while there is no surface does not wake the loop; it runs after
            // some other change wakes it.
            if (!priorityEventQueue.isEmpty() || isSurfaceAvailable()) {
                synchronized (MANAGER) {
                    MANAGER.notifyAll();
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "queueEvent failed", e);
        } catch (OutOfMemoryError e){
            LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
            System.gc();
            System.runFinalization();
        }
    }

    public boolean isSurfaceAvailable(){
        return hasSurface.get();
    }

    /**
     * 允许后台运行且存在surface时返回true，否则为false
     */
    public boolean isBackRunning() {
        // True only when background running is allowed and a surface exists; runLoop uses it to
        // decide whether a background game keeps continuous rendering.
        return GameRuntime.getInstance().shouldBackRunning() && hasSurface.get();
    }
}
