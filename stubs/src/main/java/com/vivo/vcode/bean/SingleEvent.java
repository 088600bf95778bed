// Stand-in for com.vivo.vcode.bean.SingleEvent of the vendor data-reporting SDK (vcode): one event.
package com.vivo.vcode.bean;

import java.util.Map;

public class SingleEvent {

    private final String moduleId;
    private final String eventId;
    private final long startTime;
    private final long duration;
    private final Map<String, String> params;

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = params;
    }

    @Override
    public String toString() {
        return "SingleEvent{" + moduleId + ", " + eventId + ", " + startTime + ", " + duration + ", " + params + "}";
    }
}
