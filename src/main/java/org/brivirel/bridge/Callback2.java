package org.brivirel.bridge;

/**
 * The answer path of one script call: callback(response) hands the response to the extension
 * manager under the call's callback id. A SYNC call answers through its return value; an id that
 * is not valid (ExtensionManager.isValidCallback) means the page passed no callback.
 */
public class Callback2 extends FeatureCallback {

    private final ExtensionManager extensionManager;
    private final String callbackId;
    private final ApiTypes.ExecutionMode mode;

    public Callback2(ExtensionManager extensionManager, String callbackId,
                     ApiTypes.ExecutionMode mode) {
        this.extensionManager = extensionManager;
        this.callbackId = callbackId;
        this.mode = mode;
    }

    public void callback(Response2 response) {
        if (extensionManager != null && ExtensionManager.isValidCallback(callbackId)) {
            extensionManager.callback(response, callbackId);
        }
    }

    public void send(Response2 response) {
        callback(response);
    }

    public void onResult(Response2 response) {
        callback(response);
    }

    public void respond(Response2 response) {
        callback(response);
    }

    @Override
    public void answer(ActionResponse response) {
        callback(response);
    }

    /** Whether the page passed a callback to answer through. */
    public boolean isValid() {
        return ExtensionManager.isValidCallback(callbackId);
    }

    public String getCallbackId() {
        return callbackId;
    }

    public ApiTypes.ExecutionMode getMode() {
        return mode;
    }
}
