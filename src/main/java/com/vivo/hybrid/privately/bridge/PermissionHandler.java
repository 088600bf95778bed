/*
 * Lets a bridge caller change or read the permission grants of another hybrid app, given its
 * package name. Both request methods validate their JS parameters and then call
 * executeHybridRequest, which posts a getHybridApp query to the UI thread. Only a non-empty reply
 * message counts as proof that the app exists, and only then is AppPermissionStore updated or
 * read. An empty message is answered with 201, missing parameters with CODE_ILLEGAL_ARGUMENT, and
 * a missing parameter object with ERROR.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.Map;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.g.AppPermissionStore;
import org.brivirel.render.jsruntime.a.JsParamException;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHandler {

    // 设置和管理应用权限
    public static void enablePermission(final ActionRequest req) throws JsParamException {
        final FeatureJsObject params = req.jsParams();
        if (params == null) {
            Logger.debug("PermissionHandler", "enablePermission no serialize params.");
            req.callback().answer(ActionResponse.ERROR);
            return;
        }
        final String packageName = params.getStringOrNull("packageName");
        final String permission = params.getStringOrNull("permission");
        // The check is for the presence of enable, not its truth, because false is a valid request
        // to reject the permission.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(permission) || !params.containsKey("enable")) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }

        final Boolean enable = params.getBooleanOrNull("enable");
        executeHybridRequest(req, packageName, new Hybrid.Callback() {
            @Override
            public void callback(int code, String message) {
                // The result code is ignored; whether the app exists is decided from the message
                // alone.
                if (TextUtils.isEmpty(message)) {
                    // 包名不存在
                    req.callback().answer(new ActionResponse(201, "package do not exist"));
                } else {
                    // 包名存在
                    if (enable) {
                        // Grants exactly the single permission named in the request.
                        AppPermissionStore.grant(req.hybridManager().getActivity(), packageName, new String[]{permission});
                    } else {
                        AppPermissionStore.reject(req.hybridManager().getActivity(), packageName, new String[]{permission}, false);
                    }
                    req.callback().answer(ActionResponse.SUCCESS);
                }
            }
        });
    }

    // 获取权限列表
    public static void getPermissionList(final ActionRequest req) throws JsParamException {
        final FeatureJsObject params = req.jsParams();
        if (params == null) {
            Logger.debug("PermissionHandler", "getPermissionList no serialize params.");
            req.callback().answer(ActionResponse.ERROR);
            return;
        }
        final String packageName = params.getStringOrNull("packageName");
        if (TextUtils.isEmpty(packageName)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of params."));
            return;
        }
        executeHybridRequest(req, packageName, new Hybrid.Callback() {
            @Override
            public void callback(int code, String message) {
                if (TextUtils.isEmpty(message)) {
                    // 包名不存在
                    req.callback().answer(new ActionResponse(201, "package do not exist"));
                } else {
                    // 包名存在
                    Map<String, Integer> permissionList = AppPermissionStore.getModes(req.hybridManager().getActivity(), packageName);
                    try {
                        JSONObject data = new JSONObject();
                        JSONArray permissionJSONArray = new JSONArray();
                        // Each permission becomes a one-key object whose value is true when its
                        // mode is 0. For example, modes {camera:0, location:1} become
                        // [{"camera":true},{"location":false}], listed in the map's iteration
                        // order.
                        for (String perm : permissionList.keySet()) {
                            JSONObject permObj = new JSONObject();
                            permObj.put(perm, permissionList.get(perm).intValue() == 0);
                            permissionJSONArray.put(permObj);
                        }
                        data.put("permissionList", permissionJSONArray);
                        req.callback().answer(new ActionResponse(data));
                    } catch (JSONException exception) {
                        req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "Get permission list fail."));
                    }
                }
            }
        });
    }

    // 在UI线程查询快应用信息
    private static void executeHybridRequest(final ActionRequest req, final String packageName, final Hybrid.Callback callback) {
        // The request is built and executed on the UI thread, so the calling method returns before
        // any answer is sent, and the answer comes from the given callback.
        final Activity activity = req.hybridManager().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("getHybridApp");
                request.addParam("packageName", packageName);
                Hybrid.execute(activity, request, callback);
            }
        });
    }
}
