// Stand-in for com.vivo.ic.webkit.CookieManager of the vendor web view SDK: hands on to the system
// android.webkit.CookieManager.
package com.vivo.ic.webkit;

import android.webkit.ValueCallback;

public class CookieManager {

    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() {
        return sInstance;
    }

    private android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) { system().setAcceptCookie(accept); }
    public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        system().setAcceptThirdPartyCookies(webview.getSystemWebView(), accept);
    }
    public void setCookie(String url, String value) { system().setCookie(url, value); }
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) { system().setCookie(url, value, callback); }
    public String getCookie(String url) { return system().getCookie(url); }
    public void removeAllCookies(ValueCallback<Boolean> callback) { system().removeAllCookies(callback); }
    public void removeSessionCookies(ValueCallback<Boolean> callback) { system().removeSessionCookies(callback); }
    public void removeAllCookie() { system().removeAllCookies(null); }
    public void removeSessionCookie() { system().removeSessionCookies(null); }
    public boolean hasCookies() { return system().hasCookies(); }
    public void flush() { system().flush(); }
}
