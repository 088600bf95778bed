/*
 * Answers a bridge request with the SIM operator code from TelephonyManager.getSimOperator
 * (MCC+MNC), wrapped as {"operator": code}. It answers 1001 when hasSimCard finds no usable card
 * and 1002 when the operator string comes back empty.
 */
package com.vivo.hybrid.privately.bridge;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SimOperatorHandler {
    public static void getSimOperator(ActionRequest req) throws JSONException {
        //1001:无卡，1002:取值失败

        Context context = req.hybridManager().getActivity();
        if (!hasSimCard(context)) {
            req.callback().answer(new ActionResponse(1001, "No sim card."));
            return;
        }
        // 获取 TelephonyManager 实例
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorCode = telephonyManager.getSimOperator();
        if (!TextUtils.isEmpty(simOperatorCode)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operator", simOperatorCode);
            req.callback().answer(new ActionResponse(ActionResponse.CODE_SUCCESS, jsonObject));
        } else {
            req.callback().answer(new ActionResponse(1002, "Get operation failed."));
        }
    }

    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = true;
        // From Android Q on, only a READY SIM state counts as a card, so an absent, locked or
        // not-ready SIM all answer 1001. Earlier versions treat an empty operator string as no
        // card, so there an empty operator usually yields 1001 rather than 1002.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                result = false;
            }
        } else {
            if (TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                result = false;
            }
        }
        return result;
    }
}
