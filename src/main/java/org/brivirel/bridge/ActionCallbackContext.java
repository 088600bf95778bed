package org.brivirel.bridge;

/**
 * A callback of a feature action that keeps answering: onCreate() when it is put in place,
 * onDestroy() when it is removed, callback(what, data) each time it runs (answering through the
 * request, which getRequest() gives).
 * With autoRemove it is removed when the page host of its request is destroyed.
 */
public class ActionCallbackContext {
    protected final ActionCallbackHolder feature;
    protected final ActionRequest request;
    private final String action;
    private final boolean autoRemove;

    public ActionCallbackContext(ActionCallbackHolder feature, String action, ActionRequest request, boolean autoRemove) {
        this.feature = feature;
        this.action = action;
        this.request = request;
        this.autoRemove = autoRemove;
    }

    /** The action the callback answers for. */
    public String getAction() {
        return action;
    }

    public boolean isAutoRemove() {
        return autoRemove;
    }

    public ActionRequest getRequest() {
        return request;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void callback(int what, Object data) {
    }
}
