/*
 * JsBridge for a page that can drive app downloads. Its hooks go to the AppDownloadManager
 * singleton, with the current jsHandler passed as the event callback. sendSuccess initializes the
 * manager and checks support, which must happen before the batch queries because they return early
 * until support is recorded. Page callbacks run on the WebView's thread.
 */
package com.vivo.pointsdk.core.business.jsbridge;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.core.business.common.AppDownloadManager;
import com.vivo.pointsdk.core.business.common.JsBridge;
import com.vivo.pointsdk.core.business.common.JsBridgeImpl;
import com.vivo.pointsdk.core.business.common.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带应用下载能力的JsBridge实现
 */

public class DirectWebViewBridge implements JsBridge {

    /**
     * Also serves as the EventCallback given to the manager, so setJsHandler must run before the
     * hooks. Volatile makes a value set on one thread visible to the others.
     */
    private volatile WebViewWrapper jsHandler;

    private volatile WebView webView;

    public DirectWebViewBridge(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void release() {
        // If this was the last callback, removing it unregisters the state listener. Dropping the
        // WebView turns pending posted tasks into no-ops.
        AppDownloadManager.getInstance().removeDownloadCallback(jsHandler);
        webView = null;
    }

    @Override
    public void setJsHandler(WebViewWrapper jsHandler) {
        // Each call adds a new JsBridgeImpl under "pointjsbridge", which replaces any earlier
        // object under that name.
        this.jsHandler = jsHandler;
        if (webView != null) {
            webView.addJavascriptInterface(new JsBridgeImpl(jsHandler), "pointjsbridge");
        }
    }

    @Override
    public void sendSuccess(String eventName) {
        //检查app是否支持静默下载,并设置相应的下载回调
        AppDownloadManager.getInstance().initialize();
        AppDownloadManager.getInstance().checkSupport(jsHandler, eventName);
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
                // Checked again inside the task because release may run before the posted task
                // executes.
                if (webView == null) {
                    return;
                }
                // 参数按 JS 字符串字面量转义，避免破坏脚本
                String js = "javascript:" + cb + "(" + JSONObject.quote(arg) + ");";
                // evaluateJavascript exists from KITKAT on. Older versions run the same
                // javascript: URL through loadUrl.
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
        AppDownloadManager.getInstance().downloadApp(content, jsHandler);
    }

    @Override
    public void dispatchRequest(String key, String cbId, JSONArray pkgQueue,
                                JSONObject jsonObject) {
        // The reply reaches jsHandler.onMessage under cbId, and only if silent download support
        // has been recorded.
        AppDownloadManager.getInstance().requestMultipleDownloadStatus(pkgQueue, cbId, jsHandler);
    }


    @Override
    public void dispatchResponse(String key, String cbId, JSONArray pkgQueue,
                                 JSONObject jsonObject) {
        AppDownloadManager.getInstance().requestMultipleDownloadProgress(pkgQueue, cbId, jsHandler);
    }

}
