/*
 * Process-wide singleton that throttles box ad requests; the interval is read from
 * SharedPrefsStore on every check.
 */
package com.vivo.mobilead.unified.box;

import com.vivo.mobilead.util.SharedPrefsStore;

public class RequestLimiter {

    private long lastRequestTime;

    private static class InstanceHolder {
        public static final RequestLimiter INSTANCE = new RequestLimiter();
    }

    public static RequestLimiter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setLastRequestTime(long lastReqeustTime) {
        this.lastRequestTime = lastReqeustTime;
    }

    private RequestLimiter() {

    }

    // True once more seconds than the configured interval have passed since the last request
    public boolean isRequestAllowed() {
        long currentTime = System.currentTimeMillis();
        // Integer division drops the remainder: with an interval of 5, a request 5999 ms after the
        // last gives 5, not greater than 5, so it is refused; at 6000 ms it passes.
        long time = (currentTime - lastRequestTime) / 1000;
        long reqInterval = SharedPrefsStore.getInstance().getBoxReqInterval();
        return time > reqInterval;
    }

}
