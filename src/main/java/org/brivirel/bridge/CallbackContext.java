package org.brivirel.bridge;

/**
 * A callback of a feature action that keeps answering: onCreate when it is put in place,
 * onDestroy when it is removed, callback(what, result) (onResult unless overridden) each time it runs. A reserved one stays when
 * its feature drops the callbacks of a page, and goes only when the app exits.
 */
public class CallbackContext {
    protected final MessageTask mFeature;
    protected final String mAction;
    protected final Request2 request;
    protected final boolean mReserved;

    public CallbackContext(MessageTask feature, String action, Request2 request, boolean reserved) {
        this.mFeature = feature;
        this.mAction = action;
        this.request = request;
        this.mReserved = reserved;
    }

    public String getAction() {
        return mAction;
    }

    public Request2 getRequest() {
        return request;
    }

    public boolean isReserved() {
        return mReserved;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** Runs the callback; by default it answers through onResult. */
    public void callback(int what, Object result) {
        onResult(what, result);
    }

    public void onResult(int what, Object result) {
    }
}
