/*
 * Bridges web requests to the Alipay SDK: it starts a payment from an order string, reports the
 * SDK version, and tells whether the installed payment app is recent enough to pay in-app.
 * handleAction routes by action name. Payment and version results go back through the request
 * callback while handleAction itself returns SUCCESS, and the payment type comes back directly in
 * the returned response. Each payment attempt is reported to RuntimeStatistics both before and
 * after the SDK call.
 */
package org.brivirel.webviewfeature.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.PayUtils;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONException;
import org.json.JSONObject;

@Extensions(value = {
        @Extension2(name = "requestAliPayment", results = @Parameter(name = "orderInfo"))})
public class AliPay extends WebFeatureExtension {

    @Override
    protected Response2 handleAction(Request2 request)
            throws JSONException {
        String action = request.getAction();
        // Payment and version requests reply through the callback and still return SUCCESS here;
        // an unrecognised action returns NO_ACTION.
        if ("requestAliPayment".equals(action)) {
            requestPayment(request);
        } else if ("getVersion".equals(action)) {
            getSdkVersion(request);
        } else if ("getAliPaymentType".equals(action)) {
            return new Response2(getAliPaymentType(request));
        } else {
            return Response2.NO_ACTION;
        }
        return Response2.SUCCESS;
    }

    // Returns "app" only when the package is installed with versionCode above 73, e.g. 74; version
    // 73 or lower, or a missing package (NameNotFoundException, logged), gives "h5".
    private String getAliPaymentType(Request2 request) {
        Activity activity = request.getNativeInterface().getActivity();
        try {
            PackageInfo aliPackageInfo = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            if (aliPackageInfo != null && aliPackageInfo.versionCode > 73) {
                return "app";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WebviewAliPay", "getType fail ", e);
        }
        return "h5";
    }

    private void getSdkVersion(Request2 request) {
        Activity activity = request.getNativeInterface().getActivity();
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        JSONObject responseJSONObject = new JSONObject();
        try {
            responseJSONObject.put("version", version);
            request.getCallback().callback(new Response2(responseJSONObject));
        } catch (JSONException e) {
            Log.e("WebviewAliPay", "getSDKVersion fail " + e.getMessage());
            request.getCallback().callback(Response2.ERROR);
        }
    }

    private void requestPayment(Request2 request) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("pay_type", "chimera_ali_pay");
        // The extra statistics entry is recorded before the order is parsed, so it is kept even
        // when parsing fails.
        RuntimeStatistics.getInstance().recordBridgeExtra(request, params);
        String requestString = request.getRawParams();
        JSONObject jsonObject = new JSONObject(requestString);
        // getString throws JSONException when orderInfo is missing; the exception leaves
        // handleAction and the callback is never called.
        String orderInfo = jsonObject.getString("orderInfo");

        Activity activity = request.getNativeInterface().getActivity();
        // Two amount levels are derived from the order string, with third argument 0 and 1; they
        // are used only in the statistics report below.
        int level_total_amount = PayUtils.getAmountLevel(orderInfo,activity,0);
        int level_low_total_amount = PayUtils.getAmountLevel(orderInfo,activity,1);

        PayTask aliPayTask = new PayTask(activity);
        Map<String, String> resultMap = aliPayTask.payV2(orderInfo, true);
        JSONObject responseJSONObject = new JSONObject();
        // Every entry of the SDK's result map is copied into the response; the resultStatus entry
        // also triggers one statistics event carrying its value and both amount levels.
        for (String key : resultMap.keySet()) {
            String value = resultMap.get(key);
            if ("resultStatus".equals(key)) {
                Log.d("WebviewAliPay", "alipay status code = " + value);
                Map<String, String> reportParam = new HashMap<>();
                reportParam.put("pay_type", "chimera_ali_pay");
                reportParam.put("result_code", value);
                reportParam.put("err_msg", "onResp");
                reportParam.put("amount_level", Integer.toString(level_total_amount));
                reportParam.put("amount_low_level",
                        Integer.toString(level_low_total_amount));
                RuntimeStatistics.getInstance().recordBridgeEvent(request, reportParam);
                Log.i("WebviewAliPay", "onResp reportParam=" + reportParam);
            }
            try {
                responseJSONObject.put(key, value);
            } catch (JSONException e) {
                Log.e("WebviewAliPay", e.getMessage());
            }
        }
        request.getCallback().callback(new Response2(responseJSONObject));
    }

    @Override
    public String getFeatureName() {
        return "service.alipay";
    }
}
