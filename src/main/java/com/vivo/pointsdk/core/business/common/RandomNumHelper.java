/*
 * Serves the page's random-number requests in two forms. Each form parses a JSON body, sends a
 * server request carrying the openid, access token and package name from PointManager, and replies
 * through EventCallback.onMessage under the body's callbackFunction name. Gson maps responses into
 * a RandomNumBean. A missing or empty random value is reported as "-1" and a failed request as
 * "-2". Body parse errors are logged and end the call with no reply.
 */
package com.vivo.pointsdk.core.business.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.RandomNumBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.EventCallback;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomNumHelper {
    /**
     * optString yields "" for a missing key, so a body lacking fields still sends a request with
     * empty values. For example, {"callbackFunction":"cb","appId":"a"} sends opType and eventBizId
     * as "". Only a body that is not a JSON object aborts before sending.
     */
    public static void getRandomNum(String body, EventCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String callbackFunction = jsonObject.optString("callbackFunction");
            String appId = jsonObject.optString("appId");
            String opType = jsonObject.optString("opType");
            String eventBizId = jsonObject.optString("eventBizId");
            requestRandomNum(appId, opType, eventBizId, callbackFunction, callback);
        }catch (Exception e){
            Logger.warn("RandomNumHelper", "getRandomNum error: ", e);
        }
    }

    /**
     * Same flow as requestRandomNum, but it sends bizInfo in place of appId, opType and
     * eventBizId.
     */
    private static void requestRandomNumV2(String bizInfo, String callbackFunction, EventCallback callback) {
        String openId = PointManager.getInstance().getOpenId();
        String token = PointManager.getInstance().getAccessToken();
        HttpRequest sender = new RequestSender<>(PointSdk.getInstance().getContext());
        // ConcurrentHashMap rejects null values, so a null openId, token or package name makes put
        // throw. The caller's catch then logs it, and no request or reply follows.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("openid", openId);
        params.put("token", token);
        params.put("bizInfo", bizInfo);
        String packageName = PointManager.getInstance().getPackageName();
        params.put("pkgName", packageName);
        sender.send("https://api.example/sdk/cpd/getRandomV2", params, new JsonParser() {
            // Gson maps the whole response object onto RandomNumBean, not a sub-field of it.
            public RandomNumBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                Gson mGson = new Gson();
                return mGson.fromJson(jsonObject.toString(), RandomNumBean.class);
            }

            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseBean(jsonObject);
            }
        }, new HttpRequest.RequestCallback<RandomNumBean>() {
            @Override
            public void onSuccess(HttpResponse<RandomNumBean> response) {
                RandomNumBean data = response.getBody();
                // Any gap in the chain of body, data and random string falls back to "-1", which
                // lets the page tell an empty result from a failed request ("-2").
                if(data == null || data.getData() == null || TextUtils.isEmpty(data.getData().getRandom())){
                    returnRandomNumV2(bizInfo, callbackFunction, "-1", callback);
                }else{
                    returnRandomNumV2(bizInfo, callbackFunction, data.getData().getRandom(), callback);
                }
            }

            @Override
            public void onFailure(HttpResponse<RandomNumBean> response) {
                // response may be null here; the code is then left out of the log.
                Logger.error("RandomNumHelper", "get randomNumV2 request error, " + (response != null ? response.getCode() : ""));
                returnRandomNumV2(bizInfo, callbackFunction, "-2", callback);
            }
        }, 5);
    }

    public static void getRandomNumV2(String body, EventCallback callback) {
        // A null or empty body returns with no request and no reply.
        if(TextUtils.isEmpty(body)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            String callbackFunction = jsonObject.optString("callbackFunction");
            String bizInfo = jsonObject.optString("bizInfo");
            requestRandomNumV2(bizInfo, callbackFunction, callback);
        }catch (Exception e){
            Logger.warn("RandomNumHelper", "getRandomNumV2 error: ", e);
        }
    }

    /**
     * bizInfo is parsed back into a JSON object so the reply nests it rather than quoting it, for
     * example {"bizInfo":{"k":1},"randomNum":"42"}. If bizInfo is empty or not an object, as when
     * the body lacked it, the exception is logged and the callback is not invoked, even though the
     * request was already sent.
     */
    private static void returnRandomNumV2(String bizInfo, String callbackFunction, String randomNum, EventCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bizInfo", new JSONObject(bizInfo));
            jsonObject.put("randomNum", randomNum);
            if (callback != null) {
                callback.onMessage(callbackFunction, jsonObject.toString());
            }
        } catch (Exception e) {
            Logger.warn("RandomNumHelper", "returnRandomNumV2 error", e);
        }
    }

    /**
     * callbackFunction, appId and opType are captured by the callbacks below so the reply can echo
     * them; eventBizId is sent but not echoed.
     */
    private static void requestRandomNum(String appId, String opType, String eventBizId, String callbackFunction, EventCallback callback) {
        String openId = PointManager.getInstance().getOpenId();
        String token = PointManager.getInstance().getAccessToken();
        HttpRequest sender = new RequestSender<>(PointSdk.getInstance().getContext());
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("openid", openId);
        params.put("token", token);
        params.put("appId", appId);
        params.put("opType", opType);
        params.put("eventBizId", eventBizId);
        String packageName = PointManager.getInstance().getPackageName();
        params.put("pkgName", packageName);
        sender.send("https://api.example/sdk/cpd/getRandom", params, new JsonParser() {
            public RandomNumBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                Gson mGson = new Gson();
                return mGson.fromJson(jsonObject.toString(), RandomNumBean.class);
            }

            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseBean(jsonObject);
            }
        }, new HttpRequest.RequestCallback<RandomNumBean>() {
            @Override
            public void onSuccess(HttpResponse<RandomNumBean> response) {
                RandomNumBean data = response.getBody();
                if(data == null || data.getData() == null || TextUtils.isEmpty(data.getData().getRandom())){
                    returnRandomNum(appId, opType, callbackFunction, "-1", callback);
                }else{
                    returnRandomNum(appId, opType, callbackFunction, data.getData().getRandom(), callback);
                }
            }

            @Override
            public void onFailure(HttpResponse<RandomNumBean> response) {
                Logger.error("RandomNumHelper", "get randomNum request error, " + (response != null ? response.getCode() : ""));
                returnRandomNum(appId, opType, callbackFunction, "-2", callback);
            }
        }, 5);
    }

    /**
     * Builds the reply from plain strings, so unlike the V2 reply it does not depend on a field
     * parsing as JSON. With random "7" the page gets appId, opType and randomNum "7". A null
     * callback drops the reply.
     */
    private static void returnRandomNum(String appId, String opType, String callbackFunction, String randomNum, EventCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("opType", opType);
            jsonObject.put("randomNum", randomNum);
            if (callback != null) {
                callback.onMessage(callbackFunction, jsonObject.toString());
            }
        } catch (Exception e) {
            Logger.warn("RandomNumHelper", "returnRandomNum error", e);
        }
    }
}
