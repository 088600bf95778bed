/*
 * Handles a tap on a pushed notification: onReceive reads the extras that PenetrateMessage
 * attached and routes on skipClientType. "1" opens skipClientPackage, with skipContent as the data
 * URI when present. If that package is not installed, launchAppStoreDetail opens a store details
 * page for it, passing the tracking fields as JSON. "0" views skipContent inside this app. Any
 * other value, or "0" without skipContent, does nothing. The fields are overwritten on every
 * receive and only carry values from the extras to the branch that uses them.
 */
package com.vivo.vmcssdk;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PenetrateMessageBroadcastReceiver extends BroadcastReceiver {

    private String skipContent;
    private String skipClientType;
    private String skipClientPackage;
    private String channelCode;
    private String templateId;
    private String clientId;

    @Override
    public void onReceive(Context context, Intent intent) {
        skipContent = intent.getStringExtra("skipContent");
        skipClientType = intent.getStringExtra("skipClientType");
        skipClientPackage = intent.getStringExtra("skipClientPackage");
        channelCode = intent.getStringExtra("channelCode");
        templateId = intent.getStringExtra("templateId");
        clientId = intent.getStringExtra("clientId");

        Log.d("PenetrateReceiver", "onReceive skipContent: " + skipContent + " skipClientType: " + skipClientType + " skipClientPackage: " + skipClientPackage);

        // Putting the literal first means a null type falls through to the later checks instead of
        // throwing.
        if ("1".equals(skipClientType)) { // should jump to third party app
            if (PackageUtils2.isPackageInstalled(context, skipClientPackage)) { // launch the app
                try {
                    Intent startIntent = new Intent();
                    startIntent.setPackage(skipClientPackage);
                    if (skipContent != null) {
                        startIntent.setData(Uri.parse(skipContent));
                    }
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("PenetrateReceiver", "Fail to launch deeplink", e);
                }
            } else { // jump to the market
                // org.json drops a key whose value is null, so absent extras leave their keys out.
                // For example, with only channelCode present the string is {"channelCode":"x"}.
                JSONObject thirdStParamJsonObject = new JSONObject();
                try {
                    thirdStParamJsonObject.put("channelCode", channelCode);
                    thirdStParamJsonObject.put("templateId", templateId);
                    thirdStParamJsonObject.put("clientId", clientId);
                } catch (JSONException e) {
                    Logger.e("PenetrateReceiver", "construct thirdStParam failed " + e);
                }
                launchAppStoreDetail(context, "", skipClientPackage, thirdStParamJsonObject.toString());
            }
        } else if ("0".equals(skipClientType) && skipContent != null) { // should jump to this app;
            try {
                Intent startIntent = new Intent();
                // Restricting the intent to this package means only this app's activities can
                // resolve the URI. A URI nothing here handles ends in the caught
                // ActivityNotFoundException.
                startIntent.setPackage(context.getPackageName());
                startIntent.setAction(Intent.ACTION_VIEW);
                startIntent.setData(Uri.parse(skipContent));
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            } catch (ActivityNotFoundException e) {
                Log.d("PenetrateReceiver", "Fail to launch deeplink", e);
            }
        }
    }

    public void launchAppStoreDetail(Context context, String pkgName, String downloadPkgName, String thirdStParam) {
        Intent intent = new Intent();
        Uri uri = new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", downloadPkgName)
                .build();
        intent.setPackage("com.evmerel.appstore");
        intent.setData(uri);
        Map<String, String> map = new HashMap();
        map.put("is_auto_down", "false");
        map.put("th_name", context.getPackageName());
        map.put("third_st_param", thirdStParam);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast is needed because Map does not extend Serializable while HashMap does. The
        // store receives the auto-download flag, this app's package as the caller name and the
        // tracking JSON.
        intent.putExtra("param", (HashMap) map);
        context.startActivity(intent);
    }

}
