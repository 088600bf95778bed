/*
 * Holds popup callbacks from several screens in one process-wide queue and runs them one at a time
 * on the main thread. enqueue and the lifecycle hooks post to a main-looper handler. That handler
 * runs the next callback only while the tracked activity is resumed and canShowPopup is false, and
 * in the shown code that flag turns false only through onAppBackground. All callers share the
 * single instance, so they also share its flags and queue.
 */
package com.vivo.hybrid.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.brivirel.common.utils.ThreadUtils2;

public class PopupQueue {
    private int activityHash = -1;
    private boolean canShowPopup = true;
    private boolean resumed = false;
    private Queue<ShowCallback> pendingQueue = new LinkedBlockingQueue<>();
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs at most one callback per message. When more remain, it reposts itself,
                    // so a backlog of three drains over three handler turns, and removeMessages
                    // keeps duplicate drain messages from piling up.
                    if (!canShowPopup && resumed) {
                        ShowCallback callback = pendingQueue.poll();
                        if (callback != null) {
                            callback.onShow();
                        }
                        if (!pendingQueue.isEmpty()) {
                            removeMessages(1);
                            sendEmptyMessage(1);
                        }
                    }
                    break;
                case 2:
                    canShowPopup = true;
                    break;
                case 3:
                    canShowPopup = false;
                    // release the queued popups
                    sendEmptyMessage(1);
                    break;
            }
        }
    };

    public static PopupQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final PopupQueue INSTANCE = new PopupQueue();
    }

    private PopupQueue() {
        // private constructor
    }

    public void onActivityStart(Activity activity) {
        ThreadUtils2.checkMainThread();
        // Only the hash is kept, so onActivityDestroy clears the queue just when the destroyed
        // activity is the one most recently started. Callbacks still queued from an earlier screen
        // are dropped here.
        activityHash = activity.hashCode();
        pendingQueue.clear();
        canShowPopup = true;
    }

    public void onActivityResume(Activity activity) {
        resumed = true;
        handler.sendEmptyMessage(1);
    }

    public void onActivityPause(Activity activity) {
        resumed = false;
    }

    public void onActivityDestroy(Activity activity) {
        ThreadUtils2.checkMainThread();
        if (activityHash == activity.hashCode()) {
            pendingQueue.clear();
        }
    }

    public void onAppBackground() {
        handler.sendEmptyMessage(3);
    }

    public void enqueue(ShowCallback callback) {
        ThreadUtils2.checkMainThread();
        pendingQueue.offer(callback);
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns false when a privacy setting exists, and otherwise true only when
     * AppPrefs.getShowUeipV3 returns 0.
     */
    public static boolean canShow(Context context) {
        if (HybridUtils.hasPrivacySetting(context)) {
            return false;
        }
        return AppPrefs.getShowUeipV3(context) == 0;
    }

    public interface ShowCallback {
        void onShow();
    }
}
