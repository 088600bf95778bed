/*
 * Answers device queries from cards; each method puts one value into a JSON object and sends it
 * through the request callback. Values come from SystemClock, the device identifier helpers,
 * IdentifierManager and the version code of the package hosting the activity. JSON failures are
 * thrown to the caller rather than answered here.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.vivo.hybrid.common.util.DeviceIdProvider;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.identifier.IdentifierManager;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHandler {

    private static String TAG = "DeviceHandler";

    /**
     * Milliseconds since boot, including deep sleep, sent as a decimal string rather than a JSON
     * number.
     */
    public static void getSystemElapsedRealtime(RequestContext request) throws JSONException {
        long time = SystemClock.elapsedRealtime();
        JSONObject data = new JSONObject();
        data.put("elapsedRealtime", String.valueOf(time));
        request.getCallback().callback(new BridgeResponse(data));

    }


    public static void getDeviceIdentifier(RequestContext request) throws JSONException {
        String identifier = DeviceInfo.getIdentifier();
        JSONObject data = new JSONObject();
        data.put("", identifier);
        request.getCallback().callback(new BridgeResponse(data));
    }

    public static void getProvidedDeviceId(RequestContext request) throws JSONException {
        String deviceId = DeviceIdProvider.getId();
        JSONObject data = new JSONObject();
        data.put("", deviceId);
        request.getCallback().callback(new BridgeResponse(data));
    }


    /**
     * Uses the application context; when identifiers are unsupported an empty vaid is still sent
     * as a normal success response.
     */
    public static void getVAID(RequestContext request) throws JSONException {

        Activity activity = request.getNativeInterface().getActivity();
        Context context = activity.getApplicationContext();

        String vaid = "";
        boolean isSupported = IdentifierManager.isSupported(context);
        if (isSupported) {
            vaid = IdentifierManager.getVAID(context);
        } else {
            CardLogger.error(TAG, "this device has not support get vaid yet");
        }
        JSONObject data = new JSONObject();
        data.put("vaid", vaid);
        request.getCallback().callback(new BridgeResponse(data));
    }

    /**
     * Always answers with an empty aaid string.
     */
    public static void getAAID(RequestContext request) throws JSONException {
        String aaid = "";
        JSONObject data = new JSONObject();
        data.put("aaid", aaid);
        request.getCallback().callback(new BridgeResponse(data));
    }


    /**
     * Reports the versionCode of the activity's own package; a missing package manager or package
     * yields CODE_GENERIC_ERROR with a message instead.
     */
    public static void getEngineVersion(RequestContext request) throws JSONException {
        Activity activity = request.getNativeInterface().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(request.getNativeInterface().getActivity().getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                CardLogger.error(TAG, "getEngineVersion -- PackageInfo NameNotFoundException: ", e);
                request.getCallback().callback(
                        new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                                "find no package info."));
                // Returns so the success response below is not also sent.
                return;
            }
            JSONObject data = new JSONObject();
            // versionCode is an int and is stored as a JSON number.
            data.put("engineVersion", packageInfo.versionCode);
            request.getCallback().callback(new BridgeResponse(data));

        } else {
            CardLogger.error(TAG, "Null of PackageManager.");
            request.getCallback().callback(
                    new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                            "get engine version code fail."));
        }
    }

}
