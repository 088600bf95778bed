/*
 * Turns ad SDK failures into the error replies the bridge hands back to the page. reportError maps
 * an SDK code to a reported code and builds a message that keeps the raw code. It then answers the
 * feature callback and notifies the event listener. buildDestroyedResponse builds a fixed error
 * reply for an ad that has already been destroyed.
 */
package com.vivo.chimera.webad.error;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.chimera.webad.event.AdEventListener;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.FeatureCallback;
import org.brivirel.bridge.Response;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONException;
import org.json.JSONObject;

public class AdErrorUtils {


    /**
     * Codes with no case of their own fall to the default, which shares 1003 with code 5; for
     * example 999 becomes 1003. A code of 106 with errMsg "timeout" becomes adError 1001 with
     * message "timeout, real errorCode: 106".
     */
    public static void reportError(int errCode, String errMsg, AdEventListener event, FeatureCallback replyCallback) {
        // Map the ad SDK error code to the code reported to the app
        int adError;
        switch (errCode) {
            case -3:
                adError = 1100;
                break;
            case 101:
                adError = 1104;
                break;
            case 103:
                adError = 1000;
                break;
            case 106:
            case 107000:
                adError = 1001;
                break;
            case 1:
            case 4:
                adError = 1002;
                break;
            case 108:
            case 200000:
            case 201000:
                adError = 1004;
                break;
            case 105:
            case 107:
                adError = 1005;
                break;
            case 2:
                adError = 1007;
                break;
            case 3:
                adError = 1008;
                break;
            case 5:
            default:
                adError = 1003;
                break;
        }
        // The message always ends with the raw SDK code, so the original value stays visible after
        // it is mapped.
        String message;
        if (TextUtils.isEmpty(errMsg)) {
            message = "unknown reason, real errorCode: " + errCode;
        } else {
            message = errMsg + ", real errorCode: " + errCode;
        }

        if (replyCallback != null) {
            JSONObject replyMessage = new JSONObject();
            // If building the JSON throws, the method returns here, so the event listener is not
            // notified either.
            try {
                replyMessage.put("errCode", adError);
                replyMessage.put("errMsg", message);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Response result = new Response(Response.CODE_GENERIC_ERROR, replyMessage);
            replyCallback.answer(result);
        }

        if (event != null) {
            event.onError(adError, message);
        }
    }


    /**
     * The reply always carries errCode 2000. If reading the localized string throws, the exception
     * is logged and the response still goes out, holding errCode but no errMsg.
     */
    public static Response buildDestroyedResponse(Context activity) {
        Response result;

        JSONObject replyMessage = new JSONObject();
        try {
            replyMessage.put("errCode", 2000);
            replyMessage.put("errMsg", activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
        } catch (Exception e) {
            Logger.error("AdDataUtils", "buildAdHasDestroyErrorResponse", e);
        }
        result = new Response(Response.CODE_GENERIC_ERROR, replyMessage);

        return result;
    }
}
