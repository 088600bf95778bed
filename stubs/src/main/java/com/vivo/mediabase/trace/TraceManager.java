// Stand-in for com.vivo.mediabase.trace.TraceManager of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase.trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The points a playback's data passed through ("d_be": a download began ...), with their times,
 * kept for the last MAX_PLAYBACKS playbacks.
 */
public class TraceManager {
    private static final int MAX_PLAYBACKS = 20;
    private static final TraceManager INSTANCE = new TraceManager();
    private final Map<String, List<String>> traces = new LinkedHashMap<String, List<String>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
            return size() > MAX_PLAYBACKS;
        }
    };

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addPlaybackPathTrace(String playbackKey, String point) {
        if (playbackKey == null || point == null) {
            return;
        }
        List<String> points = traces.get(playbackKey);
        if (points == null) {
            points = new ArrayList<>();
            traces.put(playbackKey, points);
        }
        points.add(point + "@" + System.currentTimeMillis());
    }
}
