package org.brivirel.features.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.wallet.sdk.pay.WalletPayCallback;
import com.vivo.wallet.sdk.pay.WalletPayManager;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * service.pay's cashier: the wallet's cashier pays an order (its "tn") when the wallet is there
 * (isAvailable); indirect pay (a WeChat mini program pays for the app) needs the WeChat app.
 * The answer of a cashier payment is the wallet's result, {"result": {...}}; without the wallet
 * it is 200, not paid.
 */
public class CashierHelper {

    private static final String TAG = "CashierHelper";
    private static final int FAILED = 200;
    private static final int INCORRECT_PARAMETERS = 202;

    /** The wallet's cashier can take payments. */
    public static boolean isAvailable() {
        Context context = org.brivirel.runtime.Runtime.getInstance().getContext();
        return context != null
                && WalletPayManager.getInstance(context).getStatus() != WalletPayManager.STATUS_NOT_INSTALLED;
    }

    /** Indirect pay goes through WeChat, so it needs the WeChat app. */
    public static boolean isIndirectPaySupported(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void requestPayment(final Request2 request) {
        if (!isAvailable()) {
            request.getCallback().callback(new Response2(FAILED, "cashier is not available"));
            return;
        }
        String tn;
        try {
            JSONObject orderInfo = new JSONObject(request.getRawParams());
            tn = orderInfo.optString("tn");
        } catch (JSONException e) {
            request.getCallback().callback(new Response2(FAILED, "cashier param is wrong"));
            return;
        }
        if (TextUtils.isEmpty(tn)) {
            request.getCallback().callback(new Response2(INCORRECT_PARAMETERS, "cashier Missing requirement arguments:tn"));
            return;
        }
        final Activity activity = request.getNativeInterface().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WalletPayManager.getInstance(activity).pay(activity, tn, new WalletPayCallback() {
                    @Override
                    public void onResult(Bundle bundle) {
                        JSONObject result = new JSONObject();
                        try {
                            JSONObject walletResult = new JSONObject();
                            if (bundle != null) {
                                for (String key : bundle.keySet()) {
                                    walletResult.put(key, bundle.get(key));
                                }
                            }
                            result.put("result", walletResult);
                        } catch (JSONException e) {
                            Logger.error(TAG, "cashier result", e);
                        }
                        request.getCallback().callback(new Response2(result));
                    }
                });
            }
        });
    }
}
