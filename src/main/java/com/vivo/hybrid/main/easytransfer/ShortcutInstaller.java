/*
 * Restores transferred quick-app shortcuts one at a time on a dedicated worker thread. install
 * reads the shortcut list, starts a fresh HandlerThread, queues the items and posts message 1.
 * Message 1 takes the head of the queue, hands it on as message 2 and re-posts itself every 1500
 * ms while items remain. Message 2 installs one shortcut, and its outcome goes through onItemDone,
 * which counts progress under lock, quits the thread after the last item and reports the final
 * result. cancel drops pending messages and items and zeroes the counters, so later onItemDone
 * calls return early.
 */
package com.vivo.hybrid.main.easytransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.easytransfer.model.TransferShortcutInfo;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;

import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.e.LaunchSource;

public class ShortcutInstaller {
    private static final String TAG = "TransferShortcutInstaller";

    private static ShortcutInstaller instance;

    private Handler handler;
    private Context context;
    private HandlerThread workerThread;
    /**
     * Items not yet dispatched; the head is removed only by takeNextShortcut while holding lock.
     */
    private CopyOnWriteArrayList<TransferShortcutInfo> pendingShortcuts;
    private TransferProgressListener listener;
    /**
     * A totalCount of zero means no run is active, and onItemDone ignores results while it stays
     * zero.
     */
    private volatile int successCount = 0;
    private volatile int totalCount = 0;
    private volatile int finishedCount = 0;

    /**
     * Guards swapping handler and workerThread, the counters, and removal of the queue head.
     */
    private final Object lock = new Object();

    private class InstallHandler extends Handler {
        public InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 dispatches the next item and message 2 installs one; both run on the
            // worker looper, so items are handled strictly in order.
            switch (msg.what) {
                case 1:
                    TransferShortcutInfo item = takeNextShortcut();
                    if (item == null) {
                        // An empty queue here only arises after cancel has cleared it, and then
                        // totalCount is zero, so onItemDone drops this call.
                        onItemDone(listener, false);
                        return;
                    }
                    // Queued on the same looper without delay, so this install runs before the
                    // delayed message 1 below.
                    handler.obtainMessage(2, item).sendToTarget();
                    // Re-posting only while items remain ends the dispatch chain after the last
                    // item; with three items, dispatches happen at 0, 1500 and 3000 ms.
                    if (!pendingShortcuts.isEmpty()) {
                        // 延时1500ms再处理下一个快捷方式
                        sendMessageDelayed(Message.obtain(this, 1), 1500L);
                    }
                    break;
                case 2:
                    TransferShortcutInfo shortcutInfo = (TransferShortcutInfo) msg.obj;
                    if (shortcutInfo == null) {
                        String reason = "install failed, shortcutInfo is null";
                        Logger.error(TAG, reason);
                        TransferReporter.reportRpkResult(context, false, null, reason);
                        onItemDone(listener, false);
                        return;
                    }
                    String pkg = shortcutInfo.getPkg();
                    boolean hasInstalled = QuickAppShortcuts.hasShortcutInstalled(context, pkg);
                    // When QuickAppShortcuts.hasShortcutInstalled returns true, the item counts as a
                    // success and nothing else is done for it.
                    if (hasInstalled) {
                        Logger.info(TAG, "shortcut has installed, pkg " + pkg);
                        onItemDone(listener, true);
                        return;
                    }
                    File iconFile = null;
                    // The extra field holds the icon file path; an empty value or a missing file
                    // leaves iconBitmap null and fails the item below.
                    if (!TextUtils.isEmpty(shortcutInfo.getExtra())) {
                        iconFile = new File(shortcutInfo.getExtra());
                    }
                    Bitmap iconBitmap = null;
                    if (iconFile != null && iconFile.exists()) {
                        iconBitmap = IconLoader.readIcon(context, Uri.fromFile(iconFile));
                    }
                    if (iconBitmap == null) {
                        String reason = "install failed on base, icon is null";
                        Logger.info(TAG, reason + ", pkg : " + pkg);
                        TransferReporter.reportRpkResult(context, false, pkg, reason);
                        onItemDone(listener, false);
                        return;
                    }
                    // Only the recorded "entry" param and "original" extra are carried over; the
                    // two easyTransfer extras are added to every install.
                    LaunchSource appSource = LaunchSource.parseSource(shortcutInfo.getSource());
                    LaunchSource source = new LaunchSource();
                    if (appSource != null) {
                        if (appSource.getParams().containsKey("entry")) {
                            source.putInternal("entry", appSource.getEntrySource().toReportJson().toString());
                        }
                        if (appSource.getExtras().containsKey("original")) {
                            source.putExtra("original", appSource.getExtras().get("original"));
                        }
                    }
                    source.putExtra("easyTransfer", "true");
                    source.putExtra("scene", "easyTransfer");
                    QuickAppShortcuts.installShortcut(context, pkg, "", "",
                            shortcutInfo.getName(), shortcutInfo.getType(), shortcutInfo.getServerIconUrl(),
                            iconBitmap, source);
                    Logger.info(TAG, "install success, pkg : " + pkg);
                    // The item counts as a success as soon as installShortcut returns without
                    // throwing.
                    onItemDone(listener, true);
                    break;
                default:
                    break;
            }
        }
    }

    private ShortcutInstaller(Context context) {
        // The application context is stored so the long-lived singleton does not keep the caller's
        // context.
        this.context = context.getApplicationContext();
        pendingShortcuts = new CopyOnWriteArrayList<>();
    }

    public static ShortcutInstaller getInstance(Context context) {
        // Later calls ignore their context argument and reuse the instance built from the first
        // caller's context.
        if (instance == null) {
            synchronized (ShortcutInstaller.class) {
                if (instance == null) {
                    instance = new ShortcutInstaller(context);
                }
            }
        }
        return instance;
    }

    public void install(TransferProgressListener listener) {
        this.listener = listener;
        // Counters are reset before reading, so the early failure report below sends a success
        // count of zero.
        finishedCount = 0;
        successCount = 0;

        List<TransferShortcutInfo> items = EasyTransferManager.getInstance(context).readShortcutJson();
        if (items == null || items.size() == 0) {
            String reason = "failed to parse json file or file does not exist";
            Logger.info(TAG, reason);
            notifyResult(this.listener, false, reason);
            return;
        }

        // Replaces any earlier worker and discards its queued messages; a second install abandons
        // the previous run.
        startWorker();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        pendingShortcuts.clear();
        pendingShortcuts.addAll(items);
        // Clears the list returned by readShortcutJson after copying its items into the queue.
        items.clear();
        // Set before the first message is posted, so the first onItemDone already sees a non-zero
        // total.
        totalCount = pendingShortcuts.size();
        Logger.info(TAG, "shortcut install start, totalCount = " + totalCount);

        postNextInstall();
    }

    private void postNextInstall() {
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private void startWorker() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (workerThread != null) {
                workerThread.quit();
            }
            finishedCount = 0;
            successCount = 0;
            workerThread = new HandlerThread("TransferShortcutInstaller");
            workerThread.start();
            handler = new InstallHandler(workerThread.getLooper());
        }
    }

    /**
     * Counters are updated under lock, but listener callbacks are made after releasing it, still
     * on the worker thread. Example: total 3 with 2 successes gives finished 3 and isSuccess
     * false, so the result is reported with "partial shortcut restore failed".
     */
    private void onItemDone(TransferProgressListener listener, boolean success) {
        int total;
        int finished;
        boolean isSuccess;
        synchronized (lock) {
            // The looper check ignores calls from a thread other than the current worker, such as
            // one replaced by startWorker.
            if (totalCount == 0 || handler == null || handler.getLooper() != Looper.myLooper()) {
                return;
            }
            finishedCount++;
            if (success) {
                successCount++;
            }
            total = totalCount;
            finished = finishedCount;
            isSuccess = successCount >= totalCount;
            // Quitting after the last item ends the worker thread; the next install creates a new
            // one.
            if (finished >= total && workerThread != null) {
                workerThread.quit();
            }
        }

        if (listener != null) {
            listener.onProgress(total, finished);
            if (finished >= total) {
                Logger.info(TAG, "shortcut install complete, isSuccess : " + isSuccess);
                notifyResult(listener, isSuccess, isSuccess ? "" : "partial shortcut restore failed");
            }
        }
    }

    private void notifyResult(TransferProgressListener listener, boolean success, String failReason) {
        // Reports stage 6 with the current success count together with the outcome.
        TransferReporter.reportTransform(context, 6, success, failReason, successCount);
        if (listener != null) {
            listener.onComplete(success);
        }
    }

    private TransferShortcutInfo takeNextShortcut() {
        synchronized (lock) {
            if (!pendingShortcuts.isEmpty()) {
                return pendingShortcuts.remove(0);
            }
        }
        return null;
    }

    /**
     * Zeroing totalCount makes any item still being processed get ignored by onItemDone, so the
     * listener receives no onComplete after cancel.
     */
    public void cancel() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (workerThread != null) {
                workerThread.quit();
            }
            if (pendingShortcuts != null) {
                pendingShortcuts.clear();
            }

            totalCount = 0;
            finishedCount = 0;
            successCount = 0;
        }
    }
}
