package com.vivo.pointsdk.track;

import android.content.Context;

import com.vivo.pointsdk.utils.Logger;

/**
 * Marks the start of an SDK session for the data reports. There is no report server here, so
 * the session is only logged.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(Context context, String sessionId) {
        Logger.info("EventTracker", "session start: " + sessionId
                + (context == null ? "" : " in " + context.getPackageName()));
    }
}
