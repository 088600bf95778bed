/*
 * Bridges two script-side permission calls, one toggling a single permission for a named package
 * and one listing a package's stored permissions, onto PermissionStore. Both calls validate the
 * serialized params on the calling thread. They then go through runWithPackage, which asks the
 * Hybrid SDK for "getHybridApp" on the activity's UI thread. The PermissionStore read or write
 * happens only inside that SDK callback, so it always follows the package lookup. Results return
 * to script through request.getCallback(), not through return values.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.permission.PermissionStore;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.dornetor.sdk.util.SdkLogger;

/**
 * PermissionHandler
 */
public class PermissionHandler {

    /**
     * enablePermission：权限开关
     *
     * @param request 调用请求
     * @throws JsException 序列化异常
     */
    public static void enablePermission(final ApiRequest request) throws JsException {
        // A null serialized params object is answered with SERIALIZE_ERROR, and the method stops
        // before any package lookup.
        JsObject params = request.getSerializeParams();
        if (params == null) {
            SdkLogger.debug("PermissionHandler", "enablePermission no serialize params.");
            request.getCallback().callback(ApiResult.SERIALIZE_ERROR);
            return;
        }
        final String packageName = params.optString("packageName");
        final String permission = params.optString("permission");
        // Using has() turns a missing "enable" key into a lack-of-params error before getBoolean
        // reads it. An empty packageName or permission string fails the same way.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(permission) || !params.has("enable")) {
            request.getCallback().callback(new ApiResult(
                    ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        // Stored boxed and captured by the anonymous callback, where the if statement unboxes it
        // after the package lookup replies.
        final Boolean enable = params.getBoolean("enable");
        runWithPackage(request, packageName, new Hybrid.Callback() {
            @Override
            public void callback(int callbackCode, String data) {
                // Only the reply text decides existence: empty or null data counts as an unknown
                // package (code 201), and callbackCode is never consulted.
                if (TextUtils.isEmpty(data)) {
                    request.getCallback().callback(new ApiResult(
                            201, "package do not exist"));
                } else {
                    // Enabling removes the package's stored entry for this one permission, while
                    // disabling writes the entry with the flag false.
                    if (enable) {
                        PermissionStore.removePermissions(
                                request.getNativeInterface().getActivity(), packageName, new String[]{permission});
                    } else {
                        PermissionStore.setPermissions(
                                request.getNativeInterface().getActivity(), packageName, new String[]{permission}, false);
                    }
                    // Success is sent only after the store call returns without throwing.
                    request.getCallback().callback(ApiResult.SUCCESS);
                }
            }
        });
    }


    /**
     * 获取权限列表
     *
     * @param request 调用请求
     * @throws JsException 序列化异常
     */
    public static void getPermissionList(final ApiRequest request) throws JsException {
        JsObject params = request.getSerializeParams();
        if (params == null) {
            SdkLogger.debug("PermissionHandler", "getPermissionList no serialize params.");
            request.getCallback().callback(ApiResult.SERIALIZE_ERROR);
            return;
        }
        // Unlike enablePermission, only packageName is required here.
        final String packageName = params.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            request.getCallback().callback(new ApiResult(
                    ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of params."));
        } else {
            runWithPackage(request, packageName, new Hybrid.Callback() {
                @Override
                public void callback(int callbackCode, String data) {
                    if (TextUtils.isEmpty(data)) {
                        request.getCallback().callback(
                                new ApiResult(201, "package do not exist"));
                    } else {
                        // Keys are permission names and values are integers, where 0 is reported
                        // to script as true and any other value as false.
                        Map<String, Integer> permissionList =
                                PermissionStore.queryPermissions(
                                        request.getNativeInterface().getActivity(), packageName);
                        try {
                            JSONObject permissionJsonData = new JSONObject();
                            JSONArray permissionJsonArray = new JSONArray();
                            // Each map entry becomes its own single-key object, e.g. {p1=0, p2=1}
                            // gives {"permissionList":[{"p1":true},{"p2":false}]}. Array order
                            // follows the map's keySet iteration, and an empty map gives an empty
                            // array.
                            for (String permission : permissionList.keySet()) {
                                JSONObject permissionJson = new JSONObject();
                                permissionJson.put(permission,
                                        permissionList.get(permission).intValue() == 0);
                                permissionJsonArray.put(permissionJson);
                            }
                            permissionJsonData.put("permissionList", permissionJsonArray);
                            request.getCallback().callback(new ApiResult(permissionJsonData));
                        } catch (JSONException e) {
                            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "Get permission list fail."));
                        }
                    }
                }
            });
        }
    }

    /**
     * Both public methods share this helper. It needs a non-null activity from the request and
     * posts the lookup to the UI thread. The supplied callback is passed unchanged to
     * Hybrid.execute, so it runs whenever the SDK replies.
     */
    private static void runWithPackage(final ApiRequest request, final String packageName, final Hybrid.Callback callback) {
        final Activity activity = request.getNativeInterface().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request carries only the package name; callers treat an empty reply as
                // meaning the package does not exist.
                Request message = new Request("getHybridApp");
                message.addParam("packageName", packageName);
                Hybrid.execute(activity, message, callback);
            }
        });
    }

}
