package com.vivo.pointsdk.bean;

/**
 * An action the popup page asks for: the action type (0 close), and the url to open with its
 * type.
 */
public class PopWinActionBean {
    private int actionType;
    private String jumpUrl;
    private int urlType;

    public int getActionType() {
        return actionType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getUrlType() {
        return urlType;
    }
}
