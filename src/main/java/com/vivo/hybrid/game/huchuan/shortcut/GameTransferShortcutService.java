/*
 * Restores migrated game shortcuts one at a time on a worker thread, driven by a bound client
 * through LocalBinder. startRestore loads the shortcut infos and queues unique ones in
 * pendingRequests, then dequeues one request every two seconds. Each request is either settled at
 * once or, after a pin request, parked in installingRequests. A parked request is settled by
 * notifyInstallSuccess or by a timeout that checks whether the shortcut now exists. Every outcome
 * passes through onInstallResult, which updates the shared counters and reports progress. When
 * every request has finished, it reports the overall result through DataTransferReportHelper and
 * the callback.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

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

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.huchuan.path.DataTransferReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 快应用快捷方式一键迁移服务
 */
public class GameTransferShortcutService extends Service {
    /**
     * Keys put into the Source attached to each restored shortcut. KEY_EXTRA_HUCHUAN and
     * VALUE_EXTRA_SCENE_EASY_TRANSFER share the same string but serve as a key and a value.
     */
    public static final String KEY_EXTRA_HUCHUAN = "easyTransfer";
    public static final String KEY_EXTRA_SCENE = "scene";
    public static final String VALUE_EXTRA_SCENE_EASY_TRANSFER = "easyTransfer";
    public static final String KEY_EXTRA_ORIGINAL = "original";
    public static final String KEY_EXTRA_ENTRY = "entry";

    private static final String TAG = "TransferShortcutService";
    /**
     * Intent extra key, shared with GameTransferShortcutReceiver, that carries the request id.
     */
    static final String CALLBACK_ID = "request_id";

    /**
     * Normal flow: START_TRANSFER, then INSTALL_START repeated, each posting INSTALL_PKG, which
     * may end in INSTALL_TIMEOUT or INSTALL_COMPLETE.
     */
    private static final int MSG_START_TRANSFER = 1;
    private static final int MSG_INSTALL_START = 2;
    private static final int MSG_INSTALL_PKG = 3;
    private static final int MSG_INSTALL_TIMEOUT = 4;
    private static final int MSG_INSTALL_COMPLETE = 5;

    /**
     * Gap between dequeuing requests, and the wait after a pin request before the timeout check.
     */
    private static final long NEXT_INSTALL_DELAY_TIME = 2000;
    private static final long NEXT_TIMEOUT_DELAY_TIME = 2500;

    private final IBinder binder = new LocalBinder();
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * pendingRequests holds requests not yet dispatched; installingRequests holds requests whose
     * pin request was accepted and which await confirmation. Both are keyed by request key.
     */
    private Map<String, TransferShortcut> pendingRequests;
    private Map<String, TransferShortcut> installingRequests;
    /**
     * Changed by handleMessage on the worker thread and reset by onDestroy.
     */
    private volatile int successCount;
    private volatile int totalCount;
    private volatile int finishedCount;
    /**
     * Volatile because a client sets it through setCallback while the worker thread reads it.
     */
    private volatile ShortcutCallback callback;
    private Context appContext;

    public GameTransferShortcutService() {
        this.successCount = totalCount = finishedCount = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The worker is created before any binder call can arrive; the binder methods still check
        // workerHandler for null.
        initWorker();
    }

    /**
     * Called only through LocalBinder.showNotification, on Android O and above. A failing
     * startForeground is logged instead of thrown.
     */
    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "game.channel.platform.service");
        builder.setShowWhen(false);
        builder.setContentTitle(getString(R.string.game_service_notification_title_creating_shortcut));
        Bundle extras = new Bundle();
        extras.putString("PACKAGE", getApplicationContext().getPackageName());
        builder.setSmallIcon(R.drawable.quick_small_icon);
        double osVersion = SystemPropertiesUtils.getOsVersion();
        // The summary icon extra is added only on Android P and above, and only when the reported
        // OS version exceeds 4.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && osVersion > 4.5) {
            extras.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);
        }
        builder.setExtras(extras);
        builder.setColor(0);
        Notification notification = builder.build();
        NotificationChannels.createGameChannel(this);
        try {
            startForeground(105, notification);
        } catch (Exception ex) {
            LogUtils.logError(TAG, "service onCreate error", ex);
        }
    }

    private void initWorker() {
        workerThread = new HandlerThread("TransferShortcutService");
        workerThread.start();
        // All message cases run one after another on this single looper. The maps are concurrent
        // because onDestroy clears them from the main thread.
        workerHandler = new MessageHandler(workerThread.getLooper());
        pendingRequests = new ConcurrentHashMap<String, TransferShortcut>();
        installingRequests = new ConcurrentHashMap<String, TransferShortcut>();
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        LogUtils.logWarning(TAG, "onDestroy");
        if (workerHandler != null) {
            // Dropping queued and delayed messages stops further dequeues and timeouts after
            // destruction.
            workerHandler.removeCallbacksAndMessages(null);
        }

        if (workerThread != null) {
            workerThread.quit();
        }

        if (pendingRequests != null) {
            pendingRequests.clear();
        }

        if (installingRequests != null) {
            installingRequests.clear();
        }

        finishedCount = 0;
        successCount = 0;
        totalCount = 0;
    }

    /**
     * Appends text to Log.txt in the cache directory. Seeking to the end makes each call append,
     * "rwd" writes content through to storage, and failures are ignored.
     */
    private void writeLog(String val) {
        try {
            File file = new File(appContext.getCacheDir(), "Log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            try {
                accessFile.seek(file.length());
                accessFile.write(val.getBytes());
            } finally {
                accessFile.close();
            }
        } catch (Exception e) { }
    }

    /**
     * Builds a Source that carries entry and original from the request's source JSON plus the
     * easy-transfer markers. It attaches a broadcast PendingIntent for this request id as the
     * callback and asks ShortcutManager to pin the shortcut. A false return counts as a failed
     * install for the caller.
     */
    private boolean installShortcut(Context context, String requestId, String pkg, String name, String type, String serverIconUrl, Bitmap iconBitmap, String source) {
        PendingIntent pendingIntent = GameTransferShortcutReceiver.createPendingIntent(context, requestId);
        Source sourceObj = Source.fromJson(source);
        Source bindSource = new Source();

        if (sourceObj != null) {
            // entry is copied only when the internal map has it, and is written back as JSON text.
            if (sourceObj.getInternal().containsKey(KEY_EXTRA_ENTRY)) {
                bindSource.putInternal(KEY_EXTRA_ENTRY, sourceObj.getEntry().toJson().toString());
            }
            if (sourceObj.getExtra().containsKey(KEY_EXTRA_ORIGINAL)) {
                bindSource.putExtra(KEY_EXTRA_ORIGINAL, sourceObj.getExtra().get(KEY_EXTRA_ORIGINAL));
            }
        }
        bindSource.putExtra(KEY_EXTRA_HUCHUAN, "true");
        bindSource.putExtra(KEY_EXTRA_SCENE, VALUE_EXTRA_SCENE_EASY_TRANSFER);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("EXTRA_CREATE_MODE", "1");
        IntentSender intentSender = pendingIntent != null ? pendingIntent.getIntentSender() : null;
        LogUtils.logWarning(TAG, "install transfer shortcut, pkg : " + pkg);
        return ShortcutManager.installAboveOreo(context, pkg, name, iconBitmap, bindSource, intentSender, extras);
    }

    /**
     * Removes and returns whichever entry iteration reaches first, or null when the map is empty,
     * so installs do not follow load order.
     */
    private TransferShortcut pollPendingRequest() {
        TransferShortcut poll = null;
        for (String k : pendingRequests.keySet()) {
            poll = pendingRequests.remove(k);
            break;
        }
        return poll;
    }

    /**
     * With totalCount 3 and outcomes true, false, true, progress goes (3,1), (3,2), (3,3). At the
     * third, successCount 2 is less than 3, so the run is reported as failed. With a null callback
     * the counters still change but nothing is reported.
     */
    private void onInstallResult(ShortcutCallback result, boolean isCreated) {
        finishedCount++;
        if (isCreated) {
            successCount++;
        }
        if (result != null) {
            result.onProgress(totalCount, finishedCount);
            if (finishedCount >= totalCount) {
                // The totalCount > 0 test makes an empty run count as failure.
                boolean isSuccess = totalCount > 0 && successCount >= totalCount;
                LogUtils.logWarning(TAG, "shortcut install complete, isSuccess : " + isSuccess);
                String errMsg;
                if (isSuccess) {
                    errMsg = "";
                } else {
                    errMsg = "partial shortcut restore failed";
                }
                reportResult(result, isSuccess, errMsg);
            }
        }
    }

    private void reportResult(ShortcutCallback callback, boolean isSuccess, String errMsg) {
        DataTransferReportHelper.reportTransferResult(appContext, "restore_shortcut", isSuccess, errMsg, successCount);
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    public void setCallback(ShortcutCallback callback) {
        this.callback = callback;
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START_TRANSFER: {
                    List<GameTransferShortcutInfo> loadShortcutInfos = GameTransferManager.getInstance(appContext).loadShortcutInfos();
                    if (loadShortcutInfos != null && loadShortcutInfos.size() != 0) {
                        pendingRequests.clear();
                        installingRequests.clear();
                        for (GameTransferShortcutInfo shortcutInfo : loadShortcutInfos) {
                            TransferShortcut request = TransferShortcut.fromInfo(shortcutInfo);
                            // Entries with an empty or repeated key are dropped and not counted.
                            // Four infos, one with an empty key and one a duplicate, give
                            // totalCount 2.
                            if (!TextUtils.isEmpty(request.key) && !pendingRequests.containsKey(request.key)) {
                                pendingRequests.put(request.key, request);
                                continue;
                            }
                            LogUtils.logWarning(TAG, "pkg is empty or duplicate, requestId : " + request.key);
                        }
                        loadShortcutInfos.clear();
                        totalCount = pendingRequests.size();
                        finishedCount = 0;
                        successCount = 0;
                        if (workerHandler != null) {
                            workerHandler.obtainMessage(MSG_INSTALL_START).sendToTarget();
                        }
                        LogUtils.logWarning(TAG, "shortcut install start, totalCount = " + totalCount);
                        return;
                    }
                    LogUtils.logWarning(TAG, "failed to parse json file or file does not exist");
                    // A null or empty list is reported as failure at once; no progress is sent and
                    // the counters are left as they were.
                    reportResult(callback, false, "failed to parse json file or file does not exist");
                    return;
                }
                case MSG_INSTALL_START: {
                    TransferShortcut request = pollPendingRequest();
                    // The queue can be empty if every entry was dropped. Then totalCount is 0,
                    // finishedCount becomes 1, and the result is reported as failure, as nothing
                    // was installed.
                    if (request == null) {
                        onInstallResult(callback, false);
                        return;
                    }
                    // Each request is dispatched at once, and the next dequeue is scheduled only
                    // while requests remain. Three requests go out at about 0, 2 and 4 seconds.
                    workerHandler.obtainMessage(MSG_INSTALL_PKG, request).sendToTarget();
                    if (!pendingRequests.isEmpty()) {
                        sendMessageDelayed(Message.obtain(this, MSG_INSTALL_START), NEXT_INSTALL_DELAY_TIME);
                        return;
                    }
                    return;
                }
                case MSG_INSTALL_PKG: {
                    TransferShortcut request = (TransferShortcut) message.obj;
                    if (request == null) {
                        LogUtils.logWarning(TAG, "install failed, request is null");
                        onInstallResult(callback, false);
                        return;
                    }
                    // Each early exit below counts one result: failure, except for a shortcut that
                    // already exists, which counts as success.
                    if (TextUtils.isEmpty(request.pkg) || TextUtils.isEmpty(request.name) || !request.isGame()) {
                        LogUtils.logWarning(TAG, "invalid parameter, pkg = " + request.pkg + ", name = " + request.name);
                        onInstallResult(callback, false);
                        return;
                    }
                    if (ShortcutManager.hasShortcutInstalled(appContext, request.pkg)) {
                        LogUtils.logWarning(TAG, "shortcut has installed, pkg " + request.pkg);
                        onInstallResult(callback, true);
                        return;
                    }
                    File iconFile = null;
                    if (!TextUtils.isEmpty(request.iconPath)) {
                        iconFile = new File(request.iconPath);
                    }
                    Bitmap iconBitmap = null;
                    // The icon comes only from the local file; a missing file or a null bitmap
                    // fails the request.
                    if (iconFile != null && iconFile.exists()) {
                        iconBitmap = IconUtils.getIconBitmap(appContext, Uri.fromFile(iconFile));
                    }
                    if (iconBitmap == null) {
                        LogUtils.logWarning(TAG, "icon is null, pkg : " + request.pkg);
                        onInstallResult(callback, false);
                        return;
                    }
                    if (!installShortcut(appContext, request.key, request.pkg, request.name, request.type, request.serverIconUrl, iconBitmap, request.source)) {
                        LogUtils.logWarning(TAG, "requestPinShortcut failed, pkg : " + request.pkg);
                        onInstallResult(callback, false);
                        return;
                    }
                    installingRequests.put(request.key, request);
                    // The timeout carries the same request object, so MSG_INSTALL_COMPLETE can
                    // cancel it with removeMessages, which matches that object.
                    sendMessageDelayed(Message.obtain(this, MSG_INSTALL_TIMEOUT, request), NEXT_TIMEOUT_DELAY_TIME);
                    return;
                }
                case MSG_INSTALL_TIMEOUT: {
                    TransferShortcut request = (TransferShortcut) message.obj;
                    if (request == null) {
                        LogUtils.logWarning(TAG, "install failed for timeout, request is null");
                        onInstallResult(callback, false);
                        return;
                    }
                    // Removing the key first means a later completion for this request is ignored.
                    // The check then counts a shortcut that appeared without any notification as
                    // success.
                    installingRequests.remove(request.key);
                    if (!ShortcutManager.hasShortcutInstalled(appContext, request.pkg)) {
                        LogUtils.logError(TAG, "Fail to install for " + request.pkg + ", " + request.name);
                        onInstallResult(callback, false);
                    } else {
                        onInstallResult(callback, true);
                        LogUtils.logWarning(TAG, "Install success, ignore timeout msg for " + request.pkg);
                    }
                    return;
                }
                case MSG_INSTALL_COMPLETE: {
                    String key = (String) message.obj;
                    LogUtils.logWarning(TAG, "install success, request : " + key);
                    TransferShortcut request = null;
                    if (!TextUtils.isEmpty(key)) {
                        // Only keys still parked count, so a completion after the timeout, or for
                        // an unknown key, is ignored. Each parked request is therefore counted
                        // once.
                        request = installingRequests.remove(key);
                    }
                    if (request != null) {
                        workerHandler.removeMessages(MSG_INSTALL_TIMEOUT, request);
                        LogUtils.logWarning(TAG, "install success, pkg : " + request.pkg);
                        onInstallResult(callback, true);
                        writeLog("game install success, pkg : " + request.pkg + request.type + " \n");
                    }
                    return;
                }
            }
        }
    }

    /**
     * The client's handle on the service; restore and completion calls only post messages to the
     * worker.
     */
    public class LocalBinder extends  Binder {

        public GameTransferShortcutService getService() {
            return GameTransferShortcutService.this;
        }

        public void showNotification() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }
        }

        public void stopForegroundNotification() {
            // The true argument also removes the notification.
            stopForeground(true);
        }

        public void startRestore() {
            if (workerHandler != null) {
                workerHandler.obtainMessage(MSG_START_TRANSFER).sendToTarget();
            }
        }

        /**
         * The value is used as a request key and matched against installingRequests keys in
         * MSG_INSTALL_COMPLETE.
         */
        public void notifyInstallSuccess(String pkg) {
            if (workerHandler != null) {
                workerHandler.obtainMessage(MSG_INSTALL_COMPLETE, pkg).sendToTarget();
            }
        }

    }
}
