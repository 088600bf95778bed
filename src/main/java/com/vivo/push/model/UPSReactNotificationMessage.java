package com.vivo.push.model;

/**
 * A notification message for a quick app ("react" package), with the package it is for.
 */
public class UPSReactNotificationMessage extends UPSNotificationMessage {
    private String reactPackage;
    private int appType;
    private int messageType;
    private int innerPriority;

    public String getReactPackage() {
        return reactPackage;
    }

    public void setReactPackage(String reactPackage) {
        this.reactPackage = reactPackage;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getInnerPriority() {
        return innerPriority;
    }

    public void setInnerPriority(int innerPriority) {
        this.innerPriority = innerPriority;
    }
}
