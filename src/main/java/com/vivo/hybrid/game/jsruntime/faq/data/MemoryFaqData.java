/*
 * Tracks memory readings for retrieval through getJson. Each recordMemory call schedules a task
 * through WorkerThread.runPerformance. That task updates a running total and count, then rebuilds
 * jsonStr with the mean, the latest free-memory value and the last five readings.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoryFaqData implements ResultCallback {
    final Queue<Long> memoryQueue = new LinkedList<Long>();
    long totalMemory = 0;
    long count = 0;
    String jsonStr = "";

    public void recordMemory(final long memory, final long freeMemory) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                totalMemory += memory;
                count++;
                // This is a true mean over all readings: 100, 200 and 300 give 200. count is
                // incremented first, so the division never sees zero.
                long avgMemory = totalMemory / count;
                // Evicts the oldest reading so the queue holds at most five.
                if (memoryQueue.size() == 5) {
                    memoryQueue.poll();
                }
                memoryQueue.offer(memory);
                JSONObject myData = new JSONObject();
                try {
                    myData.put("avg_memory", avgMemory);
                    myData.put("free_memory", freeMemory);
                    if (memoryQueue != null && memoryQueue.size() > 0) {
                        myData.put("memory_array", new JSONArray(memoryQueue));
                    }
                    jsonStr = myData.toString();
                } catch (Exception e) {
                    LogUtils.logError("MemoryFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
