package com.vivo.pointsdk.bean;

/**
 * What the server asks the SDK to show after an action: the notify type and its texts and
 * images, the points, where the task came from (0 SDK, 1 host page), the popup page, and the
 * delay before showing.
 */
public class SdkTaskNotify {
    private String actionId;
    private String taskId;
    private int taskType;
    private int taskFrom;
    private int notifyType;
    private String notifyContent;
    private String notifyIcon;
    private String receivedNotifyIcon;
    private String buttonContent;
    private String jumpUrl;
    private String popWinUrl;
    private long points;
    private int syncReceive;
    private boolean ignoreMute;
    private String extraInfo;
    private long delay;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTaskFrom() {
        return taskFrom;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getNotifyContent() {
        return notifyContent;
    }

    public String getNotifyIcon() {
        return notifyIcon;
    }

    public String getReceivedNotifyIcon() {
        return receivedNotifyIcon;
    }

    public String getButtonContent() {
        return buttonContent;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPopWinUrl() {
        return popWinUrl;
    }

    public long getPoints() {
        return points;
    }

    public int getSyncReceive() {
        return syncReceive;
    }

    public boolean getIgnoreMute() {
        return ignoreMute;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getDelay() {
        return delay;
    }
}
