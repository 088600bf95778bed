/*
 * Installs hybrid app packages for other processes, both on start requests and through a bound
 * Messenger. onStartCommand reads the install extras and posts the work to one shared background
 * HandlerThread: mode 1 installs a local package file through CacheManager2, and mode 2 schedules
 * a distribution install. Bound clients send what=1 to register and what=2 to unregister. These
 * are handled on the same thread, so they run in order with the posted installs. Per-package
 * status lives in the static statusCodes map and is replayed or pushed to each client as a what=3
 * reply. One DistributionManager listener is added on the first registration that needs it and
 * removed when no status is left or on destroy.
 */
package com.vivo.hybrid.main.dornetor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.AieHelper;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.main.apps.AppManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.RouteUri;
import org.brivirel.cache.CacheException;
import org.brivirel.cache.CacheManager2;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.InstallInfo;
import org.brivirel.source.AppSource;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class RemoteInstallService extends Service {

    /**
     * Static, so statuses outlive a single service instance. Keys are package names. Values are
     * 999 while a distribution is pending, 2 when the package was already ready, and otherwise the
     * outputs of mapStatusCode. If a package has a key here, the install path treats it as a
     * repeat request and skips it.
     */
    private static Map<String, Integer> statusCodes = new ConcurrentHashMap<>();
    /**
     * Started once in the static initializer and never quit. Every instance's handler uses its
     * looper, so all messages and posted install work for this class run one at a time on this
     * thread.
     */
    private static HandlerThread handlerThread = new HandlerThread("RemoteInstallService");
    private Handler handler;
    private Messenger messenger;
    /**
     * Maps each package to the reply Messenger of the client that registered for it. A later
     * registration for the same package replaces the earlier Messenger.
     */
    private Map<String, Messenger> messengerMap;
    /**
     * The single listener shared by all packages. It is created lazily in registerInstallListener
     * and stays null while none is registered.
     */
    private DistributionManager.InstallListener installListener;

    static {
        handlerThread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        messengerMap = new ConcurrentHashMap<>();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (data == null) {
                    SdkLogger.warn("RemoteInstallService", "handleMessage: data is null");
                    return;
                }
                // Only codes 1 and 2 are acted on. Any other code is dropped silently.
                switch (msg.what) {
                    case 1:
                        registerInstallListener(data, msg.replyTo);
                        break;
                    case 2:
                        removeInstallListener(data.getString("package"));
                        break;
                    default:
                        break;
                }
            }
        };
        // Wraps the handler so that binder calls from clients are delivered as messages on
        // handlerThread.
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            SdkLogger.warn("RemoteInstallService", "intent is null");
            return START_NOT_STICKY;
        }
        
        // On API 26 and above it creates a minimum-importance channel and then promotes the
        // service to the foreground with an empty notification, id 6800. The channel must exist
        // before the notification that names it is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_install_service", "install",
                    NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            Notification notification = new Notification.Builder(this, "channel_install_service").build();
            startForeground(6800, notification);
        }

        try {
            final int installMode = intent.getIntExtra("install_mode", 0);
            final String packageName = intent.getStringExtra("package");
            final String callingPackage = intent.getStringExtra("calling_package");
            final String uri = intent.getStringExtra("uri");
            // This runs before the empty-package check, so a launch time is recorded even when the
            // package extra is missing.
            ReportHelper2.putLaunchTime(packageName, System.currentTimeMillis());
            if (!TextUtils.isEmpty(packageName)) {
                // The install decision is posted instead of being run inline. This keeps it off
                // the main thread and ordered with the register and unregister messages that read
                // the same statusCodes entries.
                handler.post(new Runnable() {
                    public void run() {
                        if (!isPkgReady(packageName)) {
                            if (installMode == 1) {
                                String packageFile = intent.getStringExtra("package_file");
                                try {
                                    CacheManager2.getInstance(RemoteInstallService.this).install(packageName, packageFile);
                                } catch (CacheException e) {
                                    SdkLogger.error("RemoteInstallService", "install failed", e);
                                }
                            } else if (installMode == 2) {
                                // A key that is already present means a distribution was started
                                // or a status is known, so the request is only logged.
                                if (!statusCodes.containsKey(packageName)) {
                                    String pagePath = "";
                                    if (!TextUtils.isEmpty(uri)) {
                                        try {
                                            // Only an AppRouteUri yields a page path. Any other
                                            // route type, or a parse exception, leaves pagePath
                                            // empty and the install goes ahead without a path.
                                            RouteUri routeUri = new RouteUri.RouteUriBuilder().uri(uri).build();
                                            if (routeUri instanceof RouteUri.AppRouteUri) {
                                                pagePath = ((RouteUri.AppRouteUri) routeUri).getPagePath();
                                            }
                                        } catch (Exception e) {
                                            SdkLogger.error("RemoteInstallService", "distribution getPagePath :", e);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(pagePath)) {
                                        startDistribution(packageName, callingPackage, pagePath);
                                    } else {
                                        startDistribution(packageName, callingPackage, null);
                                    }
                                } else {
                                    SdkLogger.warn("RemoteInstallService", "distribution: repeat install, pkg = " + packageName);
                                }
                            }
                        } else {
                            SdkLogger.debug("RemoteInstallService", "pkg is ready, skip install: " + packageName);
                            // Marking the package 2 lets a later registerInstallListener reply at
                            // once instead of starting a distribution.
                            statusCodes.put(packageName, 2);
                        }
                    }
                });
            }
        } catch (Exception e) {
            SdkLogger.debug("RemoteInstallService", " install e: ", e);
        }
        // This is called right after posting, so the posted runnable still runs on the handler
        // thread. The service is stopped only when startId is the most recent start, and only once
        // no client is bound.
        stopSelfResult(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isPkgReady(String pkg) {
        // A package counts as ready when AppManager reports it ready and its cached version does
        // not need a forced update. If the cache has no AppInfo, the AppManager answer alone
        // decides.
        return AppManager.getInstance().isAppReady(pkg) && !isPkgInstalled(pkg);
    }

    private boolean isPkgInstalled(String pkg) {
        AppInfo appInfo = CacheManager2.getInstance(this).getCache(pkg).getAppInfo();
        return appInfo != null && AieHelper.needsForceUpdate(getApplicationContext(), appInfo.getPackage(), appInfo.getVersionCode(), 0);
    }

    private void startDistribution(String pkg, String callingPkg, String path) {
        // Repeats the duplicate guard because registerInstallListener reaches this method
        // directly, without the check done in onStartCommand.
        if (TextUtils.isEmpty(pkg) || statusCodes.containsKey(pkg)) {
            SdkLogger.warn("RemoteInstallService", "distribution: repeat install, pkg = " + pkg);
            return;
        }
        // Nothing is recorded when privacy is not agreed, so a later request for the same package
        // tries again.
        if (!HybridUtils.isPrivacyAgreedCompat(getApplicationContext())) {
            SdkLogger.warn("RemoteInstallService", "isHybridPrivacyAgreed false skip install");
            return;
        }

        SdkLogger.debug("RemoteInstallService", "distribution: pkg = " + pkg + ", callingPkg = " + callingPkg + " path:" + path);
        // The pending marker is set before scheduling so that any request arriving meanwhile is
        // treated as a repeat.
        statusCodes.put(pkg, 999);

        AppSource appSource = new AppSource();
        appSource.setPackageName(callingPkg);
        appSource.setType("other");
        appSource.putExtra("scene", "plugin");
        DistributionManager.getInstance().scheduleInstall(pkg, path, appSource);
    }

    /**
     * Stores the reply Messenger, then acts on the known status. Statuses 2, 0 and 997 are replied
     * and end there. Status 1 is replied and then the listener is still kept. A missing status
     * either replies 2 for a ready package or starts a distribution. Any other stored value, such
     * as 999 or 996, falls through to listener setup without an immediate reply.
     */
    private void registerInstallListener(final Bundle data, Messenger reply) {
        String pkg = data.getString("package");
        String callingPkg = data.getString("calling_package");
        if (TextUtils.isEmpty(pkg) || reply == null) {
            SdkLogger.warn("RemoteInstallService", "registerInstallListener err: pkg or reply is null");
            return;
        }
        // Stored before the status checks because sendInstallResult looks the Messenger up here.
        messengerMap.put(pkg, reply);

        Integer statusCode = statusCodes.get(pkg);
        SdkLogger.debug("RemoteInstallService", "registerInstallListener: pkg = " + pkg + ", statusCode = " + statusCode);
        if (statusCode != null) {
            if (2 == statusCode || statusCode == 0 || 997 == statusCode) {
                sendInstallResult(pkg, statusCode);
                return;
            } else if (1 == statusCode) {
                // 回传当前状态后继续注册监听
                sendInstallResult(pkg, statusCode);
            }
        } else {
            if (isPkgReady(pkg)) {
                SdkLogger.debug("RemoteInstallService", "registerInstallListener: pkg is ready = " + pkg);
                statusCodes.put(pkg, 2);
                sendInstallResult(pkg, 2);
                return;
            }
            startDistribution(pkg, callingPkg, data.getString("path"));
        }
        // Reached only when the package still expects results. The listener is added only once,
        // however many packages register.
        if (installListener == null) {
            SdkLogger.debug("RemoteInstallService", "registerInstallListener: enter");
            installListener = new DistributionManager.InstallListener() {
                public void onInstallResult(String pkg, int statusCode, int result) {
                    // Results for packages without a status entry are ignored. This covers
                    // packages that were unregistered or never requested here.
                    if (!TextUtils.isEmpty(pkg) && statusCodes.containsKey(pkg)) {
                        SdkLogger.debug("RemoteInstallService", "onInstallResult: pkg = " + pkg + ", statusCode = " + statusCode);
                        statusCode = mapStatusCode(statusCode);
                        statusCodes.put(pkg, statusCode);
                        // The mapped code is always stored, but 999 is never sent. For example, a
                        // source status of 3 maps to 999, so the stored status stays pending and
                        // the client gets nothing.
                        if (999 != statusCode) {
                            sendInstallResult(pkg, statusCode);
                        }
                    } else {
                        SdkLogger.warn("RemoteInstallService", "onInstallResult: no such pkg: " + pkg);
                    }
                }

                public void onInstallInfoChanged(String s, InstallInfo installInfo) {
                }
            };
            DistributionManager.getInstance().addInstallListener(installListener);
        }
    }

    /**
     * Dropping the status lets a later request for the package start a new distribution. The
     * shared listener is removed only when no package has a status left.
     */
    private void removeInstallListener(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            SdkLogger.warn("RemoteInstallService", "removeInstallListener err: pkg is null");
            return;
        }

        SdkLogger.debug("RemoteInstallService", "removeInstallListener: pkg = " + pkg);
        statusCodes.remove(pkg);
        messengerMap.remove(pkg);

        if (statusCodes.isEmpty() && installListener != null) {
            SdkLogger.debug("RemoteInstallService", "removeInstallListener: enter");
            DistributionManager.getInstance().removeInstallListener(installListener);
            installListener = null;
        }
    }

    /**
     * Does nothing when no Messenger is registered for the package. The status is still kept in
     * statusCodes, so a later registration can replay it. A RemoteException, for example when the
     * client process has gone, is only logged.
     */
    private void sendInstallResult(String pkg, int statusCode) {
        Messenger replyServe = messengerMap.get(pkg);
        if (replyServe != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle data = new Bundle();
            data.putString("package", pkg);
            data.putInt("statusCode", statusCode);
            msg.setData(data);
            try {
                replyServe.send(msg);
            } catch (RemoteException e) {
                SdkLogger.error("RemoteInstallService", "sendInstallResult err", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkLogger.debug("RemoteInstallService", "onDestroy");
        // Only the listener is released here. The static statusCodes and handlerThread stay alive
        // for the next instance.
        if (installListener != null) {
            DistributionManager.getInstance().removeInstallListener(installListener);
            installListener = null;
        }
    }

    // 将分发的安装状态转换为回传给客户端的状态码
    private int mapStatusCode(int sourceStatusCode) {
        // Unlisted source codes map to 999. Traced through the switch: 0 gives 0, 2 gives 997, 5
        // gives 996, 7 gives 1, and 4 falls through to 999.
        int targetStatusCode = 999;
        switch (sourceStatusCode) {
            case 0:
                targetStatusCode = 0;
                break;
            case 2:
                targetStatusCode = 997;
                break;
            case 5:
                targetStatusCode = 996;
                break;
            case 7:
                targetStatusCode = 1;
                break;
        }

        return targetStatusCode;
    }
}
