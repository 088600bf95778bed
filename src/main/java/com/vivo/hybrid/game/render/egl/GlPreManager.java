/*
 * Pre-starts the game's GL rendering pieces before a game is launched, and keeps a process-wide
 * record of the thread that does GL work. The constructor reads two feature flags and a
 * foldable-device check into preGlEnabled. preInit then loads the native library and builds the
 * surface view, runtime binding and portrait renderer. In parallel, executor tasks look up the
 * current launcher package, load its cached AppInfo and initialise the native engine environment.
 * Callers later pick up the prepared surface view and renderer through the getters.
 * updateGlThreadOwner records the first thread that calls it and flags any later caller that is a
 * different thread.
 */
package com.vivo.hybrid.game.render.egl;

import android.content.Context;
import android.text.TextUtils;

import com.nativelib.loader.NativeLibLoader;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameGLSurfaceView;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GlPreManager {
    private static final String TAG = "GLThread-GLPreManager";
    private static String defaultString = "";
    private static GlPreManager sInstance = null;
    private AppInfo appInfo;
    /**
     * Sentinel package meaning "no launched game known"; loadCachedApp replaces it with the
     * launcher's package and only reads the cache once it differs from this value.
     */
    private String appId = "com.vivo.hybrid.game.alive_sub_service";
    private int glThreadId;
    private GameRender render;
    private GameGLSurfaceView surfaceView;
    /**
     * Master switch for pre-starting GL. It is cleared if preInit fails, and GlThread.initEgl
     * checks it before doing any early EGL setup.
     */
    private AtomicBoolean preGlEnabled = new AtomicBoolean(true);
    private boolean otherGlThread;

    private Context preloadContext;

    /**
     * Pre-GL stays on only when both flags are true (each defaults to true) and the device is not
     * foldable; for example, a config value of true with a stored value of false disables it.
     */
    private GlPreManager() {
        // 保守处理，默认打开预绘制GL线程的开关
        boolean enable = GameConfig.getInstance().getBoolean("enablePreGlthreadV2", true);
        boolean enableMMKV = MMKVUtils.getDefaultMMKV().getBoolean("game_enable_preglthread", true);
        // 折叠屏机型不做预启动处理
        preGlEnabled.set(enable && enableMMKV && !GameScreenUtils.isVivoFoldable());
    }

    /**
     * Lazily creates the single instance; the synchronized modifier keeps two first callers from
     * each building one.
     */
    public static synchronized GlPreManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlPreManager();
        }
        return sInstance;
    }

    /**
     * Must run before getGlSurfaceView or getGameRender return anything; on any exception it
     * leaves the surface view null and turns pre-GL off, so the rest of the pre-start path stands
     * down.
     */
    public void preInit(final Context context) {
        preloadContext = context;
        try {
            if (preGlEnabled.get()) {
                long startTime = System.currentTimeMillis();
                NativeLibLoader.load(context, "magicsurface");

                // Runs asynchronously, so appInfo may still be replaced by a cached value after
                // the default below has been filled in.
                loadCachedApp(context);
                // Guarantees a non-null AppInfo for the runtime and renderer; the lock is the same
                // one the cache task takes, so the two writes never interleave.
                synchronized (this) {
                    if (appInfo == null) {
                        appInfo = new AppInfo();
                    }
                }
                setNativeContext(context);
                surfaceView = new GameGLSurfaceView(context);
                GameRuntime.getInstance().preInit(context, surfaceView, appInfo, UserAgentHelper.getFullHttpUserAgent());
                render = new GameRender(context, "portrait");
                surfaceView.setGameRender(render);
                long preGlSurfaceViewEnd = System.currentTimeMillis();
                LogUtils.logInfo(TAG, "preGLSurfaceView costTime :" + (preGlSurfaceViewEnd - startTime) + " appId:" + appId);
            } else {
                LogUtils.logInfo(TAG, "preGLSurfaceView not enable!");
            }

        } catch (Exception e) {
            LogUtils.logError(TAG, "preGLSurfaceView failed.", e);
            surfaceView = null;
            preGlEnabled.set(false);
        }
    }

    /**
     * Resolves the launched package off the calling thread, swaps in its cached AppInfo when one
     * exists, and re-initialises the native environment for that app; with no launcher package or
     * no cache entry it does nothing further.
     */
    private void loadCachedApp(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                String pkg = getCurrentLauncherPkg(context);
                if (!TextUtils.isEmpty(pkg)) {
                    appId = pkg;
                }
                if (!appId.equals("com.vivo.hybrid.game.alive_sub_service")) {
                    Cache requestedCache = CacheStorage.getInstance(context).getCache(appId);
                    // No cache entry for this package means no native environment init from this
                    // task; the one scheduled by setNativeContext still runs.
                    if (requestedCache == null) {
                        return;
                    }
                    AppInfo cachedAppInfo = requestedCache.getAppInfo();
                    // A cache entry without AppInfo keeps the current appInfo (default or earlier
                    // value) rather than setting it to null.
                    synchronized (GlPreManager.this) {
                        if (cachedAppInfo != null) {
                            appInfo = cachedAppInfo;
                        }
                    }
                    Cocos2dxHelper.initCocosEnvironment(context, appId, appInfo);
                    Cocos2dxHelper.setIsCocosInited(false);
                }
            }
        });
    }

    /**
     * Returns the package of the current launcher entry, or an empty string when there is no
     * launcher id, no launcher info or any exception; callers treat empty as "keep the sentinel
     * appId".
     */
    private String getCurrentLauncherPkg(Context context) {
        String pkg = "";
        long startTime = System.currentTimeMillis();
        try {
            int launcherID = LauncherManager.getCurrentLauncherId(context);
            // An id of -1 means no current launcher, so the lookup is skipped.
            if (launcherID == -1) {
                return "";
            }
            Launcher.LauncherInfo launcherInfo = Launcher.getLauncherInfo(context, launcherID);
            pkg = launcherInfo == null ? "" : launcherInfo.pkg;

            long endTime = System.currentTimeMillis();
            LogUtils.logInfo(TAG, "initCurrentRpkPackage costTime :" + (endTime - startTime) + " appId:" + pkg);
        } catch (Exception e) {
            LogUtils.logError(TAG, "get launcher id failed.", e);
            pkg = "";
        }

        return pkg;
    }

    /**
     * The native context is set synchronously on the caller's thread, while environment init runs
     * later on the executor using whatever appId and appInfo hold when that task runs.
     */
    private void setNativeContext(final Context context) {
        Cocos2dxHelper.nativeSetContext(context, context.getAssets());
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.initCocosEnvironment(context, appId, appInfo);
                Cocos2dxHelper.setIsCocosInited(false);
            }
        });
    }

    /** The context the GL thread was pre-started with; null before preInit. */
    public Context getPreloadContext() {
        return preloadContext;
    }

    public boolean isPreGlEnabled() {
        return preGlEnabled.get();
    }

    public GameGLSurfaceView getGlSurfaceView() {
        return surfaceView;
    }

    public GameRender getGameRender() {
        return render;
    }

    /**
     * A glThreadId of 0 means no owner yet, so the first caller becomes the owner. Later calls set
     * otherGlThread to whether the caller's tid differs, so the flag reflects only the most recent
     * call.
     */
    public synchronized boolean updateGlThreadOwner() {
        if(glThreadId == 0){
            glThreadId = android.os.Process.myTid();
            otherGlThread = false;
        } else {
            // 当前线程不是已记录的GL线程时，视为存在其他GL线程
            otherGlThread =  glThreadId != android.os.Process.myTid();
        }

        return otherGlThread;
    }

    /**
     * Reads the flag left by the last updateGlThreadOwner call; it does not re-check the current
     * thread.
     */
    public boolean hasOtherGlThread(){
        if(otherGlThread){
            LogUtils.logWtf(TAG, "hasOtherGlThread current gl not use.");
        }

        return otherGlThread;
    }

    public int getGlThreadId(){
        return glThreadId;
    }
}
