// Stand-in for com.vivo.vcode.bean.TraceEvent of the vendor data-reporting SDK (vcode).
package com.vivo.vcode.bean;

import java.util.Map;

public class TraceEvent {

    private final String moduleId;
    private final String eventId;
    private final Map<String, String> params;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public String toString() {
        return "TraceEvent{" + moduleId + ", " + eventId + ", " + params + "}";
    }
}
