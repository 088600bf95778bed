/*
 * Drives the Cocos native renderer from GLSurfaceView callbacks: native init runs once, either
 * early through preNativeInit or in onSurfaceCreated, then surface size changes are forwarded and
 * each frame is rendered. The game size lives in GameRuntime and is compared with surface sizes
 * reduced to long and short sides, so rotations, split-screen, foldables and Unity games each lead
 * to nativeOnSurfaceChanged or to nativeOnSurfaceSizeChange with scale factors. Each frame may
 * clear buffers, samples FPS, throttles to the static animation interval set by
 * setPreferredFramesPerSecond, renders, and in debug mode captures screenshots. Callbacks return
 * early when GlPreManager reports another GL thread or takes over thread ownership.
 */
package com.vivo.hybrid.game.render;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLES31;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.inspector.screenshot.ScreenshotCapture;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ScriptExecutor;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.recorder2.GameActivityRecorder;
import com.vivo.hybrid.game.render.egl.GLSurfaceView;
import com.vivo.hybrid.game.render.egl.GlPreManager;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.SingletonCounter;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * 渲染游戏的Render
 */

public class GameRender implements GLSurfaceView.Renderer {
    private static final String TAG = "GameRender-GLThread";
    private Context mContext;
    private String mOrientation; // 横竖屏的信息
    protected int mScreenWidth;
    protected int mScreenHeight;
    private int mRealWidth;
    private int mRealHeight;
    /**
     * Either this or a positive skipped-frame limit turns on frame counting in updateFPS.
     */
    private boolean mNeedShowFPS = true;
    private int mSkippedFrameWarningLimit = 0;
    /**
     * Start of the current FPS sampling window in nanoseconds; mFrameCount counts the frames drawn
     * since then.
     */
    private long mOldNanoTime = 0;
    private long mFrameCount = 0;
    private boolean mNativeInitCompleted = false;
    private long mNextNanoTime = 0;
    /**
     * Size last given to native init or resize, chosen by updateScreenSize from GameRuntime or the
     * constructor fallback.
     */
    private int mInitWidth;
    private int mInitHeight;
    /**
     * One frame at 60 fps in nanoseconds; intervals longer than this make limitPreferredFrames
     * throttle.
     */
    public static final long INTERVAL_60_FPS = 16666666L;
    public static final long NANOSECONDSPERSECOND = 1000000000L;
    public static final long NANOSECONDSPERMICROSECOND = 1000000;
    /**
     * Static and written by the static setPreferredFramesPerSecond, so one rate applies to every
     * renderer instance.
     */
    public static long sAnimationInterval = INTERVAL_60_FPS;
    public static long sDefaultAnimationInterval = INTERVAL_60_FPS;
    /**
     * Taken after each throttle check; the next frame's cost is measured from it.
     */
    private long mLastTickInNanoSeconds;
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    public boolean mEnableSurfaceSize;
    /**
     * Scale factors last sent with nativeOnSurfaceSizeChange, set back to 1 when the surface
     * returns to the game size.
     */
    public float mSurfaceSizeX;
    public float mSurfaceSizeY;
    /**
     * Set inside the deferred re-call, so the one-second postponement in onSurfaceChanged happens
     * at most once per renderer.
     */
    private boolean mHasChangeDelay;
    private int mScreencastSample = 0;
    /**
     * mIsPreInit means nativeInit already ran in preNativeInit; together with mHasInit it keeps
     * onSurfaceCreated from initializing a second time.
     */
    private boolean mIsPreInit = false; //是否预初始化了
    private boolean mHasInit = false; //是否初始化了

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public GameRender(Context context, String orientation) {
        mContext = context;
        mOrientation = orientation;
        mRealWidth = GameScreenUtils.getRealScreenWidth(mContext);
        mRealHeight = GameScreenUtils.getRealScreenHeight(mContext);
        // Orders the real screen sides by the game's orientation, e.g. a 1080x2400 screen gives
        // 2400x1080 for a landscape game and 1080x2400 for a portrait one.
        if (GameRuntime.getInstance().isLand()) {
            mScreenWidth = Math.max(mRealWidth, mRealHeight);
            mScreenHeight = Math.min(mRealWidth, mRealHeight);
        } else {
            mScreenWidth = Math.min(mRealWidth, mRealHeight);
            mScreenHeight = Math.max(mRealWidth, mRealHeight);
        }
    }

    /**
     * 设置屏幕尺寸
     */
    public void setScreenSize(int width, int height) {
        if (width > 0 && height > 0) {
            // Once the JS runtime is created, any new size is ignored.
            if (GameRuntime.getInstance().isGameJsRuntimeCreated()) {
                return;
            }
            // The side meant to be longest must equal the real screen's long side: with a
            // 1080x2400 screen a landscape game accepts only width 2400, a portrait game only
            // height 2400.
            if (GameRuntime.getInstance().isLand() && width != Math.max(mRealWidth, mRealHeight)) {
                return;
            }
            if (!GameRuntime.getInstance().isLand() && height != Math.max(mRealWidth, mRealHeight)) {
                return;
            }
            mScreenWidth = width;
            mScreenHeight = height;
            // Accepted sizes are stored in GameRuntime, where updateScreenSize and
            // onSurfaceChanged read them.
            GameRuntime.getInstance().setScreenWidthHeight(mScreenWidth, mScreenHeight);
        }
    }

    /**
     * 预先初始化
     */
    public void preNativeInit() {
        // Native init is skipped here when updateGlThreadOwner returns true.
        if (GlPreManager.getInstance().updateGlThreadOwner()) {
            return;
        }
        // nativeInit runs at most once; mIsPreInit sends the later onSurfaceCreated to its resize
        // check instead of a second init.
        if (!mHasInit) {
            LogUtils.logWarning(TAG, "----preNativeInit---- width=" + mScreenWidth + "  height=" + mScreenHeight);
            updateScreenSize();
            Cocos2dxRenderer.nativeInit(mInitWidth, mInitHeight, "");
            mHasInit = true;
            mIsPreInit = true;
            ScriptExecutor.scriptReady = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (GlPreManager.getInstance().updateGlThreadOwner()) {
            return;
        }

        // Set on every surface creation that passes the owner check, including when init already
        // happened in preNativeInit.
        ScriptExecutor.scriptReady = true;
        // Read before updateScreenSize, so the check below uses the runtime size as it was before
        // any fallback is written.
        final int width = GameRuntime.getInstance().getScreenWidth();
        final int height = GameRuntime.getInstance().getScreenHeight();
        if (!mIsPreInit && !mHasInit) {
            updateScreenSize();
            LogUtils.logWarning(TAG, "----onSurfaceCreated---- width=" + mInitWidth + "  height=" + mInitHeight);
            Cocos2dxRenderer.nativeInit(mInitWidth, mInitHeight, "");
            mHasInit = true;
        } else {//当opengl的width和height和传入的不符合，走一遍surface变化
            // Both sides must differ and be nonzero; updateScreenSize then adopts the runtime
            // size, e.g. init 1080x2400 with runtime 1200x2600 resizes native to 1200x2600, while
            // runtime 1080x2600 changes only the height and is skipped.
            if (mInitWidth != width && mInitHeight != height && width != 0 && height != 0) {
                updateScreenSize();
                LogUtils.logWarning(TAG, "----nativeOnSurfaceChanged---- width=" + mInitWidth + "  height=" + mInitHeight);
                Cocos2dxRenderer.nativeOnSurfaceChanged(mInitWidth, mInitHeight);
            }
        }
        mNativeInitCompleted = true;
        // Resets the FPS and throttle baselines so time before the surface existed is not counted
        // as frame time.
        mOldNanoTime = System.nanoTime();
        mNextNanoTime = mOldNanoTime + sAnimationInterval;
        mLastTickInNanoSeconds = System.nanoTime();
        GameMultiTurboManager.getDefault().updateGameInfoLaunch(Process.myTid());
    }

    /**
     * Uses the GameRuntime size when both sides are nonzero; otherwise falls back to the
     * constructor's oriented size and writes it to GameRuntime so later reads agree.
     */
    private void updateScreenSize() {
        int width = GameRuntime.getInstance().getScreenWidth();
        int height = GameRuntime.getInstance().getScreenHeight();
        if (width == 0 || height == 0) {
            mInitWidth = mScreenWidth;
            mInitHeight = mScreenHeight;
            GameRuntime.getInstance().setScreenWidthHeight(mScreenWidth, mScreenHeight);
        } else {
            mInitWidth = width;
            mInitHeight = height;
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // While another GL thread is active, resize events are dropped by this renderer.
        final boolean bHasOtherGlThread = GlPreManager.getInstance().hasOtherGlThread();
        if (bHasOtherGlThread) {
            LogUtils.logInfo(TAG, "onSurfaceChanged hasOtherGlThread...");
            return;
        }
        final Activity activity = GameRuntime.getInstance().getActivity();
        final boolean isMultiWindowMode = activity != null && GameScreenUtils.isInMultiWindowMode(activity);
        // Before the first frame on foldables, pads or multi-window, the first change is postponed
        // one second and replayed on the JS thread; mHasChangeDelay then stops any further
        // postponement.
        if (!mHasChangeDelay && !GameRuntime.getInstance().isFirstFrameShow() && GameRuntime.getInstance().isGameFrontRunning() && (GameScreenUtils.isVivoFoldable() || GameScreenUtils.isVivoPad() || isMultiWindowMode)) {
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameRuntime.getInstance().runOnJsThread(new Runnable() {
                        @Override
                        public void run() {
                            mHasChangeDelay = true;
                            onSurfaceChanged(gl, width, height);
                        }
                    });
                }
            }, 1000);
            return;
        }

        int currentWidth = GameRuntime.getInstance().getScreenWidth();
        int currentHeight = GameRuntime.getInstance().getScreenHeight();
        LogUtils.logInfo(TAG, "----onSurfaceChanged---- width:" + width + " height:" + height + " gameWidth:" + currentWidth + " gameHeight:" + currentHeight);
        // Both sizes are reduced to long and short sides so a pure rotation compares equal, e.g.
        // 2400x1080 and 1080x2400 both give 2400 and 1080.
        final int realWidth = Math.max(width, height);
        final int realHeight = Math.min(width, height);
        final int currentRealWidth = Math.max(currentWidth, currentHeight);
        final int currentRealHeight = Math.min(currentWidth, currentHeight);
        // True only when the sides themselves differ, not merely their order.
        final boolean isSizeChange = currentRealWidth != realWidth || currentRealHeight != realHeight;
        // Same sides with both swapped before the JS runtime exists: the game size is re-oriented
        // by isLand and sent straight to native, e.g. runtime 1080x2400 with surface 2400x1080 in
        // a landscape game becomes 2400x1080.
        if (currentRealWidth == realWidth && currentRealHeight == realHeight && currentWidth != width && currentHeight != height
                && !GameRuntime.getInstance().isGameJsRuntimeCreated()) {//突然变更
            mInitWidth = GameRuntime.getInstance().isLand() ? realWidth : realHeight;
            mInitHeight = GameRuntime.getInstance().isLand() ? realHeight : realWidth;
            GameRuntime.getInstance().setScreenWidthHeight(mInitWidth, mInitHeight);
            LogUtils.logWarning(TAG, "----nativeOnSurfaceChanged---- width=" + mInitWidth + "  height=" + mInitHeight);
            Cocos2dxRenderer.nativeOnSurfaceChanged(mInitWidth, mInitHeight);
        } else if (activity != null && GameScreenUtils.getMultiWindowState(mContext, activity.getClass().getName()) == 3) {//多窗口
            LogUtils.logWarning(TAG, "----MULTI_WINDOW---- width=" + width + "  height=" + height);
            onNativeSurfaceChanged(width, height, currentWidth, currentHeight, isSizeChange);
        } else {
            // Otherwise the surface size is oriented to the game's orientation; foldables get
            // extra handling before the native call.
            int fullScreenWidth = GameRuntime.getInstance().isLand() ? realWidth : realHeight;
            int fullScreenHeight = GameRuntime.getInstance().isLand() ? realHeight : realWidth;
            if (GameScreenUtils.isVivoFoldable()) {
                onSurfaceFoldScreenChanged(fullScreenWidth, fullScreenHeight, currentWidth, currentHeight, isSizeChange);
            } else {
                onNativeSurfaceChanged(fullScreenWidth, fullScreenHeight, currentWidth, currentHeight, isSizeChange);
            }
        }
    }

    private void onSurfaceFoldScreenChanged(int width, int height, int currentWidth, int currentHeight, boolean isSizeChange) {
        // Orientation of the current configuration, compared below with the fold orientation
        // recorded in GameRuntime.
        boolean currentIsScreenLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int currentRealWidth = GameScreenUtils.getRealScreenWidth(mContext);
        int currentRealHeight = GameScreenUtils.getRealScreenHeight(mContext);

        // 0：非分屏，1：横向分屏，2：竖向分屏
        int windowState = 0;
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null) {
            windowState = GameScreenUtils.getMultiWindowState(mContext, activity.getClass().getName());
        } else {
            // Without an activity the split state is guessed: a side equal to the real screen
            // means no split, otherwise an aspect above 1.5 means state 1, e.g. 2400x1000 gives
            // 2.4 and state 1, while 1200x1000 gives 1.2 and state 2.
            if (currentRealWidth == width || currentRealHeight == height) {//非分屏
                windowState = 0;
            } else if ((width * 1.0 / height) > 1.5) {
                windowState = 1;
            } else {
                windowState = 2;
            }
        }
        LogUtils.logInfo(TAG, "onSurfaceFoldScreenChanged currentScreenW:" + currentRealWidth + " currentScreenH:" + currentRealHeight + " w:" + width + " h:" + height);
        boolean isFoldScreenSize = false;
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad(mContext)) {//折叠屏
            //调整横竖屏方向
            final int realWidth = Math.max(width, height);
            final int realHeight = Math.min(width, height);
            // Without crop, the size follows the device's current orientation rather than the
            // game's.
            final boolean hasCrop = GameRuntime.getInstance().mIsFoldScreenCrop;
            if (!hasCrop) {
                width = currentIsScreenLand ? realWidth : realHeight;
                height = currentIsScreenLand ? realHeight : realWidth;
            }
            if (currentIsScreenLand != GameRuntime.getInstance().mIsFoldScreenLand && windowState == 0) {//横竖屏不一致，且没有在分屏
                //重新判断横竖屏
                final int foldRealWidth = GameScreenUtils.getRealScreenWidth(mContext);
                final int foldRealHeight = GameScreenUtils.getRealScreenHeight(mContext);
                LogUtils.logInfo(TAG, "foldWidth :" + foldRealWidth + " foldHeight:" + foldRealHeight + " hasCrop:" + hasCrop);
                if (!GameRuntime.getInstance().isLand() && hasCrop) {//竖屏模式下，剪裁导致的宽度变化，不按原始尺寸运行
                } else {
                    isFoldScreenSize = true;
                    // Width becomes the fold screen's short side when GameRuntime's fold
                    // orientation is landscape and its long side otherwise; height below takes the
                    // opposite side, and either replacement forces the scaled path.
                    width = GameRuntime.getInstance().mIsFoldScreenLand ? Math.min(foldRealWidth, foldRealHeight) : Math.max(foldRealWidth, foldRealHeight);
                }

                if (!GameRuntime.getInstance().isLand() || !hasCrop) {//横屏模式下，剪裁导致的高度变化，不按原始尺寸运行
                    isFoldScreenSize = true;
                    height = GameRuntime.getInstance().mIsFoldScreenLand ? Math.max(foldRealWidth, foldRealHeight) : Math.min(foldRealWidth, foldRealHeight);
                }
            }
        }

        LogUtils.logInfo(TAG, "onSurfaceFoldScreenChanged currentIsScreenLand:" + currentIsScreenLand +
                " isFoldScreenSize:" + isFoldScreenSize + " windowState:" + windowState);

        // isFoldScreenSize forces a size change even when the sides match the game size.
        onNativeSurfaceChanged(width, height, currentWidth, currentHeight, isSizeChange || isFoldScreenSize);
    }

    private void onNativeSurfaceChanged(int width, int height, int currentWidth, int currentHeight, boolean isSizeChange) {
        // 0：非分屏，1：横向分屏，2：竖向分屏
        int windowState = 0;
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null) {
            windowState = GameScreenUtils.getMultiWindowState(mContext, activity.getClass().getName());
        } else {
            // Same guess as in onSurfaceFoldScreenChanged, but measured against the game size
            // instead of the real screen.
            if (currentWidth == width || currentHeight == height) {//非分屏
                windowState = 0;
            } else if ((width * 1.0 / height) > 1.5) {
                windowState = 1;
            } else {
                windowState = 2;
            }
        }
        LogUtils.logInfo(TAG, "onNativeSurfaceChanged windowState:" + windowState);
        //调整自由窗口，分屏横竖的正确性
        if ((activity == null || !GameScreenUtils.isInFreeformMode(activity)) && windowState != 0 && GameRuntime.getInstance().isLand()) {
            final int realWidth = Math.max(width, height);
            final int realHeight = Math.min(width, height);
            height = windowState == 1 ? realWidth : realHeight;
            width = windowState == 2 ? realWidth : realHeight;
        }
        // Unity screens get a plain native resize and never keep scale factors.
        if (GameRuntime.getInstance().mIsUnityScreen) {
            mEnableSurfaceSize = false;
            LogUtils.logWarning(TAG, "nativeOnSurfaceChanged unity game w=" + width + " h:" + height);
            Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
            return;
        }
        if (isSizeChange) {
            mEnableSurfaceSize = true;
            // Scale is the new size over the game size rounded to two decimals, e.g. 1600 over
            // 2400 is 0.6667, which rounds to 0.67.
            float sizeX = Math.round(width * 100.0 / currentWidth) / 100.0f;
            float sizeY = Math.round(height * 100.0 / currentHeight) / 100.0f;
            mSurfaceSizeX = sizeX;
            mSurfaceSizeY = sizeY;
            LogUtils.logWarning(TAG, "nativeOnSurfaceSizeChange sizeX=" + sizeX + "  sizeY=" + sizeY + " w:" + width + " h:" + height);
            Cocos2dxRenderer.nativeOnSurfaceSizeChange(width, height, sizeX, sizeY);
        } else {
            // Sent once when leaving the scaled state, restoring the game size with factors 1;
            // later unchanged events send nothing.
            if (mEnableSurfaceSize) {
                mEnableSurfaceSize = false;
                mSurfaceSizeX = 1;
                mSurfaceSizeY = 1;
                LogUtils.logWarning(TAG, "nativeOnSurfaceSizeChange sizeX=1 sizeY=1" + " w:" + currentWidth + " h:" + currentHeight);
                Cocos2dxRenderer.nativeOnSurfaceSizeChange(currentWidth, currentHeight, 1, 1);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        final boolean bHasOtherGlThread = GlPreManager.getInstance().hasOtherGlThread();
        if (bHasOtherGlThread) {
            return;
        }
        // Throttling runs before nativeRender, so its sleep delays the frame about to be drawn;
        // recording and screencast follow the render.
        clearFlowerScreen(gl);
        updateFPS();
        limitPreferredFrames();
        Cocos2dxRenderer.nativeRender();
        startGameTimeRecorder();
        startGlScreencast(gl);
    }

    private void clearFlowerScreen(GL10 gl) {
        String appId = GameRuntime.getInstance().getAppId();
        // Buffers are cleared only for a known app id whose per-app config enables
        // flowerScreenClear.
        if (!TextUtils.isEmpty(appId)) {
            if (gl != null) {
                boolean enable = GameConfig.getBoolean("flowerScreenClear", "", appId);
                if (enable) {
                    gl.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT | GLES31.GL_STENCIL_BUFFER_BIT);
                }
            }
        }
    }

    private void updateFPS() {
        SingletonCounter.init();
        // Counts frames and, once more than a second has passed, reports the rate, e.g. 61 frames
        // over 1.02 s gives about 59.8 fps, then starts a new window.
        if (mNeedShowFPS || mSkippedFrameWarningLimit > 0) {
            mFrameCount++;
            long currentNanoTime = System.nanoTime();
            final long nanoSeconds = currentNanoTime - mOldNanoTime;
            if (nanoSeconds > NANOSECONDSPERSECOND) {
                double rtFPS = NANOSECONDSPERSECOND * mFrameCount * 1.0 / nanoSeconds;
                if (DebugManager.getOnGameInfoUpdatedListener() != null) {
                    DebugManager.getOnGameInfoUpdatedListener().onFPSUpdated((float) rtFPS);
                }
                // The frame count goes to the report helper before it is reset.
                GameRuntimeReportHelper.getInstance().calAvgFps(mFrameCount);
                mFrameCount = 0;
                mOldNanoTime = System.nanoTime();
            }
        }
    }

    private void startGameTimeRecorder() {
        if (!GameRuntime.getInstance().isGameCard()) {//非卡片 才记录
            // start runs only once; later frames find the recorder started.
            if (!GameActivityRecorder.getInstance().isStarted()) {
                GameActivityRecorder.getInstance().start();
            }
        }
    }

    /**
     * 开启录屏
     */
    private void startGlScreencast(GL10 gl) {
        // In debug mode after the first frame, the counter passes 8 on every ninth frame, so one
        // frame in nine is captured at the game's screen size.
        if (DebugManager.getInstance().isDebugMode() && GameRuntime.getInstance().getFirstFrameState()) {
            mScreencastSample++;
            if (mScreencastSample > 8) {
                mScreencastSample = 0;
                ScreenshotCapture.getInstance().capture(mContext, mScreenWidth, mScreenHeight, gl);
            }
        }
    }

    public static void setPreferredFramesPerSecond(int fps) {
        LogUtils.logWarning(TAG, "setPreferredFramesPerSecond fps:" + fps);
        // Interval in nanoseconds, e.g. 30 fps gives 33,333,333; fps 0 divides to infinity and the
        // cast yields Long.MAX_VALUE. The rate is also passed to GameMultiTurboManager under key
        // 11.
        sAnimationInterval = (long)(1.0 / fps * NANOSECONDSPERSECOND);
        GameMultiTurboManager.getDefault().updateGameInfo("11",String.valueOf(fps));
    }

    private void limitPreferredFrames() {
        // At 60 fps or faster nothing is throttled and the tick timestamp stays unchanged.
        if (GameRender.sAnimationInterval <= INTERVAL_60_FPS) {
            return;
        }
        long cost = System.nanoTime() - mLastTickInNanoSeconds;
        if (cost < GameRender.sAnimationInterval) {
            try {
                // The remaining time is divided by 1,000,000 into milliseconds and capped at 50,
                // e.g. at 30 fps with 10 ms spent 23 ms remain and the thread sleeps, while with
                // 28 ms spent only 5 remain and it does not; an interrupted sleep is ignored.
                long sleepMs = Math.min((GameRender.sAnimationInterval - cost) / NANOSECONDSPERMICROSECOND, 50);
                if (sleepMs > 8 && sleepMs < 50) {  /* 只在8~50ms之间休眠 */
                    Thread.sleep(sleepMs);
                }
            } catch (Exception ignore) {
            }
        }
        // Taken after any sleep, so the next frame's cost covers the render and other per-frame
        // work done since this point.
        mLastTickInNanoSeconds = System.nanoTime();
    }
}
