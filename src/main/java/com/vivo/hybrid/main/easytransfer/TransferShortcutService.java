/*
 * Restores transferred quick-app shortcuts one at a time on a private HandlerThread. A client
 * binds, sets a TransferProgressListener and calls LocalBinder.loadShortcuts. The worker then
 * parses the list into pendingRequests keyed by pkgKey and takes one request every 2 seconds to
 * validate it, load its icon and request its install. Each install is settled either by an
 * install-success message naming its pkgKey or by a 2.5-second timeout that checks whether the
 * shortcut exists. onInstallResult counts every outcome until completedCount reaches totalCount,
 * and the counters and both maps are reset by onDestroy.
 */
package com.vivo.hybrid.main.easytransfer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.easytransfer.model.AppInfo2;
import com.vivo.hybrid.main.easytransfer.model.TransferShortcutInfo;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.common.utils.PlatformNotificationChannels;
import org.brivirel.e.LaunchSource;

public class TransferShortcutService extends Service {
    private static final String TAG = "TransferShortcutService";

    private final IBinder binder = new LocalBinder();
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Requests not yet started, keyed by pkgKey so each key appears once; pollRequest removes
     * them.
     */
    private Map<String, AppInfo2> pendingRequests;
    /**
     * Requests whose install call was accepted and that await either a success message or their
     * timeout. Whichever removes the entry first is the one that counts the result.
     */
    private Map<String, AppInfo2> installingRequests;
    private Context context;
    /**
     * Progress target. While it is null, results are still counted, but a batch never reaches
     * finishInstall through onInstallResult.
     */
    private volatile TransferProgressListener callback;
    /**
     * Batch counters: totalCount is set after parsing, and completedCount grows by one per settled
     * request until it reaches totalCount.
     */
    private volatile int successCount = 0;
    private volatile int totalCount = 0;
    private volatile int completedCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        initWorker();
    }

    /**
     * Notification.Builder(Context, String) needs API 26, which is why LocalBinder only calls this
     * on O and later.
     */
    private void showForegroundNotification() {
        Notification.Builder builder =
                new Notification.Builder(
                        getApplicationContext(), "channel.platform.service")
                        .setShowWhen(false)
                        .setContentTitle(
                                getString(
                                        R.string.service_notification_title_creating_shortcut));
        final Bundle bundle = new Bundle();
        bundle.putString("PACKAGE", getApplicationContext().getPackageName());
        builder.setSmallIcon(R.drawable.quick_small_icon);
        double osVersion = SystemPropertiesUtils.getOsVersion();
        // The extra summary icon is added only on API 28 and above with an OS version above 4.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && osVersion > 4.5) {
            bundle.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);
        }
        builder.setExtras(bundle);
        builder.setColor(android.graphics.Color.TRANSPARENT);
        Notification notification = builder.build();
        // The channel is created before startForeground, which on API 26 and above needs the
        // channel to exist.
        PlatformNotificationChannels.createPlatformServiceChannel(this);
        try {
            // A failure to enter the foreground is only logged; installs go on either way.
            startForeground(105, notification);
        } catch (Exception e) {
            Logger.error(TAG, "service onCreate error", e);
        }
    }

    /**
     * Called from onCreate, so the worker thread, handler and maps exist before any binder call
     * posts work.
     */
    private void initWorker() {
        this.handlerThread =
                new HandlerThread(TransferShortcutService.class.getSimpleName());
        this.handlerThread.start();
        this.handler = new WorkHandler(handlerThread.getLooper());
        this.pendingRequests = new ConcurrentHashMap<>();
        this.installingRequests = new ConcurrentHashMap<>();
        this.context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        if (handler != null) {
            // Pending steps and timeouts are dropped before the thread quits and the counters
            // below are reset.
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        if (installingRequests != null) {
            installingRequests.clear();
        }

        this.totalCount = 0;
        this.completedCount = 0;
        this.successCount = 0;
    }

    /**
     * Returns QuickAppShortcuts.installShortcut's result for one shortcut. The PendingIntent built
     * from requestId, which is the request's pkgKey, is passed along as its IntentSender.
     */
    private boolean requestPinShortcut(
            Context context,
            String requestId,
            String pkg,
            String name,
            String type,
            String urlPath,
            Bitmap iconDrawable,
            String source) {
        PendingIntent pendingIntent = TransferShortcutReceiver.buildPendingIntent(context, requestId);
        LaunchSource appSource = LaunchSource.parseSource(source);
        LaunchSource copySource = new LaunchSource();
        // Only the entry source and the original extra are copied from the parsed source. A null
        // parse result leaves just the two transfer markers added below.
        if (appSource != null) {
            if (appSource.getParams().containsKey("entry")) {
                copySource.putInternal("entry", appSource.getEntrySource().toReportJson().toString());
            }

            if (appSource.getExtras().containsKey("original")) {
                copySource.putExtra("original", appSource.getExtras().get("original"));
            }
        }
        copySource.putExtra("easyTransfer", "true");
        copySource.putExtra("scene", "easyTransfer");

        PersistableBundle permitBundle = new PersistableBundle();
        permitBundle.putString(
                "EXTRA_CREATE_MODE", "1");

        IntentSender intentSender = pendingIntent != null ? pendingIntent.getIntentSender() : null;
        Logger.info(TAG, "install transfer shortcut, pkg : " + pkg);
        return QuickAppShortcuts.installShortcut(
                context,
                pkg,
                name, iconDrawable,
                type,
                urlPath,
                copySource,
                intentSender,
                permitBundle);
    }

    /**
     * Removes and returns one entry, or null when the map is empty. ConcurrentHashMap iteration
     * does not follow insertion order, so restore order is not the list's order.
     */
    private AppInfo2 pollRequest() {
        AppInfo2 request = null;
        for (String key : pendingRequests.keySet()) {
            request = pendingRequests.remove(key);
            break;
        }

        return request;
    }

    /**
     * Counts one settled request and reports progress. Example: totalCount 3 with results true,
     * false, true gives completedCount 3 and successCount 2, so the batch ends as a failure with
     * reason partial shortcut restore failed.
     */
    private void onInstallResult(TransferProgressListener callback, boolean isSuccess) {
        this.completedCount = this.completedCount + 1;
        if (isSuccess) {
            this.successCount = this.successCount + 1;
        }
        if (callback != null) {
            callback.onProgress(this.totalCount, this.completedCount);
            if (this.completedCount >= this.totalCount) {
                // The parameter is reused for the batch result: success needs at least one request
                // and every one of them succeeding.
                isSuccess = this.totalCount > 0 && this.successCount >= this.totalCount;
                String reason = isSuccess ? "" : "partial shortcut restore failed";
                Logger.info(TAG, "shortcut install complete, isSuccess : " + isSuccess);
                finishInstall(callback, isSuccess, reason);
            }
        }
    }

    private void finishInstall(
            TransferProgressListener callback, boolean isSuccess, String reason) {
        // Reports successCount even when the batch failed. This is also called directly when
        // parsing yields nothing, whether or not a callback is set.
        TransferReporter.reportTransformWithShortcut(
                context,
                6,
                isSuccess,
                reason,
                this.successCount);
        if (callback != null) {
            callback.onComplete(isSuccess);
        }
    }

    public void setCallback(TransferProgressListener callback) {
        this.callback = callback;
    }

    /**
     * Binder for bound clients; the work methods only post messages, so the work itself runs on
     * the worker thread.
     */
    public class LocalBinder extends Binder {

        public TransferShortcutService getService() {
            return TransferShortcutService.this;
        }

        public void showForegroundNotificationCompat() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TransferShortcutService.this.showForegroundNotification();
            }
        }

        public void stopForegroundNotification() {

            TransferShortcutService.this.stopForeground(true);
        }

        /**
         * Starts a batch; a callback set before this call receives its progress and completion.
         */
        public void loadShortcuts() {
            if (handler != null) {
                handler.obtainMessage(WorkHandler.MSG_WORK_PARSE_JSON).sendToTarget();
            }
        }

        /**
         * requestId is the request's pkgKey; the message settles that install ahead of its
         * timeout.
         */
        public void onInstallSuccess(String requestId) {
            if (handler != null) {
                handler.obtainMessage(WorkHandler.MSG_WORK_INSTALL_SUCCESS, requestId).sendToTarget();
            }
        }

    }

    /**
     * Runs every install step on the worker looper, so the counters and the moves between maps
     * happen on one thread.
     */
    private class WorkHandler extends Handler {

        private static final int MSG_WORK_PARSE_JSON = 1;
        private static final int MSG_WORK_INSTALL_REQUEST = 2;
        private static final int MSG_WORK_DO_INSTALL = 3;
        private static final int MSG_WORK_COMPLETE_INSTALL = 4;
        private static final int MSG_WORK_INSTALL_SUCCESS = 5;
        /**
         * TIMEOUT_MILLIS (2500) is longer than INSTALL_INTERVAL (2000), so a request can still
         * await its timeout when the next one starts, and installingRequests can hold more than
         * one entry.
         */
        private static final int TIMEOUT_MILLIS = 2500;
        private static final int INSTALL_INTERVAL = 2000;

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WORK_PARSE_JSON: {
                    List<TransferShortcutInfo> shortcutInfos =
                            EasyTransferManager.getInstance(context).readShortcutJson();
                    // An empty or missing list ends the batch at once as a failure, without
                    // touching the counters.
                    if (shortcutInfos == null || shortcutInfos.size() == 0) {
                        Logger.info(
                                TAG, "failed to parse json file or file does not exist");
                        finishInstall(callback, false,
                                "failed to parse json file or file does not exist");
                        return;
                    }
                    // Both maps are cleared so a repeated load starts a new batch instead of
                    // merging with leftovers.
                    pendingRequests.clear();
                    installingRequests.clear();
                    for (TransferShortcutInfo info : shortcutInfos) {
                        AppInfo2 request = AppInfo2.fromTransferInfo(info);
                        String pkgKey = request.pkgKey;
                        // Empty and duplicate pkgKeys are reported and left out of the count.
                        // Example: five entries with one repeated key give totalCount 4.
                        if (!TextUtils.isEmpty(pkgKey) && !pendingRequests.containsKey(pkgKey)) {
                            pendingRequests.put(pkgKey, request);
                        } else {
                            Logger.info(
                                    TAG,
                                    "pkg is empty or duplicate, requestId : "
                                            + request.pkgKey);
                            TransferReporter.reportRpkResult(context, false, request.pkg, "pkg is empty or duplicate");
                        }
                    }
                    shortcutInfos.clear();
                    // totalCount is fixed here from the map size, before any request is removed.
                    totalCount = pendingRequests.size();
                    completedCount = 0;
                    successCount = 0;
                    if (handler != null) {
                        handler.obtainMessage(MSG_WORK_INSTALL_REQUEST).sendToTarget();
                    }
                    Logger.info(
                            TAG,
                            "shortcut install start, totalCount = " + totalCount);
                    break;
                }
                case MSG_WORK_INSTALL_REQUEST: {
                    // Hands the request to DO_INSTALL at once, then re-posts itself after
                    // INSTALL_INTERVAL while entries remain, pacing installs 2 seconds apart.
                    AppInfo2 request = pollRequest();
                    if (request != null) {
                        handler.obtainMessage(MSG_WORK_DO_INSTALL, request).sendToTarget();
                        if (!pendingRequests.isEmpty()) {
                            sendMessageDelayed(Message.obtain(this, MSG_WORK_INSTALL_REQUEST), INSTALL_INTERVAL);
                        }
                    } else {
                        // Reached, for example, when every parsed entry was rejected. totalCount
                        // is then 0, so this single call ends the batch as a failure.
                        onInstallResult(callback, false);
                    }
                    break;
                }
                case MSG_WORK_DO_INSTALL: {
                    AppInfo2 request = (AppInfo2) msg.obj;
                    if (request == null) {
                        Logger.info(TAG, "install failed, request is null");
                        TransferReporter.reportRpkResult(context, false, null, "install failed, request is null");
                        onInstallResult(callback, false);
                        return;
                    }
                    // A missing package or name, or a game entry, counts as a failure without any
                    // install attempt.
                    if (TextUtils.isEmpty(request.pkg)
                            || TextUtils.isEmpty(request.name)
                            || request.isGame()) {
                        Logger.info(
                                TAG,
                                "invalid parameter, pkg = "
                                        + request.pkg
                                        + ", name = "
                                        + request.name);
                        TransferReporter.reportRpkResult(getApplicationContext(), false,request.pkg, "invalid parameter");
                        onInstallResult(callback, false);
                    } else {
                        // A shortcut that is already present counts as a success, and no install
                        // is requested.
                        if (QuickAppShortcuts.hasShortcutInstalled(context, request.pkg)) {
                            Logger.info(TAG, "shortcut has installed, pkg " + request.pkg);
                            onInstallResult(callback, true);

                        } else {
                            File file = null;
                            Bitmap iconDrawable = null;

                            // request.extra is used as a local icon file path; a missing path or
                            // file leaves the icon null, which fails this request.
                            if (!TextUtils.isEmpty(request.extra)) {
                                file = new File(request.extra);
                            }

                            if (file != null && file.exists()) {
                                iconDrawable = IconLoader.readIcon(context, Uri.fromFile(file));
                            }

                            if (iconDrawable == null) {
                                Logger.info(TAG, "icon is null, pkg : " + request.pkg);
                                TransferReporter.reportRpkResult(context, false, request.pkg, "install failed, icon is null");
                                onInstallResult(callback, false);
                                return;
                            }
                            if (requestPinShortcut(context, request.pkgKey, request.pkg,
                                    request.name, request.type, request.iconUrl, iconDrawable, request.source)) {
                                // The request is tracked under pkgKey, and the timeout is posted
                                // with the same request object. INSTALL_SUCCESS can then remove
                                // exactly this message by what and obj.
                                installingRequests.put(request.pkgKey, request);
                                sendMessageDelayed(Message.obtain(this, MSG_WORK_COMPLETE_INSTALL, request), TIMEOUT_MILLIS);
                            } else {
                                Logger.info(TAG, "requestPinShortcut failed, pkg : " + request.pkg);
                                TransferReporter.reportRpkResult(context, false, request.pkg, "install failed, requestPinShortcut failed");
                                onInstallResult(callback, false);
                            }
                        }
                    }
                    break;
                }
                case MSG_WORK_COMPLETE_INSTALL: {
                    AppInfo2 request = (AppInfo2) msg.obj;
                    if (request == null) {
                        Logger.info(TAG, "install failed for timeout, request is null");
                        TransferReporter.reportRpkResult(context, false, null, "install failed for timeout, request is null");
                        onInstallResult(callback, false);
                        return;
                    }

                    // Removing the entry first means a later success message finds nothing, so the
                    // request is counted only once.
                    installingRequests.remove(request.pkgKey);
                    // The timeout does not assume failure: a shortcut that exists by now is
                    // counted as a success.
                    if (!QuickAppShortcuts.hasShortcutInstalled(context, request.pkg)) {
                        Logger.warn(TAG, "Fail to install for " + request.pkg + ", " + request.name);
                        TransferReporter.reportRpkResult(context, false, request.pkg, "install failed for timeout");
                        onInstallResult(callback, false);
                    } else {
                        onInstallResult(callback, true);
                        Logger.info(TAG, "Install success, ignore timeout msg for " + request.pkg);
                    }
                    break;
                }
                case MSG_WORK_INSTALL_SUCCESS: {
                    String requestId = (String) msg.obj;
                    Logger.info(TAG, "install success, request : " + requestId);
                    AppInfo2 request = null;
                    // Unknown ids, and ids whose timeout already ran, find no entry and change
                    // nothing.
                    if (!TextUtils.isEmpty(requestId)) {
                        request = installingRequests.remove(requestId);
                    }
                    if (request != null) {
                        // Cancels this request's pending timeout so the same request is not
                        // counted a second time.
                        handler.removeMessages(MSG_WORK_COMPLETE_INSTALL, request);
                        Logger.info(TAG, "install success, pkg : " + request.pkg);
                        onInstallResult(callback, true);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

}
