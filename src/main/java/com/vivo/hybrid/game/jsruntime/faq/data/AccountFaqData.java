/*
 * Keeps account-call statistics for retrieval through getJson. Each recordAccount call schedules a
 * task through WorkerThread.runPerformance. That task bumps the shared counters and rebuilds a
 * JSON snapshot of the latest call plus the running totals. getJson returns the snapshot stored by
 * the most recently finished task, or an empty string before any task has finished.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AccountFaqData implements ResultCallback {
    /**
     * Counts every recorded call, successful or not, while accountFailCount counts only failures;
     * 3 calls with 1 failure show as account_count 3 and account_fail_count 1.
     */
    AtomicLong accountCount = new AtomicLong(0);
    AtomicLong accountFailCount = new AtomicLong(0);
    String jsonStr = "";

    public void recordAccount(final String api, final boolean success, final boolean silent, final long time, final int errCode) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                accountCount.incrementAndGet();
                if (!success) {
                    accountFailCount.incrementAndGet();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account_api", api);
                    jsonObject.put("is_success", success);
                    jsonObject.put("is_silent", silent);
                    jsonObject.put("account_time", time);
                    jsonObject.put("account_count", accountCount);
                    jsonObject.put("account_fail_count", accountFailCount);
                    jsonObject.put("err_code", errCode);
                    jsonStr = jsonObject.toString();
                } catch (Exception e) {
                    LogUtils.logError("AccountFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
