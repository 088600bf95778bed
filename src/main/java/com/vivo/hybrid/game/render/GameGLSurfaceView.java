/*
 * A GLSurfaceView that hosts a Cocos-based game: it picks an OpenGL ES version and an EGL config,
 * runs JavaScript-side work on its GL thread, and turns Android touch events into native touch
 * begin, move, end and cancel calls queued onto that thread. Touch input first goes to registered
 * listeners, is scaled into surface units when the renderer asks for it, and can be filtered by a
 * portrait-mode rule for accidental presses near the top edge. Each surface callback (created,
 * changed, destroyed) can be guarded by a watchdog on a timer handler: the callback clears a
 * volatile flag, posts a task, runs the base callback, then cancels the task and sets the flag,
 * and the task kills the process if the flag is still clear when it fires. While the user drags,
 * the view can switch to render-when-dirty mode and switch back once moves stop arriving.
 */
package com.vivo.hybrid.game.render;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cocos.game.JNI;
import com.vivo.log.core.VLog;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatReminder;
import com.vivo.hybrid.game.inspector.screenshot.ScreenshotCapture;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.JsThreadExecutor;
import com.vivo.hybrid.game.render.egl.GLSurfaceView;
import com.vivo.hybrid.game.render.egl.GlPreManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.ProcessUtils2;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GameGLSurfaceView extends GLSurfaceView
        implements JsThreadExecutor {

    /**
     * The suffix makes every log line from this view read as coming from the GL thread.
     */
    private static final String TAG = "GameGLSurfaceView" + "-GLThread";
    /**
     * Watchdog limit used when mGltimeoutinmillisecs is still negative at the first surface
     * callback.
     */
    private static final int DEFAULT_GL_TIMEOUT_IN_MILLISECS = 4000;

    private GameRender mGameRender;
    private boolean mIsGameResume;
    /**
     * While true, pointer-down and down events are consumed without reaching the engine; up,
     * pointer-up, move and cancel are still forwarded.
     */
    private boolean mStopHandleTouchAndKeyEvents = false;
    private int[] mGLContextAttrs = null;
    private boolean mIsMove = false;
    /**
     * Enables the render-mode switching done in ACTION_MOVE and TouchMoveTask.
     */
    private boolean mShouldOptimizeTouch = false;
    /**
     * Event time of the most recent move; TouchMoveTask compares its own stamp with this to learn
     * whether newer moves came in.
     */
    private long mCurrentTouchTime;
    /**
     * Id, x and y of a portrait press swallowed by isMisTouch; a mDownY of 0 means no such press
     * is pending.
     */
    private int mDownId;
    private float mDownX;
    private float mDownY;
    /**
     * Listeners called with every raw event before any filtering, in the order they were
     * registered.
     */
    private ArrayList<OnTouchListener> touchListeners = new ArrayList();
    public int mGlVersion = 2;
    /**
     * These flags are written on the thread running the surface callback and read by the watchdog
     * tasks on the timer thread, hence volatile.
     */
    private volatile boolean mSurfaceCreatedFinished;
    private volatile boolean mSurfaceDestroyedFinished;
    private volatile boolean mSurfaceChangedFinished;
    /**
     * When false, surface callbacks call the base class directly with no watchdog.
     */
    private volatile boolean mGltimeouton = true;
    /**
     * Negative means unset; each surface callback replaces it with DEFAULT_GL_TIMEOUT_IN_MILLISECS
     * (4000 ms) before posting a watchdog.
     */
    private volatile int mGltimeoutinmillisecs = -1;



    public GameGLSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        // The same version goes to the native side and to EGL, so the context created matches what
        // the engine expects.
        mGlVersion = checkGLVersion(context) ? 3:2;
        VLog.debug(TAG,"mGlVersion:"+mGlVersion);
        JNI.setGlVersion(mGlVersion);
        setEGLContextClientVersion(mGlVersion);
        setFocusableInTouchMode(true);
        // Order is red, green, blue, alpha, depth, stencil, which is the index order ConfigChooser
        // and ConfigEntry read.
        mGLContextAttrs = new int[]{8,8,8,8,24,8};
        setEGLConfigChooser(new ConfigChooser(mGLContextAttrs));
        // Timer handler that runs the surface watchdog tasks; it must exist before the first
        // surface callback.
        mHandler = WorkerThread.makeScheduleHandler("gamegl-timer");
    }

    public GameGLSurfaceView(Context context) {
        this(context, null);
    }


    /**
     * Must be called before layout or touch input, since onSizeChanged and onTouchEvent
     * dereference mGameRender.
     */
    public void setGameRender(GameRender render) {
        mIsGameResume = true;
        setRenderer(render);
        mGameRender = render;
    }
    /**
     * Set the Optimize Touch
     */
    public void setShouldOptimizeTouch(boolean shouldOptimizeTouch) {
        mShouldOptimizeTouch = shouldOptimizeTouch;
    }
    /**
     * Get ShouldOptimizeTouch.
     */
    public boolean isShouldOptimizeTouch() {
        return mShouldOptimizeTouch;
    }
    @Override
    public void onPause() {
        // Only lowers the render mode and clears the resume flag; it does not call the base
        // onPause.
        VLog.debug(TAG,"onPause");
        // render only when dirty
        setRenderMode(0);
        mIsGameResume = false;
    }

    @Override
    public void onResume() {
        // While the exception screen is shown the mode is left as it was, so a paused view stays
        // in dirty-only mode.
        if(!GameRuntime.getInstance().getIsExceptionShow()) {
            // render continuously
            setRenderMode(1);
        }
        super.onResume();
        VLog.debug(TAG,"onResume");
        mIsGameResume = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        VLog.debug(TAG,"onSizeChanged...");
        super.onSizeChanged(w, h, oldw, oldh);
        // Edit mode is the layout editor, where no renderer has been set.
        if (!isInEditMode()) {
            mGameRender.setScreenSize(w, h);
        }
    }

    @Override
    public void runOnJsThread(Runnable runnable, boolean sync) {
        if (runnable == null) {
            VLog.error(TAG, "runnable is null.");
            return;
        }
        if (GameRuntime.getInstance().isFinishing()) {
            VLog.debug(TAG, "isFinishing.");
            return;
        }
        if (sync) {
            if (isInGLThread()) {
                runnable.run();
            } else {
                queueEvent(runnable);
            }
        } else {
            queueEventAsync(runnable);
        }
    }

    public void queueEventAsync(final Runnable runnable) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                queueEvent(runnable);
            }
        });
    }

    @Override
    public void queueEvent(Runnable runnable) {
        if (GlPreManager.getInstance().hasOtherGlThread()) {
            VLog.error(TAG, "hasOtherGlThread....");
            return;
        }
        if (GameRuntime.getInstance().isFinishing()) {
            VLog.debug(TAG, "isFinishing.");
            return;
        }
        super.queueEvent(runnable);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Listeners see the event even when it is later swallowed by the realname screen or
        // isMisTouch.
        handleTouchListener(event);
        int pointerNumber = event.getPointerCount();
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];
        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = event.getPointerId(i);
            // With mEnableSurfaceSize the coordinates are divided by the surface size: x = 540 on
            // a surface size of 1080 becomes 0.5.
            xs[i] = mGameRender.mEnableSurfaceSize ? event.getX(i) / mGameRender.mSurfaceSizeX : event.getX(i);
            ys[i] = mGameRender.mEnableSurfaceSize ? event.getY(i) / mGameRender.mSurfaceSizeY : event.getY(i);
        }
        // Returning false here leaves the event to other views while the realname screen is up.
        if(GameRuntime.getInstance().isRealnameShow()) {
            return false;
        }
        // isMisTouch is given the first pointer's already scaled coordinates.
        if (isMisTouch(event, xs[0], ys[0])) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mStopHandleTouchAndKeyEvents) {
                    return true;
                }
                // The pointer index sits in the bits above the action code, so shifting right
                // isolates it.
                final int pos = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int id = event.getPointerId(pos);
                final float x = mGameRender.mEnableSurfaceSize ? event.getX(pos) / mGameRender.mSurfaceSizeX : event.getX(pos);
                final float y = mGameRender.mEnableSurfaceSize ? event.getY(pos) / mGameRender.mSurfaceSizeY : event.getY(pos);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                    }
                });
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                if (mStopHandleTouchAndKeyEvents) {
                    return true;
                }
                // A new press clears the last lift position and stamps the touch time; ACTION_UP
                // later sets both again.
                GameRuntime.getInstance().setTouchUpX(0);
                GameRuntime.getInstance().setTouchUpY(0);
                GameRuntime.getInstance().setTouchTime(System.currentTimeMillis());
                GamePayRepeatReminder.getInstance().onTouchDown();
                final int id = event.getPointerId(0);
                final float x = xs[0];
                final float y = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                    }
                });
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // queueEvent the blocking task so it doesn't block the UI thread.
                if(mShouldOptimizeTouch) {
                    // render only when dirty until the move settles
                    setRenderMode(0);
                    // Twice the animation interval divided by 1,000,000: an interval of 16,666,666
                    // gives a delay of 33.
                    long delayTime = GameRender.sAnimationInterval * 2 / 1000000;
                    mCurrentTouchTime = event.getEventTime();
                    // Each move posts its own task stamped with this time; only the task for the
                    // last move sees an unchanged stamp when it runs.
                    postDelayed(new TouchMoveTask(mCurrentTouchTime), delayTime);
                }

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The arrays were built before the switch and are final, so the queued
                        // runnable reads the values from this event.
                        Cocos2dxRenderer.nativeTouchesMove(ids, xs, ys);
                        // While moves keep coming the view is in dirty mode, so each processed
                        // move asks for one frame.
                        if(mIsMove && mShouldOptimizeTouch) {
                            requestRender();
                        }
                    }
                });
                break;

            case MotionEvent.ACTION_UP: {
                // The lift point is taken from pointer index 0, using the coordinates scaled at
                // the top of the method.
                final int id = event.getPointerId(0);
                final float x = xs[0];
                final float y = ys[0];
                GameRuntime.getInstance().setTouchUpX(x);
                GameRuntime.getInstance().setTouchUpY(y);
                GameRuntime.getInstance().setTouchTime(System.currentTimeMillis());
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
                    }
                });
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pos = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int id = event.getPointerId(pos);
                final float x = mGameRender.mEnableSurfaceSize ? event.getX(pos) / mGameRender.mSurfaceSizeX : event.getX(pos);
                final float y = mGameRender.mEnableSurfaceSize ? event.getY(pos) / mGameRender.mSurfaceSizeY : event.getY(pos);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
                    }
                });
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel forwards every pointer of the event, as move does.
                        Cocos2dxRenderer.nativeTouchesCancel(ids, xs, ys);
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Set up only in debug mode; ScreenshotCapture gets this handler, and a message carrying a
     * MotionEvent is replayed through onTouchEvent, so injected events take the same path as real
     * ones.
     */
    public class TouchEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DEBUG_ON_TOUCH_EVENT && msg.obj instanceof MotionEvent) {
                MotionEvent event = (MotionEvent) msg.obj;
                onTouchEvent(event);
            }
        }
    }

    /**
     * Applies only in portrait when the "gameMistakeTouch" config (default true) is on and the app
     * asks for it, or when app info is missing. A down within 500 px of the left or right edge and
     * above y = 200 is swallowed and recorded. Later moves are swallowed; on up, a drop of more
     * than 10 px is swallowed, otherwise a begin is queued at the up point and false lets
     * onTouchEvent queue the end. Example with width 1080: down at (100, 50) recorded; up at y =
     * 55 gives 5, so the tap becomes begin plus end at (x, 55).
     */
    private boolean isMisTouch(MotionEvent event, final float x, final float y) {
        if(!GameConfig.getInstance().getBoolean("gameMistakeTouch", true)) {
            return false;
        }
        boolean needFilter = false;
        if (GameRuntime.getInstance().getAppInfo() == null) {
            needFilter = true;
        } else {
            needFilter = GameRuntime.getInstance().getAppInfo().isTouchMistake();
        }
        if (!GameRuntime.getInstance().isLand() && needFilter) {
            if ((x >= 500 && x <= GameRuntime.getInstance().getScreenWidth() - 500) || y >= 200 || event.getAction() != MotionEvent.ACTION_DOWN) {
                // Any down reaching this branch lies outside the edge zone, so it clears a pending
                // corner press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownY = 0;
                }
                if (mDownY != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                if (mDownY != 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    if ((y - mDownY) > 10) {
                        return true;
                    } else {
                        final int id = event.getPointerId(0);
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                            }
                        });
                        mDownY = 0;
                    }
                }
            } else {
                mDownId = event.getPointerId(0);
                mDownX = x;
                mDownY = y;
                return true;
            }
        }
        return false;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any negative timeout becomes the 4000 ms default before a watchdog can be posted.
        VLog.debug(TAG,"surfaceCreated");
        if(mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_TIMEOUT_IN_MILLISECS;
        }
        if(mGltimeouton) {
            // The flag is cleared before posting so a true left from an earlier call cannot stop
            // the kill.
            mSurfaceCreatedFinished = false;
            mHandler.postDelayed(mDestroyTaskOnSurfaceCreated, mGltimeoutinmillisecs);
            // If this call does not return within the timeout, SurfaceCreatedTask finds the flag
            // still false and kills the process.
            super.surfaceCreated(holder);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceCreated);
            mSurfaceCreatedFinished = true;
        } else
            super.surfaceCreated(holder);

        // Set before the pending runnables are flushed; each one is removed from the list only
        // after it is handed to the JS thread, so one queued meanwhile is not lost.
        GameRuntime.getInstance().mSurfaceViewCreated = true;
        // Runnables queued while no surface existed are handed to the JS thread now.
        if(GameRuntime.getInstance().getPendingRunables().size() > 0) {
            for(Runnable runnable:GameRuntime.getInstance().getPendingRunables()){
                GameRuntime.getInstance().runOnJsThread(runnable);
                GameRuntime.getInstance().getPendingRunables().remove(runnable);
            }
        }
        // The debug touch handler is created only once a surface exists.
        if (DebugManager.getInstance().isDebugMode()) {
            mEventHandler = new TouchEventHandler();
            ScreenshotCapture.getInstance().setHandler(mEventHandler);
        }

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VLog.debug(TAG,"surfaceDestroyed");
        if(mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_TIMEOUT_IN_MILLISECS;
        }
        if(mGltimeouton) {
            // Same watchdog pattern as surfaceCreated, with its own flag and task so the three
            // callbacks never cancel each other's watchdog.
            mSurfaceDestroyedFinished = false;
            mHandler.postDelayed(mDestroyTaskOnSurfaceDestroyed, mGltimeoutinmillisecs);
            super.surfaceDestroyed(holder);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceDestroyed);
            mSurfaceDestroyedFinished = true;
        } else
            super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        VLog.debug(TAG,"surfaceChanged w:" + w +" h:" + h);
        if(mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_TIMEOUT_IN_MILLISECS;
        }
        // The activity is only needed for the multi-window check in the size swap below.
        Activity activity = GameRuntime.getInstance().getActivity();

        if(mGltimeouton) {
            mSurfaceChangedFinished = false;
            mHandler.postDelayed(mDestroyTaskOnSurfaceChanged, mGltimeoutinmillisecs);

            // In landscape, when a portrait-shaped size arrives on a device that is not a vivo
            // foldable and not in multi-window mode, width and height are swapped: 1080 x 2340 is
            // passed on as 2340 x 1080.
            if(activity != null && GameRuntime.getInstance().isLand() && w < h&& !GameScreenUtils.isVivoFoldable() && !GameScreenUtils.isInMultiWindowMode(activity))
                super.surfaceChanged(holder, format, h,w);
            else
                super.surfaceChanged(holder, format, w, h);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceChanged);
            mSurfaceChangedFinished = true;
        } else {
            if(activity != null && GameRuntime.getInstance().isLand() && w < h&& !GameScreenUtils.isVivoFoldable() && !GameScreenUtils.isInMultiWindowMode(activity))
                super.surfaceChanged(holder, format, h,w);
            else
                super.surfaceChanged(holder, format, w, h);
        }

    }

    public void registerTouchListener(OnTouchListener l) {
        // No duplicate check: a listener added twice is called twice per event.
        touchListeners.add(l);
    }

    private void handleTouchListener(MotionEvent event) {
        for (OnTouchListener l : touchListeners) {
            // Return values are ignored, so a listener cannot stop the event.
            l.onTouch(this, event);
        }
    }


    /**
     * First asks EGL for one config meeting the requested sizes with ES2 rendering. If none
     * exists, it lists every ES2 config, sorts them by score and binary-searches for the requested
     * score, returning a config scored just above it.
     */
    public class ConfigChooser implements EGLConfigChooser {
        protected int[] attribs;

        public ConfigChooser(int[] attributs) {
            this.attribs = attributs;
        }

        private int getConfigAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attr, final int defaultValue) {
            final int[] value = new int[1];
            // Falls back to defaultValue when EGL cannot report the attribute.
            return egl.eglGetConfigAttrib(display, config, attr, value) ? value[0] : defaultValue;
        }

        @Override
        public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {

            final int[] attributs = new int[]{
                    EGL10.EGL_RED_SIZE, this.attribs[0],
                    EGL10.EGL_GREEN_SIZE, this.attribs[1],
                    EGL10.EGL_BLUE_SIZE, this.attribs[2],
                    EGL10.EGL_ALPHA_SIZE, this.attribs[3],
                    EGL10.EGL_DEPTH_SIZE, this.attribs[4],
                    EGL10.EGL_STENCIL_SIZE, this.attribs[5],
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            final EGLConfig[] configs = new EGLConfig[1];
            final int[] numConfig = new int[1];

            if (egl.eglChooseConfig(display, attributs, configs, 1, numConfig) && numConfig[0] > 0) {
                return configs[0];
            }
            final int[] configAttribs = new int[]{
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            // The first call passes no array and only counts matches; the second fills an array of
            // that size.
            if (egl.eglChooseConfig(display, configAttribs, null, 0, numConfig) && numConfig[0] > 0) {
                // Choose config by setting attribs, and score them

                final int numberConfigs = numConfig[0];
                final ConfigEntry[] entries = new ConfigEntry[numberConfigs];
                final EGLConfig[] supportedConfigs = new EGLConfig[numberConfigs];
                egl.eglChooseConfig(display, configAttribs, supportedConfigs, numberConfigs, numConfig);
                for (int i = 0; i < numberConfigs; i++) {
                    entries[i] = new ConfigEntry(egl, display, supportedConfigs[i]);
                }
                Arrays.sort(entries);
                final ConfigEntry prefferEntry = new ConfigEntry(attribs);
                // Once the loop ends, end is start + 1, and start is the last index whose score is
                // not above the request (or 0 if all are above). Example: scores 10, 20, 30, 40
                // and request 25: middle 2 (30) sets end = 2, middle 1 (20) sets start = 1, so id
                // = 2 and the config scored 30 is used.
                int start = 0, end = numberConfigs;
                // Narrows start and end over the entries sorted by score, comparing
                // each middle entry's score with the requested one.
                while (start < end - 1) {
                    final int middle = (start + end) / 2;
                    ConfigEntry middleEntry = entries[middle];
                    if (prefferEntry.compareScore(middleEntry) < 0) {
                        end = middle;
                    } else {
                        start = middle;
                    }
                }
                // Takes the entry after start, unless start is already the last entry.
                final int id = (start == numberConfigs - 1) ? start : start + 1;
                VLog.warn("GameEGLConfigChooser", "Can't find EGLConfig match: " + prefferEntry + ", instead of closest one:" + entries[id]);
                return entries[id].config;
            }

            VLog.error("GameEGLConfigChooser", "Can not select an EGLConfig for rendering.");

            return null;
        }

        /**
         * Orders configs by a single int so Arrays.sort and the binary search can compare them.
         */
        class ConfigEntry implements Comparable {
            public EGLConfig config = null;
            public int[] attribs = null;
            public int score = 0;

            @Override
            public int compareTo(Object another) {
                return this.compareScore((ConfigEntry) another);
            }

            public ConfigEntry(final EGL10 egl, final EGLDisplay display, final EGLConfig config) {
                this.config = config;
                // Filled in the same index order as the requested array; missing attributes count
                // as 0.
                this.attribs = new int[6];
                this.attribs[0] = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                this.attribs[1] = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                this.attribs[2] = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                this.attribs[3] = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                this.attribs[4] = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                this.attribs[5] = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                computeScore();
            }

            public ConfigEntry(final int[] attribs) {
                // Keeps the caller's array itself; used to score the requested attributes.
                this.attribs = attribs;
                computeScore();
            }

            /**
             * Presence of alpha adds 2^30, depth 2^29 and stencil 2^28, so presence outweighs any
             * size. Sizes go into lower bits: alpha mod 16 from bit 24, green from 20, blue from
             * 16, red from 12, depth mod 64 from bit 6 and stencil mod 64 in the low bits. The
             * default request {8,8,8,8,24,8} scores 2,022,213,128.
             */
            private void computeScore() {
                if (this.attribs[4] > 0) { // DEPTH_SIZE
                    this.score += 512 * 1024 * 1024 + ((this.attribs[4] % 64) << 6);
                }
                if (this.attribs[5] > 0) { // STENCIL_SIZE
                    this.score += 256 * 1024 * 1024 + (this.attribs[5] % 64);
                }
                if (this.attribs[3] > 0) { // ALPHA_SIZE
                    this.score += 1024 * 1024 * 1024 + ((this.attribs[3] % 16) << 24);
                }
                if (this.attribs[1] > 0) { // GREEN_SIZE
                    this.score += (this.attribs[1] % 16) << 20;
                }
                if (this.attribs[2] > 0) { // BLUE_SIZE
                    this.score += (this.attribs[2] % 16) << 16;
                }
                if (this.attribs[0] > 0) { // RED_SIZE
                    this.score += (this.attribs[0] % 16) << 12;
                }
            }

            /**
             * Returns -1, 0 or 1 by score alone, so configs with equal scores compare as equal.
             */
            public int compareScore(final ConfigEntry another) {
                if (this.score < another.score) {
                    return -1;
                }
                return this.score > another.score ? 1 : 0;
            }

            @Override
            public String toString() {
                return "{ color: " + this.attribs[3] + this.attribs[2] + this.attribs[1] + this.attribs[0] + "; depth: " + this.attribs[4] + "; stencil: " + this.attribs[5] + ";}";
            }
        }
    }

    /**
     * Timer handler for the watchdogs, created in the constructor.
     */
    private Handler mHandler;
    /**
     * Debug-only handler that replays touch events; null outside debug mode.
     */
    private Handler mEventHandler;
    /**
     * Each watchdog task is one shared instance, so removeCallbacks cancels exactly the one that
     * was posted.
     */
    private GameGLSurfaceView.SurfaceCreatedTask mDestroyTaskOnSurfaceCreated = new GameGLSurfaceView.SurfaceCreatedTask();
    private GameGLSurfaceView.SurfaceChangedTask mDestroyTaskOnSurfaceChanged = new GameGLSurfaceView.SurfaceChangedTask();
    private GameGLSurfaceView.SurfaceDestroyedTask mDestroyTaskOnSurfaceDestroyed = new GameGLSurfaceView.SurfaceDestroyedTask();
    /**
     * Runs after the delay posted on each move. A changed stamp means newer moves arrived, so
     * mIsMove stays true and move runnables keep requesting frames; an unchanged one means moves
     * stopped.
     */
    private class TouchMoveTask implements Runnable {
        private long touchTime;

        public TouchMoveTask(long touchTime) {
            this.touchTime = touchTime;
        }

        @Override
        public void run() {
            if (mCurrentTouchTime != touchTime) {
                mIsMove = true;
            } else {
                //The user may not be moving. The setting mode to RENDERMODE_CONTINUOUSLY.
                mIsMove = false;
                setRenderMode(1);
            }

        }
    }


    /**
     * Fires after the timeout; the process is killed only if surfaceCreated has not yet set its
     * finished flag.
     */
    private class SurfaceCreatedTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceCreatedFinished) {
                int pid = android.os.Process.myPid();
                ProcessUtils2.killProcess(pid);
            }
        }
    }

    /**
     * Same check for surfaceDestroyed.
     */
    private class SurfaceDestroyedTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceDestroyedFinished) {
                int pid = android.os.Process.myPid();
                ProcessUtils2.killProcess(pid);
            }
        }
    }

    /**
     * Same check for surfaceChanged.
     */
    private class SurfaceChangedTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceChangedFinished) {
                int pid = android.os.Process.myPid();
                ProcessUtils2.killProcess(pid);
            }
        }
    }

    /**
     * Message code that TouchEventHandler acts on; any other code is ignored.
     */
    public static final int MSG_DEBUG_ON_TOUCH_EVENT = 1;

    public static final int TOUCH_MODE_RESPONSE = 1;
    public static final int TOUCH_MODE_RENDER = 2;


    /**
     * reqGlEsVersion stores the major version in its high 16 bits, so 0x30000 and above means ES
     * 3.0 or later.
     */
    private boolean checkGLVersion(Context context) {
        final ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x30000;
    }

    /**
     * Only replaces mGlVersion and mGLContextAttrs; it calls nothing else. The MSAA sample count
     * is 64 for version 3 and 4 otherwise.
     */
    public void updateEglConfigAttribs(int version,boolean stencil,boolean depth,boolean alpha,boolean msaa,boolean preserve) {
        int msaaSamples = version == 3 ? 64 : 4;
        mGlVersion = version;
        mGLContextAttrs = new int[]{
                8,
                8,
                8,
                stencil?8:0,
                depth?24:0,
                alpha?8:0,
                msaaSamples,
                msaa?1:0,
                msaa?2:0,
                !preserve?1029:5
        };
    }
}
