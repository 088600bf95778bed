/*
 * Checks, downloads and installs APK packages by package name for a single shared manager. Public
 * calls post numbered messages to one background handler thread, so cache lookups, download
 * handling and installs run there in order. A status check reads cached info or fetches it from
 * the server and then starts a download through ApkDownloader. A broadcast receiver turns
 * download-system broadcasts back into handler messages, and a final download status is delivered
 * to the listener registered for that package. Installing first tries a bound app store assist
 * service and otherwise hands the file to the callback registered under "installActivity".
 * Listeners, install callbacks, the pending-package queue, perfCode and the launch-intent fields
 * are shared by all callers of the one instance.
 */
package com.vivo.hybrid.main.apk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.evmerel.appstore.assist.IAssistAidlInterface;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.BatteryUtils;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.InstallActivity;
import com.vivo.hybrid.main.download.ApkDownloader;
import com.vivo.hybrid.main.apk.info.ApkDataLoader;
import com.vivo.hybrid.main.apk.info.ApkDownloadStatus;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.apk.info.ApkInfoCache;
import com.vivo.hybrid.main.apk.info.ApkInfoParser;
import com.vivo.hybrid.main.apk.info.FileMd5Calculator;
import com.vivo.hybrid.main.apk.info.InstallData;
import com.vivo.hybrid.main.report2.DownloadReporterFactory;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.security.SecurityCipher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance per process, created by getInstance; the handler field is static but is set by that
 * one constructor call, and every message code used below goes through it: 0 check, 1 start
 * download, 2 download complete, 3 install, 6 notification clicked, 7 silent download.
 */
public class ApkInstallManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ApkInstallManager instance;
    private final Context context;
    /**
     * Runs on the "ApkInstallManager" thread, so handler work never runs on the caller's thread;
     * work posted from several callers is handled one message at a time.
     */
    private static Handler handler;
    /**
     * Holds package name strings; handleDownloadResult unregisters the download receiver only once
     * this queue is empty, and startDownload's non-silent path checks it before restarting a
     * download.
     */
    private ConcurrentLinkedQueue pendingPackages; // 正在等待静默下载的包名
    private DownloadReceiver downloadReceiver;
    /**
     * Keyed by package name, plus the fixed key "installActivity" for the install screen's
     * listener; per-package entries are removed when a final result or error is delivered, while
     * the "installActivity" entry is only read.
     */
    private Map<String, DownloadListener2> downloadListeners;
    /**
     * Same keying as downloadListeners; installDownloadedApk removes the package's callback before
     * installing so it fires at most once per install, and "installActivity" is only read.
     */
    private Map<String, InstallCallback> installCallbacks;
    /**
     * Stays -1 until setPerfCode is called; it is read when the background install report runs,
     * not when the report is posted.
     */
    private volatile int perfCode;
    /**
     * Set by bindAssistService and cleared by unbindAssistService and onServiceDisconnected;
     * unbindAssistService unbinds only when this is true, so unbind runs once per successful bind.
     */
    private boolean assistBound; // 是否绑定安装服务成功
    private IAssistAidlInterface assistService;
    /**
     * Guards the wait for the assist service: installDownloadedApk waits on assistConnected while
     * holding it, and onServiceConnected takes it to publish the binder and signal.
     */
    private final ReentrantLock lock;
    private Condition assistConnected;
    private ServiceConnection serviceConnection;
    /**
     * Both are taken from the launch intent in startSingularityFromIntent and copied into install
     * reports; a later call overwrites them for every pending install.
     */
    private String passAppId;
    private String passRpkVer;

    /**
     * Set by startSingularityFromIntent and forwarded as the "intent" extra when a download
     * notification click opens InstallActivity; null means no extra is added.
     */
    private Intent startIntent = null;

    /**
     * Throws when the context or its application context is null; getInstance passes the
     * application context, and the handler thread started here is never stopped.
     */
    private ApkInstallManager(final Context context) {
        this.lock = new ReentrantLock();
        this.assistBound = false;
        this.pendingPackages = new ConcurrentLinkedQueue();
        this.downloadReceiver = new DownloadReceiver();
        this.downloadListeners = new ConcurrentHashMap();
        this.installCallbacks = new ConcurrentHashMap();
        this.perfCode = -1;
        this.assistConnected = this.lock.newCondition();
        // Runs on the main thread once bindService succeeds; it only publishes the binder and
        // wakes the waiting install.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                try {
                    ApkInstallManager.this.lock.lock();
                    Logger.info("ApkInstallManager", "onServiceConnected ");
                    ApkInstallManager.this.assistService = IAssistAidlInterface.Stub.asInterface(binder);
                    // Wakes installDownloadedApk from its timed await so the install goes ahead as
                    // soon as the binder is known rather than after the full five seconds.
                    ApkInstallManager.this.assistConnected.signalAll();
                } finally {
                    ApkInstallManager.this.lock.unlock();
                }
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                Logger.debug("ApkInstallManager", "onServiceDisconnected");
                // Clearing assistBound here stops unbindAssistService from unbinding a connection
                // the system has already dropped.
                ApkInstallManager.this.assistService = null;
                ApkInstallManager.this.assistBound = false;
            }
        };
        // getInstance passes getApplicationContext(), so this check fails only when the caller's
        // context returns a null application context.
        if (context != null && context.getApplicationContext() != null) {
            this.context = context;
            final HandlerThread handlerThread = new HandlerThread("ApkInstallManager");
            handlerThread.start();
            ApkInstallManager.handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(final Message message) {
                    // Messages 0, 2 and 6 carry their arguments in the data bundle; messages 1, 3
                    // and 7 carry them in obj.
                    final Bundle data = message.getData();
                    final int what = message.what;
                    if (what == 0) {
                        if (data == null) {
                            return;
                        }
                        // Keys must match the ones written in checkApkStatusWithJob; a missing
                        // boolean reads as false and a missing package reads as null, which
                        // checkInstallStatus reports as an empty package name.
                        ApkInstallManager.this.checkInstallStatus(data.getBoolean("com.vivo.hbrid.main.cardengine.KEY_CHECK_SERVER"), data.getString("com.vivo.hbrid.main.cardengine.KEY_CHECK_PACKAGE"), data.getBoolean("silentInstall"));
                    } else if (what != 1) {
                        if (what != 2) {
                            if (what != 3) {
                                if (what == 6) {
                                    if (data == null) {
                                        return;
                                    }
                                    // Message 6 comes from a notification click and may list
                                    // several download ids; the first one with cached APK info
                                    // decides what opens.
                                    final long[] downloadIds = data.getLongArray("download_ids");
                                    if (downloadIds == null) {
                                        return;
                                    }
                                    ApkInfoBean cachedApkInfo = null;
                                    long receivedId = -1L;
                                    // Example: ids {5, 9}, no cache entry for 5 and one for 9
                                    // whose stored download id is 9, so receivedId becomes 9, the
                                    // check below passes and InstallActivity is started.
                                    for (int i = 0; i < downloadIds.length; ++i) {
                                        cachedApkInfo = ApkInfoCache.getApkInfoByDownloadId(ApkInstallManager.this.context, downloadIds[i]);
                                        if (cachedApkInfo != null) {
                                            receivedId = downloadIds[i];
                                            break;
                                        }
                                    }
                                    if (cachedApkInfo == null) {
                                        return;
                                    }
                                    final long downloadId = cachedApkInfo.getDownloadId();
                                    // The cache lookup by id can return an entry whose stored id
                                    // differs from the clicked one; such a mismatch is logged and
                                    // ignored instead of opening the install screen for the wrong
                                    // download.
                                    if (receivedId == -1L || downloadId != receivedId) {
                                        Logger.warn("ApkInstallManager", "received download broadcast info match wrong:receive id=" + receivedId + ",cache id=" + downloadId + ",info=" + cachedApkInfo);
                                        return;
                                    }
                                    final Intent intent = new Intent();
                                    // The instance built by getInstance holds the application
                                    // context, which is not an Activity, so NEW_TASK is added
                                    // there; starting an activity from a non-activity context
                                    // needs it.
                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    if(startIntent!=null){
                                        intent.putExtra("intent",startIntent);
                                    }
                                    intent.setClass(context, InstallActivity.class);
                                    context.startActivity(intent);
                                    return;
                                }
                                else if (what == 7) {
                                    // arg1 is 0 when requestSilentDownload was told the file
                                    // already exists, so 0 turns into true here.
                                    ApkInstallManager.this.handleSilentDownload((ApkInfoBean)message.obj, 0 == message.arg1);
                                }
                            }
                            else {
                                ApkInstallManager.this.installDownloadedApk((InstallData) message.obj, ApkInstallManager.this.context);
                            }
                        }
                        else {
                            Logger.debug("ApkInstallManager", "receive msg on download.");
                            if (data == null) {
                                return;
                            }
                            // Message 2 comes from DOWNLOAD_COMPLETE; -1 means the broadcast
                            // carried no id, and then the id check below drops it even if a cache
                            // entry were found.
                            final long receivedId = data.getLong("extra_download_id", -1L);
                            final ApkInfoBean cachedApkInfo = ApkInfoCache.getApkInfoByDownloadId(ApkInstallManager.this.context, receivedId);
                            if (cachedApkInfo == null) {
                                return;
                            }
                            final long cachedId = cachedApkInfo.getDownloadId();
                            if (receivedId == -1L || cachedId != receivedId) {
                                Logger.warn("ApkInstallManager", "received download broadcast info match wrong:receive id=" + receivedId + ",cache id=" + cachedId + ",info=" + cachedApkInfo);
                                return;
                            }
                            // The status is queried again from the download system rather than
                            // taken from the broadcast, so handleDownloadResult sees the stored
                            // final status and reason.
                            ApkInstallManager.this.handleDownloadResult(cachedApkInfo, ApkDownloader.queryDownloadStatus(ApkInstallManager.this.context, receivedId));
                        }
                    }
                    else {
                        ApkInstallManager.this.startDownload((ApkInfoBean)message.obj);
                    }
                }
            };
        }
        else {
            throw new RuntimeException("ApkInstallManager context or ApplicationContext is null ");
        }
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument, and a null context on the first call throws before construction.
     */
    public static ApkInstallManager getInstance(final Context context) {
        if (ApkInstallManager.instance == null) {
            synchronized (ApkInstallManager.class) {
                if (ApkInstallManager.instance == null) {
                    ApkInstallManager.instance = new ApkInstallManager(context.getApplicationContext());
                }
            }
        }
        return ApkInstallManager.instance;
    }

    public void setPerfCode(final int perfCode) {
        this.perfCode = perfCode;
    }

    /**
     * Same as checkApkStatusWithJob without a job parameter, so no statistics event is sent.
     */
    public void checkApkStatus(final boolean checkServer, final String packageName, final DownloadListener2 downloadListener, final boolean silentInstall) {
        this.checkApkStatusWithJob(checkServer, packageName, downloadListener, silentInstall, null);
    }

    /**
     * A silent request for a package that already has a listener returns without posting a check,
     * which keeps a second silent request from replacing the first listener; a non-silent request
     * replaces it, and a null listener still posts the check.
     */
    public void checkApkStatusWithJob(final boolean checkServer, final String packageName, final DownloadListener2 downloadListener, final boolean silentInstall, final String jobParams) {
        if (downloadListener != null) {
            if (silentInstall && this.downloadListeners.containsKey(packageName)) {
                return;
            }
            this.downloadListeners.put(packageName, downloadListener);
        }
        // jobParams is only reported as a statistics event; it does not change the check itself.
        if (jobParams != null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("jobParams", jobParams);
            StatisticsReporter.reportEvent(this.context, "00054|022", params, true);
        }
        // obtainMessage binds message 0 to the shared handler, so checkInstallStatus runs later on
        // the handler thread, not in this call.
        final Message message = ApkInstallManager.handler.obtainMessage(0);
        final Bundle data = new Bundle();
        data.putBoolean("com.vivo.hbrid.main.cardengine.KEY_CHECK_SERVER", checkServer);
        data.putString("com.vivo.hbrid.main.cardengine.KEY_CHECK_PACKAGE", packageName);
        data.putBoolean("silentInstall", silentInstall);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Replaces any callback already stored for the package; installApk uses its own rules when it
     * registers one.
     */
    public void setInstallCallback(final String packageName, final InstallCallback installCallback) {
        this.installCallbacks.put(packageName, installCallback);
    }

    public void setDownloadListener(final String packageName, final DownloadListener2 downloadListener) {
        this.downloadListeners.put(packageName, downloadListener);
    }

    public void removeDownloadListener(final String packageName) {
        this.downloadListeners.remove(packageName);
    }

    public void removeInstallCallback(final String packageName) {
        this.installCallbacks.remove(packageName);
    }

    /**
     * Returns with a warning when either argument is null, so no install message is sent and no
     * callback is stored.
     */
    public void installApk(final File file, final ApkInfoBean apkInfoBean, final InstallCallback installCallback, final boolean forceInstall) {
        if (apkInfoBean == null || file == null) {
            Logger.warn("ApkInstallManager", "wrong install info：apkFile=" + file + ", apkInfo=" + apkInfoBean);
            return;
        }
        // Registration rule: an absent key always gets the new callback; a present key is replaced
        // only when forceInstall is false. Example: a callback is already stored and forceInstall
        // is true, so the stored one stays and the new one is dropped.
        if (installCallback != null) {
            if (!this.installCallbacks.containsKey(apkInfoBean.getPackageName())) {
                this.installCallbacks.put(apkInfoBean.getPackageName(), installCallback);
            }
            else if (this.installCallbacks.containsKey(apkInfoBean.getPackageName()) && !forceInstall) {
                this.installCallbacks.put(apkInfoBean.getPackageName(), installCallback);
            }
        }
        Logger.info("ApkInstallManager", " send mesg install.");
        // Message 3 makes installDownloadedApk run on the handler thread, after any earlier
        // download or check messages.
        final Message message = ApkInstallManager.handler.obtainMessage(3);
        message.obj = new InstallData(file, apkInfoBean, forceInstall);
        message.sendToTarget();
    }

    /**
     * Runs on the handler thread for message 0; every failure here reaches the package's listener
     * through notifyInstallFailed, which also removes that listener.
     */
    private void checkInstallStatus(final boolean checkServer, final String packageName, final boolean silentInstall) {
        // Only silent requests depend on charge state; when the device is neither charging nor
        // above the threshold, the listener gets error 1008.
        if (silentInstall) {
            if (!BatteryUtils.isChargingOrAboveThreshold(this.context)) {
                DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, null, 1002, "battery issue. current battery = " + BatteryUtils.getBatteryLevel(this.context), silentInstall);
                this.notifyInstallFailed(packageName, 1008, "battery not satisfied.");
                return;
            }
            Logger.info("ApkInstallManager", "can continue to download apk.");
        }
        Logger.debug("ApkInstallManager", "start check apk install status");
        // An empty or null name fails with 1002; notifyInstallFailed is then called with that same
        // name as its map key.
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("ApkInstallManager", "target apk package name is empty");
            this.notifyInstallFailed(packageName, 1002, "package name is empty");
            return;
        }
        final ApkInfoBean cachedApkInfo = ApkInfoCache.getApkInfoByPackageName(this.context, packageName);
        // Server info is fetched when the caller asks for it or when nothing is cached; otherwise
        // the cached info is reused without any network call.
        if (checkServer || cachedApkInfo == null) {
            final ApkDataLoader apkDataLoader = new ApkDataLoader(this.context);
            final HashMap<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("pkgName", packageName);
            queryParams.put("deviceType", getDeviceType());
            apkDataLoader.fetchAsync("https://appupgrade.vivo.com.cn/appSelfUpgrade", queryParams, new ApkInfoParser(), new DataLoader2.LoadCallback<ApkInfoBean>() {
                @Override
                public void onSuccess(final LoadResult<ApkInfoBean> loadResult) {
                    GameApiReport.apiReport(packageName, true, "engine_up", "0");
                    if (loadResult == null || loadResult.getData() == null) {
                        ApkInstallManager.this.notifyInstallFailed(packageName, 1002, "apk info load result is null");
                        DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, null, 1000, "load result is null", silentInstall);
                        Logger.error("ApkInstallManager", "get apk info wrong for loadResult is null");
                        return;
                    }
                    final ApkInfoBean apkInfoBean = loadResult.getData();
                    // The request's silent flag is stamped on the fetched info before it is saved,
                    // so the cached entry records how the download was requested.
                    if (silentInstall) {
                        apkInfoBean.setSilentInstall(1);
                    } else {
                        apkInfoBean.setSilentInstall(0);
                    }
                    // Info for a different package than requested is rejected with 1002 and never
                    // saved.
                    if (packageName.equals(apkInfoBean.getPackageName())) {
                        // Three cases save and download: nothing cached, PackageUtils2 reports an
                        // update is needed, or the server version is higher. Example: cached
                        // version 100 and server version 101 download again; 101 and 101 fall
                        // through to the up-to-date branch.
                        if (cachedApkInfo == null) {
                            ApkInfoCache.saveApkInfo(ApkInstallManager.this.context, apkInfoBean);
                            // Posting message 1 runs startDownload on the handler thread rather
                            // than on the thread delivering this callback.
                            ApkInstallManager.this.scheduleDownload(apkInfoBean);
                        } else if (PackageUtils2.needsSingularityUpdate(ApkInstallManager.this.context, packageName)) {
                            ApkInfoCache.saveApkInfo(ApkInstallManager.this.context, apkInfoBean);
                            ApkInstallManager.this.scheduleDownload(apkInfoBean);
                        } else if (apkInfoBean.getVersionCode() > cachedApkInfo.getVersionCode()) {
                            ApkInfoCache.saveApkInfo(ApkInstallManager.this.context, apkInfoBean);
                            ApkInstallManager.this.scheduleDownload(apkInfoBean);
                        } else {
                            // An up-to-date package counts as a successful download with a null
                            // file; the listener is removed so it gets this result once.
                            final DownloadListener2 downloadListener = ApkInstallManager.this.downloadListeners.remove(packageName);
                            if (downloadListener != null) {
                                downloadListener.onDownloadSuccess(apkInfoBean, null);
                            }
                            Logger.info("ApkInstallManager", "current apk version is already the latest one.");
                        }
                    } else {
                        Logger.error("ApkInstallManager", "get apk info wrong:" + apkInfoBean);
                        ApkInstallManager.this.notifyInstallFailed(packageName, 1002, "package wrong");
                        DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, apkInfoBean, loadResult.getCode(), "package wrong", silentInstall);
                    }
                }

                @Override
                public void onFailure(final LoadResult<ApkInfoBean> loadResult) {
                    GameApiReport.apiReport(packageName, false, "engine_up", "1");
                    if (loadResult == null) {
                        ApkInstallManager.this.notifyInstallFailed(packageName, 1002, "get apk info failed");
                        DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, null, 1000, "load result is null", silentInstall);
                        Logger.error("ApkInstallManager", "get apk info failed and loadResult is null");
                        return;
                    }
                    final Exception error = loadResult.getError();
                    // The listener always gets a message: the exception's text, or a fixed text
                    // when the result has no exception.
                    final String message = (error != null) ? error.getMessage() : "get apk info failed and exception is null";
                    ApkInstallManager.this.notifyInstallFailed(packageName, loadResult.getCode(), message);
                    DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, loadResult.getData(), loadResult.getCode(), message, silentInstall);
                    Logger.warn("ApkInstallManager", "get apk info failed", error);
                }
            }, 1);
        }
        else {
            // Cached info from a non-silent request stops a silent request here: its listener is
            // dropped with no callback and no download starts.
            if (cachedApkInfo.getSilentInstall() == 0 && silentInstall) {
                this.downloadListeners.remove(packageName);
                return;
            }
            // A non-silent request turns cached silent info into a normal download; the change is
            // made on the object in memory and is not saved back to the cache here.
            if (cachedApkInfo.getSilentInstall() == 1 && !silentInstall) {
                cachedApkInfo.setSilentInstall(0);
            }
            this.startDownload(cachedApkInfo);
        }
    }

    /**
     * Uses the configured "singularityApkVersion", with -1 when it is unset. Example: required
     * 300, installed 250 and no valid cached file gives true; a valid cached file with version 310
     * gives false whatever is installed.
     */
    public static boolean needsSingularityUpdate(final Context context) {
        final int requiredVersion = ConfigManager2.getInstance(context).getInt("singularityApkVersion", -1);
        final ApkInfoBean cachedApkInfo = ApkInfoCache.getApkInfoByPackageName(context, "com.vivo.singularity");
        final int versionCode = PackageUtils2.getVersionCode(context, "com.vivo.singularity");
        final boolean packageInstalled = PackageUtils2.isPackageInstalled(context, "com.vivo.singularity");
        final boolean installedUpToDate = versionCode >= requiredVersion;
        boolean apkCached;
        boolean cachedUpToDate;
        if (cachedApkInfo != null) {
            // isApkCached deletes a cached file whose MD5 does not match, so calling this method
            // can clear a download.
            apkCached = isApkCached(context, cachedApkInfo);
            cachedUpToDate = cachedApkInfo.getVersionCode() >= requiredVersion;
        }
        else {
            apkCached = false;
            cachedUpToDate = false;
        }
        // True when there is no valid cached file and the package is missing or older than
        // required, or when the valid cached file is itself older than required.
        return ((!apkCached && !packageInstalled) || (!apkCached && !installedUpToDate)) || (apkCached && !cachedUpToDate);
    }

    /**
     * Has the same deleting side effect as isApkCached for a file whose MD5 does not match.
     */
    public static boolean isSingularityApkCached(final Context context) {
        final ApkInfoBean cachedApkInfo = ApkInfoCache.getApkInfoByPackageName(context, "com.vivo.singularity");
        boolean cached = false;
        if (cachedApkInfo != null) {
            cached = isApkCached(context, cachedApkInfo);
        }
        return cached;
    }

    /**
     * A file counts as cached only when it exists and its MD5 equals the one in the info; a
     * mismatch clears the download so a new one starts from scratch.
     */
    public static boolean isApkCached(final Context context, final ApkInfoBean apkInfoBean) {
        final File archiveFile = ApkDownloader.getArchiveFile(context, apkInfoBean.getPackageName());
        if (archiveFile.exists()) {
            if (FileMd5Calculator.computeMd5(archiveFile).equals(apkInfoBean.getMd5())) {
                Logger.debug("ApkInstallManager", "file already exists");
                return true;
            }
            Logger.debug("ApkInstallManager", "clear cache apk file.");
            ApkDownloader.clearDownload(context, apkInfoBean.getPackageName());
        }
        return false;
    }

    /**
     * Falls back to "phone" when DeviceInfo gives null or an empty string, so the query always
     * sends a device type.
     */
    private static String getDeviceType() {
        final String deviceType = DeviceInfo.getDeviceType();
        return TextUtils.isEmpty(deviceType) ? "phone" : deviceType;
    }

    private void scheduleDownload(final ApkInfoBean apkInfoBean) {
        ApkInstallManager.handler.obtainMessage(1, apkInfoBean).sendToTarget();
    }

    /**
     * Runs on the handler thread. The non-silent path starts a download itself only when the
     * stored download for this package has status 2 or 4 and the package is pending; otherwise it
     * only tells the install activity's listener that a download is starting.
     */
    private void startDownload(final ApkInfoBean apkInfoBean) {
        Logger.debug("ApkInstallManager", "start download apk");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        // The receiver is registered on every call and unregistered in handleDownloadResult once a
        // final status arrives and no other package is pending.
        this.context.getApplicationContext().registerReceiver(this.downloadReceiver, intentFilter);
        // A silent-install value of 0 marks a normal request; any other value takes the silent
        // branch.
        if (apkInfoBean.getSilentInstall() == 0) {
            Logger.debug("ApkInstallManager", "start normal download");
            // The download id comes from the cache entry saved for this package.
            final long downloadId = ApkInfoCache.getDownloadIdByPackageName(this.context, apkInfoBean.getPackageName());
            final ApkDownloadStatus downloadStatus = ApkDownloader.queryDownloadStatus(this.context, downloadId);
            if (downloadStatus.getStatus() == 2 || downloadStatus.getStatus() == 4) {
                if (this.pendingPackages.contains(apkInfoBean.getPackageName())) {
                    this.handleDownloadResult(apkInfoBean, ApkDownloader.startDownload(this.context, apkInfoBean));
                    return;
                }
            }
            final DownloadListener2 downloadListener = this.downloadListeners.get("installActivity");
            if (downloadListener != null) {
                downloadListener.onDownloadStart(apkInfoBean);
            }
        }
        else {
            Logger.debug("ApkInstallManager", "start silent download");
            // Counted as pending so another package's final status keeps the receiver registered.
            this.pendingPackages.add(apkInfoBean.getPackageName());
            // ApkDownloader.startDownload returns a first status; anything other than 8 or 16 is
            // only logged by handleDownloadResult, and the final result arrives later as a
            // DOWNLOAD_COMPLETE broadcast handled through message 2.
            this.handleDownloadResult(apkInfoBean, ApkDownloader.startDownload(this.context, apkInfoBean));
        }
    }

    /**
     * Posts message 7 so the work runs on the handler thread; arg1 encodes fileExists as 0 and its
     * absence as 1.
     */
    public void requestSilentDownload(final ApkInfoBean apkInfoBean, final boolean fileExists) {
        final Message message = ApkInstallManager.handler.obtainMessage(7, apkInfoBean);
        message.arg1 = (fileExists ? 0 : 1);
        message.sendToTarget();
    }

    /**
     * The package is added to pendingPackages before the result is handled, so the receiver stays
     * registered if other downloads are still running.
     */
    private void handleSilentDownload(final ApkInfoBean apkInfoBean, final boolean fileExists) {
        this.pendingPackages.add(apkInfoBean.getPackageName());
        if (fileExists) {
            // A made-up status 8 with reason 1007 treats the existing file as a finished download;
            // handleDownloadResult then skips finishTempFile and gives the listener the archive
            // file.
            this.handleDownloadResult(apkInfoBean, new ApkDownloadStatus(8, 1007));
        }
        else {
            this.handleDownloadResult(apkInfoBean, ApkDownloader.startDownload(this.context, apkInfoBean));
        }
    }

    /**
     * Hands the APK to the system installer through a VIEW intent with the APK MIME type; any
     * exception, including a failed startActivity, is logged and then no install report is posted.
     */
    public void systemInstall(final ApkInfoBean apkInfoBean, final Context context, final File file) {
        try {
            final InstallCallback installCallback = this.installCallbacks.get("installActivity");
            if (installCallback != null) {
                installCallback.onSystemInstallStart(apkInfoBean);
            }
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N on, a file URI cannot be passed to another app, so the file goes
            // through the "com.vivo.hybrid.file" FileProvider with a read grant for the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.vivo.hybrid.file", file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // The launch ids are copied now so the background report uses the values current at
            // launch time; perfCode, by contrast, is read when the report runs.
            final String pass_appid = this.passAppId;
            final String pass_rpkver = this.passRpkVer;
            org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                @Override
                public void run() {
                    ReportHelper2.reportInstallResult(pass_appid, pass_rpkver, apkInfoBean, "0", perfCode);
                }
            });
        }
        catch (Exception ex) {
            Logger.warn("ApkInstallManager", "system install error occur:", ex);
        }
    }

    /**
     * Looks up the stored download id for the package and queries its current status from the
     * download system.
     */
    public ApkDownloadStatus getDownloadInfo(final ApkInfoBean apkInfoBean) {
        return ApkDownloader.queryDownloadStatus(this.context, ApkInfoCache.getDownloadIdByPackageName(this.context, apkInfoBean.getPackageName()));
    }

    /**
     * Notifies only the install activity's listener; per-package listeners are not told.
     */
    public void notifyDownloadFinished(final ApkInfoBean apkInfoBean) {
        final DownloadListener2 downloadListener = this.downloadListeners.get("installActivity");
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(apkInfoBean);
        }
    }

    /**
     * The package's listener is removed and told; for the singularity package the install
     * activity's listener is also told, but it stays registered.
     */
    private void notifyInstallFailed(final String packageName, final int errorCode, final String errorMsg) {
        final DownloadListener2 downloadListener = this.downloadListeners.remove(packageName);
        if ("com.vivo.singularity".equals(packageName)) {
            final DownloadListener2 activityListener = this.downloadListeners.get("installActivity");
            if (activityListener != null) {
                activityListener.onError(errorCode, errorMsg);
            }
        }
        if (downloadListener != null) {
            downloadListener.onError(errorCode, errorMsg);
        }
    }

    /**
     * Only statuses 8 and 16 are final; any other status returns early and leaves the listener,
     * the pending entry and the receiver as they are.
     */
    private void handleDownloadResult(final ApkInfoBean apkInfoBean, final ApkDownloadStatus apkDownloadStatus) {
        Logger.debug("ApkInstallManager", "handle Download result.");
        if (apkInfoBean == null || apkDownloadStatus == null) {
            Logger.warn("ApkInstallManager", "handleDownloadResult failed:info=" + apkInfoBean + ",status=" + apkDownloadStatus);
            return;
        }
        final int status = apkDownloadStatus.getStatus();
        if (status != 8 && status != 16) {
            Logger.info("ApkInstallManager", "receive apk download status:" + apkDownloadStatus);
            return;
        }
        final String packageName = apkInfoBean.getPackageName();
        // The listener is removed even when no listener is there to notify, so a final status
        // reaches a listener at most once.
        final DownloadListener2 downloadListener = this.downloadListeners.remove(packageName);
        if (this.pendingPackages.contains(packageName)) {
            this.pendingPackages.remove(packageName);
        }
        try {
            // The receiver stays registered while other packages are still pending. It may
            // already be unregistered by an earlier final status, so the exception is logged and
            // ignored.
            if (this.pendingPackages.isEmpty()) {
                this.context.unregisterReceiver(this.downloadReceiver);
            }
        }
        catch (Exception ex) {
            Logger.error("ApkInstallManager", Log.getStackTraceString(ex));
        }
        // Without a listener, the temp file is neither finished nor cleared and nothing is
        // reported.
        if (downloadListener != null) {
            if (status == 8) {
                Logger.debug("ApkInstallManager", "handle Download result:status successful.");
                // Reason 1007 comes from handleSilentDownload for a file already in place, so
                // there is no temp file to finish.
                if (apkDownloadStatus.getReason() == 1007) {
                    Logger.debug("ApkInstallManager", "file already exists.");
                }
                else {
                    ApkDownloader.finishTempFile(this.context, packageName);
                }
                downloadListener.onDownloadSuccess(apkInfoBean, ApkDownloader.getArchiveFile(this.context, packageName));
                DownloadReporterFactory.forPackage(packageName).onCompleted(apkInfoBean, apkDownloadStatus.getReason(), packageName + " is downloaded.");
            }
            else {
                // A failed download's files are cleared so the next attempt starts fresh.
                ApkDownloader.clearDownload(this.context, packageName);
                // The report marks the failure as silent when the info's silent-install value is
                // 1.
                DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, apkInfoBean, apkDownloadStatus.getReason(), "download failed", apkInfoBean != null && apkInfoBean.getSilentInstall() == 1);
                downloadListener.onError(apkDownloadStatus.getReason(), "download failed");
                if ("com.vivo.singularity".equals(packageName)) {
                    final DownloadListener2 activityListener = this.downloadListeners.get("installActivity");
                    if (activityListener != null) {
                        activityListener.onError(apkDownloadStatus.getReason(), "download failed");
                    }
                }
                Logger.error("ApkInstallManager", "download apk failed errorCode:" + apkDownloadStatus.getReason());
            }
        }
        else {
            Logger.debug("ApkInstallManager", "handle Download result:download listener is null.");
        }
    }

    /**
     * Runs on the handler thread for message 3. The package's callback is removed before the MD5
     * check, so a failed check reports 1001 to it once and clears the download file.
     */
    private void installDownloadedApk(final InstallData installData, final Context context) {
        final File apkFile = installData.getApkFile();
        final ApkInfoBean apkInfo = installData.getApkInfo();
        final String packageName = apkInfo.getPackageName();
        Logger.debug("ApkInstallManager", "start install apk, apkFile exists = " + apkFile.exists() + ",path=" + apkFile.getAbsolutePath());
        final InstallCallback installCallback = this.installCallbacks.remove(packageName);
        if (!installData.checkApkMd5()) {
            ApkDownloader.clearDownload(this.context, packageName);
            if (installCallback != null) {
                installCallback.onInstallResult(apkInfo, false, 1001);
            }
            DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, apkInfo, 1001, "md5 match failed", installData.isForceInstall());
            Logger.error("ApkInstallManager", "check install apk md5 failed:" + installData);
            return;
        }
        // With forceInstall true, nothing after the MD5 check runs apart from a log line, and the
        // removed callback gets no result.
        if (!installData.isForceInstall()) {
            int installCode = -1;
            try {
                try {
                    // The lock is held through the bind wait and the install call; the await below
                    // releases it while waiting so onServiceConnected can take it and signal.
                    this.lock.lock();
                    // wait for the app store assist service to connect before installing through it
                    if (this.assistService == null && this.bindAssistService()) {
                        // Waits at most five seconds; if the binder has not arrived by then,
                        // assistService stays null, installCode stays -1 and the install goes to
                        // the system-install path.
                        this.assistConnected.await(5L, TimeUnit.SECONDS);
                    }
                    Logger.info("ApkInstallManager", "assist path: " + apkFile.getAbsolutePath() + " mIAssistAidlInterface: " + this.assistService);
                    final InstallCallback activityCallback = this.installCallbacks.get("installActivity");
                    if (this.assistService != null) {
                        if (activityCallback != null) {
                            activityCallback.onInstallPrepared(apkInfo);
                        }
                        // The path is encrypted with SecurityCipher only when the service says it
                        // supports encrypted paths; the second argument tells the service which
                        // form it gets.
                        if (!this.assistService.supportsEncryptedPath()) {
                            installCode = this.assistService.silentInstall(apkFile.getAbsolutePath(), false);
                        }
                        else {
                            final String encodeString = new SecurityCipher(this.context).encodeString(apkFile.getAbsolutePath());
                            installCode = this.assistService.silentInstall(encodeString, true);
                        }
                    }
                    Logger.debug("ApkInstallManager", packageName + ":install code = " + installCode);
                    // A code of 1 counts as success; both the install activity's callback and the
                    // package's callback get it, and a background report is posted with result
                    // "1".
                    if (installCode == 1) {
                        DownloadReporterFactory.forPackage(packageName).onInstalled(apkInfo, installCode, "isSilentInstall:" + installData.isForceInstall() + " install successfully");
                        if (activityCallback != null) {
                            activityCallback.onInstallResult(apkInfo, true, 1);
                        }
                        if (installCallback != null) {
                            installCallback.onInstallResult(apkInfo, true, 1);
                        }
                        final String pass_appid = this.passAppId;
                        final String pass_rpkver = this.passRpkVer;
                        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                            @Override
                            public void run() {
                                ReportHelper2.reportInstallResult(pass_appid, pass_rpkver, apkInfo, "1", perfCode);
                            }
                        });
                    }
                    else if (!installData.isForceInstall()) {
                        // Any code other than 1, including -1 when the service never connected,
                        // goes to the install activity's system-install path.
                        this.fallbackSystemInstall(apkInfo, context, apkFile);
                    }
                    else {
                        DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, apkInfo, installCode, "isSilentInstall:" + installData.isForceInstall() + " install failed", installData.isForceInstall());
                        if (activityCallback != null) {
                            activityCallback.onInstallResult(apkInfo, false, installCode);
                        }
                        if (installCallback != null) {
                            installCallback.onInstallResult(apkInfo, false, installCode);
                        }
                    }
                }
                catch (Exception ex) {
                    Logger.warn("ApkInstallManager", "install error occur:", ex);
                    if (!installData.isForceInstall()) {
                        if (installCode != 1) {
                            this.fallbackSystemInstall(apkInfo, context, apkFile);
                        }
                    }
                    else {
                        DownloadReporterFactory.forPackage(packageName).onFailed(ApkInstallManager.this.context, apkInfo, 1003, Log.getStackTraceString(ex), installData.isForceInstall());
                    }
                }
            }
            finally {
                // Unlocking in finally keeps a failed remote call from leaving the lock held,
                // which would block every later install on this thread.
                this.lock.unlock();
            }
        }
        else {
            Logger.info("ApkInstallManager", "silent install canceled");
        }
    }

    /**
     * Hands the file to the "installActivity" callback; when none is registered nothing happens
     * and the install is not retried.
     */
    private void fallbackSystemInstall(final ApkInfoBean apkInfoBean, final Context context, final File file) {
        final InstallCallback installCallback = this.installCallbacks.get("installActivity");
        if (installCallback != null) {
            installCallback.onSystemInstall(apkInfoBean, context, file);
        }
    }

    /**
     * Stores the launch intent and its ids on the shared instance, then checks the singularity
     * package from the cache without asking the server; forceInstall is passed both as the check's
     * silent flag and as the install's force flag.
     */
    public void startSingularityFromIntent(Context callerContext, final boolean forceInstall, Intent launchIntent){
        startIntent = launchIntent;
        if(launchIntent != null){
            passAppId = launchIntent.getStringExtra("pass_appid");
            passRpkVer = launchIntent.getStringExtra("pass_rpkver");
        }
        // getInstance returns this same instance, so the listener registered here sits in
        // downloadListeners under the singularity package name.
        getInstance(callerContext).checkApkStatus(false, "com.vivo.singularity", new DownloadListener2(){
            @Override
            public void onDownloadStart(ApkInfoBean apkInfoBean) {
            }

            @Override
            public void onDownloadFinished(ApkInfoBean apkInfoBean) {
            }

            @Override
            public void onDownloadSuccess(ApkInfoBean apkInfoBean, File file) {
                // When the check finds the version already current, file is null and installApk
                // only logs a warning, so no install callback follows.
                ApkInstallManager.getInstance(callerContext).installApk(file, apkInfoBean, new InstallCallback() {
                    @Override
                    public void onInstallPrepared(ApkInfoBean apkInfoBean) {
                    }

                    @Override
                    public void onSystemInstallStart(ApkInfoBean apkInfoBean) {
                    }

                    @Override
                    public void onInstallResult(ApkInfoBean apkInfoBean, boolean success, int code) {
                        // The caller's activity is relaunched whatever the install result, with
                        // "is_from_v5_install" set so it can tell it came back from an install.
                        if(launchIntent!=null){
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Logger.debug("ApkInstallManager", "HYBRID_PERF install end and start activity");
                            launchIntent.putExtra("is_from_v5_install",1);
                            org.brivirel.runtime.Runtime.getInstance().getContext().startActivity(launchIntent, ActivityOptionsCompat.makeCustomAnimation(callerContext, R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle());
                        }
                    }

                    @Override
                    public void onSystemInstall(ApkInfoBean apkInfoBean, Context context, File file) {
                    }
                }, forceInstall);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The install activity's listener already receives errors for this package
                // directly from the manager, so nothing is forwarded here.
            }
        }, forceInstall);
    }

    /**
     * Called from installDownloadedApk on the handler thread while the lock is held. Binds the app
     * store assist service by explicit component and returns whether the bind call succeeded; an
     * exception such as a missing service is logged and leaves the flag unchanged.
     */
    private boolean bindAssistService() {
        Logger.info("ApkInstallManager", "start bindInstallSilentService");
        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.evmerel.appstore", "com.evmerel.appstore.assist.StoreAssistService"));
            assistBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            if (assistBound) {
                // The idle handler is added to the handler thread's queue, so the service is
                // unbound once that thread has no more messages to process; returning false
                // removes the idle handler after one run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        unbindAssistService();
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Logger.info("ApkInstallManager", "bindService fail", e);
        }

        return assistBound;
    }

    /**
     * Does nothing when not bound; otherwise the binder is dropped before unbinding so no later
     * install uses a stale service.
     */
    private void unbindAssistService() {
        Logger.info("ApkInstallManager", "unbindInstallSilentService, mBindInstallServiceSuccess: "
                + assistBound);
        if (assistBound) {
            assistService = null;
            context.unbindService(serviceConnection);
            assistBound = false;
        }
    }

    /**
     * Registered in startDownload without a handler, so onReceive runs on the main thread; it only
     * copies the download ids into messages so the cache work runs on the handler thread.
     */
    private class DownloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(intent.getAction())) {
                // A click broadcast can carry several ids; message 6 picks the first that has
                // cached info.
                final long[] downloadIds = intent.getLongArrayExtra("extra_click_download_ids");
                final Bundle data = new Bundle();
                data.putLongArray("download_ids", downloadIds);
                final Message message = ApkInstallManager.handler.obtainMessage(6);
                message.setData(data);
                message.sendToTarget();
            }
            else if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                // A missing id becomes -1, which handler message 2 rejects after its cache lookup.
                final long downloadId = intent.getLongExtra("extra_download_id", -1L);
                final Bundle data = new Bundle();
                data.putLong("extra_download_id", downloadId);
                Logger.debug("ApkInstallManager", "receive download broadcast:" + intent.getExtras());
                final Message message = ApkInstallManager.handler.obtainMessage(2);
                message.setData(data);
                message.sendToTarget();
            }
        }
    }

    /**
     * onSystemInstallStart comes from systemInstall, onInstallPrepared just before an
     * assist-service install, onInstallResult with the install code (1 on success), and
     * onSystemInstall when the assist path fails and a system install is needed.
     */
    public interface InstallCallback
    {
        void onSystemInstallStart(final ApkInfoBean apkInfoBean);

        void onInstallPrepared(final ApkInfoBean apkInfoBean);

        void onInstallResult(final ApkInfoBean apkInfoBean, final boolean success, final int code);

        void onSystemInstall(final ApkInfoBean apkInfoBean, final Context success, final File code);
    }

    /**
     * onDownloadStart and onDownloadFinished go only to the "installActivity" listener;
     * onDownloadSuccess carries the archive file, or null when the installed package is already
     * current; onError carries a download reason or an error code such as 1002 or 1008.
     */
    public interface DownloadListener2
    {
        void onDownloadFinished(final ApkInfoBean apkInfoBean);

        void onDownloadStart(final ApkInfoBean apkInfoBean);

        void onDownloadSuccess(final ApkInfoBean apkInfoBean, final File file);

        void onError(final int errorCode, final String errorMsg);
    }
}
