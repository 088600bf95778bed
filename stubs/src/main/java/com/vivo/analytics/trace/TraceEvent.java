// Stand-in for com.vivo.analytics.trace.TraceEvent of the vendor data-reporting SDK: a trace event.
package com.vivo.analytics.trace;

import java.util.HashMap;
import java.util.Map;

public class TraceEvent {

    private final String mEventId;
    private final int mTraceType;
    private final Map<String, String> mParams;

    public TraceEvent(String eventId, int traceType, Map<String, String> params) {
        mEventId = eventId;
        mTraceType = traceType;
        mParams = params == null ? new HashMap<>() : params;
    }

    public String getEventId() { return mEventId; }
    public int getTraceType() { return mTraceType; }
    public Map<String, String> getParams() { return mParams; }

    @Override
    public String toString() {
        return "TraceEvent{" + mEventId + ", " + mTraceType + ", " + mParams + "}";
    }
}
