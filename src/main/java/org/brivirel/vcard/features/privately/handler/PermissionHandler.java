/*
 * Lets a card grant, revoke or list the permissions of another hybrid app named by package. Both
 * public methods validate the serialized params, then call queryHybridApp, which asks the Hybrid
 * SDK on the UI thread whether that app exists; the real work runs in the SDK callback. An empty
 * answer is reported as code 201 and missing params as 202, so each request gets exactly one
 * callback.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.Map;
import java.util.Set;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.permission.PermissionManager;
import org.brivirel.vcard.render.jsruntime.serialize.JsException;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHandler {


    public static void enablePermission(final RequestContext request) throws JsException {
        JsParams jsParams = request.getSerializeParams();
        // Without serialized params the generic ERROR response is sent.
        if (jsParams == null) {
            CardLogger.info("PermissionHandler", "enablePermission no serialize params.");
            request.getCallback().callback(BridgeResponse.ERROR);
            return;
        }

        final String packageNameVivo = jsParams.getString("packageName");
        String permissionVivo = jsParams.getString("permission");
        // enable must be present as a key; its value is read only after this check.
        if ((TextUtils.isEmpty(packageNameVivo) || TextUtils.isEmpty(permissionVivo))
                || !jsParams.has("enable")) {
            request.getCallback().callback(
                    new BridgeResponse(202,
                            "lack of params."));
            return;
        }

        // These values are captured by the anonymous callback and used after the SDK answers.
        final Boolean enableVivo = jsParams.getBoolean("enable");
        queryHybridApp(request, packageNameVivo, new Hybrid.Callback() {
            @Override
            public void callback(int errorCode, String data) {
                // errorCode is not consulted; only an empty data string counts as a missing
                // package.
                if (TextUtils.isEmpty(data)) {
                    request.getCallback().callback(
                            new BridgeResponse(201,
                                    "package do not exist"));
                } else {
                    // true grants the single permission; false calls updatePermissions for it with
                    // a false flag.
                    if (enableVivo) {
                        PermissionManager.grantPermissions(request.getNativeInterface().getActivity(), packageNameVivo,
                                new String[]{permissionVivo});
                    } else {
                        PermissionManager.updatePermissions(request.getNativeInterface().getActivity(), packageNameVivo,
                                new String[]{permissionVivo}, false);
                    }
                    // SUCCESS is sent once the grant or update call returns.
                    request.getCallback().callback(BridgeResponse.SUCCESS);
                }
            }
        });
    }

    public static void getPermissionList(final RequestContext request) throws JsException {

        JsParams jsParams = request.getSerializeParams();
        if (jsParams == null) {
            CardLogger.info("PermissionHandler", "getPermissionList no serialize params.");
            request.getCallback().callback(BridgeResponse.ERROR);
            return;
        }

        final String packageName = jsParams.getString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            request.getCallback().callback(new BridgeResponse(202,
                    "lack of params."));
            return;
        }
        queryHybridApp(request, packageName, new Hybrid.Callback() {
            @Override
            public void callback(int errorCode, String data) {
                if (TextUtils.isEmpty(data)) {
                    request.getCallback().callback(
                            new BridgeResponse(201,
                                    "package do not exist"));
                } else {
                    // Grant states are compared below with PackageManager.PERMISSION_GRANTED.
                    Map<String, Integer> list = PermissionManager.getPermissions(request.getNativeInterface().getActivity(),
                            packageName);
                    try {
                        JSONObject dataJsonObj = new JSONObject();
                        JSONArray pList = new JSONArray();
                        Set<String> permissionNames = list.keySet();
                        // Each permission becomes its own single-key object, for example
                        // {"android.permission.CAMERA": true}, so permissionList is an array of
                        // one-entry objects.
                        for (String permissionName : permissionNames) {
                            JSONObject pOjs = new JSONObject();
                            // Compares the unboxed value with the int constant; any value other
                            // than PERMISSION_GRANTED reports false.
                            boolean accept = list.get(permissionName) == PackageManager.PERMISSION_GRANTED;
                            pOjs.put(permissionName, accept);
                            pList.put(pOjs);
                        }
                        dataJsonObj.put("permissionList", pList);
                        request.getCallback().callback(new BridgeResponse(dataJsonObj));
                    } catch (JSONException e) {
                        request.getCallback().callback(
                                new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                                        "Get permission list fail."));
                    }
                }
            }
        });
    }

    /**
     * Posts the getHybridApp query to the activity's UI thread; the public methods return without
     * waiting, and their answer comes only through callback.
     */
    private static void queryHybridApp(final RequestContext request, final String packageName,
                                       final Hybrid.Callback callback) {
        final Activity activity = request.getNativeInterface().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request req = new Request("getHybridApp");
                req.addParam("packageName", packageName);
                Hybrid.execute(activity, req, callback);
            }
        });
    }
}
