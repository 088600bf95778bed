/*
 * Web bridge feature named "system.vivopush" that routes three actions from a page. invokeInner
 * dispatches subscribe to SubscribeHelper.subscribe, unsubscribe to
 * SubscribeHelper.sendUnsubscribeRequest, and getstate to VMCSProxy. It then returns SUCCESS for
 * every action, including unrecognized ones, so the returned response carries no outcome of the
 * work it started.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONException;

/**
 * Registers each of the three action names with a single result parameter named "params". The
 * names come from the constants below, so renaming a constant changes the action a page must call.
 */
@Extensions(
        value={@Extension2(name=ChimeraPrivatePush.ACTION_SUBSCRIBE, results={
                @org.brivirel.webviewapp.extentions.Parameter(name="params")}),
                @Extension2(name=ChimeraPrivatePush.ACTION_UNSUBSCRIBE, results={
                        @org.brivirel.webviewapp.extentions.Parameter(name="params")}),
                @Extension2(name=ChimeraPrivatePush.ACTION_GETSTATE, results={
                        @org.brivirel.webviewapp.extentions.Parameter(name="params")})
        })
public class ChimeraPrivatePush extends WebFeatureExtension {

    static final String ACTION_SUBSCRIBE = "subscribe";
    static final String ACTION_UNSUBSCRIBE = "unsubscribe";
    static final String ACTION_GETSTATE = "getstate";

    @Override
    protected Response2 invokeInner(Request2 request)
            throws Exception {
        String action = request.getAction();
        
        if (ACTION_SUBSCRIBE.equals(action)) {
            final Activity activity = request.getNativeInterface().getActivity();
            // Passes the bridge request itself with no parameter JSON, tagged "subscribeSourceRpk"
            // as source and "subscribeTargetRpk" as target.
            SubscribeHelper.subscribe(new SubscribeHelper.SubscribeRequest(activity, request, null, "subscribeSourceRpk", "subscribeTargetRpk"));
        } else if (ACTION_UNSUBSCRIBE.equals(action)) {
            unsubscribe(request);
        } else if(ACTION_GETSTATE.equals(action)) {
            getState(request);
        }

        return new Response2(Response2.SUCCESS);
    }

    private void unsubscribe(Request2 request)  throws JSONException {
        // The task carries only the bridge request, with no context, callback or params and both
        // ints 0, and the flag is false. SubscribeService builds its tasks with a context,
        // callback and params instead.
        SubscribeHelper.sendUnsubscribeRequest(new SubscribeHelper.SubscribeTask(request, null, null, null, 0, 0), false);
    }

    private void getState(Request2 request){
        // The proxy is obtained for the page's activity and is given the whole request for the
        // check.
        VMCSProxy.getInstance(request.getNativeInterface().getActivity()).checkFakeNotifySupport(request);
    }

    @Override
    public String getName() {
        return "system.vivopush";
    }
}
