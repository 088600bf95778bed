package com.vivo.hybrid.game.runtime.hapjs.bridge;

/**
 * A running subscription of the script to a feature, under its action: created when the script
 * subscribes, it answers through the request's callback until it is removed and destroyed.
 */
public abstract class CallbackContext {
    protected final CallbackContextHolder mHolder;
    protected final String mAction;
    protected final Request mRequest;
    protected final boolean mReserved;

    public CallbackContext(CallbackContextHolder holder, String action, Request request,
            boolean reserved) {
        mHolder = holder;
        mAction = action;
        mRequest = request;
        mReserved = reserved;
    }

    public String getAction() {
        return mAction;
    }

    public Request getRequest() {
        return mRequest;
    }

    public boolean isReserved() {
        return mReserved;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public abstract void callback(int what, Object obj);
}
