/*
 * JsBridge for an ordinary page. Instead of starting downloads, its hooks report to the
 * ResultListener given at construction, and the two dispatch hooks pass this bridge as the
 * ResultListener.Tag. sendSuccess calls back into the page with "true". After release, the hooks
 * report nothing and page callbacks are skipped.
 */
package com.vivo.pointsdk.core.business.jsbridge;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.core.business.common.JsBridge;
import com.vivo.pointsdk.core.business.common.JsBridgeImpl;
import com.vivo.pointsdk.core.business.common.WebViewWrapper;
import com.vivo.pointsdk.listener.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与web页面交互的JsBridge实现
 */

public class WebViewBridge implements JsBridge, ResultListener.Tag {

    private volatile WebViewWrapper jsHandler;

    private volatile WebView webView;

    /**
     * Cleared by release. Each hook copies it into a local first, so a release in between cannot
     * null it between the check and the call.
     */
    private ResultListener listener;


    public WebViewBridge(WebView webView, ResultListener listener) {
        this.webView = webView;
        this.listener = listener;
    }


    @Override
    public void release() {
        listener = null;
        webView = null;
    }

    @Override
    public void setJsHandler(WebViewWrapper jsHandler) {
        this.jsHandler = jsHandler;
        if (webView != null) {
            webView.addJavascriptInterface(new JsBridgeImpl(jsHandler), "pointjsbridge");
        }
    }


    @Override
    public void sendSuccess(String eventName) {
        // Calls the page function named eventName with the quoted string, e.g. onReady("true").
        evaluateJs(eventName, "true");
    }

    @Override
    public String getCurrentUrl() {
        if (webView == null) {
            return "";
        }
        return webView.getUrl();
    }

    @Override
    public void evaluateJs(final String cb, final String arg) {
        if (webView == null || TextUtils.isEmpty(cb)) {
            return;
        }
        webView.post(new Task() {
            @Override
            public void execute() {
                // The WebView may have been released after the task was posted.
                if (webView == null) {
                    return;
                }
                // 参数按 JS 字符串字面量转义，避免破坏脚本
                String js = "javascript:" + cb + "(" + JSONObject.quote(arg) + ");";
                // Android before KITKAT has no evaluateJavascript and takes the javascript: URL
                // through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

    @Override
    public void sendFailure(String content) {
        // Passes content to onSuccess with an empty second argument.
        ResultListener current = listener;
        if (current != null) {
            current.onSuccess(content, "");
        }
    }

    @Override
    public void dispatchRequest(String key, String cbId, JSONArray pkgQueue,
                                JSONObject jsonObject) {
        ResultListener current = listener;
        // A null jsonObject sends nothing. The JSON text goes out with cbId and this bridge, while
        // key and pkgQueue are not used here.
        if (current != null && jsonObject != null) {
            current.onSuccessWithTag(jsonObject.toString(), cbId, this);
        }
    }


    @Override
    public void dispatchResponse(String key, String cbId, JSONArray pkgQueue,
                                 JSONObject jsonObject) {
        ResultListener current = listener;
        // Same check as dispatchRequest, but reported through onFailure.
        if (current != null && jsonObject != null) {
            current.onFailure(jsonObject.toString(), cbId, this);
        }
    }

}
