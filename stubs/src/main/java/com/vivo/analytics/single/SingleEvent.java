// Stand-in for com.vivo.analytics.single.SingleEvent of the vendor data-reporting SDK: one event.
package com.vivo.analytics.single;

import java.util.HashMap;
import java.util.Map;

public class SingleEvent {

    private final String mEventId;
    private final String mStartTime;
    private final String mDuration;
    private final Map<String, String> mParams;

    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
        mEventId = eventId;
        mStartTime = startTime;
        mDuration = duration;
        mParams = params == null ? new HashMap<>() : params;
    }

    public String getEventId() { return mEventId; }
    public String getStartTime() { return mStartTime; }
    public String getDuration() { return mDuration; }
    public Map<String, String> getParams() { return mParams; }

    @Override
    public String toString() {
        return "SingleEvent{" + mEventId + ", " + mStartTime + ", " + mDuration + ", " + mParams + "}";
    }
}
