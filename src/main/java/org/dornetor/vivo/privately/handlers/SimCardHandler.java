/*
 * Reports the SIM's operator code as a JSON object under "operator", answering with code 1001 when
 * no usable SIM is detected and 1002 when the operator string comes back empty.
 */
package org.dornetor.vivo.privately.handlers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;

public class SimCardHandler {

    public static void getSimOperator(ApiRequest request) throws JSONException {
        Context context = request.getPages().getActivity();
        if (!hasSimCard(context)) {
            request.getCallback().respond(new ApiResult(1001, "No sim card."));
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            request.getCallback().respond(new ApiResult(1002, "Get operation failed."));
            return;
        }

        JSONObject simInfo = new JSONObject();
        simInfo.put("operator", operator);
        request.getCallback().respond(new ApiResult(ApiResult.CODE_SUCCESS, simInfo));
    }

    /**
     * On Android Q and later, a SIM counts as present only in SIM_STATE_READY. Earlier versions
     * take a non-empty operator string as proof, so there the 1002 branch is reached only if the
     * value changes between the two reads.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return !TextUtils.isEmpty(telephonyManager.getSimOperator());

    }
}
