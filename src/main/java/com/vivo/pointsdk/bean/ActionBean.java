package com.vivo.pointsdk.bean;

/**
 * One recorded user action: the action, its event and when it happened (ms).
 */
public class ActionBean {
    private String actionId;
    private String eventId;
    private long timestamp;

    public ActionBean(String actionId, String eventId, long timestamp) {
        this.actionId = actionId;
        this.eventId = eventId;
        this.timestamp = timestamp;
    }

    public String getActionId() {
        return actionId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
