package org.brivirel.bridge;

/**
 * A feature a page calls: ExtensionManager hands each request to invoke, which answers with the
 * response of the action, or with null when the action answers later through the request's
 * callback. A feature overrides one of the hooks invoke reaches, in this order: invokeInner,
 * handleAction, handle (all on Request2), invokeRequest(Request), invokeAction(ActionRequest); each one left alone passes the request
 * on to the next, down to invokeAction, which answers that there is no such action. Its name comes from
 * getName, getFeatureName or featureName(), whichever it overrides.
 */
public abstract class FeatureExtension extends AbstractExtension {

    /** The block of activity request codes each feature takes (its base, then its own offsets). */
    private static final int REQUEST_CODE_BLOCK = 100;
    private static final java.util.concurrent.atomic.AtomicInteger sNextRequestBaseCode =
            new java.util.concurrent.atomic.AtomicInteger(
                    org.brivirel.LauncherActivity.getBaseRequestCode() + REQUEST_CODE_BLOCK);

    /**
     * A base of activity request codes no other feature uses: each call takes the next block,
     * above the launcher's own codes. A feature takes it once, when its class is loaded.
     */
    protected static int getRequestBaseCode() {
        return sNextRequestBaseCode.getAndAdd(REQUEST_CODE_BLOCK);
    }

    /** The answer code gives to action when e ended it, naming the exception. */
    protected static Response2 buildExceptionResponse(String action, Exception e, int code) {
        android.util.Log.e("FeatureExtension", "Fail to invoke: " + action, e);
        return new Response2(code, e == null ? "unknown error" : e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    /** Called when the feature's app is destroyed; reload when it is destroyed to start again. */
    public void onDestroy(boolean reload) {
    }

    public String getName() {
        return getFeatureName();
    }

    public String getFeatureName() {
        return featureName();
    }

    public String featureName() {
        return null;
    }

    /** The executor the request's asynchronous action runs on; null runs it in the background. */
    public org.brivirel.common.b.FeatureExecutor getExecutor(ActionRequest request) {
        return null;
    }

    protected Response2 invoke(Request2 request) throws Exception {
        return invokeInner(request);
    }

    protected Response2 invokeInner(Request2 request) throws Exception {
        return handleAction(request);
    }

    protected Response2 handleAction(Request2 request) throws Exception {
        return handle(request);
    }

    protected Response2 handle(Request2 request) throws Exception {
        if (request instanceof Request) {
            return invokeRequest((Request) request);
        }
        return invokeAction((ActionRequest) request);
    }

    protected Response invokeRequest(Request request) throws Exception {
        ActionResponse response = invokeAction((ActionRequest) request);
        if (response == null || response instanceof Response) {
            return (Response) response;
        }
        return new Response(response.getCode(), response.getContent());
    }

    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        return ActionResponse.NO_ACTION;
    }
}
