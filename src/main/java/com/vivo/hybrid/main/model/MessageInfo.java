/*
 * Mutable holder for one message's title, content, package name, notification id, source, app type
 * and last-open time; the setters store values unchecked, and only title, content and package name
 * can be read back.
 */
package com.vivo.hybrid.main.model;

public class MessageInfo {
    private String title;
    private String content;
    private String packageName;
    private int notifyId;
    private String source;
    private int appType;
    /**
     * Kept as text rather than a number, so whatever format the caller supplies is stored
     * unchanged.
     */
    private String lastOpenTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setLastOpenTime(String lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }
}
