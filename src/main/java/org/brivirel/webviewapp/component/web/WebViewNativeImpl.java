package org.brivirel.webviewapp.component.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.brivirel.webviewapp.component.NativeComponent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system WebView behind ComponentWebView, the engine NestedWebView takes when the V5 kernel is
 * to be updated. Its own clients drive the component's listeners; the messages the page posts
 * (jsApi.postMessage) wait in the message array until sendPostMessage hands them to the component.
 */
public class WebViewNativeImpl extends WebView implements ComponentWebView {

    private static final String TAG = "WebViewNativeImpl";
    /** The name the page reaches this view's script interface under. */
    static final String JS_API = "jsApi";

    /** The app the web component belongs to; WebComponent sets them before it makes the view. */
    public static String sAppVersionName;
    public static String sAppPackageName;

    private NativeComponent mComponent;
    private final JSONArray mMessageArray = new JSONArray();
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private boolean mCustomVideoViewEnabled = true;
    private boolean mLoadFailed;

    private TitleListener mTitleListener;
    private ErrorListener mErrorListener;
    private PageStartListener mPageStartListener;
    private PageFinishListener mPageFinishListener;
    private PageLoadSuccessListener mPageLoadSuccessListener;
    private ScrollChangedListener mScrollChangedListener;
    private ProgressListener mProgressListener;
    private MessageListener mMessageListener;

    public WebViewNativeImpl(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
        }
        addJavascriptInterface(new JsApi(), JS_API);
        super.setWebViewClient(new ComponentClient());
        super.setWebChromeClient(new ComponentChromeClient());
    }

    /** What the page calls on window.jsApi. */
    class JsApi {
        @JavascriptInterface
        public void postMessage(String data) {
            synchronized (mMessageArray) {
                mMessageArray.put(data);
            }
        }

        /** The package and version of the app the page is shown in. */
        @JavascriptInterface
        public String getQaPackageInfo() {
            return packageInfo(sAppPackageName, sAppVersionName);
        }
    }

    static String packageInfo(String packageName, String versionName) {
        JSONObject info = new JSONObject();
        try {
            info.put(NestedWebView.JS_KEY_PACKAGE, packageName == null ? "" : packageName);
            info.put(NestedWebView.JS_KEY_VERSION_NAME, versionName == null ? "" : versionName);
        } catch (JSONException e) {
            Log.e(TAG, "packageInfo: ", e);
        }
        return info.toString();
    }

    private class ComponentClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadFailed = false;
            if (mPageStartListener != null) {
                mPageStartListener.onPageStart(url);
            }
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressListener != null) {
                mProgressListener.onProgressReset();
            }
            if (mPageFinishListener != null) {
                mPageFinishListener.onPageFinish(url, true, mMessageArray.length() > 0);
            }
            if (!mLoadFailed && mPageLoadSuccessListener != null) {
                mPageLoadSuccessListener.onPageLoadSuccess(url);
            }
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                mLoadFailed = true;
                if (mErrorListener != null) {
                    mErrorListener.onError(String.valueOf(request.getUrl()), error.getDescription(), "error");
                }
            }
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, request, error);
            }
        }
    }

    private class ComponentChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressListener != null) {
                mProgressListener.onProgressChanged(view, newProgress);
            }
            if (mWebChromeClient != null) {
                mWebChromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mTitleListener != null) {
                mTitleListener.onTitleReceived(title);
            }
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mCustomVideoViewEnabled && mWebChromeClient != null) {
                mWebChromeClient.onShowCustomView(view, callback);
            } else {
                callback.onCustomViewHidden();
            }
        }

        @Override
        public void onHideCustomView() {
            if (mWebChromeClient != null) {
                mWebChromeClient.onHideCustomView();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t);
        }
    }

    @Override
    public void setComponent(NativeComponent component) {
        mComponent = component;
    }

    @Override
    public NativeComponent getComponent() {
        return mComponent;
    }

    @Override
    public JSONArray getMessageArray() {
        return mMessageArray;
    }

    @Override
    public void clearMessageArray() {
        synchronized (mMessageArray) {
            while (mMessageArray.length() > 0) {
                mMessageArray.remove(0);
            }
        }
    }

    /** The messages the page posted go to the component as its message event, then are dropped. */
    @Override
    public void sendPostMessage() {
        String data;
        synchronized (mMessageArray) {
            if (mMessageArray.length() == 0) {
                return;
            }
            data = mMessageArray.toString();
        }
        clearMessageArray();
        if (mMessageListener != null) {
            mMessageListener.onMessage(NestedWebView.JS_SDK_API_POST_MESSAGE, data);
        }
        if (mComponent != null) {
            try {
                JSONObject detail = new JSONObject();
                detail.put(NestedWebView.KEY_DATA, new JSONArray(data));
                mComponent.sendEvent("bindmessage", "eventhandle", detail);
            } catch (JSONException e) {
                Log.e(TAG, "sendPostMessage: ", e);
            }
        }
    }

    @Override
    public void onWebViewDestroy() {
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        removeAllViews();
        destroy();
    }

    @Override
    public void onAttachedToWindowCompat() {
        onResume();
    }

    @Override
    public void onDetachedFromWindowCompat() {
        onPause();
    }

    @Override
    public void setWebChromeClient(Object webChromeClient) {
        mWebChromeClient = webChromeClient instanceof WebChromeClient ? (WebChromeClient) webChromeClient : null;
    }

    @Override
    public void setWebViewClient(Object webViewClient) {
        mWebViewClient = webViewClient instanceof WebViewClient ? (WebViewClient) webViewClient : null;
    }

    @Override
    public void setDomStorageEnabled(boolean domStorage) {
        getSettings().setDomStorageEnabled(domStorage);
    }

    @Override
    public void setJavaScriptEnabled(boolean jsEnabled) {
        getSettings().setJavaScriptEnabled(jsEnabled);
    }

    @Override
    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    @Override
    public Object getWebSettings() {
        return getSettings();
    }

    @Override
    public void setLayoutAlgorithm() {
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    @Override
    public int getScrollYCompat() {
        return getScrollY();
    }

    @Override
    public void setMixedContentMode(int mode) {
        getSettings().setMixedContentMode(mode);
    }

    @Override
    public void setUseWideViewPort(boolean useWideViewPort) {
        getSettings().setUseWideViewPort(useWideViewPort);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        getSettings().setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setAllowThirdPartyCookies(Boolean isAllowed) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, Boolean.TRUE.equals(isAllowed));
    }

    @Override
    public void setCustomVideoViewEnabled(boolean enable) {
        mCustomVideoViewEnabled = enable;
    }

    @Override
    public void setOnTitleReceiveListener(TitleListener listener) {
        mTitleListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnPageFinishListener(PageFinishListener listener) {
        mPageFinishListener = listener;
    }

    @Override
    public void setOnPageStartListener(PageStartListener listener) {
        mPageStartListener = listener;
    }

    @Override
    public void setOnPageLoadSuccessListener(PageLoadSuccessListener listener) {
        mPageLoadSuccessListener = listener;
    }

    @Override
    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    public void setOnProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void setOnMessageListener(MessageListener listener) {
        mMessageListener = listener;
    }
}
