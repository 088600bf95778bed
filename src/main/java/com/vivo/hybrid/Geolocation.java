/*
 * Extends the platform Geolocation feature so that, in card mode, getLocation is forwarded to the
 * host as a CardMessage instead of being served locally. The timeout comes from the request's raw
 * parameters, and the message goes out through CardSender. The answer arrives later in a
 * CardCallback, which maps the host's reply onto the original request's callback. Every other
 * action, and getLocation outside card mode, is passed to the superclass unchanged.
 */
package com.vivo.hybrid;

import android.text.TextUtils;

import com.vivo.card.hybridcard.CardCallback;
import com.vivo.card.hybridcard.CardMessage;
import com.vivo.card.hybridcard.CardResult;
import com.vivo.card.hybridcard.CardSender;

import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.card.sdk.utils.CardLogger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展快应用接口实现卡片交互
 */
public class Geolocation extends org.brivirel.features.Geolocation {
    private static final String LOG_TAG = "Geolocation";

    @Override
    public Response invokeAction(final ActionRequest request) throws JSONException {
        // 卡片模式下通过宿主获取位置
        if ("getLocation".equals(request.action()) && request.hapEngine().isCardMode()) {
            CardLogger.warn(LOG_TAG, "card mode,get location from hybrid");
            return requestLocationFromCard(request);
        }
        return super.invokeAction(request);
    }

    private Response requestLocationFromCard(final ActionRequest request) {
        // 从请求参数中读取超时时间
        String rawParams = request.rawParams();
        // Defaults to 30000 ms. For example, rawParams {"timeout":5000} gives 5000, while empty
        // params, params with no timeout key, or params that fail to parse all keep 30000.
        long timeoutMillis = 30 * 1000;
        try {
            if (rawParams != null && !rawParams.isEmpty()) {
                JSONObject params = new JSONObject(rawParams);
                timeoutMillis = params.optLong("timeout", 30 * 1000);
            } else {
                CardLogger.info(LOG_TAG, "rawParams is null");
            }
        } catch (JSONException exception) {
            CardLogger.info(LOG_TAG, "JSONException", exception);
        }

        final String pkg = request.hapEngine().getPackage();

        // The message carries action "Location", the card's package and the timeout; the builder
        // fills in an empty extra object.
        CardSender.send(org.brivirel.runtime.Runtime.getInstance().getContext(),
                new CardMessage.CardMessageBuilder()
                        .setAction("Location")
                        .setPackageName(pkg)
                        .setMethod("getLocation")
                        .setTimeoutMillis(timeoutMillis)
                        .build(),
                new CardCallback() {
                    @Override
                    public void callback(int responseCode, String responseBody) {
                        CardLogger.info(LOG_TAG, "get location responseJson: " + responseBody);
                        // -3 表示超时
                        if (responseCode == -3) {
                            Response response = new Response(Response.CODE_TIMEOUT, "timeout");
                            request.callback().answer(response);
                        } else {
                            // An empty body, or one that CardResult.fromJson turns into null, both
                            // answer Response.ERROR; otherwise the result's data becomes the
                            // response.
                            if (!TextUtils.isEmpty(responseBody)) {
                                CardResult result = CardResult.fromJson(responseBody);
                                if (result != null) {
                                    request.callback().answer(new Response(result.getData()));
                                } else {
                                    CardLogger.info(LOG_TAG, "response is empty");
                                    request.callback().answer(Response.ERROR);
                                }
                            } else {
                                CardLogger.info(LOG_TAG, "responseJson is empty");
                                request.callback().answer(Response.ERROR);
                            }
                        }
                    }
                });
        // Returned at once, before the host replies; the location or the error reaches the caller
        // only through request.callback() inside the callback above.
        return Response.SUCCESS;
    }
}
