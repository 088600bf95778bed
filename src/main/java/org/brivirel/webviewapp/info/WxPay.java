/*
 * Reads a package name, signature and URL from an optional payment JSON object. A null object
 * leaves all three null after a debug log, while missing keys in a present object become "".
 */
package org.brivirel.webviewapp.info;

import android.util.Log;

import org.json.JSONObject;

public class WxPay {
    private String packageName;
    private String sign;
    private String url;

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }

    public String getUrl() {
        return url;
    }

    public static WxPay parseWxPay(JSONObject jsonObj) {
        WxPay wxPay = new WxPay();
        if (jsonObj != null) {
            wxPay.packageName = jsonObj.optString("package");
            wxPay.sign = jsonObj.optString("sign");
            wxPay.url = jsonObj.optString("url");
        } else {
            Log.d("WebAppWXPay", "no WebAppWXPay");
        }
        return wxPay;
    }

}
