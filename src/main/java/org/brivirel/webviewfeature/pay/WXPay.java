package org.brivirel.webviewfeature.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Iterator;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.AppInfo;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.info.WebAppInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service.wxpay feature: getWxPaymentType answers "APP" when the WeChat app can pay, "MWEB"
 * when only the H5 pay page can, else "NONE"; requestWxPayment pays an order of the app's server,
 * in the WeChat app (a prepayid order: payInWeChatApp) or on its H5 pay page (an mweb_url order, in
 * H5PayDialogHelper's dialog, with the app's registered wxpay url as referer). c() and d() say
 * whether H5 and app pay may be used; the platform's adapters narrow them.
 */
public class WXPay extends WebFeatureExtension {

    private static final String TAG = "WebviewWXPay";
    private static final String ACTION_PAY = "requestWxPayment";
    private static final String ACTION_GET_TYPE = "getWxPaymentType";
    static final String TYPE_APP = "APP";
    static final String TYPE_MWEB = "MWEB";
    static final String TYPE_NONE = "NONE";
    /** WXPayEntryActivity broadcasts WeChat's answer under this action and the order's prepay id. */
    private static final String PAY_RESULT_ACTION = "org.brivirel.broadcast.local.PAY_RESULT_FROM_WEIXIN";

    private Context context;

    @Override
    public String getFeatureName() {
        return "service.wxpay";
    }

    @Override
    protected Response2 handleAction(Request2 request) throws Exception {
        context = request.getNativeInterface().getActivity();
        String action = request.getAction();
        if (ACTION_GET_TYPE.equals(action)) {
            return new Response2(getPaymentType());
        } else if (ACTION_PAY.equals(action)) {
            // answered through the callback once paid, refused or given up
            pay(request);
            return null;
        }
        return Response2.NO_ACTION;
    }

    protected String getPaymentType() {
        if (d()) {
            return TYPE_APP;
        }
        return c() ? TYPE_MWEB : TYPE_NONE;
    }

    /** H5 pay needs no app: the pay page opens in the platform's dialog. */
    protected boolean c() {
        return true;
    }

    /** App pay needs a WeChat app whose API can pay. */
    protected boolean d() {
        if (context == null) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    protected void pay(Request2 request) throws JSONException {
        JSONObject params = request.getParams();
        String appId = params.optString("appid");
        String prepayId = params.optString("prepayid");
        String mwebUrl = params.optString("mweb_url");
        if (!TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(appId) && d()) {
            FeatureJsObject order = new FeatureJsObject();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                order.putText(key, params.optString(key));
            }
            payInWeChatApp(request, appId, order);
        } else if (!TextUtils.isEmpty(mwebUrl) && c()) {
            payOnH5Page(request, mwebUrl);
        } else {
            request.getCallback().callback(
                    new Response2(Response2.CODE_GENERIC_ERROR, "WeChat pay is not available for this order"));
        }
    }

    /**
     * Pays in the WeChat app: sends the order (prepayid, partnerid, package, noncestr, timestamp,
     * sign) and answers when WeChat's result comes back: 0 paid, 100 cancelled, else 200.
     */
    protected void payInWeChatApp(ActionRequest request2, String appId, FeatureJsObject params) {
        final Request2 request = (Request2) request2;
        final Activity activity = request.getNativeInterface().getActivity();
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        final PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = params.getStringOrEmpty("partnerid");
        payReq.prepayId = params.getStringOrEmpty("prepayid");
        payReq.packageValue = params.getStringOrEmpty("package");
        payReq.nonceStr = params.getStringOrEmpty("noncestr");
        payReq.timeStamp = params.getStringOrEmpty("timestamp");
        payReq.sign = params.getStringOrEmpty("sign");
        if (!payReq.checkArgs()) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid order"));
            return;
        }
        final Context appContext = activity.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                appContext.unregisterReceiver(this);
                Intent wxIntent = intent.getParcelableExtra("key_resp_intent");
                api.handleIntent(wxIntent, new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                            request.getCallback().callback(Response2.SUCCESS);
                        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            request.getCallback().callback(Response2.CANCEL);
                        } else {
                            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR,
                                    "WeChat pay failed: " + baseResp.errCode + " " + baseResp.errStr));
                        }
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter(PAY_RESULT_ACTION + payReq.prepayId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        api.registerApp(appId);
        if (!api.sendReq(payReq)) {
            appContext.unregisterReceiver(receiver);
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "WeChat pay request not sent"));
        }
    }

    private void payOnH5Page(final Request2 request, final String mwebUrl) {
        final Activity activity = request.getNativeInterface().getActivity();
        String referer = null;
        AppInfo appInfo = request.getApplicationContext().getAppInfo();
        if (appInfo instanceof WebAppInfo && ((WebAppInfo) appInfo).getWxPay() != null) {
            referer = ((WebAppInfo) appInfo).getWxPay().getUrl();
        }
        final String payReferer = referer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5PayDialogHelper.show(activity, mwebUrl, payReferer, new PayResultCallback() {
                    @Override
                    public void onResult(int result, long remainingMs) {
                        Log.i(TAG, "H5 pay result " + result + ", " + remainingMs + " ms left");
                        if (result == 1) {
                            // handed to WeChat: the app's server tells whether it was paid
                            request.getCallback().callback(Response2.SUCCESS);
                        } else if (result == 2) {
                            request.getCallback().callback(new Response2(Response2.CODE_TIMEOUT, "timeout"));
                        } else {
                            request.getCallback().callback(Response2.CANCEL);
                        }
                    }
                });
            }
        });
    }
}
