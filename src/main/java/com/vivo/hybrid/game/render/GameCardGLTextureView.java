/*
 * A TextureView that hosts a Cocos2d-x game card: it picks an EGL config close to 8-8-8-8 colour
 * with 24 depth and 8 stencil, turns touches into native touch calls queued through queueEvent,
 * and switches render mode on pause, resume and during drags. JsThreadExecutor work goes through
 * the same queueEvent path as touches. Outside the main process, surface size-change and destroy
 * callbacks run under a watchdog on a worker handler that kills the process if the superclass call
 * does not return within the timeout.
 */
package com.vivo.hybrid.game.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.plugin.egl.GLTextureView;
import com.vivo.hybrid.game.jsruntime.JsThreadExecutor;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GameCardGLTextureView extends GLTextureView implements JsThreadExecutor {
    public static final int TOUCH_MODE_RENDER = 2;
    public static final int TOUCH_MODE_RESPONSE = 1;

    /**
     * Watchdog delay in milliseconds used when mGltimeoutinmillisecs is still negative on a
     * size-change callback.
     */
    private static final int DEFAULT_GL_CHANGED_TIMEOUT_IN_MILLISECS = 4000;

    private static final int DEFAULT_GL_DESTROYED_TIMEOUT_IN_MILLISECS = 4000;

    private boolean mStopHandleTouchAndKeyEvents = false;

    /**
     * Six requested sizes in the order red, green, blue, alpha, depth, stencil, which is also the
     * order ConfigScore uses for its components.
     */
    private int[] mGLContextAttrs = null;

    private boolean mIsMove  = false;

    private boolean mIsGameResume;

    private long mCurrentTouchTime;

    private boolean mShouldOptimizeTouch = false;

    private GameCardRenderer mGameCardRender;

    private volatile boolean mSurfaceChangedFinished;

    /**
     * When true, surface callbacks outside the main process are wrapped by the watchdog tasks;
     * when false they call the superclass directly.
     */
    private volatile boolean mGltimeouton = true;

    private volatile boolean mSurfaceDestroyedFinished;

    private boolean isMainProcess;

    private Handler mHandler;

    /**
     * Starts at -1 and is filled lazily by whichever surface callback runs first, so that
     * callback's default becomes the timeout for both.
     */
    private volatile int mGltimeoutinmillisecs = -1;

    private SurfaceChangedTimeoutTask mDestroyTaskOnSurfaceChanged
            = new SurfaceChangedTimeoutTask();

    private SurfaceDestroyedTimeoutTask mDestroyTaskOnSurfaceDestroyed
            = new SurfaceDestroyedTimeoutTask();

    public GameCardGLTextureView(Context context) {
        this(context, null);
    }

    public GameCardGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
        // Read by GameEGLConfigChooser both to build the exact eglChooseConfig request and as the
        // target score for the fallback search.
        mGLContextAttrs = new int[] {8, 8, 8, 8, 24, 8};
        setEGLConfigChooser(new GameEGLConfigChooser(mGLContextAttrs));
        isMainProcess = ProcessUtils2.isMainProcess(context);
        // The handler exists only outside the main process; the surface callbacks return early in
        // the main process, so they never touch a null handler.
        if (!isMainProcess) {
            mHandler = WorkerThread.makeScheduleHandler("gamegl-timer");
        }
    }

    public void setGameRender(GameCardRenderer gameRender) {
        // Marked resumed so the first onPause after attaching a renderer takes a snapshot.
        mIsGameResume = true;
        setRenderer(gameRender);
        mGameCardRender = gameRender;
    }

    public void setShouldOptimizeTouch(boolean value) {
        mShouldOptimizeTouch = value;
    }

    public boolean isShouldOptimizeTouch() {
        return mShouldOptimizeTouch;
    }

    @Override
    public void onPause() {
        // render only when dirty
        setRenderMode(0);
        // Only a pause that follows a resume asks for a snapshot, and requestRender queues one
        // frame so it is drawn while the view stays in on-demand mode; repeated pauses skip this.
        if (mIsGameResume) {
            mGameCardRender.requestSnapshot();
            requestRender();
        }
        mIsGameResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsGameResume = true;
        // render continuously
        setRenderMode(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!this.isInEditMode()) {
            if (mGameCardRender != null) {
                // The renderer is told the new size only once it has been set through
                // setGameRender.
                mGameCardRender.setSurfaceSize(w, h);
            }
        }
    }

    @Override
    public void runOnJsThread(Runnable runnable, boolean isTimerDelay) {
        // isTimerDelay is ignored; every runnable goes to queueEvent in the order it is submitted.
        queueEvent(runnable);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int count = event.getPointerCount();
        final int[] pointerIdsMove = new int[count];
        final float[] xPointsMove = new float[count];
        final float[] yPointsMove = new float[count];
        // Coordinates are copied out now because the queued runnables run later, after this method
        // has returned, and must not read the MotionEvent then.
        for(int i = 0; i < count; ++i) {
            pointerIdsMove[i] = event.getPointerId(i);
            xPointsMove[i] = event.getX(i);
            yPointsMove[i] = event.getY(i);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (this.mStopHandleTouchAndKeyEvents) {
                    return true;
                }
                // Shifting the action by 8 bits extracts the pointer index of the pointer that
                // went down, which differs from its pointer id.
                final int indexPointerDown = event.getAction() >> 8;
                final int idPonterDown = event.getPointerId(indexPointerDown);
                final float xPointerDown = event.getX(indexPointerDown);
                final float yPointerDown = event.getY(indexPointerDown);
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(idPonterDown, xPointerDown, yPointerDown);
                    }
                });
                break;
            }
            case MotionEvent.ACTION_DOWN:
                if (this.mStopHandleTouchAndKeyEvents) {
                    return true;
                }

                final int id = event.getPointerId(0);
                final float x = xPointsMove[0];
                final float y = yPointsMove[0];
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE: {
                // During a drag the view drops to on-demand rendering and schedules a check; the
                // move runnable then requests frames itself while newer moves keep arriving.
                if (mShouldOptimizeTouch) {
                    this.setRenderMode(0);
                    // The animation interval is doubled and divided by 1,000,000 before being used
                    // as the postDelayed delay in milliseconds; for example an interval of
                    // 16,666,666 gives 33.
                    long delay = GameRender.sAnimationInterval * 2L / ((1000 * 1000));
                    // Each move stamps its event time so the delayed check can tell whether
                    // another move followed it.
                    mCurrentTouchTime = event.getEventTime();
                    this.postDelayed(new TouchMoveCheckTask(mCurrentTouchTime), delay);
                }
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesMove(pointerIdsMove, xPointsMove, yPointsMove);
                        if (mIsMove && mShouldOptimizeTouch) {
                            requestRender();
                        }
                    }
                });
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int indexPointUp = event.getAction() >> 8;
                final int idPointerUp = event.getPointerId(indexPointUp);
                final float xPointerUp = event.getX(indexPointUp);
                final float yPointerUp = event.getY(indexPointUp);
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
                    }
                });
                break;
            }
            case MotionEvent.ACTION_UP:
                // Up events are always forwarded, even when down events are being ignored, so the
                // native side can close any touch it saw start.
                int id1 = event.getPointerId(0);
                float x1 = xPointsMove[0];
                float y1 = yPointsMove[0];
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesEnd(id1, x1, y1);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    public void run() {
                        Cocos2dxRenderer.nativeTouchesCancel(pointerIdsMove, xPointsMove, yPointsMove);
                    }
                });
                break;
        }
        // Every event is reported as consumed, including actions the switch does not handle.
        return true;
    }

    /**
     * Runs on the UI thread after the delay. If mCurrentTouchTime changed, a later move superseded
     * this one and mIsMove stays true; if it still equals the stamp, no move came in time, so
     * continuous rendering resumes.
     */
    private class TouchMoveCheckTask implements Runnable {
        private long touchTime;

        public TouchMoveCheckTask (long time) {
            touchTime = time;
        }

        @Override
        public void run() {
            if (mCurrentTouchTime != touchTime) {
                mIsMove = true;
            } else {
                mIsMove = false;
                setRenderMode(1);
            }
        }
    }

    /**
     * Asks EGL for an exact match first and, if none exists, ranks every ES2-renderable config by
     * ConfigScore and picks the one whose score is just above the requested sizes' score.
     */
    public class GameEGLConfigChooser implements GLTextureView.EGLConfigChooser {
        protected int[] attribs;
        public GameEGLConfigChooser(int[] attribs) {
            this.attribs = attribs;
        }

        /**
         * Returns defaultValue when EGL cannot report the attribute, so an unreadable size scores
         * as absent.
         */
        private int getConfigAttrib(EGL10 egl10, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            int[] value = new int[1];
            if (egl10.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }
        /**
         * Packs a config's sizes into one int so configs can be sorted and binary-searched by a
         * single comparison.
         */
        class ConfigScore implements Comparable {
            public EGLConfig config = null;
            public int[] components = null;
            public int score = 0;

            @Override
            public int compareTo(Object other) {
                return compareScore((ConfigScore) other);
            }

            public ConfigScore(EGL10 egl, EGLDisplay display, EGLConfig configToScore) {
                config = configToScore;
                components = new int[6];
                components[0] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_RED_SIZE, 0);
                components[1] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_GREEN_SIZE, 0);
                components[2] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_BLUE_SIZE, 0);
                components[3] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_ALPHA_SIZE, 0);
                components[4] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_DEPTH_SIZE, 0);
                components[5] = getConfigAttrib(egl, display, configToScore, EGL10.EGL_STENCIL_SIZE, 0);
                computeScore();
            }

            public ConfigScore(int[] values) {
                components = values;
                computeScore();
            }

            /**
             * Presence bonuses rank alpha highest, then depth, then stencil, before the bit sizes;
             * colours are taken modulo 16 and depth and stencil modulo 64. The largest possible
             * sum is exactly Integer.MAX_VALUE, so it cannot overflow. For {8,8,8,8,24,8}: depth
             * 536872448, stencil 268435464, alpha 1207959552, green 8388608, blue 524288, red
             * 32768, total 2022213128.
             */
            private void computeScore() {
                if (components[4] > 0) {
                    score += 512 * 1024 * 1024 + (components[4] % 64) * 64;
                }
                if (components[5] > 0) {
                    score += 256 * 1024 * 1024 + components[5] % 64;
                }
                if (components[3] > 0) {
                    score += 1024 * 1024 * 1024 + (components[3] % 16) * 16 * 1024 * 1024;
                }
                if (components[1] > 0) {
                    score += (components[1] % 16) * 1024 * 1024;
                }
                if (components[2] > 0) {
                    score += (components[2] % 16) * 64 * 1024;
                }
                if (components[0] > 0) {
                    score += (components[0] % 16) * 16 * 16 * 16;
                }
            }

            public int compareScore(ConfigScore other) {
                if (score < other.score) {
                    return -1;
                }
                if (score > other.score) {
                    return 1;
                }
                return 0;
            }

            @Override
            public String toString() {
                // Prints alpha, blue, green, red concatenated with no separators, so 8,8,8,8 shows
                // as 8888.
                return "{ " + "color: " + components[3] + components[2] + components[1] + components[0] + "; depth: "
                        + components[4] + "; stencil: " + components[5] + ";}";
            }
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Fifteen entries: fixed keys interleaved with the six requested sizes in attribs
            // order, then one more fixed key and value pair and a closing value.
            int[] iattrs = new int[15];
            iattrs[0] = 12324;
            iattrs[1] = this.attribs[0];
            iattrs[2] = 12323;
            iattrs[3] = this.attribs[1];
            iattrs[4] = 12322;
            iattrs[5] = this.attribs[2];
            iattrs[6] = 12321;
            iattrs[7] = this.attribs[3];
            iattrs[8] = 12325;
            iattrs[9] = this.attribs[4];
            iattrs[10] = 12326;
            iattrs[11] = this.attribs[5];
            iattrs[12] = 12352;
            iattrs[13] = 4;
            iattrs[14] = 12344;
            EGLConfig[] configs = new EGLConfig[1];
            int[] iConfigCount = new int[1];
            // Only one config is requested, and it is used only if EGL reports at least one match.
            if (egl.eglChooseConfig(display, iattrs, configs, configs.length, iConfigCount) && iConfigCount[0] > 0) {
                return configs[0];
            }

            int[] ClosestAttrs = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
            // The first call passes no array and only fills iConfigCount, which sizes the arrays
            // for the second call that actually fetches the configs.
            if (egl.eglChooseConfig(display, ClosestAttrs, null, 0, iConfigCount) && iConfigCount[0] > 0) {
                int iCountConfigs;
                iCountConfigs = iConfigCount[0];
                ConfigScore[] closestConfigs = new ConfigScore[iCountConfigs];
                EGLConfig[] eglConfigs = new EGLConfig[iCountConfigs];
                egl.eglChooseConfig(display, ClosestAttrs, eglConfigs, iCountConfigs, iConfigCount);
                for (int j = 0; j < iCountConfigs; j++) {
                    closestConfigs[j] = new ConfigScore(egl, display, eglConfigs[j]);
                }
                // Sorting ascending by score is what the binary search below relies on.
                Arrays.sort(closestConfigs);

                int iLeft = 0;
                ConfigScore testConfig = new ConfigScore(this.attribs);
                int iRight = iCountConfigs;
                // Leaves iLeft at the last index whose score is not above the target; index 0 is
                // never compared, so it stands as the floor.
                while (iLeft < iRight - 1) {
                    int iMid = (iLeft + iRight) / 2;
                    if (testConfig.compareScore(closestConfigs[iMid]) < 0) {
                        iRight = iMid;
                    } else {
                        iLeft = iMid;
                    }
                }
                // Steps one up unless already at the end. For scores 10, 20, 30 and a target of
                // 20, the search stops at index 1 and this returns index 2, the config scored 30.
                if (iLeft != iCountConfigs - 1) {
                    iLeft++;
                }
                LogUtils.logDebug("GameEGLConfigChooser", "Can't find EGLConfig match: " + testConfig + ", instead of closest one:" + closestConfigs[iLeft]);
                return closestConfigs[iLeft].config;
            }
            LogUtils.logWtf("GameEGLConfigChooser", "Can not select an EGLConfig for rendering.");
            // Null is returned when no ES2-renderable config exists at all.
            return null;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        boolean ret = false;
        // The watchdog applies only outside the main process.
        if (isMainProcess) {
            return super.onSurfaceTextureDestroyed(surface);
        }
        if (mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_DESTROYED_TIMEOUT_IN_MILLISECS;
        }
        if (mGltimeouton) {
            mSurfaceDestroyedFinished = false;
            // The kill task is armed before the blocking superclass call and removed right after
            // it; the finished flag covers the case where the task is already running when removal
            // happens.
            mHandler.postDelayed(mDestroyTaskOnSurfaceDestroyed, mGltimeoutinmillisecs);
            ret = super.onSurfaceTextureDestroyed(surface);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceDestroyed);
            mSurfaceDestroyedFinished = true;
        } else {
            ret = super.onSurfaceTextureDestroyed(surface);
        }
        return ret;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (isMainProcess) {
            super.onSurfaceTextureSizeChanged(texture, width, height);
            return;
        }
        if (mGltimeoutinmillisecs < 0) {
            mGltimeoutinmillisecs = DEFAULT_GL_CHANGED_TIMEOUT_IN_MILLISECS;
        }
        if (mGltimeouton) {
            mSurfaceChangedFinished = false;
            // Same watchdog sequence as for destroy, with its own task and flag, so a size change
            // and a destroy each have their own timeout and completion state.
            mHandler.postDelayed(mDestroyTaskOnSurfaceChanged, mGltimeoutinmillisecs);
            super.onSurfaceTextureSizeChanged(texture, width, height);
            mHandler.removeCallbacks(mDestroyTaskOnSurfaceChanged);
            mSurfaceChangedFinished = true;
        } else {
            super.onSurfaceTextureSizeChanged(texture, width, height);
        }
    }

    /**
     * Runs on the worker handler; if the destroy callback has not finished by the timeout, the
     * whole process is killed rather than left waiting.
     */
    private class SurfaceDestroyedTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!mSurfaceDestroyedFinished) {
                com.vivo.hybrid.game.utils.ProcessUtils2.killProcess(android.os.Process.myPid());
            }
        }
    }

    private class SurfaceChangedTimeoutTask implements Runnable {
        @Override
        public void run() {
            // mSurfaceChangedFinished is volatile because it is written on the thread running the
            // surface callback and read here on the worker thread.
            if (!mSurfaceChangedFinished) {
                com.vivo.hybrid.game.utils.ProcessUtils2.killProcess(android.os.Process.myPid());
            }
        }
    }
}
