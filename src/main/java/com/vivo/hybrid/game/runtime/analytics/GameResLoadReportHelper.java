/*
 * Rate-limits frame error reports and tracks counts of live download and sub-load tasks.
 * reportFrameErrorDetail caps how often each type above 1000 is sent, trims the message and
 * forwards it as a basic single event. reportState compares the counters kept by the add and
 * reduce methods with the counts held by GameWebInstanceManager and GameRuntime, and reports any
 * mismatch as a type-11 error.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.text.TextUtils;

import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameResLoadReportHelper {
    private static final int ERROR_REPORT_LIMIT = 3;
    /**
     * Per-type call counts for types above 1000; entries are never removed, so the limit lasts for
     * the life of the singleton.
     */
    private HashMap<Integer, Integer> mErrorExecTimes = new HashMap<>();
    private AtomicInteger mDownTaskExistCount = new AtomicInteger(0);
    private AtomicInteger mSubTaskExistCount = new AtomicInteger(0);

    private GameResLoadReportHelper() {}

    public void reportFrameErrorDetail(int type, String message) {
        reportFrameErrorDetail(type, message, null);
    }

    public static GameResLoadReportHelper getInstance() {
        return GameResLoadReportHelperHolder.instance;
    }

    public void reportFrameErrorDetail(int type, String message, HashMap<String, String> params) {
        // Types of 1000 or less skip the limit; e.g. type 1001 is sent on its first three calls
        // and dropped from the fourth on.
        if (type > 1000) {
            int curExecTimes = 1;
            if (mErrorExecTimes.containsKey(type)) {
                curExecTimes += mErrorExecTimes.get(type);
            }
            mErrorExecTimes.put(type, curExecTimes);
            if (curExecTimes > ERROR_REPORT_LIMIT) {
                return;
            }
        }
        HashMap<String, String> errorParams = new HashMap<>();
        errorParams.put("type", String.valueOf(type));
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        // Null or empty messages are sent as empty; longer ones are cut to their first 1000
        // characters.
        errorParams.put("err_msg", message.length() > 1000 ? message.substring(0, 1000) : message);

        if (params != null) {
            // Caller params are applied last, so they can replace type and err_msg.
            errorParams.putAll(params);
        }

        GameReportHelper.reportSingleWithBasic("00489|068",
                errorParams, false);
    }

    public void addDownTask() {
        mDownTaskExistCount.addAndGet(1);
    }

    public void reduceDownTask() {
        mDownTaskExistCount.addAndGet(-1);
    }

    public void addSubTask() {
        mSubTaskExistCount.addAndGet(1);
    }

    public void reduceSubTask() {
        mSubTaskExistCount.addAndGet(-1);
    }

    public int differDownTask() {
        // Positive when more download tasks were added than the manager counts as instances,
        // negative when fewer.
        return mDownTaskExistCount.get() - GameWebInstanceManager.getInstance().getInstanceCount();
    }

    public int differSubTask() {
        return mSubTaskExistCount.get() - GameRuntime.getInstance().getSubLoadListenerCount();
    }

    public void reportState() {
        int downTaskDiffer = differDownTask();
        int subLoadDiffer = differSubTask();

        // Recorded errors alone send nothing: only a counter mismatch adds keys, and the size
        // check below requires at least one.
        if (mErrorExecTimes.size() == 0 && downTaskDiffer == 0 && subLoadDiffer == 0) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (downTaskDiffer != 0) {
            params.put("downTask", String.valueOf(downTaskDiffer));
        }

        if (subLoadDiffer != 0) {
            params.put("subTask", String.valueOf(subLoadDiffer));
        }

        if (params.size() > 0) {
            // Type 11 is below 1000, so it is not subject to the repeat limit.
            reportFrameErrorDetail(11, null, params);
        }
    }

    private static class GameResLoadReportHelperHolder {
        private static GameResLoadReportHelper instance = new GameResLoadReportHelper();
    }
}
