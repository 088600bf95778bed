package org.brivirel.webviewfeature.wxaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service.wxaccount feature: getWxAuthorizeType answers "APP" when the WeChat app is installed,
 * else "NONE"; requestWxAuthorize asks the WeChat app for an auth code (scope, state) and answers
 * with the code WXEntryActivity hands back, or that WeChat is not installed.
 */
public class WXAccount extends WebFeatureExtension {
    private static final String FEATURE_NAME = "service.wxaccount";
    private static final String ACTION_GET_TYPE = "getWxAuthorizeType";
    private static final String ACTION_AUTHORIZE = "requestWxAuthorize";
    static final String TYPE_APP = "APP";
    static final String TYPE_NONE = "NONE";
    /** WXEntryActivity broadcasts WeChat's answers under this action. */
    private static final String RESP_ACTION = "org.brivirel.broadcast.local.RESP_FROM_WEIXIN";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Activity activity = request.getNativeInterface().getActivity();
        if (ACTION_GET_TYPE.equals(action)) {
            return new Response2(isWXAppInstalled(activity, null) ? TYPE_APP : TYPE_NONE);
        } else if (ACTION_AUTHORIZE.equals(action)) {
            authorize(request, activity);
            return null;
        }
        return Response2.NO_ACTION;
    }

    private boolean isWXAppInstalled(Context context, String appId) {
        return context != null && WXAPIFactory.createWXAPI(context, appId).isWXAppInstalled();
    }

    private void authorize(final Request2 request, Activity activity) throws JSONException {
        JSONObject params = request.getParams();
        String appId = params.optString("appid");
        if (!isWXAppInstalled(activity, appId)) {
            request.getCallback().callback(
                    new Response2(Response2.CODE_GENERIC_ERROR, "WeChat is not installed"));
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = TextUtils.isEmpty(params.optString("scope")) ? "snsapi_userinfo" : params.optString("scope");
        req.state = params.optString("state");
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.unregisterReceiver(this);
                Intent wxIntent = intent.getParcelableExtra("key_resp_intent");
                api.handleIntent(wxIntent, new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("code", ((SendAuth.Resp) baseResp).code);
                                result.put("state", ((SendAuth.Resp) baseResp).state);
                            } catch (JSONException e) {
                                request.getCallback().callback(Response2.ERROR);
                                return;
                            }
                            request.getCallback().callback(new Response2(result));
                        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            request.getCallback().callback(Response2.CANCEL);
                        } else {
                            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR,
                                    "WeChat authorize failed: " + baseResp.errCode));
                        }
                    }
                });
            }
        };
        manager.registerReceiver(receiver, new IntentFilter(RESP_ACTION));
        api.registerApp(appId);
        if (!api.sendReq(req)) {
            manager.unregisterReceiver(receiver);
            request.getCallback().callback(
                    new Response2(Response2.CODE_GENERIC_ERROR, "WeChat authorize request not sent"));
        }
    }
}
