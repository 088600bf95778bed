package org.brivirel.vcard.bridge;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback;
import org.brivirel.bridge.FeatureCalls;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response2;
import org.json.JSONObject;

/**
 * A card feature that the platform's feature of the same purpose serves: each call goes to that
 * feature as its own runtime's Request, under the action name it serves (getTargetAction, with
 * the parameters getTargetParams makes), for the card's package, in the card runtime's context and
 * the activity of the card's host. Its answer, returned or sent later through the request's
 * callback, goes back to the card through toCardResponse; a non-SYNC call answers only through the
 * card's callback, once for each answer the feature sends.
 */
public abstract class HandOnFeature extends FeatureExtension {
    private final org.brivirel.bridge.FeatureExtension target;

    protected HandOnFeature(org.brivirel.bridge.FeatureExtension target) {
        this.target = target;
    }

    /** The feature that serves the card's action; the one given at construction by default. */
    protected org.brivirel.bridge.FeatureExtension getTarget(String action) {
        return target;
    }

    /** The action of the serving feature that does the card's action; the same name by default. */
    protected String getTargetAction(RequestContext request) {
        return request.getAction();
    }

    /**
     * Whether what the serving feature returns for the action is no answer (a task id, say) and
     * it answers only through the callback.
     */
    protected boolean answersLater(String action) {
        return false;
    }

    /** The parameters the serving feature reads; the card's own by default. */
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        return request.getJsonParams();
    }

    /** The card's answer of the serving feature's; the same code and content by default. */
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        return new BridgeResponse(response.getCode(), response.getContent());
    }

    @Override
    protected BridgeResponse invoke(final RequestContext request) throws Exception {
        FeatureSpec spec = ExtensionManager.findSpec(getName());
        FeatureSpec.Method method = spec == null ? null : spec.getMethod(request.getAction());
        boolean sync = method == null || method.getMode() == FeatureTraits.CallMode.SYNC;
        org.brivirel.vcard.bridge.ApplicationContext card = request.getApplicationContext();
        ApplicationContext applicationContext =
                new ApplicationContext(card.getContext(), card.getPackage());
        Activity activity = request.getNativeInterface() == null ? null
                : request.getNativeInterface().getActivity();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(applicationContext);
        JSONObject params = getTargetParams(request);
        final AtomicBoolean answered = new AtomicBoolean();
        Request handed = new Request();
        handed.setAction(getTargetAction(request))
                .setRawParams(params == null ? null : params.toString())
                .setJsCallback(request.getCallbackId())
                .setInstanceId(request.getInstanceId() < 0 ? null
                        : String.valueOf(request.getInstanceId()))
                .setApplicationContext(applicationContext)
                .setHybridManager(hybridManager)
                .setNativeInterface(new NativeInterface(hybridManager))
                .setCallback(new Callback(null, request.getCallbackId(),
                        sync ? ApiTypes.ExecutionMode.SYNC : ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answered.set(true);
                        if (request.getCallback() != null) {
                            try {
                                request.getCallback().callback(toCardResponse(request, response));
                            } catch (Exception e) {
                                request.getCallback().callback(new BridgeResponse(
                                        BridgeResponse.CODE_GENERIC_ERROR, e.toString()));
                            }
                        }
                    }
                });
        Response2 response = FeatureCalls.invoke(getTarget(request.getAction()), handed);
        if (sync) {
            return response == null ? BridgeResponse.NO_RESULT : toCardResponse(request, response);
        }
        // the feature answered through the callback already: what it returns besides is no answer
        if (response != null && !answered.get() && !answersLater(request.getAction())) {
            handed.getCallback().callback(response);
        }
        return BridgeResponse.NO_RESULT;
    }

    @Override
    public void release(boolean destroy) {
        if (destroy) {
            target.onDestroy(false);
        }
    }
}
