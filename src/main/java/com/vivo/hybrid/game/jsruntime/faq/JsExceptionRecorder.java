/*
 * Tracks JS exceptions for each launch session and keeps a history of past sessions in the game's
 * MMKV store. init opens the store, creates the current session once and loads the history on a
 * worker thread. recordJsException updates the current session and marks it dirty. storeHistory
 * writes the history followed by the current session as a JSON array. getRecentErrorRank reports
 * how many sessions back the latest error occurred. Every public method first checks
 * isRecordEnabled, which fails until init has opened the store, so init must run first.
 */
package com.vivo.hybrid.game.jsruntime.faq;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.session.SessionFaqData;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsExceptionRecorder {
    /**
     * After loading, entries are ordered oldest first by open time. They are read and changed
     * under this object's lock in loadHistory, storeHistory and getRecentErrorRank.
     */
    private List<SessionFaqData> history = new ArrayList<>();
    private SessionFaqData current = null;

    private MMKV mmkv = null;

    /**
     * Set whenever the current session changes. storeHistory clears it atomically, so concurrent
     * calls write a given change only once.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);

    private boolean historyLoaded = false;

    private JsExceptionRecorder() {
    }

    private static class InstanceHolder {
        private static JsExceptionRecorder instance = new JsExceptionRecorder();
    }

    public static JsExceptionRecorder getInstance() {
        return JsExceptionRecorder.InstanceHolder.instance;
    }

    /**
     * JsExceptionRecorder 相关参数初始化，相关参数在runtime初次启动时候初始化
     */
    public void init() {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        String packageName = GameRuntime.getInstance().getAppId();
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // The store opens only when both the context and the app id are present. Otherwise it
            // stays null and isRecordEnabled returns false.
            mmkv = GameMMKVStore.getPlatformMMKV(new ApplicationContext(context, packageName), true);
        }

        if (!isRecordEnabled()) {
            return;
        }

        // The session is created once per process, so calling init again keeps the same session id
        // and open time.
        if (current == null) {
            current = new SessionFaqData();
            current.setSessionId(CommonHelper.getUuid());
            current.setOpenTime(System.currentTimeMillis());
            dirty.set(true);
        }

        WorkerThread.runPerformance(this::loadHistory);
    }

    /**
     * JsExceptionRecorder 历史错误信息恢复，初次启动时候恢复相关数据
     */
    private synchronized void loadHistory() {
        // Both the task queued by init and storeHistory call this method. Whichever runs first
        // does the load, and the other returns here.
        if (historyLoaded) {
            return;
        }
        historyLoaded = true;
        try {
            String json = mmkv.decodeString("js_exception_history", "");
            if (TextUtils.isEmpty(json)) {
                return;
            }

            // The raw string goes to the statistics manager before parsing, so it is recorded even
            // if the parse below throws.
            FaqStatisticsManager.getInstance().recordJsExceptionHistory(json);

            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                SessionFaqData faq = new SessionFaqData();
                // Entries that fail to parse are skipped, not kept as empty sessions.
                boolean ret = faq.fromJson(array.getString(i));
                if (ret) {
                    history.add(faq);
                }
            }

            if (history.size() == 0) {
                return;
            }

            // 稳妥起见，还是给所有的history按照openTime正序排列一下
            Collections.sort(history, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByOpenTime((SessionFaqData)o1, (SessionFaqData)o2);
                }

                public int compareByOpenTime(SessionFaqData left, SessionFaqData right) {
                    long leftOpenTime = left.getOpenTime();
                    long rightOpenTime = right.getOpenTime();

                    return leftOpenTime < rightOpenTime ? -1 : leftOpenTime == rightOpenTime ? 0 : 1;
                }
            });

            // 历史满10条时丢弃最早的一条
            if (history.size() >= 10) {
                history.remove(0);
            }
        } catch (Exception e) {
            LogUtils.logError("GameJSExceptionRecorder", "parse js exception history error", e);
        }
    }

    /**
     * JsExceptionRecorder 记录发生的错误信息
     */
    public void recordJsException(String error) {
        if (!isRecordEnabled()) {
            return;
        }

        if (null == current) {
            return;
        }

        LogUtils.logInfo("GameJSExceptionRecorder", "recordJSException");

        // Every recorded error raises the count and marks the session dirty, so the next
        // storeHistory writes it.
        current.setErrMsg(error);
        current.incrementErrCount();
        dirty.set(true);
    }

    public void storeHistory(final boolean sync) {
        if (!isRecordEnabled()) {
            return;
        }

        // The flag is cleared before the write. If the write throws, the error is only logged and
        // the flag is not restored.
        final boolean needSave = dirty.getAndSet(false);

        if (!needSave) {
            LogUtils.logInfo("GameJSExceptionRecorder", "storeInfo nothing");
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo("GameJSExceptionRecorder", "storeInfo real exec");

                    JSONArray array = new JSONArray();

                    // Loading inside the lock makes sure the saved array includes earlier sessions
                    // even when the background load has not run yet. The synchronized loadHistory
                    // re-enters the lock this thread already holds.
                    synchronized (JsExceptionRecorder.this) {
                        loadHistory();
                        for (SessionFaqData line : history) {
                            String jsonObject = line.toJson();
                            // Each element is a JSON string, not a nested object, which matches
                            // the array.getString call in loadHistory.
                            array.put(jsonObject);
                        }
                    }

                    // The current session goes last, so on the next launch it becomes the newest
                    // history entry.
                    if (current != null) {
                        String jsonObject = current.toJson();
                        array.put(jsonObject);
                    }

                    mmkv.encode("js_exception_history", array.toString());
                } catch (Exception e) {
                    LogUtils.logError("GameJSExceptionRecorder", "storeInfo error", e);
                }
            }
        };
        // A synchronous call writes on the caller's thread. Otherwise the write is queued on the
        // performance worker.
        if (sync) {
            r.run();
        } else {
            WorkerThread.runPerformance(r);
        }
    }

    /**
     * -1 无错误 0 当前启动
     */
    public synchronized int getRecentErrorRank() {
        if (!isRecordEnabled()) {
            return -1;
        }

        if (current != null && current.getErrCount() > 0) {
            return 0;
        }

        int historySize = history.size();

        for (int i = historySize - 1; i >= 0; --i) {
            SessionFaqData sessionFaqData = history.get(i);
            if (sessionFaqData.getErrCount() > 0) {
                return historySize - i;
            }
        }

        return -1;
    }

    private boolean isRecordEnabled() {
        // Game cards and offscreen render mode never record, and each call in those modes logs
        // why.
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            LogUtils.logInfo("GameJSExceptionRecorder", "record js exception not support card or os");
            return false;
        }

        if (mmkv == null) {
            LogUtils.logWtf("GameJSExceptionRecorder", "mMMKV is null");
            return false;
        }

        return true;
    }
}
