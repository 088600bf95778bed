/*
 * Webview for real-name pages that registers the shared JavaHandler bridge and replaces the base
 * cookie set with a fixed group of app, device, locale and account values.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.util.HashMap;
import java.util.Locale;

/**
 * 专门处理特殊逻辑的webview
 */
public class RealnameWebview extends BaseWebview {

    private static final String TAG = "GameWeb-RealnameWebview";
    public RealnameWebview(Context context) {
        super(context);
    }

    @Override
    protected void initWebViewNativeApi() {
        // Because JavaHandler is a singleton, this makes this webview and its inherited activity
        // the ones every shared handler now uses.
        JavaHandler.getInstance().initJavaHandler(this, this.mActivity);
    }

    @Override
    public HashMap<String, String> resetBaseCookies(HashMap<String, String> logins) {
        if (logins == null) {
            // A null input yields a new empty map rather than null, so callers can always iterate
            // the result.
            return new HashMap(0);
        }
        // Clears the caller's own map, so earlier entries are dropped and the same map object is
        // refilled and returned.
        logins.clear();
        logins.put("hybrid_app_version_code", String.valueOf(PackageUtils2.getAppVersionCode(this.mContext)));
        logins.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        // The default locale text, such as "zh_CN", is encoded before it is stored, and the same
        // value also goes under "language".
        logins.put("vvc_locale", CookieHelpers.encodeUTF(Locale.getDefault().toString()));
        logins.put("language", CookieHelpers.encodeUTF(Locale.getDefault().toString()));
        logins.put("vvc_model", mCommonWebViewClient.getModel());
        logins.put("vvc_vaid", mCommonWebViewClient.getVaid());
        logins.put("vvc_imei", mCommonWebViewClient.getImei());
        logins.put("vvc_openid", mCommonWebViewClient.getOpenId());
        // The same token is stored under two keys, "vvc_r" and "vvc_n".
        logins.put("vvc_r", mCommonWebViewClient.getToken());
        logins.put("vvc_n", mCommonWebViewClient.getToken());
        logins.put("vvc_p", mCommonWebViewClient.getUserName());
        logins.put("vvc_emmcid", DeviceInfo.getDeviceId());
        logins.put("vvc_pn", "com.vivo.quickgamecenter");
        return logins;
    }
}
