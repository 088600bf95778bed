/*
 * Wraps one of two ComponentWebView engines in a FrameLayout, so the component code can hold a
 * single view type whichever engine backs it. The constructor picks the engine once, stores it in
 * mWebView and adds it as the first child. Almost every interface method then forwards straight to
 * that delegate, so listeners, settings, history, the component link and the post-message queue
 * all live in the inner view. Scroll calls are the exception: they use the inner view's own View
 * methods.
 */
package org.brivirel.webviewapp.component.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.PackageUtils2;

import org.brivirel.webviewapp.component.NativeComponent;
import org.json.JSONArray;

public class NestedWebView extends FrameLayout implements ComponentWebView {

    private static final String TAG = "MockWebView";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String PAGE_ID = "pageId";
    public static final String KEY_DATA = "data";
    public static final String JS_SDK_API = "h5:api";
    public static final String JS_SDK_API_NAME = "name";
    public static final String JS_SDK_API_PARAM = "param";

    public static final String JS_SDK_USER_MSG = "userMsg";
    public static final String COMPONENT_ID = "componentId";

    public static final String JPOST_MESSAGE_NAVIGATE_BACK = "postmessage-navigateback";
    public static final String JS_SDK_API_POST_MESSAGE = "postMessage";  // 页面调用jsApi.postMessage
    public static final String JS_SDK_API_NAVIGATE_BACK = "navigateBack"; // 页面按返回键.

    // constance for qa package info JSonObject
    public static final String JS_KEY_NAME = "name";
    public static final String JS_KEY_VERSION_CODE = "versionCode";
    public static final String JS_KEY_VERSION_NAME = "versionName";
    public static final String JS_KEY_TOOLKIT_VERSION = "toolkit";
    public static final String JS_KEY_PACKAGE = "package";
    public static final String JS_KEY_PACKAGE_TIMESTAMP = "package_timeStamp";
    public static final String JS_KEY_MIN_PLATFORM_VERSION = "minPlatformVersion";

    public static final int VERSION_CODE_INVALID = -1;
    public static final int VERSION_CODE_EMPTY = 10000;
    private static final String isNative = "isNative";
    private static final String isV5 = "isV5";

    /**
     * The engine every forwarding method talks to. It is also the first child of this frame,
     * unless setWebView later replaces it.
     */
    ComponentWebView mWebView;

    /**
     * Only swaps the field. The view added as a child in the constructor stays in the layout,
     * while every later forwarded call reaches the new delegate.
     */
    public void setWebView(ComponentWebView webView) {
        mWebView = webView;
    }

    public ComponentWebView getWebView() {
        return mWebView;
    }

    public NestedWebView(Context context) {
        super(context);
        // The engine is chosen once per instance: WebViewV5Impl when
        // PackageUtils2.needsSingularityUpdate returns false for the given package name, and
        // WebViewNativeImpl when it returns true.
        if (!PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
            mWebView = new WebViewV5Impl(context);
        } else {
            mWebView = new WebViewNativeImpl(context);
        }
        // The delegate must also be a View, or this cast throws ClassCastException. Because it is
        // added first, it sits beneath any child added later, such as the progress bar that
        // WebComponent adds.
        addView((View) mWebView);
    }

    /**
     * These are not tied to this frame's own attach and detach callbacks, which are not overridden
     * here. The delegate sees these events only when a caller invokes these methods.
     */
    @Override
    public void onAttachedToWindowCompat() {
        mWebView.onAttachedToWindowCompat();
    }
    @Override
    public void onDetachedFromWindowCompat() {
        mWebView.onDetachedFromWindowCompat();
    }

    /**
     * The boxed Boolean is passed on as is, so a null reaches the delegate unchanged.
     */
    @Override
    public void setAllowThirdPartyCookies(Boolean allow) {
        mWebView.setAllowThirdPartyCookies(allow);
    }
    @Override
    public void onResume() {
        mWebView.onResume();
    }

    private boolean isWeixinPay(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay");
    }

    private boolean isAlipay(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    private boolean isQQLogin(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("wtloginmqq:");
    }

    private boolean isUrlValid(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    private boolean isTel(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("tel:")
                || url.startsWith("TEL:"));
    }

    private boolean isShortMessage(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("sms:");
    }

    /**
     * The component is kept by the delegate, not here; getComponent reads it back from there.
     */
    @Override
    public void setComponent(NativeComponent component) {
        mWebView.setComponent(component);
    }
    @Override
    public NativeComponent getComponent() {
        return mWebView.getComponent();
    }
    /**
     * Messages queued for the page are held in the delegate. WebComponent triggers sendPostMessage
     * when the hybrid manager reports a change in visited pages.
     */
    @Override
    public JSONArray getMessageArray() {
        return mWebView.getMessageArray();
    }
    @Override
    public void clearMessageArray() {
        mWebView.clearMessageArray();
    }
    @Override
    public void sendPostMessage() {
        mWebView.sendPostMessage();
    }


    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }
    @Override
    public void goBack() {
        mWebView.goBack();
    }
    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
    /**
     * Destroys only the engine, which stays a child of this frame until the frame itself is
     * removed.
     */
    @Override
    public void destroy() {
        mWebView.destroy();
    }
    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }
    @Override
    public void onPause() {
        mWebView.onPause();
    }
    /**
     * The script and callback go straight to the engine. WebComponent calls this with a null
     * callback when it does not need the result.
     */
    @Override
    public void evaluateJavascript(String script,
                                     ValueCallback<String> resultCallback) {
        mWebView.evaluateJavascript(script, resultCallback);
    }
    @Override
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }
    @Override
    public int getContentHeight() {
        return mWebView.getContentHeight();
    }
    @Override
    public int getScrollYCompat() {
        return mWebView.getScrollYCompat();
    }
    @Override
    public float getScale() {
        return mWebView.getScale();
    }
    /**
     * Typed as Object so that either engine can return its own settings type.
     */
    @Override
    public Object getWebSettings() {
        return mWebView.getWebSettings();
    }
    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }
    @Override
    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }
    @Override
    public void clearMatches() {
        mWebView.clearMatches();
    }
    @Override
    public void clearFormData() {
        mWebView.clearFormData();
    }
    /**
     * Overrides ViewGroup.removeAllViews. Calling it on this frame clears the delegate's children,
     * while the delegate and any sibling such as the progress bar stay attached here.
     */
    @Override
    public void removeAllViews() {
        mWebView.removeAllViews();
    }
    @Override
    public void removeJavascriptInterface(String name) {
        mWebView.removeJavascriptInterface(name);
    }
    @Override
    public void onWebViewDestroy() {
        mWebView.onWebViewDestroy();
    }
    /**
     * Each listener setter only stores the listener on the delegate, replacing any earlier one.
     * WebComponent passes null to detach a listener.
     */
    @Override
    public void setOnPageStartListener(ComponentWebView.PageStartListener pageStartListener) {
        mWebView.setOnPageStartListener(pageStartListener);
    }
    @Override
    public void setOnPageFinishListener(ComponentWebView.PageFinishListener pageFinishListener) {
        mWebView.setOnPageFinishListener(pageFinishListener);
    }
    @Override
    public void setOnProgressListener(ComponentWebView.ProgressListener progressListener) {
        mWebView.setOnProgressListener(progressListener);
    }
    @Override
    public void setOnPageLoadSuccessListener(ComponentWebView.PageLoadSuccessListener pageLoadSuccessListener) {
        mWebView.setOnPageLoadSuccessListener(pageLoadSuccessListener);
    }
    @Override
    public void setOnTitleReceiveListener(ComponentWebView.TitleListener titleListener) {
        mWebView.setOnTitleReceiveListener(titleListener);
    }
    @Override
    public void setOnErrorListener(ComponentWebView.ErrorListener errorListener) {
        mWebView.setOnErrorListener(errorListener);
    }
    @Override
    public void setOnMessageListener(ComponentWebView.MessageListener messageListener) {
        mWebView.setOnMessageListener(messageListener);
    }
    @Override
    public void setOnScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        mWebView.setOnScrollChangedListener(scrollChangedListener);
    }
    /**
     * Clients are untyped so that the delegate decides which client class it accepts and casts to
     * it.
     */
    @Override
    public void setWebViewClient(Object webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }
    @Override
    public void setWebChromeClient(Object webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }
    @Override
    public void flingScroll(int vx, int vy) {
        mWebView.flingScroll(vx, vy);
    }
    /**
     * Goes through the delegate's View.scrollTo rather than the interface. Because this also
     * overrides View.scrollTo on the frame, scrolling the frame moves the engine's content while
     * the frame itself stays put.
     */
    @Override
    public void scrollTo(int x, int y) {
        ((View) mWebView).scrollTo(x, y);
    }
    @Override
    public void scrollBy(int x, int y) {
        ((View) mWebView).scrollBy(x, y);
    }
    /**
     * Each settings setter forwards its value unchanged, and the delegate maps it onto its own
     * settings object.
     */
    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        mWebView.setJavaScriptEnabled(enabled);
    }
    @Override
    public void setLayoutAlgorithm() {
        mWebView.setLayoutAlgorithm();
    }
    @Override
    public void setDomStorageEnabled(boolean enabled) {
        mWebView.setDomStorageEnabled(enabled);
    }
    @Override
    public void setUseWideViewPort(boolean use) {
        mWebView.setUseWideViewPort(use);
    }
    @Override
    public void setMixedContentMode(int mode) {
        mWebView.setMixedContentMode(mode);
    }
    @Override
    public void setTextZoom(int textZoom) {
        mWebView.setTextZoom(textZoom);
    }
    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mWebView.setMediaPlaybackRequiresUserGesture(require);
    }
    @Override
    public void setCustomVideoViewEnabled(boolean enabled) {
        mWebView.setCustomVideoViewEnabled(enabled);
    }
}
