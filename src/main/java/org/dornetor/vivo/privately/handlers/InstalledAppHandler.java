/*
 * Collects the package name of every installed package and returns them to the page as one JSON
 * array string under appPackages. Any failure while building the list is answered with code 203.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Quick app api for getting installed native package
 */
public class InstalledAppHandler {
    private static String logTag = InstalledAppHandler.class.getSimpleName();

    /**
     * Returns a list of the installed native packages through the request callback.
     *
     * @param request api request
     */
    public static void getInstalledNativePackages(ApiRequest request) {
        Activity activity = request.getHost().getActivity();
        JSONObject data = null;
        try {
            data = buildPackagesJson(activity.getApplicationContext());
        } catch (Exception e) {
            SdkLogger.error(logTag, "getInstalledNativePackages error ", e);
        }
        // data stays null when building throws, so any exception, including one from the package
        // manager, yields 203 instead of a partial list.
        ApiResult apiResult = (data == null)
            ? new ApiResult(203, "jsonException ,can not get packages") : new ApiResult(data);
        request.getCallback().callback(apiResult);
    }

    private static JSONObject buildPackagesJson(Context context) throws JSONException {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = pManager.getInstalledPackages(0);
        JSONArray jsonArray = new JSONArray();
        for (PackageInfo packageInfo : packageInfoList) {
            // Null entries and empty names are skipped.
            String packageName = packageInfo == null ? null : packageInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                jsonArray.put(packageName);
            }
        }
        JSONObject jsonObject = new JSONObject();
        // The array is stored as its string form, so ["a","b"] arrives as the text ["a","b"] and
        // the page must parse it again.
        jsonObject.put("appPackages", jsonArray.toString());
        return jsonObject;
    }

}
