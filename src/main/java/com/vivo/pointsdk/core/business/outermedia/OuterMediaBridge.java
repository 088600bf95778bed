/*
 * Connects a page's JavaScript bridge to AppDownloadManager and app downloads. A handler given
 * through setJsHandler is registered with the download manager for status and progress queries,
 * and release removes it again. Download requests arrive as JSON, start an install through
 * AppUtils, and report a result code back to the page by calling a named JavaScript function on
 * the view's thread.
 */
package com.vivo.pointsdk.core.business.outermedia;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.utils.UrlEncoder;
import com.vivo.pointsdk.core.business.common.AppDownloadManager;
import com.vivo.pointsdk.core.business.common.JsBridge;
import com.vivo.pointsdk.core.business.common.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge between the point SDK JavaScript interface and the hosted web page.
 */
public class OuterMediaBridge implements JsBridge {

    /**
     * May be null; getCurrentUrl then returns an empty string and evaluateJs does nothing.
     */
    private final CommonWebView webView;
    private WebViewWrapper jsCallback;

    public OuterMediaBridge(CommonWebView webView) {
        this.webView = webView;
    }

    @Override
    public void release() {
        AppDownloadManager.getInstance().removeDownloadCallback(jsCallback);
    }

    @Override
    public void setJsHandler(WebViewWrapper callback) {
        this.jsCallback = callback;
    }

    /**
     * Initializes the download manager, enables silent downloads and registers the handler before
     * replying "true" to callbackFunction; if setJsHandler has not run yet, null is registered and
     * no reply is sent.
     */
    @Override
    public void sendSuccess(String callbackFunction) {
        AppDownloadManager.getInstance().initialize();
        AppDownloadManager.getInstance().setSilentDownloadSupported(true);
        AppDownloadManager.getInstance().addDownloadCallback(jsCallback);
        if (jsCallback != null) {
            jsCallback.onMessage(callbackFunction, "true");
        }
    }

    @Override
    public void sendFailure(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String id = jsonObject.optString("id");
                String packageName = jsonObject.optString("packageName");
                String thirdParam = jsonObject.optString("thirdParam");
                String thirdStParam = jsonObject.optString("thirdStParam");
                String thName = jsonObject.optString("thName");
                String thHalfDisplay = jsonObject.optString("thHalfDisplay");
                String downloadCallback = jsonObject.optString("callbackFunctionOnce");
                String port = UrlEncoder.getPort(webView);
                Activity context = null;
                int errorCode;
                if (webView != null) {
                    context = webView.getActivity();
                }
                // Result code: -2 when there is no activity to start the download from, 0 when
                // AppUtils.downloadApp returns true, -1 when it returns false.
                if (context == null) {
                    errorCode = -2;
                } else {
                    boolean res = AppUtils.downloadApp(context, id, packageName, thirdParam,
                            thirdStParam, port, thName, thHalfDisplay);
                    errorCode = res ? 0 : -1;
                }
                // The reply echoes the request JSON under "appInfo" next to the code, e.g.
                // {"appInfo":{...},"code":0}.
                JSONObject params = new JSONObject();
                params.put("appInfo", jsonObject);
                params.put("code", errorCode);
                String message = params.toString();
                String messageEncode = AppUtils.encodeMessage(message);

                // When encodeMessage returns its input unchanged, each backslash is doubled so the
                // text survives inside the single-quoted JS literal built by evaluateJs: a JSON
                // escape \" becomes \\" and the page reads back \".
                if (TextUtils.equals(message, messageEncode)) {
                    messageEncode = message.replace("\\", "\\\\");
                }
                // An empty callbackFunctionOnce still starts the download, but evaluateJs then
                // skips the reply.
                evaluateJs(downloadCallback, messageEncode);
            } catch (Exception e) {
                Logger.error("QuickAppAction", "downloadApp error", e);
            }
        }
    }

    /**
     * Forwards root and path to the download status query together with the registered handler.
     */
    @Override
    public void dispatchRequest(String method, String path, JSONArray root, JSONObject body) {
        AppDownloadManager.getInstance().requestMultipleDownloadStatus(root, path, jsCallback);
    }

    @Override
    public String getCurrentUrl() {
        return webView == null ? "" : webView.getUrl();
    }

    @Override
    public void dispatchResponse(String method, String path, JSONArray root, JSONObject body) {
        AppDownloadManager.getInstance().requestMultipleDownloadProgress(root, path, jsCallback);
    }

    /**
     * execute function in js
     *
     * @param function js function name
     * @param result result
     */
    @Override
    public void evaluateJs(final String function, final String result) {
        if (webView == null || TextUtils.isEmpty(function)) {
            return;
        }
        // Posting queues the call on the view's thread, and the view is checked again there.
        webView.post(new Task() {
            @Override
            public void execute() {
                if (webView == null) {
                    return;
                }
                // For function "cb" and result "true" this builds javascript:cb('true');, which
                // evaluateJavascript runs on KitKat and later and loadUrl runs as a javascript:
                // URL on older releases.
                final String js = "javascript:" + function + "('" + result + "');";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

}
