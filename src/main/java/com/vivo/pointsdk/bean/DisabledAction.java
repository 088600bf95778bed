package com.vivo.pointsdk.bean;

/**
 * An action the server disabled for the token it was sent with, until the given time (ms).
 */
public class DisabledAction {
    private String actionId;
    private String token;
    private boolean disabled;
    private long disableUntil;

    public DisabledAction(String actionId, String token, boolean disabled, long disableUntil) {
        this.actionId = actionId;
        this.token = token;
        this.disabled = disabled;
        this.disableUntil = disableUntil;
    }

    public String getActionId() {
        return actionId;
    }

    public String getToken() {
        return token;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public long getDisableUntil() {
        return disableUntil;
    }
}
