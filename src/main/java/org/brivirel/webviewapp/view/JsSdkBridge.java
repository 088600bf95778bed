/*
 * Exposes methods that JavaScript in a web view calls through @JavascriptInterface, each resolving
 * its state through the WebHybridManager kept from construction until release(). getPostMessage
 * drains the messages queued on the NestedWebView that hosts a page into a JSON object under
 * "userMsg", getAppInfo serializes the app's metadata, and backChimera hands a back press to the
 * root view. Every method walks the manager, page and view chain step by step and, when a link is
 * missing, logs and returns a default instead of throwing. Android calls these methods on a
 * background thread, so view work is posted to the view.
 */
package org.brivirel.webviewapp.view;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.vivo.v5.webkit.V5Loader;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.ReleasableBridge;
import org.brivirel.model.AppInfo;
import org.brivirel.model.ToolkitInfo;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.web.NestedWebView;
import org.brivirel.webviewapp.component.web.WebComponent;
import org.brivirel.webviewapp.page.WebPageManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsSdkBridge implements ReleasableBridge {
    private final String tag = "JsSdkBridge";

    /**
     * Null when the constructor got a manager that is not a WebHybridManager, or after release();
     * every method checks it first. Protected so WebJsSdkBridge can reach it.
     */
    protected WebHybridManager hybridManager = null;

    /**
     * Accepts any HybridManager but keeps only a WebHybridManager; any other type is logged and
     * leaves the field null, so every bridge call falls back to its default result.
     */
    public JsSdkBridge(HybridManager hybridManager) {
        if (hybridManager instanceof WebHybridManager) {
            this.hybridManager = (WebHybridManager) hybridManager;
        } else {
            Log.e(tag, "JsSdkBridge hybridManager is not instance WebHybridManager");
        }
    }

    @Override
    public void release() {
        // After this, JavaScript calls still succeed but return their defaults instead of reaching
        // the released manager.
        hybridManager = null;
    }

    @JavascriptInterface
    public String getPostMessage(int pageId, String pagePath) {
        String message = "";
        // The object is prefilled with an empty "userMsg" array, so every failure path still
        // returns {"userMsg":[]} rather than an empty string.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            json.put("userMsg", array);
            if (hybridManager != null) {
                WebPageManager pageManager = hybridManager.getPageManager();
                if (pageManager != null) {
                    // The page is found by both its id and its path; only a WebComponent result
                    // has a host that keeps a message queue.
                    NativeComponent component = pageManager.getPageComponent(pageId, pagePath);
                    if (component instanceof WebComponent) {
                        WebComponent webComponent = (WebComponent) component;
                        NestedWebView host = (NestedWebView) webComponent.getHostView();
                        if (host != null) {
                            JSONArray messageArray = host.getMessageArray();
                            if (messageArray != null && messageArray.length() > 0) {
                                json.put("userMsg", messageArray);
                                // Serializing before clearArray fixes the returned text first, so
                                // clearing the host's queue cannot alter it and the same messages
                                // are not handed out again on the next poll.
                                message = json.toString();
                                host.clearMessageArray();
                            } else {
                                Log.w(tag, "@JSDK getPostMessage message is null.");
                            }
                        } else {
                            Log.w(tag, "@JSDK getPostMessage host is null.");
                        }
                    } else {
                        Log.w(tag, "@JSDK getPostMessage webComponent is null.");
                    }
                } else {
                    Log.w(tag, "@JSDK getPostMessage pageManager is null.");
                }
            } else {
                Log.e(tag, "@JSDK getPostMessage mWebHybridManager is null.");
            }
        } catch (JSONException e) {
            Log.e(tag, "@JSDK getPostMessage error:" + e);
        }
        // Reached with an empty message when the queue was empty, a link was missing or a
        // JSONException occurred; all of these return the prefilled object.
        if (TextUtils.isEmpty(message)) {
            message = json.toString();
        }
        return message;
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Stays "{}" when the manager or its AppInfo is null, so callers get valid JSON either
        // way.
        JSONObject json = new JSONObject();
        if (hybridManager != null) {
            AppInfo appInfo = hybridManager.getAppInfo();
            if (appInfo != null) {
                try {
                    json.put("package", appInfo.getPackage());
                    json.put("name", appInfo.getName());
                    json.put("versionName", appInfo.getVersionName());
                    json.put("versionCode", appInfo.getVersionCode());
                    json.put("minPlatformVersion", appInfo.getMinPlatformVersion());
                    ToolkitInfo toolKit = appInfo.getToolkitInfo();
                    // A missing ToolkitInfo still writes both toolkit keys as empty strings, so
                    // the key set is the same whenever AppInfo exists.
                    json.put("toolkit", toolKit != null ? toolKit.getToolkit() : "");
                    json.put("package_timeStamp", toolKit != null ? toolKit.getTimeStamp() : "");
                } catch (JSONException e) {
                    Log.e(tag, "@JSDK getAppInfo exception : " + e.getMessage());
                }
            }
        } else {
            Log.e(tag, "getAppInfo mWebHybridManager is null.");
        }
        String message = json.toString();
        if (TextUtils.isEmpty(message)) {
            Log.e(tag, "getAppInfo message is empty.");
        }
        return message;
    }

    @JavascriptInterface
    public void backChimera() {
        if (hybridManager != null) {
            HybridView companion = hybridManager.getHybridView();
            if (companion != null) {
                View view = companion.getWebView();
                if (view instanceof WebRootView) {
                    final View webView = view;
                    // onBackPressed touches the view hierarchy, so it is posted to the view's
                    // thread rather than run on the JavaScript bridge thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((WebRootView) webView).onBackPressed();
                        }
                    });
                } else {
                    Log.e(tag, "@JSDK view is not WebRootView.");
                }
            } else {
                Log.e(tag, "@JSDK back pageManager is null.");
            }
        } else {
            Log.e(tag, "@JSDK back mHybridManager is null.");
        }
    }

    @JavascriptInterface
    public boolean isV5Loaded() {
        // True only when V5Loader reports error code 0; any other code gives false.
        return V5Loader.getErrorCode() == 0;
    }
}
