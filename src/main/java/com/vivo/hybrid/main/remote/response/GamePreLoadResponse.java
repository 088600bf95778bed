/*
 * Handles a remote request to pre-install a mini game and report its progress and result to the
 * caller. gamePreLoad records the request's source, can stop early when device conditions fail,
 * then takes one of two paths. If the game already has app status 2, it answers at once or, in
 * batch mode, installs the missing sub-packages. Otherwise it registers an install listener and
 * schedules the install. A broadcast receiver turns download updates into rising progress
 * callbacks, and install results pass through handleInstallResult to toCallBack, which sends the
 * final JSON and delivers a success at most once.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.alive.AliveSubManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubDownloadManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.user.GamePreLoadManager;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 小游戏预加载（安装）请求处理
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class GamePreLoadResponse extends Response {

    private static final String TAG = "GamePreLoadResponse";

    /**
     * FAIL and SUCCESS are written into the result JSON under "result"; they are not the code
     * passed to callback, which toCallBack always sends as 0.
     */
    private static final int FAIL = -1;

    private static final int SUCCESS = 0;

    /**
     * Sent as the callback code, with a text message, when needCondition is set and
     * checkDeviceStatus fails; no install is scheduled in that case.
     */
    public static final int ERR_PARAM_CONDITION_ERROR = 300;

    private static String RESPONSE_KEY_RESULT_CODE = "result";

    private static String RESPONSE_KEY_STATUS_CODE = "statusCode";

    private static String RESPONSE_KEY_ERROR_CODE = "errorCode";

    private static String RESPONSE_KEY_INSTALL_PKG = "appId";

    private static String RESPONSE_KEY_INSTALL_PREVIEW_INFO = "previewInfo";

    private Context mContext;

    private String mAppId;

    private String mSourcePkg;

    private String mSourceType;

    private long mStartTime;

    private BroadcastReceiver mDownloadProcessReceiver;

    private int mLastProgress;

    private boolean mNeedProgress;

    private GameDistributionManager distributionManager;

    private Source mSource;

    private boolean mIsBatch;

    /**
     * Number of sub-packages used to rescale batch progress; -1 means not yet known, and it is
     * filled from preview info or, on the first broadcast, from the GameItem's sub-package list.
     */
    private int mSubPkgSize = -1;

    private int mDownloadProgress;

    public static final String AD_PRELOAD_SOURCE_TYPE = "adnetad";

    public static final String NEW_NONET_AREA_TYPE = "wuwangzhuanqu";

    /**
     * Set by the first successful toCallBack so that later success results for the same request
     * are dropped; failure results are not gated by it.
     */
    private AtomicBoolean mHasSuccess = new AtomicBoolean(false);

    public GamePreLoadResponse(final Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void gamePreLoad(@RemoteParam(key = "appId", paramType = 1, required = true) String appId,
                            @RemoteParam(key = "sourcePkg", paramType = 1) String sourcePkg,
                            @RemoteParam(key = "sourceType", paramType = 1) String sourceType,
                            @RemoteParam(key = "needSubPkg", paramType = 3) boolean needSubPkg,
                            @RemoteParam(key = "needCondition", paramType = 3) boolean needCondition,
                            @RemoteParam(key = "needProgress", paramType = 3) boolean needProgress) {
        // A missing appId returns without any callback, so the caller gets no response at all.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtils.logInfo(TAG, "gamePreLoad appId:" + appId + " sourcePkg:" + sourcePkg + " sourceType:" + sourceType +
                " needSubPkg:" + needSubPkg + " needCondition:" + needCondition);
        mContext = getContext();
        mAppId = appId;
        // Empty or null source values are normalised to "", so mSource and the report never carry
        // null package or type strings.
        mSourcePkg = TextUtils.isEmpty(sourcePkg) ? "" : sourcePkg;
        mSourceType = TextUtils.isEmpty(sourceType) ? "" : sourceType;
        distributionManager = GameDistributionManager.getInstance();
        mStartTime = SystemClock.elapsedRealtime();
        mSource = new Source();
        mSource.setPackageName(mSourcePkg);
        mSource.setType(mSourceType);
        mSource.setRealType(mSourceType);
        mNeedProgress = needProgress;

        // Ad-sourced preloads first clear that app's pre-cache entry for the ad source before the
        // install starts.
        if (TextUtils.equals(mSourceType, AD_PRELOAD_SOURCE_TYPE)) {
            GamePreLoadManager.getInstance().clearPreCacheForSource(mContext, AD_PRELOAD_SOURCE_TYPE, mAppId, 0 , 1);
        }

        // Requests from these two source packages always get progress callbacks, whatever
        // needProgress says; for the batch or NEW_NONET_AREA_TYPE source types they also set a
        // per-app MMKV flag.
        if ("com.vivo.minigamecenter".equals(sourcePkg) || "com.vivo.hybrid".equals(sourcePkg)) {
            mNeedProgress = true;
            if ("batch_cache".equals(mSourceType) || NEW_NONET_AREA_TYPE.equals(mSourceType)) {
                MMKV mmkvStore = GameMMKVStore.getPlatformMMKVByContext(mContext, mAppId);
                mmkvStore.putBoolean("is_no_net_game", true);
            }
        }

        AliveSubManager.getInstance().startSubService();
        // The reporting type is overridden here, while realType keeps the caller's original
        // sourceType; with needSubPkg and needCondition both set, the second override wins and the
        // type becomes batch_cache.
        if (needSubPkg) {
            mSource.setType("preload_sub_source");
        }

        //批量缓存的type要求必须预下载二级包+二级包自动安装
        if (needSubPkg && needCondition) {
            mSource.setType("batch_cache");
        }

        // Batch mode is also on when the caller's own sourceType is batch_cache or
        // preload_sub_source, even with needSubPkg false, because mSource's type was first set
        // from mSourceType.
        mIsBatch = needSubPkg || "batch_cache".equals(mSource.getType()) || "preload_sub_source".equals(mSource.getType());

        // The condition check runs after the batch flags are settled but before any install work,
        // so a failed check leaves nothing scheduled and no receiver registered.
        if (needCondition) {
            // 条件预约，则查询设备联网、电量与存储空间情况。
            if (!checkDeviceStatus()) {
                LogUtils.logInfo(TAG, "conditions not met...");
                callback(ERR_PARAM_CONDITION_ERROR, "conditions not met...");
                return;
            }
        }

        if (distributionManager.getAppStatus(mAppId) == 2) {
            //当小游戏为ready状态的时候，需要判断状态，会有调用scheduleInstallAllSubPkg接口来安装二级包
            if (mIsBatch) {
                GameItem gameItem = GameAppManager.getInstance().getGameItem(mAppId);
                // If every sub-package is already present there is nothing to install, and the
                // request succeeds straight away with status and error 0.
                if (GameSubDownloadManager.getInstance().isAllSubPkgReady(mContext, gameItem)) {
                    toCallBack(mAppId, SUCCESS, 0, 0);
                } else {
                    // The receiver is registered before the sub-package install is scheduled, so
                    // progress broadcasts sent from the start of that install reach it.
                    registLoadingBroadcast();
                    GameSubDownloadManager.getInstance().scheduleInstallAllSubPkg(mContext, gameItem, false, mIsBatch,
                            new GameDistributionManager.InstallStatusListener() {
                                @Override
                                public void onUpdateStatus(String pkg, int status, UpdateStatus updateStatus) {
                                }

                                @Override
                                public void onInstallResult(String pkg, int status, int errorCode) {
                                    handleInstallResult(pkg, status, errorCode);
                                }

                                @Override
                                public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                                    if (TextUtils.equals(pkg, mAppId)) {
                                        if (previewInfo != null) {
                                            // Preview info for this app gives the sub-package
                                            // count, and the receiver then uses it instead of
                                            // looking up the GameItem.
                                            mSubPkgSize = previewInfo.getSubRpkSize();
                                        }
                                    }
                                }
                            });
                }
            } else {
                toCallBack(mAppId, SUCCESS, 0, 0);
            }
        } else {
            // The listener is attached before scheduleInstall so that install results for mAppId
            // reach it; toCallBack detaches it again once a result is sent.
            distributionManager.setInstallStatusListener(mAppId, new GameDistributionManager.InstallStatusListener() {
                @Override
                public void onUpdateStatus(String pkg, int status, UpdateStatus updateStatus) {
                }

                @Override
                public void onInstallResult(final String pkg, final int status, final int errorCode) {
                    // The result is handled on ExecutorThread, so the sub-package readiness check
                    // and any chained install run there rather than on the listener's calling
                    // thread.
                    ExecutorThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            GameItem gameItem = GameAppManager.getInstance().getGameItem(mAppId);
                            // In batch mode a successful main-package install chains into
                            // installing the missing sub-packages, and only that second install's
                            // result reaches handleInstallResult; every other case is handled
                            // directly.
                            if (status == 0 && !GameSubDownloadManager.getInstance().isAllSubPkgReady(mContext, gameItem) && mIsBatch) {
                                GameSubDownloadManager.getInstance().scheduleInstallAllSubPkg(mContext, gameItem, false, mIsBatch,
                                        new GameDistributionManager.InstallStatusListener() {
                                            @Override
                                            public void onUpdateStatus(String pkg, int status, UpdateStatus updateStatus) {
                                            }

                                            @Override
                                            public void onInstallResult(String pkg, int status, int errorCode) {
                                                handleInstallResult(pkg, status, errorCode);
                                            }

                                            @Override
                                            public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                                                if (TextUtils.equals(pkg, mAppId)) {
                                                    if (previewInfo != null) {
                                                        mSubPkgSize = previewInfo.getSubRpkSize();
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                handleInstallResult(pkg, status, errorCode);
                            }
                        }
                    });
                }

                @Override
                public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                    if (TextUtils.equals(pkg, mAppId)) {
                        if (previewInfo != null) {
                            mSubPkgSize = previewInfo.getSubRpkSize();
                        }
                    }
                }
            });
            distributionManager.scheduleInstall(mAppId, mSource, false);
            registLoadingBroadcast();
        }
    }

    /**
     * Registers at most one receiver per response; toCallBack clears the field after unregistering
     * on success.
     */
    private void registLoadingBroadcast() {
        if (mDownloadProcessReceiver != null) {
            LogUtils.logInfo(TAG, "registerLoadingBroadcast has registered");
            return;
        }
        mDownloadProcessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }

                    // Broadcasts for other packages are ignored, because one receiver action
                    // carries updates for every game being downloaded.
                    if (!TextUtils.equals(packageName, mAppId)) {
                        return;
                    }
                    float progress = intent.getFloatExtra("EXTRA_DOWNLOAD_PROCESS", 0);
                    boolean isSubPkg = intent.getBooleanExtra("EXTRA_PACKAGE_IS_SUB", false);
                    int currentProgress;

                    // In batch mode the main package counts as one share and the sub-packages as
                    // the rest, out of mSubPkgSize shares. For example, with 4 sub-packages, main
                    // progress 0.5 becomes 0.5/4 = 0.125. Sub-package progress 0.5 becomes (1 + 3
                    // × 0.5)/4 = 0.625.
                    if (mIsBatch) {
                        if (mSubPkgSize == -1) {
                            GameItem gameItem = GameAppManager.getInstance().getGameItem(packageName);
                            if (gameItem == null) {
                                // Without a GameItem the size stays -1, and this broadcast is
                                // dropped; the lookup is tried again on the next one.
                                return;
                            }
                            mSubPkgSize = gameItem.getSubpackageInfo() != null ? gameItem.getSubpackageInfo().size() : 0;
                        }
                        if (mSubPkgSize != 0) {
                            if (isSubPkg) {
                                progress = (float) ((1.0 + (mSubPkgSize - 1) * progress) / mSubPkgSize);
                            } else {
                                progress = progress/mSubPkgSize;
                            }
                        } else if (isSubPkg) {
                            //子包数量为0时，直接过滤二级包的进度回调
                            return;
                        }
                        // Math.round then subtracting 1 keeps broadcast progress at most 99,
                        // because 1.0 gives 100 − 1; only toCallBack sends 100. For example, 0.625
                        // gives 63 − 1 = 62.
                        currentProgress = Math.round(progress * 100);
                        toCallBackProgress(currentProgress - 1);
                    } else if (!isSubPkg) {
                        currentProgress = Math.round(progress * 100);
                        toCallBackProgress(currentProgress - 1);
                    } else if (isSubPkg) {
                        //非批量下载不需要二级包进度
                    }

                } catch (Exception e) {
                    LogUtils.logError(TAG, "registLoadingBroadcast failed", e);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.intent.action.GAME_DOWNLOAD_UPDATE");
        // Only senders holding this permission can deliver the update broadcast to the receiver.
        mContext.registerReceiver(mDownloadProcessReceiver, intentFilter, "com.vivo.hybrid.permission.RECEIVE_BROADCAST", null);
    }

    /**
     * Maps an install status to a report and a final callback; costTime is measured from when
     * gamePreLoad started.
     */
    private void handleInstallResult(String pkg, int status, int errorCode) {
        long endTime = SystemClock.elapsedRealtime();
        long costTime = endTime - mStartTime;
        if (status == 0) {
            GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
            // Status 0 counts as success only if no sub-packages are still missing or the request
            // is not batch. Otherwise it is reported and sent as FAIL, with status 0 kept in the
            // JSON.
            if (GameSubDownloadManager.getInstance().isAllSubPkgReady(mContext, gameItem) || !mIsBatch) {
                reportLaunchSuccessResult(mContext, pkg, gameItem, mSource, status, mStartTime, costTime);
                toCallBack(pkg, SUCCESS, status, errorCode);
            } else {
                reportLaunchFailedResult(mContext, pkg, mSource, errorCode, mStartTime, costTime);
                toCallBack(pkg, FAIL, status, errorCode);
            }
        } else if (status == 10) {
            // Status 10 is sent as SUCCESS with statusCode 0 and is not reported.
            toCallBack(pkg, SUCCESS, 0, errorCode);
        } else if (status == 1 || status == 4) {
            //状态1、4不回调
        } else if (status == 5) {
            reportLaunchFailedResult(mContext, pkg, mSource, errorCode, mStartTime, costTime);
            toCallBack(pkg, FAIL, status, errorCode);
        } else if (status == 2) {
            // Status 2 always fails the request, but it is reported only when errorCode is not
            // 10000007.
            if (errorCode != 10000007) {
                reportLaunchFailedResult(mContext, pkg, mSource, errorCode, mStartTime, costTime);
            }
            toCallBack(pkg, FAIL, status, errorCode);
        } else if (status == 6) {
            reportLaunchFailedResult(mContext, pkg, mSource, errorCode, mStartTime, costTime);
            toCallBack(pkg, FAIL, status, errorCode);
        } else {
            toCallBack(pkg, FAIL, status, errorCode);
        }
    }

    /**
     * mLastProgress starts at 0, so only strictly rising values above 0 are sent. It is updated
     * even when mNeedProgress is false, and the -600 callback goes out only when mNeedProgress is
     * true.
     */
    private void toCallBackProgress(int progress) {
        try {
            if (progress <= mLastProgress) {
                //progress只会越来越大
                return;
            }
            mLastProgress = progress;
            JSONObject obj = new JSONObject();
            obj.put(RESPONSE_KEY_INSTALL_PKG, mAppId);
            obj.put("progress", progress);
            LogUtils.logInfo(TAG, "toCallBackProgress appId:" + mAppId + " progress:" + progress);
            if (mNeedProgress) {
                callback(-600, obj.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "toCallBackProgress failed", e);
        }
    }

    private void toCallBack(String pkg, final int resultCode, final int statusCode, final int errorCode) {
        // getAndSet makes only the first SUCCESS go through; a duplicate success returns before
        // the listener is cleared or any callback is sent.
        if (resultCode == SUCCESS && mHasSuccess.getAndSet(true)) {
            return;
        }
        distributionManager.setInstallStatusListener(pkg, null);
        JSONObject json = new JSONObject();
        try {
            json.put(RESPONSE_KEY_INSTALL_PKG, pkg);
            json.put(RESPONSE_KEY_RESULT_CODE, resultCode);
            json.put(RESPONSE_KEY_STATUS_CODE, statusCode);
            json.put(RESPONSE_KEY_ERROR_CODE, errorCode);
            // Only a success adds preview info, pushes progress to 100 and unregisters the
            // receiver; a failure leaves the receiver registered.
            if (resultCode == SUCCESS) {
                JSONObject previewInfoJson = getGamePreviewInfo(mContext, pkg);
                if (previewInfoJson != null) {
                    json.put(RESPONSE_KEY_INSTALL_PREVIEW_INFO, previewInfoJson.toString());
                }
                toCallBackProgress(100);
                if (mDownloadProcessReceiver != null) {
                    try {
                        mContext.unregisterReceiver(mDownloadProcessReceiver);
                        mDownloadProcessReceiver = null;
                    } catch (Throwable throwable) {
                        LogUtils.logError(TAG, "mDownloadProcessReceiver unregisterReceiver error", throwable);
                    }
                }
            }
            LogUtils.logInfo(TAG, "install app result json: " + json.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "install app error ", e);
        }
        // Sent even if building the JSON threw partway, so the caller may get a partial object;
        // the outcome is in its "result" field, not in the callback code.
        callback(0, json.toString());
    }

    /**
     * Values from the cached AppInfo win when it is a game, and GameItem only fills fields left
     * empty. appName starts as pkg, so the GameItem name is used only when AppInfo gives an empty
     * name. Returns null on an exception, and toCallBack then omits previewInfo.
     */
    private JSONObject getGamePreviewInfo(Context context, String pkg) {
        AppInfo appInfo = CacheStorage.getInstance(context).getCache(pkg).getAppInfo();
        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        String appName = pkg, iconUrl = null, orientation = null;
        try {
            if (appInfo != null && appInfo.isGame()) {
                orientation = appInfo.getDeviceOrientation();
                iconUrl = appInfo.getIcon();
                appName = appInfo.getName();
            }

            // 如果拿不到值，再从gameItem中拿去值
            if (gameItem != null) {
                orientation = TextUtils.isEmpty(orientation) ? gameItem.getDeviceOrientation() : orientation;
                iconUrl = TextUtils.isEmpty(iconUrl) ? gameItem.getServerIconUrl() : iconUrl;
                appName = TextUtils.isEmpty(appName) ? gameItem.getAppName() : appName;
            }

            JSONObject previewInfo = new JSONObject();
            previewInfo.put("pkgName", pkg);
            previewInfo.put("appName", appName);
            previewInfo.put("iconUrl", iconUrl);
            previewInfo.put("orientation", orientation);
            return previewInfo;
        } catch (Exception e) {
            LogUtils.logError(TAG, "handlerIfGameReady previewInfo error ", e);
        }
        return null;
    }

    private boolean checkDeviceStatus() {
        boolean memorySatisfied;
        // 空闲空间是否大于1G
        long availSize = CommonHelper.getAvailableStorage(Environment.getDataDirectory().getPath());
        // Needs strictly more than 1024 × 1024 × 1024 = 1,073,741,824 bytes free on the data
        // partition.
        memorySatisfied = availSize > 1024 * 1024 * 1024;

        boolean wifiConnected = DeviceInfo.getNetworkType(mContext) == 2;

        // All three must hold: network type equal to 2, battery above level 10 as checked by
        // CommonHelper, and the storage test. Storage is always queried first, before the network
        // and battery checks.
        return wifiConnected && CommonHelper.isBatteryLevelAbove(mContext, 10) && memorySatisfied;
    }

    private static void reportLaunchSuccessResult(Context context, String pkg, GameItem gameItem,
                                                  Source source, int status, long startTime, long costTime) {
        // On the success path the install status, not an error code, is written to fail_type.
        reportMonitorLaunchResult(context, pkg, gameItem, source, true, status, startTime, costTime);
    }

    private static void reportLaunchFailedResult(Context context, String pkg, Source source, int errorCode,
                                                 long startTime, long costTime) {
        // Failure reports pass no GameItem, so they never carry app_pkg_name.
        reportMonitorLaunchResult(context, pkg, null, source, false, errorCode, startTime, costTime);
    }

    private static void reportMonitorLaunchResult(Context context, String pkg, GameItem gameItem, Source source,
                                                  boolean success, int errorCode, long startTime, long costTime) {
        // An empty package name skips the report entirely.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_packag", pkg); // 小游戏包名
        if (gameItem != null) {
            params.put("app_pkg_name", gameItem.getAppName()); // 小游戏名字
        }
        String sourcePkg;
        String sourceType;
        if (source != null) {
            sourcePkg = source.getPackageName();
            sourceType = source.getType();
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);
            LogUtils.logInfo(TAG, "reportLaunch, pkg = " + pkg +
                    ", sourcePkg = " + sourcePkg + ", type = " + sourceType);
        } else {
            LogUtils.logWtf(TAG, "reportLaunch, source is null, pkg = " + pkg);
        }
        // is_suc is inverted against success: "0" means success and "1" means failure.
        params.put("is_suc", String.valueOf(success ? 0 : 1));
        params.put("fail_type", String.valueOf(errorCode));
        GameReportHelper.reportSingle(context, "00087|068", params, false);
    }

    /**
     * Declares a code-and-text callback shape matching the callback(int, String) calls used above.
     */
    public interface Callback {
        void callback(int code, String data);
    }

}
