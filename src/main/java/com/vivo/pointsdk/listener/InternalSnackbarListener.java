/*
 * Tracks snackbars by actionId and reports two cases to PointManager.recordSnackbarMuteCounter:
 * code 1 when a state-2 change arrives for an unflagged snackbar, and code 2 when one is dismissed
 * at least 2 seconds after being shown with no flag set. Both checks apply to eventType 2 only.
 * shownTimes holds show timestamps and shownFlags holds the flag. Dismiss and remove drop both
 * entries for the id, then sweep out show times older than 10 seconds.
 */
package com.vivo.pointsdk.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.utils.Logger;

public final class InternalSnackbarListener implements SnackbarListener {
    // 最大存储时间（10秒）
    private static final long MAX_TIME_TO_STORE_TIME = 10 * 1000L;
    // 展示时长阈值（2秒）
    private static final long MAX_TIME_TO_CONTINUE = 2 * 1000L;
    private final ConcurrentHashMap<String, Long> shownTimes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> shownFlags = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap.get throws on a null key, so a null key or map returns the default here
     * instead.
     */
    private <T> T getOrDefault(Map<String, T> dataMap, String key, T defaultValue) {
        if (dataMap == null || key == null) {
            return defaultValue;
        }
        final T value = dataMap.get(key);
        return value != null ? value : defaultValue;
    }

    private void clearStaleEntries() {
        final long currentTime = System.currentTimeMillis();
        for (String key : shownTimes.keySet()) {
            // Example: a show time stored 10001 ms ago is removed, while one stored exactly 10000
            // ms ago stays. Removing during this loop is allowed because ConcurrentHashMap's key
            // iterator is weakly consistent.
            if ((currentTime - this.getOrDefault(shownTimes, key, 0L)) > MAX_TIME_TO_STORE_TIME) {
                shownTimes.remove(key);
                Logger.debug("InternalSnackbarListener", "clear snackbar show time map junk data key: " + key);
            }
        }
    }

    @Override
    public void onStateChanged(String actionId, int eventType, int state) {
        if (eventType != 2) {
            return;
        }

        switch (state) {
            case 1:
                shownFlags.put(actionId, true);
                break;
            case 2:
                // Code 1 is recorded once per id: the flag set below blocks further counts until
                // the entry is removed.
                if (!this.getOrDefault(shownFlags, actionId, false)) {
                    PointManager.getInstance().recordSnackbarMuteCounter(1);
                }
                shownFlags.put(actionId, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoved(String actionId, int eventType) {
        shownTimes.remove(actionId);
        shownFlags.remove(actionId);
        clearStaleEntries();
    }

    @Override
    public void onShown(String actionId, int eventType) {
        if (eventType != 2) {
            return;
        }
        shownTimes.put(actionId, System.currentTimeMillis());
    }

    @Override
    public void onDismissed(String actionId, int eventType) {
        final Long showTime = this.getOrDefault(shownTimes, actionId, 0L);
        final boolean legacy = this.getOrDefault(shownFlags, actionId, false);
        // With no recorded show time, showTime is 0, so dismissTime is the whole clock value and
        // passes the 2-second check. Example: a snackbar shown at 1000 ms and dismissed at 3500 ms
        // gives 2500, which counts; dismissed at 2500 ms it gives 1500, which doesn't.
        final long dismissTime = System.currentTimeMillis() - showTime;
        if (eventType == 2 && !legacy && dismissTime >= MAX_TIME_TO_CONTINUE) {
            PointManager.getInstance().recordSnackbarMuteCounter(2);
        }
        shownFlags.remove(actionId);
        shownTimes.remove(actionId);
        clearStaleEntries();
    }

    @Override
    public int getState(String actionId, int eventType) {
        // Always returns 0, whatever the arguments.
        return 0;
    }
}
