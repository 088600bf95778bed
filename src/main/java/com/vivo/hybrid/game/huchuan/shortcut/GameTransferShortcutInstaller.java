/*
 * Installs restored shortcuts one at a time on a background HandlerThread. install loads entries
 * through GameTransferManager.loadShortcutInfos and queues them. A chain of HANDLER_INSTALL
 * messages, spaced 1.5 seconds apart, pops one entry at a time and passes it to a
 * HANDLER_INSTALL_SHORTCUT step that builds the icon bitmap and source and calls
 * ShortcutManager.install. Every step, whether it succeeds or fails, goes through
 * onInstallStepDone, which counts under the lock. When the completed count reaches the total, it
 * quits the thread, reports the result and calls onResult.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;
import com.vivo.hybrid.game.huchuan.path.DataTransferReportHelper;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 安装快应用
 */
public class GameTransferShortcutInstaller {
    /**
     * Each install run gets its own HandlerThread, quit when the run completes, when a new run
     * starts or on reset(). All counters change under the lock.
     */
    private static final String TAG = "GameTransferShortcutInstaller";
    private static GameTransferShortcutInstaller instance;
    private Context context;
    private HandlerThread thread;
    /**
     * Entries still to install, taken from the head by nextInfo.
     */
    private CopyOnWriteArrayList<GameTransferShortcutInfo> pendingInfos;
    private ShortcutCallback callback;
    private Handler handler;
    /**
     * Counters for the current run. completedCount counts every step, successful or not, and the
     * run ends when it reaches totalCount.
     */
    private volatile int successCount = 0;
    private volatile int totalCount = 0;
    private volatile int completedCount = 0;
    private final Object lock = new Object();

    private GameTransferShortcutInstaller(Context context) {
        this.context = context.getApplicationContext();
        this.pendingInfos = new CopyOnWriteArrayList<>();
    }

    public static GameTransferShortcutInstaller getInstance(Context context) {
        if (instance == null) {
            synchronized (GameTransferShortcutInstaller.class) {
                if (instance == null) {
                    instance = new GameTransferShortcutInstaller(context);
                }
            }
        }
        return instance;
    }

    /**
     * 安装快应用图标
     *
     * @param shortcutCallback 回调
     */
    public void install(ShortcutCallback shortcutCallback) {
        // Stored first, so the early failure below and the handler steps both use this callback.
        this.callback = shortcutCallback;
        completedCount = 0;
        successCount = 0;
        List<GameTransferShortcutInfo> shortcutInfos = GameTransferManager.getInstance(context).loadShortcutInfos();

        // A null list (missing or unreadable JSON) and an empty list both end the run at once as a
        // failure, reported with successCount 0.
        if (shortcutInfos == null || shortcutInfos.size() == 0) {
            LogUtils.logWarning(TAG, "failed to parse json file or file does not exist");
            finishInstall(callback, false, "failed to parse json file or file does not exist");
            return;
        }

        // Each call starts on a fresh worker thread.
        startWorker();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        pendingInfos.clear();
        pendingInfos.addAll(shortcutInfos);
        shortcutInfos.clear();

        // Fixed for the run; one step per entry brings completedCount up to this total.
        totalCount = pendingInfos.size();
        LogUtils.logWarning(TAG, "shortcut install start, totalCount = " + totalCount);
        sendInstallMessage();
    }

    private void sendInstallMessage() {
        if (handler != null) {
            handler.obtainMessage(InstallHandler.HANDLER_INSTALL).sendToTarget();
        }
    }

    /**
     * The old run's pending messages are dropped and its thread quit, so only the new worker runs
     * install steps.
     */
    private void startWorker() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (thread != null) {
                thread.quit();
            }
            completedCount = 0;
            successCount = 0;
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new InstallHandler(thread.getLooper());
        }
    }

    private void onInstallStepDone(final ShortcutCallback callback, boolean result) {
        int total;
        int completed;
        boolean finalResult;
        synchronized (lock) {
            // Ignores a step after reset (total is zero), or a step running on a looper other than
            // the current worker's, such as an old thread still finishing a message, so it cannot
            // count toward this run.
            if (totalCount == 0 || handler == null || handler.getLooper() != Looper.myLooper()) {
                return;
            }
            completedCount++;
            if (result) {
                successCount++;
            }
            total = totalCount;
            completed = completedCount;
            // E.g. a total of 3 with 2 successes gives false, which is reported with "partial
            // shortcut restore failed" and a success count of 2.
            finalResult = successCount >= totalCount;
            // The last step quits its own worker thread.
            if (completed >= total && thread != null) {
                thread.quit();
            }
        }

        // The callback runs outside the lock, on the worker thread.
        if (callback != null) {
            callback.onProgress(total, completed);
            if (completed >= total) {
                LogUtils.logWarning(TAG, "shortcut install complete, isSuccess : " + finalResult);
                String message = "";
                if (!finalResult) {
                    message = "partial shortcut restore failed";
                }
                finishInstall(callback, finalResult, message);
            }
        }
    }

    /**
     * successCount is read at report time, so it is the number of shortcuts installed in this run.
     */
    private void finishInstall(final ShortcutCallback callback, boolean result, String message) {
        DataTransferReportHelper.reportTransferResult(context, "restore_shortcut",
            result, message, successCount);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Takes entries in first-in, first-out order under the lock.
     */
    private GameTransferShortcutInfo nextInfo() {
        synchronized (lock) {
            if (!pendingInfos.isEmpty()) {
                return pendingInfos.remove(0);
            }
            return null;
        }
    }

    public void reset() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (thread != null) {
                thread.quit();
            }
            if (pendingInfos != null) {
                pendingInfos.clear();
            }
            // Zeroed under the lock, so a late step cannot count against the old total.
            totalCount = 0;
            completedCount = 0;
            successCount = 0;
        }
    }

    /**
     * 负责添加快捷方式
     */
    private class InstallHandler extends Handler {
        static final int HANDLER_INSTALL = 1;
        static final int HANDLER_INSTALL_SHORTCUT = 2;

        InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Pops one entry and hands it to the install step. The next pop is scheduled 1500
                // ms later only while entries remain, so with 3 entries pops happen at 0, 1.5 and
                // 3 seconds, and then the chain stops.
                case HANDLER_INSTALL:
                    GameTransferShortcutInfo info = nextInfo();
                    // An empty queue still counts as one failed step.
                    if (info == null) {
                        onInstallStepDone(callback, false);
                        return;
                    }
                    handler.obtainMessage(HANDLER_INSTALL_SHORTCUT, info).sendToTarget();
                    if (!pendingInfos.isEmpty()) {
                        sendMessageDelayed(Message.obtain(this, HANDLER_INSTALL), 1500);
                    }
                    break;

                case HANDLER_INSTALL_SHORTCUT:
                    GameTransferShortcutInfo shortcutInfo = (GameTransferShortcutInfo) msg.obj;
                    if (shortcutInfo == null) {
                        LogUtils.logWtf(TAG, "install failed, shortcutInfo is null");
                        onInstallStepDone(callback, false);
                        return;
                    }
                    // A shortcut that is already present counts as a success without being
                    // reinstalled.
                    if (ShortcutManager.hasShortcutInstalled(context, shortcutInfo.getPkg())) {
                        LogUtils.logWarning(TAG, "shortcut has installed, pkg " + shortcutInfo.getPkg());
                        onInstallStepDone(callback, true);
                        return;
                    }

                    File iconFile = TextUtils.isEmpty(shortcutInfo.getIconPath()) ? null :
                        new File(shortcutInfo.getIconPath());
                    Bitmap bitmap = null;
                    if (iconFile != null && iconFile.exists()) {
                        bitmap = IconUtils.getIconBitmap(context, Uri.fromFile(iconFile));
                    }
                    // A missing or undecodable icon counts as a failed step.
                    if (bitmap == null) {
                        LogUtils.logWarning(TAG, "install failed on base, icon is null, pkg : "
                            + shortcutInfo.getPkg());
                        onInstallStepDone(callback, false);
                        return;
                    }

                    // Only the saved entry and original fields are carried into the new source,
                    // which is then tagged as an easy-transfer install scene.
                    Source source = Source.fromJson(shortcutInfo.getSource());
                    Source install = new Source();
                    if (source != null) {
                        if (source.getInternal().containsKey("entry")) {
                            install.putInternal("entry", source.getEntry().toJson().toString());
                        }
                        if (source.getExtra().containsKey("original")) {
                            install.putExtra("original", source.getExtra().get("original"));
                        }
                    }
                    install.putExtra("easyTransfer", "true");
                    install.putExtra("scene", "easyTransfer");
                    ShortcutManager.install(context, shortcutInfo.getPkg(), shortcutInfo.getName(),
                        bitmap, install);
                    LogUtils.logWarning(TAG, "install success, pkg : " + shortcutInfo.getPkg());
                    // Counted as a success once ShortcutManager.install returns.
                    onInstallStepDone(callback, true);
                    break;
                default:
                    break;
            }
        }
    }
}
