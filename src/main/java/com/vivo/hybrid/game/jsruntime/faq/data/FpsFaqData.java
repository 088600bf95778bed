/*
 * Tracks frame rate for retrieval through getJson. Each recordFrame call schedules a task through
 * WorkerThread.runPerformance that updates a running mean and a count of sharp drops, then
 * rebuilds jsonStr. A drop of more than 10 from the previous frame starts a capture of the
 * pre-drop rate and the following frames. collectFps publishes that capture under fps_array once
 * ten values are held.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FpsFaqData implements ResultCallback {
    long totalFps = 0;
    long lastFps = 0;
    long avgFps = 0;
    long frameCount = 0;
    long dropFps = 0;
    boolean collecting = false;
    /**
     * Stays null until the first task finishes, so getJson returns null before then.
     */
    String jsonStr;
    ConcurrentHashMap<String, ArrayList<Long>> fpsArrayMap;
    ArrayList<Long> fpsList;

    public void recordFrame(final long fps) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                totalFps += fps;
                frameCount++;
                avgFps = totalFps / frameCount;
                // Example: lastFps 60 and fps 45 give 15 > 10, which counts as a drop; 60 to 52
                // does not. Drops during a running capture are counted but do not restart it.
                if (lastFps - fps > 10) {
                    dropFps++;
                    if (!collecting) {
                        collecting = true;
                        if (fpsList == null) {
                            fpsList = new ArrayList<>();
                            fpsArrayMap = new ConcurrentHashMap<>();
                        } else {
                            fpsList.clear();
                        }
                        // The capture begins with the rate from before the drop.
                        fpsList.add(lastFps);
                    }
                }
                lastFps = fps;
                collectFps(fps);
                JSONObject myData = new JSONObject();
                try {
                    myData.put("avg_fps", avgFps);
                    myData.put("drop_fps", dropFps);
                    ArrayList<Long> dataArray = null;
                    // Before any capture, the map and the list are both null, so nothing is
                    // attached. Once a capture has begun, fps_array is read from the map, which
                    // gets its entry when collectFps finishes a capture.
                    if (fpsArrayMap != null) {
                        dataArray = fpsArrayMap.get("fps_array");
                    } else {
                        dataArray = fpsList;
                    }
                    if (!ListUtils.isEmpty(dataArray)) {
                        myData.put("fps_array", new JSONArray(dataArray));
                    }
                    jsonStr = myData.toString();
                } catch (Exception e) {
                    LogUtils.logError("FpsFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    // after a frame drop, samples the following frames until ten values are stored
    void collectFps(long fps) {
        if (!collecting) {
            return;
        }
        // The list already holds the pre-drop rate, so a finished capture is that rate plus nine
        // later frames; the frame that finds ten values is not added.
        if (fpsList.size() == 10) {
            collecting = false;
            fpsArrayMap.put("fps_array", fpsList);
        } else {
            fpsList.add(fps);
        }
        // Runs on every frame while a capture is active, including the frame that ends it.
        GameMultiTurboManager.getDefault().updateGameInfo("4", "1");
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
