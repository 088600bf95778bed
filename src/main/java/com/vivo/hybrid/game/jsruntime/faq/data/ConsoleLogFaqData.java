/*
 * Keeps a short rolling window of log lines for retrieval through getJson. addLog drops null or
 * empty input at once. Otherwise it schedules a task through WorkerThread.runPerformance that
 * appends the line and reserializes the whole list into jsonStr.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConsoleLogFaqData implements ResultCallback {
    private List<String> logs = new ArrayList<>();
    private String jsonStr = "";
    /**
     * Window size; the no-argument constructor keeps five lines, and the other constructor sets a
     * different size.
     */
    private int maxSize = 5;

    public ConsoleLogFaqData() {
    }

    public ConsoleLogFaqData(int maxSize) {
        this.maxSize = maxSize;
    }

    public void addLog(final String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                try {
                    String tmpLog = log;
                    // Lines longer than 200 characters are cut to their first 200.
                    if (log.length() > 200) {
                        tmpLog = log.substring(0, 200);
                    }
                    logs.add(tmpLog);
                    // The line is added first and trimmed afterwards, so the list is back at
                    // maxSize or fewer when each task ends.
                    if (logs.size() > maxSize) {
                        logs.remove(0);
                    }
                    JSONArray jsonArray = new JSONArray(logs);
                    jsonStr = jsonArray.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
