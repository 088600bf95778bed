/*
 * Answers the getDeviceId action of the "game.device.private" feature, but only when the caller
 * has the platform signature or the runtime is a game card. The result, or an 804 "feature not
 * permitted" response, goes to the caller through the request callback. invokeInner itself returns
 * Response.SUCCESS in every case, and other actions get no callback at all.
 */
package com.vivo.hybrid.game.feature.privately;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDevicePrivateFeature extends GamePrivateFeature {
    protected static final String TAG = "GameDevicePrivateFeature";

    protected static final String FEATURE_NAME = "game.device.private";

    protected static final String ACTION_GET_DEVICE_ID = "getDeviceId";

    protected static final String RESULT_DEVICE_ID = "deviceId";

    @Override
    protected Response invokeInner(Request request) throws Exception{
        // isPlugin is only consulted when the signature check fails.
        if (isPlatformSignature(request) || isPlugin()) {
            String action = request.getAction();

            if (ACTION_GET_DEVICE_ID.equals(action)) {
                Response response = getDeviceId(request);
                request.getCallback().callback(response);
            }
        } else {
            Response response = new Response(804, "feature not permitted");
            request.getCallback().callback(response);
        }

        // Returned even after a denial, so callers must read the real outcome from the callback.
        return Response.SUCCESS;
    }

    private Response getDeviceId(Request request) throws JSONException {
        Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonObject = new JSONObject();
        // org.json drops a key whose value is null, so if no id is available the result object has
        // no deviceId entry.
        jsonObject.put(RESULT_DEVICE_ID, getDeviceId(activity));
        return new Response(jsonObject);
    }

    private String getDeviceId(Context context) {
        String deviceId;

        // Up to Android 9 (API 28) the id comes from DeviceInfo.getImei, and on newer releases
        // from DeviceInfo.getVaid.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            deviceId = DeviceInfo.getImei(context);
        } else {
            deviceId = DeviceInfo.getVaid(context);
        }
        return deviceId;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
