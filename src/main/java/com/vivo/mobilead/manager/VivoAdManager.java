/*
 * Process-wide entry point through which the host app initializes the ad SDK and passes settings,
 * most of which are stored in GlobalConfig2. init(Context) keeps the context, registers activity
 * tracking, starts HTTP DNS and ID setup on TaskExecutor, and hands the context to
 * AppContextHolder and AdInitializer. That work is done once per process unless it throws. The
 * init overloads that take a source id store it before init runs and call notifyInitFinish only on
 * the first call with a non-empty id. ForegroundTracker reads the context kept here.
 */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.ad.mobilead.ActivityTracker;
import com.vivo.ad.mobilead.AdInitializer;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.GdtSdkHelper;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.HttpDnsBridge;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.SdkConfig;
import com.vivo.mobilead.util.SharedPrefsStore;
import com.vivo.mobilead.util.VOpenLog;

import java.io.File;

public class VivoAdManager {

    private static final String TAG = "VivoAdManager";
    private Context mContext;
    private volatile boolean isInit = false;
    private volatile boolean isRequestStrategy = false;

    /**
     * The holder class delays creating the singleton until getInstance is first called, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final VivoAdManager INSTANCE = new VivoAdManager();
    }

    public static VivoAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isGdtInit() {
        return GdtSdkHelper.isInitialized();
    }

    private VivoAdManager() {

    }

    /**
     * Runs ID setup off the calling thread. If initPrimaryIds throws, initSecondaryIds is skipped
     * and the error is only logged.
     */
    private void preparePrivacy(final Context context) {
        TaskExecutor.execute(new SafeRunnable() {

            @Override
            public void safelyRun() {
                try {
                    SdkConfig.getInstance().initPrimaryIds();
                    SdkConfig.getInstance().initSecondaryIds();
                }
                catch (Exception e) {
                   Logger.error("SafeRunnable", "initId failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * An empty key or value is ignored, and the key "gameChannel" goes to setAppId instead of the
     * extras map.
     */
    public void addExtraParams(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if ("gameChannel".equals(key)) {
            GlobalConfig2.getInstance().setAppId(value);
            return;
        }
        GlobalConfig2.getInstance().putExtra(key, value);
    }

    /**
     * Deletes the SharedPreferences file named "VivoOpenAdSDK" plus the hash of param. From
     * Android N the platform call is used; earlier versions delete the matching .xml under the
     * shared_prefs folder in the parent of getFilesDir().
     */
    public void clearSettings(Context context, String param) {
        if (context == null || TextUtils.isEmpty(param)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("VivoOpenAdSDK" + HashUtils.hashString(param));
        } else {
            try {
                String filePath = context.getFilesDir().getParentFile().getAbsolutePath()
                    + File.separator + "shared_prefs"
                    + File.separator + "VivoOpenAdSDK" + HashUtils.hashString(param) + ".xml";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
    }

    public void disableNativeExpressVideo(boolean enable) {
        GlobalConfig2.getInstance().setSandbox(enable);
    }

    public Context getContext() {
        return mContext;
    }

    public int getDialogType() {
        return GlobalConfig2.getInstance().getStrategyVersion();
    }

    public boolean getSplashAdEnable() {
        return SharedPrefsStore.getInstance().isSplashAdEnabled();
    }

    /**
     * mContext is replaced on every call, even after initialization, so getContext and the queued
     * HTTP DNS task see the latest context. isInit is set before the work and reset if any step
     * throws, so a later call can retry.
     */
    public void init(Context context) {
        mContext = context;
        if (isInit) {
            return;
        }
        isInit = true;

        try {
            if (context != null) {
                TaskExecutor.execute(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        HttpDnsBridge.initHttpDns(mContext, "com.vivo.mobilead");
                    }
                });
                Context appContext = context.getApplicationContext();
                if (appContext instanceof Application) {
                    Application application = (Application) appContext;
                    ActivityTracker.getInstance().register(application);
                }
            }
            // Reached even when context is null, since only the DNS and activity-tracker steps
            // check it.
            AppContextHolder.setAppContext(context);
            AdInitializer.getInstance().init(context);
            preparePrivacy(context);
            VOpenLog.w(TAG, "init end");
        } catch (Exception e) {
            isInit = false;
            VOpenLog.e(TAG, "init error : " + e.getMessage());
        }
    }

    public void repairNavigationBar(boolean repair) {
        GlobalConfig2.getInstance().setDebug(repair);
    }

    public void setCustomController(VCustomController vCustomController) {
        GlobalConfig2.getInstance().setCustomController(vCustomController);
    }

    public void setDialogType(int type) {
        GlobalConfig2.getInstance().setStrategyVersion(type);
    }

    public void setEntryPackage(String packageName) {
        GlobalConfig2.getInstance().setChannel(packageName);
    }

    public void setHostPackage(String packageName) {
        GlobalConfig2.getInstance().setAppName(packageName);
    }

    public void setInitCallback(VInitCallback vInitCallback) {
        GlobalConfig2.getInstance().setInitCallback(vInitCallback);
    }

    public void setVideoPolicy(int policy) {
        GlobalConfig2.getInstance().setRequestTimeout(policy);
    }

    public void useTestServer(String url) {
        AdEventModel.useTestServer(url);
    }

    /**
     * The source id is stored before init so it is available while init runs. isRequestStrategy is
     * shared by all overloads, so notifyInitFinish fires only once.
     */
    public void init(Context context, String sourceId) {
        GlobalConfig2.getInstance().setSourceId(sourceId);
        init(context);
        if (!isRequestStrategy && !TextUtils.isEmpty(sourceId)) {
            isRequestStrategy = true;
            GlobalConfig2.getInstance().notifyInitFinish();
        }
    }

    /**
     * Same flow as the two-argument form, with adMode applied after init.
     */
    public void init(Context context, String sourceId, int adMode) {
        GlobalConfig2.getInstance().setSourceId(sourceId);
        init(context);
        GlobalConfig2.getInstance().setAdMode(adMode);
        if (!isRequestStrategy && !TextUtils.isEmpty(sourceId)) {
            isRequestStrategy = true;
            GlobalConfig2.getInstance().notifyInitFinish();
        }
    }

    /**
     * Sets the host package and source id before init, and ad mode and request type after it.
     */
    public void init(Context context, String sourceId, int adMode, int requestType, String hostPkg) {
        setHostPackage(hostPkg);
        GlobalConfig2.getInstance().setSourceId(sourceId);
        init(context);
        GlobalConfig2.getInstance().setAdMode(adMode);
        GlobalConfig2.getInstance().setRequestType(requestType);
        if (!isRequestStrategy && !TextUtils.isEmpty(sourceId)) {
            isRequestStrategy = true;
            GlobalConfig2.getInstance().notifyInitFinish();
        }
    }

}
