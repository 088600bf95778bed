/*
 * Process-wide singleton that prepares the game runtime inside a host application. It holds the
 * context, the platform package and the lazy-load flag. onCreate runs load unless lazy loading was
 * set first; otherwise ensureLoad runs it later. load starts Fresco, adds the platform package's
 * native library directory to SoLoader, and registers memory callbacks. Those callbacks clear
 * image caches, may show a low-memory dialog once, and start a speed-up that excludes the host and
 * the current game.
 */
package com.vivo.hybrid.game.runtime;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.soloader.DirectorySoSource;
import com.facebook.soloader.SoLoader;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 快应用Runtime的委托类，在其他应用中初始化上下文与快应用相关的依赖库，内部对应用的Application的实现进行了封装，使业务从对应用Application的依赖中解脱出来.
 */
public class RuntimeApplicationDelegate {

    private static final String TAG = "RuntimeApplicationDeleg";

    /**
     * setContext always overwrites this, while onCreate fills it only when it is still null.
     */
    private Context mContext;
    private String mPlatform;
    /**
     * Set by the first onLowMemory call and never cleared, so the dialog can appear only from the
     * second call on.
     */
    private boolean isLowMemory;
    /**
     * Keeps the low-memory dialog to at most one showing per process.
     */
    private boolean mHasShow;

    private RuntimeApplicationDelegate() {
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * exactly once, with class initialization giving thread safety.
     */
    private static class ApplicationDelegateHolder {
        private static final RuntimeApplicationDelegate INSTANCE = new RuntimeApplicationDelegate();
    }

    public static RuntimeApplicationDelegate getInstance() {
        return ApplicationDelegateHolder.INSTANCE;
    }

    /**
     * used for mini game init in background
     */
    private boolean mLazyLoad = false;

    private boolean mIsMainProcess = false;

    public void setContext(Context context) {
        mContext = context;
        CommonHelper.init();
    }

    public boolean isMainProcess() {
        return mIsMainProcess;
    }

    public void setIsMainProcess(boolean mIsMainProcess) {
        this.mIsMainProcess = mIsMainProcess;
    }

    public boolean getIsLowMemory(){
        return isLowMemory;
    }

    /**
     * 设置快应用所在的平台的包名
     */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /**
     * 获取快应用当前平台的包名.
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * 初始化代码, 请在Application的{@link android.app.Application#onCreate()}中使用.
     *
     * @param context 当前应用的上下文
     */
    public void onCreate(Context context) {
        if (mContext == null) {
            mContext = context;
        }

        if (!mLazyLoad) {
            load();
        }
    }

    private void load() {
        FrescoUtils.initializeAsync(mContext);
        try {
            SoLoader.init(mContext, false /* native exopackage */);
            // Libraries in the platform's native directory are searched before SoLoader's
            // defaults. If SoLoader or the platform lookup throws, the error is logged and the
            // memory callbacks are not registered.
            SoLoader.prependSoSource(
                    new DirectorySoSource(
                            new File(getApplicationInfo().nativeLibraryDir),
                            0));

            registerComponentCallbacks();
        } catch (Exception e) {
            LogUtils.logError(TAG, "load failed!", e);
        }
    }

    private void registerComponentCallbacks() {
        mContext.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onLowMemory() {
                LogUtils.logWarning(TAG, "onLowMemory");
                // Showing the dialog needs an earlier low-memory call, no earlier dialog, a last
                // recorded memory above 300 and a last free memory below 300 in the report helper.
                if (isLowMemory && !mHasShow && GameRuntimeReportHelper.getInstance().mLastRecordMemory > 300 &&
                        GameRuntimeReportHelper.getInstance().mLastFreeMemory < 300) {
                    mHasShow = true;
                    showExceptionDialog();
                }
                isLowMemory = true;
                // Cache clearing, garbage collection and the speed-up run on the executor. In
                // offscreen rendering or game-card mode, the task stops after the cache clear and
                // GC.
                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        FrescoUtils.clearMemoryCaches();
                        System.gc();
                        System.runFinalization();
                        if (GameRuntime.getInstance().isOffscreenRenderMode()
                            || GameRuntime.getInstance().isGameCard()) {
                            return;
                        }
                        // The host package, the running game's app id and the two game-center
                        // packages are kept out of the speed-up.
                        Set<String> excludes = new HashSet<>();
                        excludes.add(mContext.getPackageName());
                        excludes.add(GameRuntime.getInstance().getAppId());
                        excludes.add("com.vivo.minigamecenter");
                        excludes.add("com.vivo.quickgamecenter");
                        GameSpeedUp.getInstance().startSpeedUp(mContext, excludes, new GameSpeedUp.SpeedUpListener() {
                            @Override
                            public void onSpeedUpFinished(boolean result, long appsCleaned) {
                                LogUtils.logWtf(TAG, "onLowMemory PhoneSpeedUp speedUp success!");
                            }
                        });

                    }
                });
            }

            @Override
            public void onTrimMemory(int level) {
                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Levels at or above TRIM_MEMORY_UI_HIDDEN (20) clear the caches.
                        // RUNNING_LOW (10) through 19, e.g. RUNNING_CRITICAL (15), only trim.
                        // Lower levels do nothing.
                        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                            FrescoUtils.clearMemoryCaches();
                        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                            FrescoUtils.trimOnLowMemory();
                        }
                    }
                });
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // nothing to do
            }
        });
    }

    private void showExceptionDialog() {
        // Runs on the UI thread. Without a root view nothing is shown, and any exception is only
        // logged.
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameRootView manager = GameRuntime.getInstance().getGameRootView();
                    if (manager != null) {
                        manager.showExceptionDialog(1,
                                mContext.getResources().getString(R.string.game_low_memory_hint), true);
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "onLowMemory failed!");
                }

            }
        });
    }


    private ApplicationInfo getApplicationInfo() {
        Context context = getContext();
        try {
            // With no platform set, the host's own info is used. A missing platform package
            // becomes a RuntimeException, which load catches and logs.
            return TextUtils.isEmpty(mPlatform) ? context.getApplicationInfo()
                    : context.getPackageManager().getApplicationInfo(mPlatform, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Not found the platform for RuntimeApplicationDelegate!");
        }
    }

    public String getVendor() {
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }


    public Context getContext() {
        if (mContext == null) {
            return null;
        }
        return mContext;
    }

    /**
     * Set or reset lazy load state, should be called before onCreate().
     */
    public void setLazyLoad(boolean lazy) {
        // Takes effect only before onCreate, because onCreate reads it once to decide whether to
        // load.
        mLazyLoad = lazy;
    }

    // Manually load anything that's required when lazy loading is specified.
    public void ensureLoad() {
        // Clears the flag and calls load unconditionally, so calling it after load has already run
        // repeats the whole initialization.
        mLazyLoad = false;
        load();
    }
}
