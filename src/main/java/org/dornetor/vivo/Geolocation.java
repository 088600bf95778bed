/*
 * In card mode, a getLocation bridge call is handled here and sent as a CardMessage carrying the
 * app's package and a timeout, instead of going to the parent feature. The bridge call returns
 * success at once, and the real outcome reaches the caller later through the request's callback.
 * Every other action, and getLocation outside card mode, goes to the superclass.
 */
package org.dornetor.vivo;

import android.text.TextUtils;

import com.vivo.card.hybridcard.CardMessage;
import com.vivo.card.hybridcard.c;
import com.vivo.card.hybridcard.d;

import org.brivirel.card.sdk.utils.CardLogger;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.BridgeRequest;
import org.brivirel.bridge.Response;
import org.dornetor.runtime.RuntimeEnv;

public class Geolocation extends org.brivirel.features.Geolocation {
    private static final String TAG = "Geolocation";
    @Override
    public org.brivirel.bridge.Response invoke(org.dornetor.bridge.BridgeRequest request) throws JSONException {
        if (("getLocation".equals(request.getAction()) && request.getApplicationContext().isCardMode())) {
            CardLogger.warn(TAG, "card mode,get location from hybrid");
            return getLocationFromHybrid(request);
        }
        return super.invoke(request);
    }

    private org.brivirel.bridge.Response getLocationFromHybrid(final org.dornetor.bridge.BridgeRequest request){
        // This is the default timeout in milliseconds. It is used when the raw params are null or
        // empty, or when they fail to parse.
        long timeout = 30_000L;
        String rawParams = request.getRawParams();
        try {
            if (rawParams == null || rawParams.isEmpty()) {
              CardLogger.info(TAG, "rawParams is null");
            } else {
              // optLong falls back to 30000 when the key is absent. For example, {"timeout":5000}
              // gives 5000, while unparsable text such as "abc" is logged and keeps 30000.
              timeout = new JSONObject(rawParams).optLong("timeout", 30_000L);
            }
        } catch (JSONException ex) {
          CardLogger.info(TAG, "JSONException", ex);
        }

        String pkg = request.getApplicationContext().getPackage();
        CardMessage msg =
                new CardMessage.a()
                        .a("Location")
                        .b(pkg)
                        .c("getLocation")
                        .a(timeout).a();

        // The reply comes back asynchronously in this callback. Each branch below calls the
        // request's callback exactly once, so the caller always gets one result.
        com.vivo.card.hybridcard.e.a(
                RuntimeEnv.getInstance().getContext(),
                msg,
                new d() {
                    @Override
                    public void callback(int code, String responseJson) {
                        CardLogger.info(TAG, "get location responseJson: " + responseJson);
                        // -3 signals that the hybrid side timed out
                        if (code == -3) {
                            Response response = new Response(Response.CODE_TIMEOUT, "timeout");
                            request.getCallback().callback(response);
                        } else if (!TextUtils.isEmpty(responseJson)) {
                            // A non-empty reply is parsed here. If parsing yields null, the caller
                            // gets Response.ERROR.
                            c cardResult = c.a(responseJson);
                            if (null != cardResult) {
                                Response response = new Response(cardResult.b());
                                request.getCallback().callback(response);
                            } else {
                              CardLogger.info(TAG, "response is empty");
                              request.getCallback().callback(Response.ERROR);
                            }
                        } else {
                          CardLogger.info(TAG, "responseJson is empty");
                            request.getCallback().callback(Response.ERROR);
                        }
                    }
                });
        // This SUCCESS only acknowledges that the message was sent. The location, timeout or error
        // comes later through the callback above.
        return org.brivirel.bridge.Response.SUCCESS;
    }
}
