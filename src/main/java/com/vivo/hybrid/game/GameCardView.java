/*
 * Hosts a Cocos-based game as a card inside another app's view hierarchy. A static create method
 * wraps the host context in a hook activity and broadcasts a local release intent so any other
 * live card view shuts itself down. It then loads the game's manifest from the card resource
 * directory, builds the GL texture view and renderer, passes audio, asset and path settings to the
 * native engine, and hands the view to the shared GameRuntime singleton. Lifecycle and focus calls
 * from the host are forwarded to the GL view, the native renderer and GameRuntime; while paused, a
 * renderer snapshot is laid over the view as a still image. Host notifications are delivered by
 * reflection, and a successful launch is followed by an update check and then a touch-optimization
 * query.
 */
package com.vivo.hybrid.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cocos.game.JNI;
import com.vivo.hybrid.common.util.SafePathChecker;
import com.vivo.hybrid.game.card.CardHelper;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.privately.jovi.GameJoviStatusManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameCacheDirs;
import com.vivo.hybrid.game.render.GameCardGLTextureView;
import com.vivo.hybrid.game.render.GameCardRenderer;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.GameCardCacheDir;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own GameRuntime listener, so runtime creation and destruction come back here to
 * notify the host and tear down the hook activity.
 */
public class GameCardView extends GameRootView implements GameRootView.GameRuntimeListener {

    private static final String TAG = "GameCardView";

    /**
     * Every new instance sends this action through LocalBroadcastManager, and each registered
     * instance whose hash code differs from the one in the intent releases itself, so at most the
     * newest card stays alive.
     */
    private static final String ACTION_RELEASE = "android.intent.action.GAME_RELEASE";

    /**
     * Held as Object because its class is loaded from the host package's class loader; it is only
     * called through reflectHostListener and is cleared on runtime destruction, after which
     * reflective calls are skipped.
     */
    private Object mGameCardRuntimeListener;
    private static final String HOST_LISTENER_CLASS_NAME = "com.vivo.hybrid.game.cardsdk.GameCardRuntimeListener";
    private static final String HOST_LISTENER_METHOD_CREATE = "onRuntimeCreated";
    private static final String HOST_LISTENER_METHOD_DESTORY = "onRuntimeDestoryed";
    private static final String HOST_LISTENER_METHOD_CRASH = "onRuntimeCrashed";
    /**
     * Sent to the JS _onUpdateReady function in place of the response data whenever the update
     * check returns a nonzero code.
     */
    private static final String GAME_UPDATE_CHECK_FAILED = "2";

    private String mHostPkgName;
    private GameCardHookActivity mHookActivity;
    private AppInfo mAppInfo;
    private String mAppId;

    /**
     * The context must be a GameCardHookActivity, or the cast throws ClassCastException; the asset
     * manager is cached here for the later native setup in initCocos.
     */
    private GameCardView(Context context, String hostPackageName, Object runtimeListener) {
        super(context, null, 0);
        mHostPkgName = hostPackageName;
        mHookActivity = (GameCardHookActivity) context;
        mGameCardRuntimeListener = runtimeListener;
        mDestoryed = false;
        mAssetManager = context.getAssets();
        RuntimeApplicationDelegate.getInstance().setContext(context);
        GameAccountManager.initUserInfoAsync(context);
    }

    /**
     * Overload for a host that passes a plain Context; returns a ready view, or null after
     * releasing the partly built one when setup fails.
     */
    public static GameCardView create(String hostPackageName, android.content.Context baseContext,
                                      Context hookContext, String appId, Object cardRuntimeListener,
                                      int hybridSdkToHostApiVer) {
        LogUtils.logWarning(TAG, "host is Context hostPkgName " + hostPackageName + "creatCard pid " + Process.myPid()
                + " appid " + appId + " apiVersion " + hybridSdkToHostApiVer);

        GameCardHookActivity hookActivity = new GameCardHookActivity(baseContext, hookContext, appId);
        final GameCardView gameCardView = new GameCardView(hookActivity, hostPackageName, cardRuntimeListener);
        // 每次创建时，发送广播给其它存活的实例
        sendReleaseBroadcast(baseContext, gameCardView);
        // On failure the hook activity is released and the receiver unregistered, so the dead
        // instance neither holds resources nor reacts to later release broadcasts.
        if (gameCardView.onCardRootViewCreate(appId)) {
            return gameCardView;
        }
        gameCardView.releaseAfterFailedCreate();
        return null;
    }

    /**
     * Same flow as the Context overload; Java picks this one when the caller's argument is
     * statically typed as an Activity.
     */
    public static GameCardView create(String hostPackageName, Activity baseContext, Context hookContext, String appId,
                                      Object cardRuntimeListener, int hybridSdkToHostApiVer) {
        LogUtils.logWarning(TAG, "host is Activity hostPkgName " + hostPackageName + "creatCard pid " + Process.myPid()
                 + " appid " + appId + " apiVersion " + hybridSdkToHostApiVer);
        GameCardHookActivity hookActivity = new GameCardHookActivity(baseContext, hookContext, appId);
        final GameCardView gameCardView = new GameCardView(hookActivity, hostPackageName, cardRuntimeListener);
        // 每次创建时，发送广播给其它存活的实例
        sendReleaseBroadcast(baseContext, gameCardView);
        if (gameCardView.onCardRootViewCreate(appId)) {
            return gameCardView;
        }
        gameCardView.releaseAfterFailedCreate();
        return null;
    }

    /**
     * Returns false on a missing hook activity, a missing resource directory, an unreadable
     * manifest or any exception, and create then releases the instance.
     */
    private boolean onCardRootViewCreate(String appId) {
        try {
            if (mHookActivity == null) {
                return false;
            }
            // Registered only after create has already sent its own broadcast; the receiver also
            // ignores intents carrying this instance's hash code, so a card never releases itself.
            registerReleaseReceiver(this);

            // The full card name is used both as the directory name under the resource root and as
            // the app id passed to the cache path helpers.
            mAppId = GameCardUtils.getGameCardFullName(appId);

            File resourceDir = new File(GameCardCacheDir.getResourceRootDir(mHookActivity), mAppId);
            File gameFile = new File(resourceDir, "manifest.json");
            LogUtils.logWarning(TAG, "onCardRootViewCreate gameFile exist " + gameFile.exists() + " gameFile: " + gameFile.getAbsolutePath());
            mAppInfo = AppInfo.fromFile(mHookActivity.getHostContext(), gameFile);
            // Both a present directory and a parsed manifest are needed, since setupView reads the
            // device orientation from mAppInfo.
            if (!resourceDir.exists() || mAppInfo == null) {
                return false;
            }
            LogUtils.logWarning(TAG, "onCardRootViewCreate mAppInfo" + mAppInfo.getName());

            // Order matters: setupView creates the texture view and renderer that initCocos links
            // together, and GameRuntime.setup receives that texture view.
            setupView();
            initCocos();
            initUserAgent();

            GameRuntime.getInstance().setup((Activity) getContext(), mGameGlTextureView, mAppInfo, this, CardHelper.getInstance());
            GameRuntime.getInstance().setGameRuntimeListener(this);
            SafePathChecker.enable();
        } catch (Exception e) {
            LogUtils.logError(TAG, "onCardRootViewCreate ", e);
            return false;
        }

        return true;
    }

    /**
     * Adds a full-size GL texture view and creates the renderer with the manifest orientation and
     * the current size, which is zero if the view has not been laid out yet.
     */
    private void setupView() {
        mGameGlTextureView = new GameCardGLTextureView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mGameGlTextureView, layoutParams);

        mGameRender = new GameCardRenderer(getContext(), mAppInfo.getDeviceOrientation(), getWidth(), getHeight(), new GameCardRenderer.SnapshotListener() {
            @Override
            public void onSnapshotReady(final Bitmap bitmap) {
                LogUtils.logInfo(TAG, "getSnapshot");
                // The snapshot may arrive off the UI thread, so all view changes are posted to run
                // on the UI thread.
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGameGlTextureView == null || bitmap == null) {
                            return;
                        }
                        LogUtils.logInfo(TAG, "mHasFocus " + mHasFocus + " mIsOnResume " + mIsOnResume);
                        // If the card has been resumed by the time this runs, the snapshot is
                        // dropped, because the overlay is only meant to cover a paused game.
                        if (mIsOnResume) {
                            return;
                        }
                        // One image view is reused across pauses; onActivityResume clears its
                        // drawable rather than discarding it.
                        if (mSnapshotImageView == null) {
                            mSnapshotImageView = new ImageView(getContext());
                        }
                        mSnapshotImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap removes the overlay only after resume; while paused, taps
                                // on the snapshot do nothing.
                                if (mSnapshotImageView != null && mSnapshotImageView.getParent() != null && mIsOnResume) {
                                    removeView(mSnapshotImageView);
                                }
                            }
                        });
                        // Detaching first avoids the IllegalStateException addView throws for a
                        // child that already has a parent.
                        if (mSnapshotImageView.getParent() != null) {
                            removeView(mSnapshotImageView);
                        }
                        mSnapshotImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        LogUtils.logInfo(TAG, "addView mSnapshotImageView ");
                        addView(mSnapshotImageView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        });
    }

    /**
     * Reads the audio output sample rate and frames-per-buffer through reflection and parses them,
     * then hands audio, APK path, context and app paths to the native engine before linking the
     * renderer to the view.
     */
    private void initCocos() {
        Context context = getContext();
        String sampleRate;
        String bufferSizeInFrames;

        boolean defEffectSupported = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        Object[] objGetProperty = new Object[1];
        // may be the strings is empty, so should be check
        objGetProperty[0] = Cocos2dxReflectionHelper.getConstantValue(AudioManager.class, "PROPERTY_OUTPUT_SAMPLE_RATE");
        sampleRate = (String) Cocos2dxReflectionHelper
                .invokeInstanceMethod(am, "getProperty", new Class[]{String.class}, objGetProperty);
        objGetProperty[0] = Cocos2dxReflectionHelper.getConstantValue(AudioManager.class, "PROPERTY_OUTPUT_FRAMES_PER_BUFFER");
        bufferSizeInFrames = (String) Cocos2dxReflectionHelper
                .invokeInstanceMethod(am, "getProperty", new Class[]{String.class}, objGetProperty);

        int sampleRateInHZ = 0;
        int bufferSizeInBytes = 0;
        try {
            if (!TextUtils.isEmpty(sampleRate)) {
                sampleRateInHZ = Integer.parseInt(sampleRate);
            }
        } catch (Exception ex) {
            LogUtils.logVerbose(TAG, "parse sampleRate error", ex);
        }
        try {
            if (!TextUtils.isEmpty(bufferSizeInFrames)) {
                bufferSizeInBytes = Integer.parseInt(bufferSizeInFrames);
            }
        } catch (Exception ex) {
            LogUtils.logVerbose(TAG, "parse bufferSizeInFrames error", ex);
        }

        // Missing, empty, unparsable or zero values fall back to defaults: a property of "48000"
        // gives 48000, while null gives 44100; likewise a null buffer value gives 192.
        sampleRateInHZ = (sampleRateInHZ == 0) ? 44100 : sampleRateInHZ;
        // Holds the frames-per-buffer value exactly as parsed; no conversion to bytes is done
        // here.
        bufferSizeInBytes = (bufferSizeInBytes == 0) ? 192 : bufferSizeInBytes;

        Cocos2dxHelper.nativeSetAudioDeviceInfo(defEffectSupported, sampleRateInHZ, bufferSizeInBytes);
        Cocos2dxHelper.nativeSetApkPath(getAssetsPath((GameCardHookActivity) context));
        Cocos2dxHelper.nativeSetContext(context, mAssetManager);
        // Same directory that onCardRootViewCreate checked for manifest.json.
        String installPath = new File(GameCardCacheDir.getResourceRootDir(context), mAppId).getAbsolutePath();
        String tPath = GameCacheDirs.getTPath(context);
        String dPath = GameCacheDirs.getDPath(context, mAppId);
        String filesPath = GameCacheDirs.getFilesPath(context, mAppId);
        String cachePath = GameCacheDirs.getCachePath(context, mAppId);
        String corePath = GameCacheDirs.getCorePath(context);
        String disableGLExtension = GameConfig.getInstance().getString("disableGlExtensionStr", "");
        String enableGLExtension = GameConfig.getInstance().getString("enableGlExtensionStr", "");

        // This is a static field on the engine helper, so the most recently created card sets the
        // files directory for all users of that helper.
        Cocos2dxHelper.sFileDirectory = filesPath;
        LogUtils.logWarning(TAG, "installPath:" + installPath + "\ncachePath:" + cachePath + "\ncorePath:" + corePath + "\ntPath:" + tPath
                + "\ndPath:" + dPath + "\nfilesPath:" + filesPath);

        // 设置引擎的配置信息
        String[] params = {
                "_rt_vivo_game_mode", "launch_game_card",
                "_rt_core_js_path_array", "@assets/default/_jsb-builtin.js",
                "_rt_core_js_path_array", "@assets/game_native.js",
                "_rt_file_core_package_path", "@assets/",
                "_rt_file_app_package_path", installPath,
                "_rt_file_user_temp_path", cachePath,
                "_rt_file_user_data_path", filesPath,
                "_rt_is_unity", (mAppInfo != null && mAppInfo.isUnity()) ? "true" : "false", // unity判断
                "_rt_disable_gl_extension", disableGLExtension,
                "_rt_enable_gl_extension", enableGLExtension,
                "_rt_core_cert_path", "@assets/cacert.pem",
                "_rt_game_loading_start_time", Long.toString(System.currentTimeMillis()),
        };
        // The engine settings are a flat array of alternating keys and values in which a key may
        // repeat, as _rt_core_js_path_array does; the debug manager may return a different array,
        // and that result is what the engine receives.
        params = DebugManager.getInstance().setDebugParams(params, mAppInfo);
        JNI.nativeSetAppEnv(params);

        // The renderer from setupView is attached only now, after the native environment has been
        // configured.
        mGameGlTextureView.setGameRender(mGameRender);
        LogUtils.logWarning(TAG, "setupView mGameGlSurfaceView " + mGameGlTextureView + " mGameRender " + mGameRender
                + " classLoader " + getContext().getClassLoader());
    }

    /**
     * Set once in the constructor from the hook activity's assets and passed to the native engine
     * in initCocos.
     */
    private AssetManager mAssetManager;
    /**
     * Cached per instance; empty means not yet resolved, and once filled it is returned without
     * checking the filesystem again.
     */
    private String sAssetsPath = "";

    /**
     * Prefers an OBB file for the host package, otherwise the host APK's source path; for package
     * p at version code 12 it checks <external storage>/Android/obb/p/main.12.p.obb. If the
     * package lookup fails, it returns whatever is cached, which is empty on the first call.
     */
    public String getAssetsPath(GameCardHookActivity context) {
        String packageName = context.getHostActivity().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "getAssetsPath error ", e);
        }
        if (TextUtils.isEmpty(sAssetsPath) && packageInfo != null) {
            // 尝试寻找obb
            int versionCode = packageInfo.versionCode;
            String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"
                    + packageName + "/main." + versionCode + "." + packageName + ".obb";
            if (new File(obbPath).exists()) {
                sAssetsPath = obbPath;
            } else {
                // 不存在obb路径，更改为从 apk 中获取资源
                if (packageInfo.applicationInfo != null) {
                    sAssetsPath = packageInfo.applicationInfo.sourceDir;
                }
            }
        }
        LogUtils.logInfo(TAG, "nativeSetApkPath getAssetsPath: " + sAssetsPath);
        return sAssetsPath;
    }

    /**
     * Builds the user agent from the host activity's package name and versionName; any failure is
     * only logged, so card creation continues without it.
     */
    private void initUserAgent() {
        try {
            if (mHookActivity != null && mHookActivity.getHostActivity() != null) {
                String hostPackageName = mHookActivity.getHostActivity().getPackageName();
                PackageInfo packageInfo = mHookActivity.getPackageManager()
                        .getPackageInfo(hostPackageName, 0);
                String versionName = packageInfo.versionName;
                CardHelper.setUserAgent(hostPackageName, versionName);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "initUserAgent error ", e);
        }
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    private GameCardRenderer mGameRender;
    private GameCardGLTextureView mGameGlTextureView;
    /**
     * Only recorded and logged; resume decisions depend on mIsOnResume.
     */
    private boolean mHasFocus;

    /**
     * Gaining focus retries the resume path, because focus can arrive before or after
     * onActivityResume; losing focus is only forwarded to the runtime.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mHasFocus = hasFocus;

        if (hasFocus) {
            resumeIfHasFocus();
        }

        GameRuntime.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityStart() {
        GameRuntime.getInstance().onActivityStart();
    }

    private ImageView mSnapshotImageView;
    private boolean mIsOnResume;

    /**
     * The flag is set before resumeIfHasFocus so that it takes the full resume branch, and the
     * paused snapshot overlay is removed with its drawable cleared.
     */
    @Override
    public void onActivityResume() {
        mIsOnResume = true;
        if (mSnapshotImageView != null && mSnapshotImageView.getParent() != null) {
            removeView(mSnapshotImageView);
            mSnapshotImageView.setImageDrawable(null);
            LogUtils.logInfo(TAG, "onActivityResume remove SnapshotImageView");
        }
        resumeIfHasFocus();
        GameRuntime.getInstance().onActivityResume();
    }

    /**
     * While paused it only requests a single render without resuming the GL view; once resumed it
     * resumes the GL view and the native UI. Both focus gain and activity resume call it, so the
     * native resume can run twice in a row.
     */
    private void resumeIfHasFocus() {

        if (!mIsOnResume) {
            LogUtils.logInfo(TAG, "resumeIfHasFocus mIsOnResume " + mIsOnResume);
            if (mGameGlTextureView != null) {
                mGameGlTextureView.requestRender();
            }
            return;
        }
        if (mGameGlTextureView != null) {
            LogUtils.logWarning(TAG, "resumeIfHasFocus mGameGlTextureView.onResume() ");
            mGameGlTextureView.onResume();
        }
        LogUtils.logWarning(TAG, "resumeIfHasFocus GameRuntime.getInstance().runOnJsThread ");
        Cocos2dxRenderer.nativeOnUIResume();
    }

    @Override
    public void onActivityPause() {
        // Cleared first so that a snapshot delivered after this point is shown as an overlay
        // instead of being dropped.
        mIsOnResume = false;
        if (mGameGlTextureView != null) {
            mGameGlTextureView.onPause();
        }
        // Pauses the native UI after the GL view, the reverse of the order used when resuming.
        Cocos2dxRenderer.nativeOnUIPause(false);
        GameRuntime.getInstance().onActivityPause();
    }

    @Override
    public void onActivityStop() {
        GameRuntime.getInstance().onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        GameRuntime.getInstance().onActivityDestroy();
    }

    @Override
    public void exitGame() {
        GameRuntime.getInstance().exitGame();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameRuntime.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onActivityBackPressed() {
        return GameRuntime.getInstance().onActivityBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameRuntime.getInstance().onActivityRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void evaluateVoidJavascript(String javascript) {
        GameRuntime.getInstance().evaluateVoidJavascript(javascript, false);
    }

    @Override
    public void executeJavascriptFunction(String function, String... data) {
        GameRuntime.getInstance().executeJavascriptFunction(function, false, data);
    }

    @Override
    public void addJavascriptInterface(Object o, String name) {
        GameRuntime.getInstance().addJavascriptInterface(o, name);
    }

    @Override
    public void onBlackScreenFeedback() {

    }

    @Override
    public void onBlackScreenRecovery() {

    }

    /**
     * The exception itself is ignored; the host is only told through its crash callback.
     */
    public void showExceptionDialog(Exception e) {
        reflectHostListener(HOST_LISTENER_METHOD_CRASH);
    }

    private boolean mIsJsExcptionEnable = true;

    /**
     * Returns true only on the first call per instance; synchronized so two threads cannot both
     * see true.
     */
    @Override
    public synchronized boolean isExceptionDialogNotShowed() {
        if (mIsJsExcptionEnable) {
            mIsJsExcptionEnable = false;
            return true;
        }
        return false;
    }

    public GameCardGLTextureView getGameGlTextureView() {
        return mGameGlTextureView;
    }

    /**
     * Does nothing if the renderer was never created, which is the case when setup failed before
     * setupView.
     */
    public void foolProof() {
        if (mGameRender != null) {
            mGameRender.scheduleFirstFrameTimeout();
        }
    }

    private boolean mIsExit = false;

    public boolean isExit() {
        return mIsExit;
    }

    /**
     * A failed launch notifies nobody and skips the update check.
     */
    @Override
    public void onRuntimeCreated(boolean launchSuccess) {
        if (!launchSuccess) {
            return;
        }
        LogUtils.logInfo(TAG, "onRuntimeCreated");
        reflectHostListener(HOST_LISTENER_METHOD_CREATE);
        checkUpdate();
    }

    @Override
    public void onRuntimeDestoryed() {
        // The host is notified first, while the listener and hook activity are still set, since
        // reflectHostListener returns early if either is null.
        reflectHostListener(HOST_LISTENER_METHOD_DESTORY);

        if (mHookActivity != null) {
            unRegisterReleaseReceiver();
            mHookActivity.destroy();
            mHookActivity = null;
        }
        if (mGameGlTextureView != null) {
            // Stops the GL thread after the hook activity is destroyed; the listener is cleared
            // last, so later reflective calls become no-ops.
            mGameGlTextureView.exitGLThread();
        }
        mGameCardRuntimeListener = null;
    }

    @Override
    public void onRuntimeReady() {
    }

    /**
     * 游戏检测更新。
     * 只当卡片启动完成之后才执行。
     */
    private void checkUpdate() {
        Request request = new Request("checkUpdateForGameCard");
        // Uses the full card name of the manifest package, whereas getTouchOptimize sends the
        // plain package name.
        request.addParam("packageName", GameCardUtils.getGameCardFullName(mAppInfo.getPackage()));
        Hybrid.execute(getContext(), request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                LogUtils.logWarning(TAG, "checkUpdate, responseCode = " + code + "  responseJson = " + data);
                if (code == 0) {
                    executeJavascriptFunction("_onUpdateReady", data);
                } else {
                    executeJavascriptFunction("_onUpdateReady", GAME_UPDATE_CHECK_FAILED);
                }
                // Chained into the callback so the touch query runs only after an update answer,
                // whether success or failure.
                getTouchOptimize();
            }
        });
    }

    private boolean mIsGamePause;

    /**
     * Re-attaching while the card was paused by onPause resumes the native UI directly.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsGamePause) {
            Cocos2dxRenderer.nativeOnUIResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Clears the pause flag, then replays start and resume in the same order an activity would.
     */
    public void onResume() {
        LogUtils.logInfo(TAG, "onResume");
        mIsGamePause = false;
        onActivityStart();
        onActivityResume();
    }

    /**
     * Mirror of onResume: sets the pause flag, then replays pause and stop.
     */
    public void onPause() {
        LogUtils.logInfo(TAG, "onPause");
        mIsGamePause = true;
        onActivityPause();
        onActivityStop();
    }

    private BroadcastReceiver mReleaseReceiver;
    /**
     * Guards onRelease so teardown happens once; failed creation also sets it, which turns a later
     * onRelease into a no-op.
     */
    private boolean mDestoryed = false;

    /**
     * Releases the hook activity and the receiver, then destroys and exits the runtime and
     * releases the Jovi status for this card.
     */
    public void onRelease() {
        LogUtils.logInfo(TAG, "GameCardView " + this + " onRelease mDestoryed = " + mDestoryed);
        if (mDestoryed) {
            return;
        }
        mDestoryed = true;

        if (mHookActivity != null) {
            mHookActivity.release();
            unRegisterReleaseReceiver();
        }

        LogUtils.logInfo(TAG, "GameCardView onActivityDestroy");
        onActivityDestroy();
        exitGame();
        joviRelease("from gamecardview onRelease");
    }

    /**
     * The intent carries the new instance's hash code so that the new instance's receiver can tell
     * this broadcast apart from one sent by another card.
     */
    private static void sendReleaseBroadcast(Context context, GameCardView gameCardView) {
        LogUtils.logWarning(TAG, "intent-------sendReleaseBroadcast : " + gameCardView.hashCode());
        Intent intent = new Intent(ACTION_RELEASE);
        intent.putExtra("GameCardView_KEY", gameCardView.hashCode());
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Any release broadcast with a different hash code shuts this instance down; a missing extra
     * reads as -1 and so also triggers release unless this instance's hash code happens to be -1.
     */
    private void registerReleaseReceiver(final GameCardView gameCardView) {
        mReleaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int receiverHashCode = intent.getIntExtra("GameCardView_KEY", -1);
                LogUtils.logWarning(TAG, "intent-------on release action received old hashCode:" + gameCardView.hashCode() +
                        ",new hashCode:" + receiverHashCode);
                if (receiverHashCode != gameCardView.hashCode()) { // 如果发出的广播时其它实例，就关闭自己。
                    onRelease();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RELEASE);
        LogUtils.logWarning(TAG, "intent-------registerReleaseReceiver");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mHookActivity);
        lbm.registerReceiver(mReleaseReceiver, filter);
    }

    /**
     * Errors are logged and swallowed so teardown continues; it can be reached from both onRelease
     * and onRuntimeDestoryed.
     */
    private void unRegisterReleaseReceiver() {
        LogUtils.logWarning(TAG, "intent-------unRegisterReleaseReceiver : " + this.hashCode());
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mHookActivity);
            lbm.unregisterReceiver(mReleaseReceiver);
        } catch (Throwable e) {
            LogUtils.logError(TAG, "intent-------unRegisterReleaseReceiver error", e);
        }
    }

    /**
     * Lighter than onRelease: it does not destroy or exit the runtime, since the runtime was not
     * fully set up.
     */
    private void releaseAfterFailedCreate() {
        mDestoryed = true;
        if (mHookActivity != null) {
            mHookActivity.release();
            unRegisterReleaseReceiver();
        }
    }

    /**
     * Only a zero code with JSON whose shouldOptimizeTouch field is 1 enables touch optimization;
     * a missing field reads as 2 and leaves the setting unchanged, while empty data, nonzero codes
     * and a missing view are ignored.
     */
    private void getTouchOptimize() {
        if (mAppInfo == null) {
            return;
        }
        Request request = new Request("getHybridApp");
        request.addParam("packageName", mAppInfo.getPackage());
        Hybrid.execute(getContext(), request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                if (mGameGlTextureView == null) {
                    return;
                }
                try {
                    if (code == 0) {
                        final JSONObject jsonObject = new JSONObject(data);
                        int shouldOptimizeTouch = jsonObject.optInt("shouldOptimizeTouch", 2);
                        if (shouldOptimizeTouch == 1) {
                            mGameGlTextureView.setShouldOptimizeTouch(true);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.logInfo(TAG, "getTouchOptimize error :" + e.getMessage());
                }
            }
        });
    }

    /**
     * Creates a package context for the host with its code included, loads the listener class by
     * its fixed name through the host class loader without initializing it, then invokes the named
     * no-argument method on the stored listener. Every failure is logged and swallowed, so host
     * callbacks never break the card.
     */
    private void reflectHostListener(String method) {
        if (TextUtils.isEmpty(method) || mGameCardRuntimeListener == null || mHookActivity == null) {
            LogUtils.logWtf(TAG, "reflectHostListener param is empty error");
            return;
        }
        try {
            Context hostContext = mHookActivity.getHostContext().createPackageContext(mHostPkgName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            if (hostContext == null) {
                LogUtils.logInfo(TAG, "reflectHostListener context == null !");
                return;
            }
            ClassLoader hostLoader = hostContext.getClassLoader();
            LogUtils.logInfo(TAG, "reflectHostListener invoke begin " + mHostPkgName + " " + hostContext + " methodName " + method + " classloader " + hostLoader);

            Class clazz = Class.forName(HOST_LISTENER_CLASS_NAME, false, hostLoader);
            Method cardCreatedMethod = clazz.getDeclaredMethod(method);
            Object o = mGameCardRuntimeListener;
            cardCreatedMethod.invoke(o);
        } catch (Exception e) {
            LogUtils.logError(TAG, "reflectHostListener error : " + method, e);
        }
    }

    /**
     * Passes a label describing the caller through to the Jovi status manager.
     */
    private void joviRelease(String from) {
        GameJoviStatusManager.release(from);
    }
}
