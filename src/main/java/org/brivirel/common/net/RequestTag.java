package org.brivirel.common.net;

/**
 * The tag a platform request carries: the app package it is made for, and the action that names
 * the request in the network monitor's records.
 */
public class RequestTag {
    private final String packageName;
    private String action;

    public RequestTag(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }
}
