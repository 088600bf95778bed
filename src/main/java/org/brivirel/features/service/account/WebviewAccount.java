/*
 * Implements a deprecated "system.webviewaccount" feature with two asynchronous actions. Both
 * first resolve the host app's id: fetchAppId posts a "getAppId" Hybrid request on the main thread
 * and continues only with a non-empty id. login then requests an OAuth code and answers through
 * OauthResultCallback and buildLoginResult. getUserInfo exchanges the caller's "code" parameter
 * for user info and answers through buildUserInfoResult. Every reply to these two actions, success
 * or failure, arrives later through the request's callback.
 */
package org.brivirel.features.service.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.json.JSONException;
import org.json.JSONObject;

@Extensions({
        @Extension2(name = "login", permissions = {"code"}),
        @Extension2(name = "getUserInfo", permissions = {"openid", "id", "unionid", "nickname", "avatar"}),
})
@Deprecated
public class WebviewAccount extends WebFeatureExtension {

    @Override
    public String getName() {
        return "system.webviewaccount";
    }

    // Maps null and the text "null" in any letter case (for example "NULL") to an empty string, so
    // reply fields never carry those values; any other value passes through unchanged.
    private static String nullToEmpty(String value) {
        return value == null || "null".equalsIgnoreCase(value) ? "" : value;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if ("login".equals(action)) {
            login(request);
        } else if ("getUserInfo".equals(action)) {
            getUserInfo(request);
        } else {
            // Unknown actions are the only case answered through the return value.
            return new Response2("action not defined.");
        }
        // login and getUserInfo answer through the request's callback
        return null;
    }

    // A one-method continuation that fetchAppId uses to hand the resolved id on to login or
    // getUserInfo.
    private interface AppIdCallback<T> {
        void accept(T value);
    }
    // Bound to the main looper, created on the first fetchAppId call and reused by later calls on
    // the same instance.
    private Handler mainHandler;

    private void fetchAppId(final Request2 request, final AppIdCallback<String> callback) {
        String packageName = request.getApplicationContext().getPackage();
        final Request appRequest = new Request("getAppId");
        appRequest.addParam("pkg", packageName);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The Hybrid request is always started from the main thread, whichever thread invoked the
        // feature.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(request.getNativeInterface().getActivity().getApplicationContext(), appRequest,
                    new Hybrid.Callback() {

                        @Override
                        public void callback(int code, String s) {
                            String appId = null;

                            // Only result code 0 is parsed. Any other code, a body that is not
                            // JSON, or JSON without "appId" leaves appId null.
                            if (code == 0) {
                                try {
                                    appId = new JSONObject(s).getString("appId");
                                }catch (JSONException jsonException) {
                                    Log.e("", "parsing error", jsonException);
                                }
                            }
                            // On failure the error reply goes straight to the request and callback
                            // is never invoked, so continuations only ever receive a non-empty id.
                            if (TextUtils.isEmpty(appId)) {
                                Log.e("", "Get AppId Failed");
                                sendResponse(request,new Response2(200, "Get AppId Failed!"));
                                return;
                            }
                            callback.accept(appId);
                        }

                    });
            }
        });
    }

    // Builds an interactive, non-silent OAuth client for the "user_baseinfo" scope with the
    // fetched id and requests an authorization code. The outcome arrives in OauthResultCallback
    // with an empty state.
    private void login(final Request2 request) {
        fetchAppId(request, new AppIdCallback<String>() {
            @Override
            public void accept(String appId) {
                Oauth oauth = new Oauth.Builder(request.getNativeInterface().getActivity())
                    .setAppID(appId)
                    .setRedirectUrl("https://passport.example")
                    .setScope("user_baseinfo")
                    .setSilentAuth(false)
                    .build();
                oauth.requestCode(new OauthResultCallback(request, ""), "user_baseinfo");
            }
        });
    }

    // Holds the request and state across the asynchronous OAuth flow. The loading hooks do
    // nothing, and onResult converts the result and sends the reply.
    private class OauthResultCallback implements OauthCallback {
         Request2 request;
         String state;

        public OauthResultCallback(Request2 request, String state) {
            this.request = request;
            this.state = state;
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onEndLoading() {
        }

        @Override
        public void onResult(OauthResult result) {
            Log.i("", "call oauth callback! result:" + (result == null ? null : result.getStatusCode()));
            sendResponse(request,buildLoginResult(result, state));
        }
    }

    // Status 200 gives code 0 with state, code, accessToken, an empty tokenType, expiresIn and
    // scope. Status 12 gives 201 "user abort!", and every other status gives 200. Example: status
    // 200, code "abc" and scope "user_baseinfo" yield code "abc" and scope "scope.baseProfile".
    private Response2 buildLoginResult(OauthResult result, String state) {
        if (result.getStatusCode() == 200) {
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("state", nullToEmpty(state));
                jsonResult.put("code", nullToEmpty(result.getCode()));
                jsonResult.put("accessToken", nullToEmpty(result.getAccesstoken()));
                jsonResult.put("tokenType", "");
                jsonResult.put("expiresIn", result.getExpireIn());
                String scope = result.getScope();
                // Only the exact scope "user_baseinfo" is renamed; any other value, null included,
                // is kept, and null is then written as an empty string.
                scope = "user_baseinfo".equals(result.getScope()) ? "scope.baseProfile" : scope;
                jsonResult.put("scope", nullToEmpty(scope));
            } catch (JSONException jsonException) {
            }
            return new Response2(0, jsonResult);
        } else if (result.getStatusCode() == 12) {
            return new Response2(201, "user abort!");
        }
        return new Response2(200, "unknow error!");
    }

    private Response2 buildUserInfoResult(UserInfoResult result) {
        // An openid that is empty or the text "null" counts as a failure and yields code 200.
        // Otherwise the reply is code 0 with a "userInfo" object whose unionid is always empty.
        if (TextUtils.isEmpty(result.getOpenid()) || "null".equalsIgnoreCase(result.getOpenid())) {
            return new Response2(200, "get user info error!");
        }
        JSONObject jsonResult = new JSONObject();
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("openid", nullToEmpty(result.getOpenid()));
            userInfo.put("", nullToEmpty(result.getOpenid()));
            userInfo.put("unionid", "");
            userInfo.put("nickname", nullToEmpty(result.getNickname()));
            userInfo.put("avatar", nullToEmpty(result.getAvatar()));
            jsonResult.put("userInfo", userInfo);
        } catch (JSONException jsonException) {
            Log.e("", "buildUserInfo failed.", jsonException);
        }
        return new Response2(0, jsonResult);
    }

    // Reads "code" before any asynchronous work, so an empty value is rejected at once through the
    // callback. With a code, it fetches the app id and then requests user info, replying from the
    // SDK callback.
    private void getUserInfo(final Request2 request) {
        try {
            final String code = request.getSerializeParams().getString("code");
            if (TextUtils.isEmpty(code)) {
                request.getCallback().callback(new Response2(200, "miss parameter accesstoken!"));
                return;
            }

            fetchAppId(request, new AppIdCallback<String>() {
                @Override
                public void accept(String appId) {
                    Oauth oauth = new Oauth.Builder(request.getNativeInterface().getActivity())
                            .setAppID(appId)
                            .build();
                    oauth.requestUserInfo(code, new UserInfoCallback() {
                        @Override
                        public void onUseInfoResult(UserInfoResult result) {
                            sendResponse(request,buildUserInfoResult(result));
                        }
                    });
                }
            });
        } catch (JsException e) {
            // A parameter read that throws JsException is answered with code 200 instead of
            // propagating.
            Logger.d("", "failed to get profile info", e);
            request.getCallback().callback(new Response2(200, "parsing profile info failed!"));
        }
    }

    private void sendResponse(Request2 request, Response2 result) {
        request.getCallback().callback(result);
    }

}
