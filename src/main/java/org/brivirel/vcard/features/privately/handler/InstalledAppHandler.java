/*
 * Lists the names of all packages the package manager reports as installed and sends them to the
 * card. getInstalledPackagesJson builds the list; the public method turns any failure into code
 * 203.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppHandler {

    private static String TAG = "InstalledAppHandler";

    public static void getInstalledNativePackages(final RequestContext requestContext) {
        Activity activity = requestContext.getNativeInterface().getActivity();

        // data stays null on any exception, which selects the 203 response below.
        JSONObject data = null;
        try {
            data = getInstalledPackagesJson(activity.getApplicationContext());
        } catch (Exception e) {
            CardLogger.error(TAG, "getInstalledNativePackages error ", e);
        }

        BridgeResponse response;
        if (null == data) {
            response = new BridgeResponse(203,
                    "jsonException ,can not get packages");
        } else {
            response = new BridgeResponse(data);
        }
        requestContext.getCallback().callback(response);
    }

    private static JSONObject getInstalledPackagesJson(Context context) throws
            JSONException {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        JSONArray packagesJson = new JSONArray();
        // Null entries and empty package names are skipped.
        for (PackageInfo packageInfo : packages) {

            String packageName =
                    packageInfo == null ? null : packageInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                packagesJson.put(packageName);
            }
        }
        JSONObject json = new JSONObject();
        // The array is stored as its JSON text, so appPackages is a string such as ["a.b","c.d"],
        // not a nested array.
        json.put("appPackages", packagesJson.toString());
        return json;
    }
}
