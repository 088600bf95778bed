/*
 * Reads an app id, package name and signature from an optional account JSON object. With a null
 * object a debug line is logged and all three fields stay null; with an object, each missing key
 * becomes "".
 */
package org.brivirel.webviewapp.info;

import android.util.Log;

import org.json.JSONObject;

public class WxAccount {
    private String appId;
    private String packageName;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }

    public static WxAccount parseWxAccount(JSONObject jsonObj) {
        WxAccount wxAccount = new WxAccount();
        if (jsonObj != null) {
            wxAccount.appId = jsonObj.optString("appId");
            wxAccount.packageName = jsonObj.optString("package");
            wxAccount.sign = jsonObj.optString("sign");
        } else {
            Log.d("WebAppWXAccout", "no WebAppWXAccout");
        }
        return wxAccount;
    }

}
