/*
 * Adapts a game bridge request to the subscription helper's request type. It holds the calling
 * activity, the bridge request, a parameter object and two type strings: one says where the
 * subscription came from (H5, app or rpk), the other where it goes (app or rpk). The source checks
 * compare these strings to fixed values and choose how getParams and getPkgName read their data:
 * H5 and app use the held params, while rpk parses the bridge request's raw params. A result goes
 * back only once through the bridge request's callback.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.msgcenter.SubscribeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSubscribeRequest extends SubscribeHelper.SubscribeRequest {
    /**
     * May be null. Then results are dropped, and getPkgName's fallback has nothing to read.
     */
    Request request;
    JSONObject params;
    String subscribeSourceType;
    String subscribeTargetType;
    Activity activity;
    public static String TAG = "GameSubscribeRequest";
    /**
     * Read and written only inside the two synchronized callback methods, so concurrent results
     * still deliver at most one.
     */
    boolean hasCallback = false;
    long startTime = 0;

    public GameSubscribeRequest(Activity activity, Request request, JSONObject params, String subscribeSourceType, String subscribeTargetType) {
        this.activity = activity;
        this.request = request;
        this.params = params;
        this.subscribeSourceType = subscribeSourceType;
        this.subscribeTargetType = subscribeTargetType;
    }

    /**
     * The request code is ignored. Both overloads share the same once-only check.
     */
    @Override
    public synchronized void callback(int requestCode, int code, String msg) {
        callback(code, msg);
    }

    @Override
    public synchronized void callback(int code, String msg) {
        if (code == 1062) {//回调码为1062时不回调
            return;
        }
        if (hasCallback) {
            Logger.w(TAG, "duplicate callback");
            return;
        }
        // The flag is set before delivery, so a later call is dropped even if this delivery
        // throws.
        hasCallback = true;
        // With no request, the result is lost but still counts as delivered.
        if (request != null) {
            request.getCallback().callback(new Response(code, msg));
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    /**
     * For H5 and app, the source tag is written into the held params object itself, and that same
     * object is returned. For rpk, a new object is parsed from the raw params' "params" member and
     * tagged "0". Any other source type, a null params, or raw params without "params" all end
     * with null.
     */
    @Override
    public JSONObject getParams() {
        try {
            if (isFromH5()) {
                params.putOpt("source", "2");
                return params;
            }
            if (isFromApp()) {
                params.putOpt("source", "1");
                return params;
            }
            if (isFromRpk()) {
                JSONObject ret = new JSONObject(request.getRawParams());
                JSONObject rpkParams = ret.getJSONObject("params");
                rpkParams.putOpt("source", "0");
                return rpkParams;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getParams error :" + e);
        }

        return null;
    }

    @Override
    public boolean hasEventId() {
        // True whenever the key is present, even if its value is empty.
        return params != null && params.has("eventId");
    }

    @Override
    public String getEventId() {
        return params == null ? "" : params.optString("eventId");
    }

    /**
     * Reads the "token" key; optString gives "" when the key is absent.
     */
    @Override
    public String getAccessToken() {
        return params == null ? "" : params.optString("token");
    }

    @Override
    public boolean isFromH5() {
        return TextUtils.equals(subscribeSourceType, "subscribeSourceH5");
    }

    @Override
    public boolean isFromApp() {
        return TextUtils.equals(subscribeSourceType, "subscribeSourceApp");
    }

    @Override
    public boolean isFromRpk() {
        return TextUtils.equals(subscribeSourceType, "subscribeSourceRpk");
    }

    @Override
    public boolean isToApp() {
        return TextUtils.equals(subscribeTargetType, "subscribeTargetApp");
    }

    @Override
    public boolean isToRpk() {
        return TextUtils.equals(subscribeTargetType, "subscribeTargetRpk");
    }

    @Override
    public boolean isFromMsgCenterRpk() {
        return isFromRpk() && request != null && "com.quickapp.msg".equals(request.getApplicationContext().getPackage());
    }

    /**
     * Held params win: H5 reads "package", app reads "appPackage", and rpk leaves "". Without
     * params, the caller's package is used. If that is the fixed message package, the raw params'
     * "package" is used, falling back to "rpkPackage". A parse error keeps the caller's package
     * name.
     */
    @Override
    public String getPkgName() {
        String pkgName = "";
        if (params != null) {
            if (isFromH5()) {
                pkgName = params.optString("package");
            }
            if (isFromApp()) {
                pkgName = params.optString("appPackage");
            }
        } else if (request != null) {
            pkgName = request.getApplicationContext().getPackage();
            if ("com.quickapp.msg".equals(pkgName)) {
                try {
                    JSONObject ret = new JSONObject(request.getRawParams());
                    JSONObject param = ret.getJSONObject("params");
                    pkgName = param.optString("package");
                    if (TextUtils.isEmpty(pkgName)) {
                        pkgName = param.optString("rpkPackage");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "getPkgName from request error :" + e);

                }

            }
        }
        return pkgName;
    }
}
