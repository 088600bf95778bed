/*
 * Tracks audio load times, split into network and local sources, for retrieval through getJson.
 * Each recordAudio call schedules a task through WorkerThread.runPerformance. That task updates
 * the shared audioData object and reserializes it into jsonStr. getJson returns the last stored
 * string.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioFaqData extends FaqDataBase implements ResultCallback {
    String jsonStr = "";

    JSONArray audioArray = new JSONArray();

    // counters and averages kept across calls
    final JSONObject audioData = new JSONObject();

    public void recordAudio(final String url, final long time) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject myData = audioData;
                    // A URL counts as network if it contains http anywhere; everything else,
                    // including an empty string, is treated as local.
                    boolean isNet = url.contains("http") || url.contains("https");
                    boolean needRecord = false;
                    if (isNet) {
                        myData.put("net_count", myData.optLong("net_count", 0) + 1);
                        putAverage(myData, "net_time", time);
                        // Keeps the sample only when its time is above 2 and not below the
                        // just-updated average. Example: previous average 10 and time 20 give an
                        // average of 15, and 20 ≥ 15, so the sample is kept. A first sample always
                        // equals its own average.
                        needRecord = time > 2 && time >= myData.optLong("net_time", 0);
                    } else {
                        myData.put("local_count", myData.optLong("local_count", 0) + 1);
                        putAverage(myData, "local_time", time);
                        needRecord = time > 2 && time >= myData.optLong("local_time", 0);
                    }
                    if (needRecord) {
                        // Holds at most five slow samples, dropping the oldest.
                        if (audioArray.length() == 5) {
                            audioArray.remove(0);
                        }
                        JSONObject audioObject = new JSONObject();
                        // Only the last 25 characters of the URL are stored; shorter URLs are kept
                        // whole.
                        audioObject.put("url", url.substring(Math.max(0, url.length() - 25)));
                        audioObject.put("time", time);
                        audioArray.put(audioObject);
                        myData.put("audio_array", audioArray);
                    }
                    jsonStr = myData.toString();
                } catch (Exception e) {
                    LogUtils.logError("AudioFaqDataBean", "collect network failed!", e);
                }
            }
        });
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
