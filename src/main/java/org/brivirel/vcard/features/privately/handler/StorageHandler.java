/*
 * Lets a card query or clear the storage and cache of a package named in its JSON params by
 * forwarding an "appUsage" Hybrid request. invokeStorageAction validates packageName, then on the
 * activity's UI thread sends the request with the action name. Each public handler supplies only
 * that action name and the callback that turns the Hybrid result code and output into a bridge
 * response. Usage queries return the output parsed as a JSON object, while clear actions return
 * SUCCESS.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageHandler{

    private static String TAG = "StorageHandler";


    /**
     * On a null params object or an empty packageName it responds with 202 itself; otherwise the
     * supplied callback is passed to Hybrid.execute and is not called here.
     */
    private static void invokeStorageAction(final RequestContext context, final String actionName,
                                           final Hybrid.Callback callback) throws JSONException {

        JSONObject object = context.getJsonParams();
        if(object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        final String packageName = object.optString("packageName");

        if (TextUtils.isEmpty(packageName)) {
            context.getCallback().respond(new BridgeResponse(202,
                "Invalid Argument : lack of package name"));
            return;
        }

        final Activity activity = context.getNativeInterface().getActivity();
        // The request is built and sent from a Runnable posted with runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("appUsage");
                request.addParam("packageName", packageName);
                request.addParam("actionName",actionName);

                Hybrid.execute(activity, request, callback);
            }
        });

    }

    public static void getStorageUsage(final RequestContext context) throws JSONException {

            invokeStorageAction(context, "getStorageUsage", new Hybrid.Callback() {
                @Override
                public void callback(int op, String output) {
                    if (op == 0) {
                        try {

                            // The output must be a JSON object; text such as "[]" fails parsing
                            // and is answered with CODE_GENERIC_ERROR.
                            JSONObject json = new JSONObject(output);
                            context.getCallback().respond(new BridgeResponse(json));
                        } catch (JSONException e) {
                            CardLogger.error(TAG, "get usage fail");
                            context.getCallback().respond(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "get usage fail"));
                        }
                    } else {
                        // Negative codes are made positive before responding, so op -3 is sent as
                        // 3 and 5 stays 5; the other handlers in this class pass op through
                        // unchanged.
                        int code = op < 0 ? -op : op;
                        context.getCallback()
                            .respond(new BridgeResponse(code, output));
                    }
                }
            });
    }

    public static void clearStorage(final RequestContext context) throws JSONException {

            invokeStorageAction(context, "clearStorage", new Hybrid.Callback() {
                @Override
                public void callback(int op, String output) {
                    if (op == 0) {
                        // A successful clear carries nothing beyond SUCCESS.
                        context.getCallback().respond(new BridgeResponse(BridgeResponse.SUCCESS));

                    } else {
                        // The Hybrid error code and output are forwarded as they are, including
                        // negative codes.
                        context.getCallback().respond(new BridgeResponse(op, output));
                    }
                }
            });
    }

    public static void getCacheUsage(final  RequestContext context) throws JSONException {

            invokeStorageAction(context, "getCacheUsage", new Hybrid.Callback() {
                @Override
                public void callback(int op, String output) {
                    if (op == 0) {
                        try {

                            // Same parsing as getStorageUsage, but non-zero codes below are passed
                            // on without being made positive.
                            JSONObject json = new JSONObject(output);
                            context.getCallback().respond(new BridgeResponse(json));
                        } catch (JSONException e) {
                            CardLogger.error(TAG, "get usage fail");
                            context.getCallback().respond(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "get usage fail"));
                        }
                    } else {
                        context.getCallback().respond(new BridgeResponse(op, output));
                    }
                }
            });


    }

    /**
     * Mirrors clearStorage with the action name clearCache.
     */
    public static void clearCache(final RequestContext context) throws JSONException  {

            invokeStorageAction(context, "clearCache", new Hybrid.Callback() {
                @Override
                public void callback(int op, String output) {
                    if (op == 0) {
                        context.getCallback().respond(new BridgeResponse(BridgeResponse.SUCCESS));

                    } else {
                        context.getCallback().respond(new BridgeResponse(op, output));
                    }
                }
            });

    }

}
