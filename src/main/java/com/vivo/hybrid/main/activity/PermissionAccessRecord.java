package com.vivo.hybrid.main.activity;

/** The accesses of one permission in one minute: the minute's time, how many, and the result. */
public class PermissionAccessRecord {
    private long time;
    private int count;
    private boolean success;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
