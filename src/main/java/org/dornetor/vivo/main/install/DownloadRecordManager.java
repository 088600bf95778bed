/*
 * Checks, downloads and installs an APK for a given package name, running all of that work on one
 * background HandlerThread. A caller queues a check. The handler thread then either fetches fresh
 * package info from a server or reuses the cached ApkInfoBean, and passes it to startDownload. In
 * normal mode startDownload shows a confirmation dialog; in silent mode it starts the system
 * DownloadManager directly. A BroadcastReceiver, registered when a download starts, sends
 * completion and notification-click broadcasts back to the handler, where handleDownloadResult
 * finishes the file and calls the package's InstallListener2. sendInstall then queues an install
 * task that checks the MD5 and opens the system package installer. Listeners and callbacks live in
 * concurrent maps keyed by package name; the extra key "installActivity" receives error, cancel
 * and prepare events. init must supply an Activity context before any dialog can appear.
 */
package org.dornetor.vivo.main.install;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.BatteryUtils;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.activity.InstallActivity;
import org.dornetor.vivo.main.apk.ApkDataLoader;
import org.dornetor.vivo.main.apk.ApkDownloadStatus;
import org.dornetor.vivo.main.apk.ApkInfoBean;
import org.dornetor.vivo.main.apk.ApkInfoCache;
import org.dornetor.vivo.main.apk.ApkInfoParser;
import org.dornetor.vivo.main.apk.ApkInstallData;
import org.dornetor.vivo.main.apk.FileMd5Util;
import org.dornetor.vivo.main.upgrade2.UpgradeConfirmDialog;
import org.dornetor.vivo.main.download.ApkDownloader;
import org.dornetor.vivo.main.report.DownloadListenerFactory;
import org.dornetor.vivo.main.upgrade.LaunchReporter;

/**
 * Process-wide singleton; every public entry point only posts messages or edits the listener maps,
 * and the real work happens inside handleMessage on the handler thread.
 */
public class DownloadRecordManager {
    private static final String TAG = "ApkInstallManager";

    /**
     * Message codes for handleMessage; each value selects exactly one switch case.
     */
    private static final int MSG_CHECK_VERSION = 0;
    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_DOWNLOAD_CALLBACK = 2;
    private static final int MSG_INSTALL = 3;
    private static final int MSG_CREATE_DIALOG = 4;
    private static final int MSG_INSTALL_CANCEL = 5;
    private static final int MSG_DOWNLOAD_NOTIFY_CALLBACK = 6;

    /**
     * Bundle keys for MSG_CHECK_VERSION: the first carries the package name, the second carries
     * the isCheckServer flag, whatever the key text suggests.
     */
    private static final String EXTRA_MSG_PACK_INFO = "com.vivo.hbrid.main.cardengine.KEY_CHECK_PACKAGE";
    private static final String EXTRA_MSG_FORCE_UPDATE = "com.vivo.hbrid.main.cardengine.KEY_CHECK_SERVER";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DownloadRecordManager instance;

    private final Context context;

    /**
     * Static but assigned in the constructor, so it stays null until the first getInstance call;
     * requestDismiss checks for that case, while init creates the instance first.
     */
    private static Handler handler;

    // 存放已确认下载的包名
    private ConcurrentLinkedQueue pendingInstallIds = new ConcurrentLinkedQueue();

    /**
     * One receiver shared by all downloads; startDownload registers it and handleDownloadResult
     * unregisters it once a final status arrives.
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver();
    // <pkgName,listener> 存储当前安装回调
    private Map<String, InstallListener2> installListeners = new ConcurrentHashMap<>();

    /**
     * Per-package install callbacks; handleInstallTask removes the entry for the package it
     * processes, so each callback fires at most once per install message.
     */
    private Map<String, InstallCallback> installCallbacks = new ConcurrentHashMap<>();
    /**
     * Serialises the body of handleInstallTask; connectedCondition, which onServiceConnected
     * signals, is also bound to this lock.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private Condition connectedCondition = lock.newCondition();
    private UpgradeConfirmDialog dialog;
    private boolean serviceConnected = false;

    /**
     * onServiceConnected wakes every thread waiting on connectedCondition; it signals while
     * holding the lock, because Condition requires the owner lock for signalAll.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                lock.lock();
                SdkLogger.info(TAG, "onServiceConnected ");
                connectedCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SdkLogger.debug(TAG, "onServiceDisconnected");
            serviceConnected = false;
        }
    };
    /**
     * Context used to build and show the confirmation dialog and to start activities. It is
     * volatile because init writes it on the caller's thread while the handler thread reads it. It
     * is cleared by dismissDialog and by the dialog's negative button.
     */
    private static volatile Context activityContext;

    /**
     * Receives the application context from getInstance, then starts the dedicated thread whose
     * looper runs every message below in order.
     */
    private DownloadRecordManager(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new RuntimeException("ApkInstallManager context or ApplicationContext is null ");
        }
        this.context = context;
        HandlerThread handlerThread = new HandlerThread("ApkInstallManager");
        handlerThread.start();
        // Each case below runs on the background looper, so two messages for the same package
        // never run at the same time.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();

                switch (msg.what) {
                    case MSG_CHECK_VERSION:
                        if (data == null) {
                            return;
                        }
                        // Reads the keys written by queueCheckWithReport; the literal
                        // "silentInstall" must match the key used there.
                        boolean isCheckServer = data.getBoolean(EXTRA_MSG_FORCE_UPDATE);
                        String pkgName = data.getString(EXTRA_MSG_PACK_INFO);
                        boolean isSilentInstall = data.getBoolean("silentInstall");
                        checkInstallStatus(isCheckServer, pkgName, isSilentInstall);
                        break;
                    case MSG_DOWNLOAD:
                        ApkInfoBean info = (ApkInfoBean) msg.obj;
                        startDownload(info);
                        break;
                    case MSG_DOWNLOAD_CALLBACK:
                        SdkLogger.debug(TAG, "receive msg on download.");
                        if (data == null) {
                            return;
                        }
                        // -1 is the fallback when the broadcast carried no id; the check below
                        // rejects it.
                        long receiveDownloadId = data.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        ApkInfoBean infoByDownloadId = ApkInfoCache.getApkInfoByDownloadId(context,
                                receiveDownloadId);
                        if (infoByDownloadId == null) {
                            return;
                        }
                        final long cacheDlId = infoByDownloadId.getDownloadId();
                        // The download status is queried only when the cached bean still records
                        // this download id. A stale id from an earlier download of the same
                        // package falls into the warning branch.
                        if (receiveDownloadId != -1 && cacheDlId == receiveDownloadId) {
                            ApkDownloadStatus status = ApkDownloader.queryDownloadStatus(context,
                                    receiveDownloadId);
                            handleDownloadResult(infoByDownloadId, status);
                        } else {
                            SdkLogger.warn(TAG, "received download broadcast info match wrong:receive id="
                                    + receiveDownloadId + ",cache id=" + cacheDlId + ",info=" + infoByDownloadId);
                        }
                        break;
                    case MSG_INSTALL:
                        ApkInstallData installData = (ApkInstallData) msg.obj;
                        handleInstallTask(installData, context);
                        break;

                    case MSG_CREATE_DIALOG:
                        // 在 handler 线程中创建确认弹窗
                        if (activityContext != null) {
                            // The dialog is built on the handler thread, which has a looper;
                            // startDownload later reuses this instance through the dialog field.
                            dialog = new UpgradeConfirmDialog(activityContext);
                        } else {
                            SdkLogger.error(TAG, "mActivityContext is null when receiving msg create dialog.");
                        }
                        break;

                    case MSG_INSTALL_CANCEL:
                        dismissDialog();
                        break;
                    case MSG_DOWNLOAD_NOTIFY_CALLBACK:
                        if (data == null) {
                            return;
                        }
                        // The ids come from a notification click; the first id with cached info
                        // wins. Example: for ids [12, 15] where only 15 is cached, matchedId
                        // becomes 15.
                        long[] requestIds = data.getLongArray("download_ids");
                        if (requestIds == null) {
                            return;
                        }
                        long matchedId = -1;
                        ApkInfoBean matchedInfo = null;
                        for (int i = 0; i < requestIds.length; i++) {
                            ApkInfoBean infoTemp = ApkInfoCache.getApkInfoByDownloadId(context, requestIds[i]);
                            if (infoTemp != null) {
                                matchedId = requestIds[i];
                                matchedInfo = infoTemp;
                                break;
                            }
                        }

                        if (matchedInfo == null) {
                            return;
                        }
                        final long dlId = matchedInfo.getDownloadId();
                        if (matchedId != -1 && dlId == matchedId) {
                            Intent intent = new Intent();
                            // Prefers the Activity context. Starting an activity from a
                            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise Android
                            // throws.
                            Context startContext = activityContext != null ? activityContext : context;
                            if (!(startContext instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setClass(startContext, InstallActivity.class);
                            startContext.startActivity(intent);
                        } else {
                            SdkLogger.warn(TAG,
                                    "received download broadcast info match wrong:receive id=" + matchedId + ",cache id="
                                            + dlId + ",info=" + matchedInfo);
                        }
                        break;
                }
            }
        };
    }

    /**
     * get the DownloadRecordManager instance
     *
     * @param context can be real Activity or Application
     */
    public static DownloadRecordManager getInstance(Context context) {
        // Double-checked locking; only the application context is kept, so the singleton never
        // holds on to an Activity.
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                if (instance == null) {
                    instance = new DownloadRecordManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * init with Activity Context, used to show the confirm dialog
     */
    public synchronized static DownloadRecordManager init(final Context mcontext) {
        // Stored before MSG_CREATE_DIALOG is posted, so the handler sees this context when it
        // builds the dialog. Creating the instance first guarantees the static handler is non-null
        // below.
        activityContext = mcontext;
        if (instance == null) {
            getInstance(mcontext.getApplicationContext());
        }
        // 异步创建 dialog
        handler.sendEmptyMessage(MSG_CREATE_DIALOG);
        return instance;
    }

    // 若取消安装 取消dialog弹框
    public void requestDismiss() {
        // The handler is null until the first getInstance call, so an early dismiss request is
        // ignored.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_INSTALL_CANCEL);
        }
    }

    /**
     * activityContext is cleared only when a dialog existed; with no dialog this does nothing.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            activityContext = null;
        }
    }

    /**
     * 封装请求接口，不带 jobParams 上报
     *
     * @param isForceUpdate 是否需要去服务端检查更新，否则直接取本地缓存的apk信息
     */
    public void queueCheck(boolean isForceUpdate, String pkgName, InstallListener2 installListener,
            boolean isSilentInstall) {
        queueCheckWithReport(isForceUpdate, pkgName, installListener, isSilentInstall, null);
    }

    /**
     * With a listener and silent mode, an existing listener for the package makes the call return
     * without queueing, so repeated silent requests are dropped while one is pending. A non-silent
     * call replaces the listener. With a null listener the check is always queued. jobParams, when
     * present, is reported as a statistics event first.
     */
    public void queueCheckWithReport(boolean isForceUpdate, String pkgName, InstallListener2 installListener,
            boolean isSilentInstall, String jobParams) {
        if (installListener != null) {
            if (isSilentInstall && installListeners.containsKey(pkgName)) {
                return;
            }
            installListeners.put(pkgName, installListener);
        }
        if (jobParams != null) {
            HashMap<String, String> modelMap = new HashMap<>();
            modelMap.put("jobParams", jobParams);
            StatisticsReporter.reportEvent(context, "00054|022", modelMap, true);
        }
        // The bundle is read back on the handler thread, which calls checkInstallStatus.
        Message msg = handler.obtainMessage(MSG_CHECK_VERSION);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MSG_FORCE_UPDATE, isForceUpdate);
        bundle.putString(EXTRA_MSG_PACK_INFO, pkgName);
        bundle.putBoolean("silentInstall", isSilentInstall);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public void putInstallCallback(String pkgName, InstallCallback callback) {
        installCallbacks.put(pkgName, callback);
    }

    /**
     * Overwrites any listener already stored for this package; callers also use the key
     * "installActivity" here.
     */
    public void putListener(String pkgName, InstallListener2 installListener) {
        installListeners.put(pkgName, installListener);
    }

    public void removeListener(String pkgName) {
        installListeners.remove(pkgName);
    }

    public void removeInstallCallback(String pkgName) {
        installCallbacks.remove(pkgName);
    }

    /**
     * 封装安装apk的方法
     */
    public void sendInstall(final File apkFile, final ApkInfoBean apkInfo,
            InstallCallback callback, boolean isSilent) {
        // A callback is stored if none exists yet for the package. An existing one is replaced
        // only for non-silent installs, so a silent install never overrides a pending interactive
        // callback.
        if (apkInfo != null && apkFile != null) {
            if (callback != null) {
                if (!installCallbacks.containsKey(apkInfo.getPackageName())) {
                    installCallbacks.put(apkInfo.getPackageName(), callback);
                } else if (installCallbacks.containsKey(apkInfo.getPackageName()) && !isSilent) {
                    installCallbacks.put(apkInfo.getPackageName(), callback);
                }
            }
            SdkLogger.info(TAG, " send mesg install.");
            Message installMsg = handler.obtainMessage(MSG_INSTALL);
            // ApkInstallData bundles the file, the info and the silent flag; handleInstallTask
            // later checks isMd5Matched on it.
            installMsg.obj = new ApkInstallData(apkFile, apkInfo, isSilent);
            installMsg.sendToTarget();
        } else {
            SdkLogger.warn(TAG, "wrong install info\uff1aapkFile=" + apkFile + ", apkInfo=" + apkInfo);
        }
    }

    /**
     * main logic
     *
     * @param isCheckServer whether forceUpdate
     * @param pkgName       packageName
     */
    private void checkInstallStatus(final boolean isCheckServer, final String pkgName,
            boolean isSilentInstall) {
        // Silent requests stop early unless the device is charging or above the battery threshold.
        // The reporter gets 1002 and the listener gets 1008.
        if (isSilentInstall) {
            if (!BatteryUtils.isChargingOrAboveThreshold(context)) {
                DownloadListenerFactory.getListener(pkgName).reportDownloadFailed(null, 1002,
                        "battery issue. current battery = " + BatteryUtils.getBatteryLevel(context));
                notifyFailure(pkgName, 1008, "battery not satisfied.");
                return;
            } else {
                SdkLogger.info(TAG, "can continue to download apk.");
            }
        }
        SdkLogger.debug(TAG, "start check apk install status");
        // An empty name fails with code 1002 before any cache or network access.
        if (TextUtils.isEmpty(pkgName)) {
            SdkLogger.warn(TAG, "target apk package name is empty");
            notifyFailure(pkgName, 1002, "package name is empty");
            return;
        }
        final ApkInfoBean cacheInfo = ApkInfoCache.getApkInfoByPackageName(context, pkgName);
        // The server is queried when the caller forces it or nothing is cached; otherwise the
        // cached bean goes straight to startDownload.
        if (isCheckServer || cacheInfo == null) {
            ApkDataLoader<ApkInfoBean> loader = new ApkDataLoader<>(context);
            Map<String, String> params = new HashMap<>();
            params.put("pkgName", pkgName);
            params.put("deviceType", getDeviceType());
            loader.fetchAsync("https://appupgrade.example/appSelfUpgrade", params,
                    new ApkInfoParser(), new DataLoader2.LoadCallback<ApkInfoBean>() {
                        @Override
                        public void onFailure(LoadResult<ApkInfoBean> loadResult) {
                            // A null result maps to code 1002 for the listener and 1000 for the
                            // reporter; otherwise the result's own code and error message are
                            // passed on.
                            String errorMsg = null;
                            if (loadResult == null) {
                                notifyFailure(pkgName, 1002, "get apk info failed");
                                DownloadListenerFactory.getListener(pkgName)
                                        .reportCheckFailed(null, 1000, "load result is null");
                                SdkLogger.error(TAG, "get apk info failed and loadResult is null");
                                return;
                            }
                            Exception error = loadResult.getError();
                            if (error != null) {
                                errorMsg = error.getMessage();
                            } else {
                                errorMsg = "get apk info failed and exception is null";
                            }
                            notifyFailure(pkgName, loadResult.getCode(), errorMsg);
                            DownloadListenerFactory.getListener(pkgName)
                                    .reportCheckFailed(loadResult.getData(), loadResult.getCode(), errorMsg);
                            SdkLogger.error(TAG, "get apk info failed", error);
                        }

                        @Override
                        public void onSuccess(LoadResult<ApkInfoBean> loadResult) {
                            if (loadResult == null || loadResult.getData() == null) {
                                notifyFailure(pkgName, 1002, "apk info load result is null");
                                DownloadListenerFactory.getListener(pkgName)
                                        .reportCheckFailed(null, 1000, "load result is null");
                                SdkLogger.error(TAG, "get apk info wrong for loadResult is null");
                                return;
                            }
                            ApkInfoBean info = loadResult.getData();
                            // The requested mode is stamped on the fetched bean; startDownload
                            // branches on it to choose the silent path or the dialog path.
                            if (isSilentInstall) {
                                info.setSilentInstall(1);
                            } else {
                                info.setSilentInstall(0);
                            }
                            // A response for a different package is rejected with code 1002 and
                            // nothing is saved to the cache.
                            if (pkgName.equals(info.getPackageName())) {
                                // Downloads when nothing was cached, when needsSingularityUpdate
                                // says so, or when the server version is newer. Example: a cached
                                // versionCode of 40 and a server value of 41 saves and downloads;
                                // 41 against 41 reaches the final else.
                                if (cacheInfo == null) {
                                    // 本地从来没有缓存过这个apk信息
                                    ApkInfoCache.saveApkInfo(context, info);
                                    // postStartDownload sends MSG_DOWNLOAD, so startDownload runs
                                    // on the handler thread and not inside this callback.
                                    postStartDownload(info);
                                } else if (PackageUtils2.needsSingularityUpdate(context, pkgName)) {
                                    ApkInfoCache.saveApkInfo(context, info);
                                    postStartDownload(info);
                                } else if (info.getVersionCode() > cacheInfo.getVersionCode()) {
                                    // 如果本地有缓存记录，而且本地已经缓存的versionCode不是最新的
                                    ApkInfoCache.saveApkInfo(context, info);
                                    postStartDownload(info);
                                } else {
                                    // Removing the listener makes the "already latest" outcome
                                    // final. It receives a null file, so a sendInstall with that
                                    // file only logs a warning.
                                    InstallListener2 listener = installListeners.remove(pkgName);
                                    if (listener != null) {
                                        listener.onDownloaded(info, null);
                                    }
                                    SdkLogger.info(TAG, "current apk version is already the latest one.");
                                }
                            } else {
                                SdkLogger.error(TAG, "get apk info wrong:" + info);
                                notifyFailure(pkgName, 1002, "package wrong");
                                DownloadListenerFactory.getListener(pkgName)
                                        .reportCheckFailed(info, loadResult.getCode(), "package wrong");
                            }
                        }
                    }, 0);
        } else {
            // A cached non-silent record and a silent request drops the listener and does nothing.
            // A cached silent record and an interactive request is switched to normal mode so that
            // the dialog appears.
            if (cacheInfo.getSilentInstall() == 0 && isSilentInstall) {
                installListeners.remove(pkgName);
                return;
            }
            if (cacheInfo.getSilentInstall() == 1 && !isSilentInstall) {
                cacheInfo.setSilentInstall(0);
            }
            startDownload(cacheInfo);
        }
    }

    /**
     * Treats the archive file as ready only if it exists and its MD5 equals the cached apkMd5. A
     * mismatch deletes the download so it is fetched again.
     */
    private static boolean isApkReady(Context context, ApkInfoBean cacheInfo) {
        File archiveFile = ApkDownloader.getArchiveFile(context, cacheInfo.getPackageName());
        if (archiveFile.exists()) {
            String calMd5 = FileMd5Util.computeFileMd5(archiveFile);
            if (calMd5.equals(cacheInfo.getApkMd5())) {
                SdkLogger.debug(TAG, "file already exists");
                return true;
            }
            SdkLogger.debug(TAG, "clear cache apk file.");
            ApkDownloader.clearDownload(context, cacheInfo.getPackageName());
        }
        return false;
    }

    private static String getDeviceType() {
        String deviceType = DeviceInfo.getDeviceType();
        // Falls back to "phone" when the device type is empty or null.
        return TextUtils.isEmpty(deviceType) ? "phone" : deviceType;
    }

    private void postStartDownload(ApkInfoBean info) {
        handler.obtainMessage(MSG_DOWNLOAD, info).sendToTarget();
    }

    /**
     * Runs on the handler thread. The receiver is registered on each call and unregistered only
     * when handleDownloadResult sees a final status.
     */
    private void startDownload(final ApkInfoBean info) {
        SdkLogger.debug(TAG, "start download apk");
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.getApplicationContext().registerReceiver(downloadReceiver, filter);
        if (info.getSilentInstall() == 0) {
            SdkLogger.debug(TAG, "start normal download");
            // 已在下载中或暂停且已确认过下载时，不再弹窗直接下载
            long downloadId = ApkInfoCache.getDownloadIdByPackageName(context, info.getPackageName());
            ApkDownloadStatus existStatus = ApkDownloader.queryDownloadStatus(context, downloadId);
            // 判断状态是下载中/暂停
            boolean ifStatusContinue = (existStatus.getStatus() == DownloadManager.STATUS_RUNNING
                    || existStatus.getStatus() == DownloadManager.STATUS_PAUSED);
            boolean idsContains = pendingInstallIds.contains(info.getPackageName());
            if (!ifStatusContinue || !idsContains) {

                // Without an Activity context no dialog can be shown, so the request stops here
                // and its listener stays registered.
                if (activityContext == null) {
                    SdkLogger.error(TAG, "activity context is null when trying to  create dialog.");
                    return;
                }
                // Reuses the dialog built by MSG_CREATE_DIALOG; building one here also stores it,
                // so dismissDialog can find it later.
                UpgradeConfirmDialog confirmDialog = dialog;
                if (confirmDialog == null) {
                    confirmDialog = new UpgradeConfirmDialog(activityContext);
                    dialog = confirmDialog;
                }
                confirmDialog.setApkSize(info.getApkSize());
                confirmDialog.setVersion(info.getVersionName());
                final UpgradeConfirmDialog confirmDialogTemp = confirmDialog;
                // When the APK is already ready, "install now" passes a synthetic successful
                // status with reason 1007. handleDownloadResult reads 1007 as "file present" and
                // skips the rename.
                if (isApkReady(context, info)) {
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            R.string.dornetor_install_now,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface whi, int i) {
                                    SdkLogger.info(TAG, "apExis click whi = " + i);

                                    // Marks the package as confirmed, so a later startDownload
                                    // during a running or paused download skips the dialog.
                                    pendingInstallIds.add(info.getPackageName());
                                    confirmDialogTemp.dismiss();
                                    // 下载成功,installListener2 回调
                                    handleDownloadResult(info, new ApkDownloadStatus(DownloadManager.STATUS_SUCCESSFUL,
                                            1007));
                                }
                            });
                } else {
                    // Otherwise the button starts a real download. A running status returned here
                    // is only logged, and the final outcome arrives later through the receiver
                    // broadcast.
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            R.string.dornetor_update_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface whi, int i) {
                                    SdkLogger.info(TAG, "ap not Exis click whi = " + i);

                                    pendingInstallIds.add(info.getPackageName());
                                    confirmDialogTemp.dismiss();
                                    // 去下载,installListener2 回调 正在下载
                                    handleDownloadResult(info,
                                            ApkDownloader.startDownload(activityContext, info));
                                }
                            });
                }
                // Quit posts MSG_INSTALL_CANCEL to dismiss the dialog on the handler thread and
                // tells the "installActivity" listener onCancel. The package listener itself is
                // not removed.
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.dornetor_dlg_btn_quit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(MSG_INSTALL_CANCEL);
                                SdkLogger.info(TAG, "BTN_NEG mAct = " + activityContext);
                                if (activityContext != null && activityContext instanceof Activity) {
                                    InstallListener2 listener = installListeners.get("installActivity");
                                    if (listener != null) {
                                        listener.onCancel();
                                    }
                                } else {
                                    SdkLogger.info(TAG, "mAct null or not insof act = "
                                            + (activityContext instanceof Activity));
                                }
                                // Cleared at once because the posted cancel runs later; any dialog
                                // action after this sees no Activity.
                                activityContext = null;
                            }
                        });

                // The dialog is shown only for a live Activity. Showing it on a finishing Activity
                // would fail with a window token error.
                if (!confirmDialog.isShowing() && activityContext != null) {
                    if (activityContext instanceof Activity) {
                        // 考虑弹框场景在耗时异步线程中的时候，Activity会因为一些特殊原因导致生命周期终结
                        if (!((Activity) activityContext).isFinishing()) {
                            SdkLogger.info(TAG, "dia show.");
                            confirmDialog.show();
                        } else {
                            SdkLogger.error(TAG, "activity already finished. so dialog should not show.");
                        }
                    } else {
                        SdkLogger.info(TAG, "mAct not instance of act!");
                    }
                } else {
                    SdkLogger.info(TAG, "doDownLoad confirmDialog.isShowing() = " + confirmDialog.isShowing() + ", mAct = " + activityContext);
                }
            } else {
                // The download is already confirmed and in progress, so it continues without
                // asking; the application context is used when no Activity is set.
                Context downloadContext = activityContext;
                handleDownloadResult(info, ApkDownloader.startDownload(
                        downloadContext != null ? downloadContext : context, info));
            }
        } else {
            SdkLogger.debug(TAG, "start silent download");
            // 直接开启下载, 不查询是否已经下载,不校验任何数据
            handleDownloadResult(info, ApkDownloader.startDownload(context, info));
        }
    }

    /**
     * Queues a cached check for one fixed package. On download it re-inits with the given context
     * and sends the install. When the install reports a result, it relaunches the given intent
     * with a custom animation and records the launch.
     */
    public void installSingularity(final Context context, boolean isSilentInstall, final Intent intent) {
        DownloadRecordManager manager = DownloadRecordManager.getInstance(context);
        manager.queueCheck(false, "com.vivo.singularity", new InstallListener2() {
            @Override
            public void onDownloaded(ApkInfoBean info, File apkFile) {
                init(context).sendInstall(apkFile, info, new InstallCallback() {
                    @Override
                    public void onPrepare(ApkInfoBean info) {
                    }

                    @Override
                    public void onInstallResult(ApkInfoBean info, boolean success, int code) {
                        if (intent != null) {
                            // NEW_TASK keeps the start valid whatever kind of context the runtime
                            // returns; the extra marks the launch as coming from this install
                            // flow.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SdkLogger.debug(TAG, "HYBRID_PERF install end and start activity");
                            intent.putExtra("is_from_v5_install", 1);
                            Runtime.getInstance().getContext().startActivity(intent,
                                    ActivityOptionsCompat.makeCustomAnimation(context,
                                            R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle());
                            LaunchReporter.getInstance().launchFromIntent(context, intent, false);
                        }
                    }
                }, isSilentInstall);
            }

            @Override
            public void onInstalling(ApkInfoBean info) {
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Errors for this package are also forwarded to the "installActivity" listener
                // when one is registered.
                InstallListener2 listener = installListeners.get("installActivity");
                if (listener != null) {
                    listener.onError(error, errorMsg);
                }
            }

            @Override
            public void onCancel() {
            }
        }, isSilentInstall);
    }

    /**
     * Looks up the last download id stored for the package and asks DownloadManager for its
     * current status.
     */
    public ApkDownloadStatus getDownloadStatus(ApkInfoBean info) {
        long downloadId = ApkInfoCache.getDownloadIdByPackageName(context, info.getPackageName());
        return ApkDownloader.queryDownloadStatus(context, downloadId);
    }

    /**
     * Notifies only the "installActivity" entry, not the package's own listener.
     */
    public void notifyListener(ApkInfoBean info) {
        InstallListener2 listener = installListeners.get("installActivity");
        if (listener != null) {
            listener.onInstalling(info);
        }
    }

    /**
     * The package listener is removed, so it gets one error at most. For the fixed package of
     * installSingularity, the "installActivity" listener is told as well but stays registered.
     */
    private void notifyFailure(String pkgName,final int code, final String errorMsg) {
        InstallListener2 listener = installListeners.remove(pkgName);
        if ("com.vivo.singularity".equals(pkgName)) {
            InstallListener2 listenerStart = installListeners.get("installActivity");
            if (listenerStart != null) {
                listenerStart.onError(code, errorMsg);
            }
        }
        if (listener != null) {
            listener.onError(code, errorMsg);
        }
    }

    // 下载结束,用来对pendingInstallIds做remove,回调onDownloaded onError
    private void handleDownloadResult(ApkInfoBean info, ApkDownloadStatus status) {
        SdkLogger.debug(TAG, "handle Download result.");
        if (info == null || status == null) {
            SdkLogger.warn(TAG, "handleDownloadResult failed:info=" + info + ",status=" + status);
            return;
        }
        final int statusCode = status.getStatus();
        if (statusCode != DownloadManager.STATUS_SUCCESSFUL && statusCode != DownloadManager.STATUS_FAILED) {
            SdkLogger.info(TAG, "receive apk download status:" + status);
            return;
        }
        String pkgName = info.getPackageName();
        // A final status removes the listener and the confirmation entry, so the next request for
        // this package shows the dialog again.
        InstallListener2 listener = installListeners.remove(pkgName);
        if (pendingInstallIds.contains(pkgName)) {
            pendingInstallIds.remove(pkgName);
        }
        // unregisterReceiver throws if the receiver is not registered, for example after an
        // earlier download has already finished; that case is logged and ignored.
        try {
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            SdkLogger.error(TAG, Log.getStackTraceString(e));
        }
        if (listener != null) {
            if (statusCode == DownloadManager.STATUS_SUCCESSFUL) {
                SdkLogger.debug(TAG, "handle Download result:status successful.");
                // Reason 1007 marks the synthetic status from the "install now" button, where the
                // archive already exists, so renaming the temp file is skipped.
                if (status.getReason() == 1007) {
                    SdkLogger.debug(TAG, "file already exists.");
                } else {
                    ApkDownloader.renameTempToArchive(context, pkgName);
                }
                listener.onDownloaded(info, ApkDownloader.getArchiveFile(context, pkgName));
                DownloadListenerFactory.getListener(pkgName)
                        .reportDownloadSuccess(info, status.getReason(), pkgName + " is downloaded.");
            } else {
                // On failure the partial download is cleared and the DownloadManager reason code
                // is passed as the error code.
                ApkDownloader.clearDownload(context, pkgName);
                DownloadListenerFactory.getListener(pkgName).reportDownloadFailed(info, status.getReason(), "");
                listener.onError(status.getReason(), "download failed");

                if ("com.vivo.singularity".equals(pkgName)) {
                    InstallListener2 listenerStart = installListeners.get("installActivity");
                    if (listenerStart != null) {
                        listenerStart.onError(status.getReason(), "download failed");
                    }
                }
                SdkLogger.error(TAG, "download apk failed errorCode:" + status.getReason());
            }
        } else {
            SdkLogger.debug(TAG, "handle Download result:download listener is null.");
        }
    }

    /**
     * Runs on the handler thread. It takes the package's callback once, rejects an MD5 mismatch
     * with 1001 after deleting the file, and returns early for silent installs. Otherwise it opens
     * the installer under the lock; any exception reports 1003.
     */
    private void handleInstallTask(final ApkInstallData installData, final Context context) {
        final File file = installData.getApkFile();
        final String pkgName = installData.getApkInfo().getPackageName();
        final ApkInfoBean info = installData.getApkInfo();

        SdkLogger.debug(TAG, "start install apk, apkFile exists = " + file.exists()
                + ",path=" + file.getAbsolutePath());
        // 移除某一个 pkgName 对应的 installCallback
        InstallCallback callback = installCallbacks.remove(pkgName);
        if (!installData.isMd5Matched()) {
            // Md5 校验
            ApkDownloader.clearDownload(this.context, pkgName);
            if (callback != null) {
                callback.onInstallResult(info, false, 1001);
            }
            DownloadListenerFactory.getListener(pkgName).reportInstallFailed(info, 1001,
                    "md5 match failed");
            SdkLogger.error(TAG, "check install apk md5 failed:" + installData);
            return;
        }
        if (installData.isSilent()) {
            SdkLogger.info(TAG, "silent install canceled");
            return;
        }
        int code = -1;
        try {
            // lock.lock() 为等待锁,如果加锁时发现当前锁为上锁的,则当前加锁的线程等待,
            // 比如: 连续调10次sendInstall,
            // 第一次加锁触发installer,
            // 后9次加锁等待第一次加锁的解锁操作
            lock.lock();
            InstallCallback installCallback = installCallbacks.get("installActivity");
            // 此处回调 package install 安装结果回调
            SdkLogger.debug(TAG, pkgName + ":install code = " + code);
            if (installData.isSilent()) {
                DownloadListenerFactory.getListener(pkgName)
                        .reportInstallFailed(info, code, "isSilentInstall:" + installData.isSilent() + " install failed");
                if (installCallback != null) {
                    installCallback.onInstallResult(info, false, code);
                }
                callback.onInstallResult(info, false, code);
            } else {
                // Only the system installer UI is opened here; the install outcome is not
                // observed, so the package callback receives no success call from this path.
                launchInstaller(info, context, file);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "install error occur:", e);
            if (installData.isSilent()) {
                DownloadListenerFactory.getListener(pkgName)
                        .reportInstallFailed(info, 1003, Log.getStackTraceString(e));
            } else {
                DownloadListenerFactory.getListener(pkgName)
                        .reportInstallFailed(info, 1003, Log.getStackTraceString(e));
                if (callback != null) {
                    callback.onInstallResult(info, false, 1003);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Calls onPrepare on the "installActivity" callback, then opens the file with the APK MIME
     * type through ACTION_VIEW. NEW_TASK is needed because the context may be the application
     * context.
     */
    private void launchInstaller(ApkInfoBean info, Context context, File file) {
        InstallCallback installCallback = installCallbacks.get("installActivity");
        if (installCallback != null) {
            installCallback.onPrepare(info);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context,
                    "com.vivo.hybrid.file", file);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(uri, type);
        }
        context.startActivity(intent);
    }

    /**
     * onPrepare fires just before the installer opens. onInstallResult reports failures with 1001
     * for an MD5 mismatch and 1003 for an exception.
     */
    public interface InstallCallback {
        void onPrepare(ApkInfoBean info);

        void onInstallResult(ApkInfoBean info, boolean success, int code);
    }

    /**
     * Only repackages broadcasts into handler messages, so matching and status queries run on the
     * handler thread and not on the main thread.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {

                // The ids may be null; the MSG_DOWNLOAD_NOTIFY_CALLBACK case returns on a null
                // array.
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                Bundle extra = new Bundle();
                extra.putLongArray("download_ids", ids);
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_NOTIFY_CALLBACK);
                msg.setData(extra);
                msg.sendToTarget();
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Bundle extra = new Bundle();
                extra.putLong(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
                SdkLogger.debug(TAG, "receive download broadcast:" + intent.getExtras());
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_CALLBACK);
                msg.setData(extra);
                msg.sendToTarget();
            }
        }
    }

    /**
     * onDownloaded receives the archive file, or null when the installed version is already the
     * latest. onError receives codes such as 1002 or a DownloadManager reason. onCancel comes from
     * the dialog's quit button.
     */
    public interface InstallListener2 {
        void onDownloaded(ApkInfoBean info, File apkFile);

        void onInstalling(ApkInfoBean info);

        void onError(int error, String errorMsg);

        void onCancel();
    }
}
