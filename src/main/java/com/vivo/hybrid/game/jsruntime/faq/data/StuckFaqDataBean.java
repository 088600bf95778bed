/*
 * Counts stuck and ANR events and rewrites the JSON summary on every call, so getJson returns the
 * latest counts, or an empty string before the first event.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class StuckFaqDataBean implements ResultCallback {
    private long stuckCount = 0;
    private long anrCount = 0;
    String mJSONStr = "";

    /**
     * Any other event string changes no count but still rebuilds the JSON.
     */
    public void recordEvent(String event) {
        if ("stuck".equals(event)) {
            stuckCount += 1;
        } else if ("anr".equals(event)) {
            anrCount += 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("stuck_count", stuckCount);
            json.put("anr_count", anrCount);

            mJSONStr = json.toString();

        } catch (Exception e) {
            LogUtils.logError("StuckFaqDataBean", "getJSONStr failed!", e);
        }
    }

    @Override
    public String getJson() {
        return mJSONStr;
    }
}
