/*
 * Hosts one web engine inside a FrameLayout and forwards every WebViewApi call to it. The
 * constructor picks the engine: the native implementation when
 * PackageUtils2.needsSingularityUpdate reports that "com.vivo.singularity" needs an update,
 * otherwise QaWebViewV5Impl. That choice is also recorded in a process-wide static flag, which the
 * static debugging switch and getUseV5 read without needing an instance.
 */
package org.brivirel.webviewapp.app;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.PackageUtils2;

import org.brivirel.webviewapp.component.web.QaWebViewNativeImpl;
import org.brivirel.webviewapp.component.web.WebViewApi;

public class QaWebView extends FrameLayout implements WebViewApi {
    /**
     * The engine chosen in the constructor; it is also this layout's only child, so every
     * forwarded call acts on the visible view.
     */
    WebViewApi mWebView;
    /**
     * Shared by all instances and starts as true. A constructor can only set it to false, never
     * back, so once any instance falls back to the native engine it reads false for the rest of
     * the process.
     */
    private static boolean useV5 = true;

    /**
     * Picks the engine class from the shared flag, so a call made before any QaWebView is built
     * always goes to the V5 implementation.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (useV5) {

            QaWebViewV5Impl.setWebContentsDebuggingEnabled(enabled);
        } else {
            QaWebViewNativeImpl.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public QaWebView(Context context) {
        super(context);

        // The same package check that WebResourceHelper uses to choose a response class, which
        // keeps the engine and its resource responses of matching types.
        if (PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
            mWebView = new QaWebViewNativeImpl(context);
            useV5 = false;
        } else {
            mWebView = new QaWebViewV5Impl(context);
        }

        // The cast requires each implementation to be a View; a WebViewApi that is not a View
        // would throw ClassCastException here.
        addView((View) mWebView);
    }


    /**
     * Reflects constructions so far rather than a fresh check, so it can change from true to false
     * after a later instance takes the native path.
     */
    public static boolean getUseV5() {
        return useV5;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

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

    @Override
    public void onResume() {
        mWebView.onResume();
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
    public void clearHistory() {
        mWebView.clearHistory();
    }

    @Override
    public void clearCache(boolean disk) {
        mWebView.clearCache(disk);
    }

    @Override
    public void clearMatches() {
        mWebView.clearMatches();
    }

    @Override
    public void clearFormData() {
        mWebView.clearFormData();
    }

    @Override
    public void setWebViewClient(Object client) {
        mWebView.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(Object client) {
        mWebView.setWebChromeClient(client);
    }

    @Override
    public void removeJavascriptInterface(String jsName) {
        mWebView.removeJavascriptInterface(jsName);
    }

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
    public void setUseWideViewPort(boolean enabled) {
        mWebView.setUseWideViewPort(enabled);
    }

    @Override
    public void setMixedContentMode(int mode) {
        mWebView.setMixedContentMode(mode);
    }

    @Override
    public void setTextZoom(int zoom) {
        mWebView.setTextZoom(zoom);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean requires) {
        mWebView.setMediaPlaybackRequiresUserGesture(requires);
    }

    @Override
    public void setOnScrollChangedListener(ScrollListener listener) {
        mWebView.setOnScrollChangedListener(listener);
    }

    @Override
    public void addJavascriptInterface(Object bridge, String bridgeName) {
        mWebView.addJavascriptInterface(bridge, bridgeName);
    }

    /**
     * Unlike destroy, which forwards only the engine's destroy, this runs the engine's full
     * teardown sequence.
     */
    @Override
    public void onQaWebViewDestroy() {
        mWebView.onQaWebViewDestroy();
    }

    @Override
    public void setCustomVideoViewEnabled(boolean enabled) {
        mWebView.setCustomVideoViewEnabled(enabled);
    }

    @Override
    public int getContentHeight() {
        return mWebView.getContentHeight();
    }

    @Override
    public void flingScroll(int x, int y) {
        mWebView.flingScroll(x, y);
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
     * Overrides View.scrollBy, so scrolling this layout moves the inner web content instead of the
     * FrameLayout itself.
     */
    @Override
    public void scrollBy(int x, int y) {
        mWebView.scrollBy(x, y);
    }

    /**
     * Overrides View.scrollTo in the same way; coordinates go straight to the engine without
     * conversion.
     */
    @Override
    public void scrollTo(int x, int y) {
        mWebView.scrollTo(x, y);
    }

    /**
     * Answers for the engine's content, so callers see whether the page, not this container, can
     * still scroll in that direction.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return mWebView.canScrollVertically(direction);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        mWebView.evaluateJavascript(script, callback);
    }
}
