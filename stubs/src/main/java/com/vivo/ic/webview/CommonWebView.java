// Stand-in for com.vivo.ic.webview.CommonWebView of the vendor web view SDK (older package): a
// system web view with the SDK's JS bridge (window.AppWebClient.invoke(name, data, callback)).
package com.vivo.ic.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CommonWebView extends WebView implements IBridge {

    public static final String BRIDGE_NAME = "AppWebClient";

    private final Map<String, CallBack> mJavaHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Whether pages may keep cookies. */
    protected boolean isCookieAccess = true;

    public CommonWebView(Context context) {
        this(context, true);
    }

    public CommonWebView(Context context, boolean enableBridge) {
        this(context, null, enableBridge);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    private CommonWebView(Context context, AttributeSet attrs, boolean enableBridge) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        if (enableBridge) {
            addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void invoke(final String name, final String data, final String callback) {
                    final CallBack handler = mJavaHandlers.get(name);
                    if (handler != null) {
                        mMainHandler.post(() -> handler.onCallBack(data, callback));
                    }
                }
            }, BRIDGE_NAME);
        }
    }

    public IBridge getBridge() {
        return this;
    }

    public void enableCookie(boolean enable) {
        isCookieAccess = enable;
        CookieManager.getInstance().setAcceptCookie(enable);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enable);
    }

    public void pauseWebView() {
        onPause();
    }

    public void resumeWebView() {
        onResume();
    }

    @Override
    public void addJavaHandler(String name, CallBack handler) {
        mJavaHandlers.put(name, handler);
    }

    @Override
    public void callJs(final String function, final CallBack callBack, String data) {
        if (function == null) {
            return;
        }
        final String script = function + "(" + JSONObject.quote(data == null ? "" : data) + ")";
        mMainHandler.post(() -> evaluateJavascript(script, value -> {
            if (callBack != null) {
                callBack.onCallBack(value, function);
            }
        }));
    }
}
