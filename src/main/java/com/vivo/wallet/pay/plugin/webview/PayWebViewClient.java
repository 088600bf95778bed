/*
 * Routes WebView page events to an optional PageListener and scales page text from the app and
 * system font settings. applyFontScale builds a fresh FontMultipleModel on each call and changes
 * the WebView text zoom only when scaling is enabled and the system WebView version code is at
 * least 83. Network errors, main-frame HTTP errors and SSL errors each call onLoadError. Network
 * errors on the page URL itself also replace the page with a bundled offline asset. URL override
 * decisions go to the listener when one is set, and otherwise to the WebViewClient default.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.wallet.pay.plugin.model.FontMultipleModel;
import com.vivo.wallet.pay.plugin.util.SdkUtils;

public class PayWebViewClient extends WebViewClient {
    /**
     * Holds the font settings chosen by the last applyFontScale call and stays null until that
     * method runs.
     */
    private FontMultipleModel fontModel;

    public void applyFontScale(Context context, WebView web, boolean enable, float appFontScale,
                               float maxFontScale) {
        fontModel = new FontMultipleModel();
        int version = SdkUtils.getSystemWebViewVersionCode(context);
        // Scaling is on only when the caller enables it and the version code is 83 or higher;
        // otherwise the model records ratios of 1 and the text zoom is not touched.
        boolean isSupport = enable && version >= 83;
        fontModel.setEnable(isSupport);
        if (isSupport) {
            float sysScale = SdkUtils.getSystemFontSizeMultiple();
            // A non-positive max falls back to 1.25, a non-positive app scale falls back to the
            // system multiple, and the app scale is then capped at the max; for example app 0,
            // system 1.4 and max 0 give max 1.25 and app scale 1.25.
            float maxNow = maxFontScale <= 0 ? 1.25f : maxFontScale;
            float appScale = appFontScale <= 0 ? sysScale : appFontScale;
            if (appScale > maxNow) {
                appScale = maxNow;
            }
            fontModel.setSysFontScaleRatio(sysScale);
            fontModel.setAppFontScaleRatio(appScale);
            fontModel.setMaxFontScaleRatio(maxNow);
            if (fontModel.getAppFontScaleRatio() > 0) {
                // Text zoom is a whole percentage, so 1.25 becomes 125; the cast truncates, so
                // 1.159 becomes 115.
                web.getSettings().setTextZoom((int) (fontModel.getAppFontScaleRatio() * 100));
            }
        } else {
            fontModel.setAppFontScaleRatio(1f);
            fontModel.setMaxFontScaleRatio(1f);
        }
    }

    public interface PageListener {
        void onPageFinished2(String url);

        boolean shouldOverrideUrl(String url);

        void onLoadError();
    }

    /**
     * Optional; while null, every callback falls through to the WebViewClient default behaviour.
     */
    private PageListener listener;

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != listener) {
            listener.onPageFinished2(url);
        }

        Log.d("PayWebViewClient", "onPageFinished");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The listener hears of the error first, before any switch to the offline page starts a
        // new load.
        if (null != listener) {
            listener.onLoadError();
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("PayWebViewClient", errorCode + "  errorcode " + description);
        // Only a failure of the page itself, matched against the current or original URL, loads
        // the offline asset; failing subresources only notify the listener.
        if (!TextUtils.isEmpty(failingUrl) && (failingUrl.equals(view.getUrl()) || failingUrl.equals(view.getOriginalUrl()))) {
            view.loadUrl("file:///android_asset/offline.html");
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (null != listener) {
            listener.onLoadError();
        }

        // From API 23 the default forwards main-frame errors to the legacy callback, which would
        // repeat this handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onReceivedError(view, request, error);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("PayWebViewClient", "onReceivedError" + error.getErrorCode() + "  " + error.getDescription());
        }

        // The request or its URL may be null, and then only the listener is notified.
        if (null != request && null != request.getUrl()) {
            String tempUrl = request.getUrl().toString();
            if (!TextUtils.isEmpty(tempUrl) && (tempUrl.equals(view.getUrl()) || tempUrl.equals(view.getOriginalUrl()))) {
                view.loadUrl("file:///android_asset/offline.html");
            }
        }
    }

    /**
     * HTTP errors on the main frame only notify the listener and never switch to the offline page.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (null != listener && null != request && request.isForMainFrame()) {
            listener.onLoadError();
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null != listener) {
            listener.onLoadError();
        }

        // The default WebViewClient handling cancels the load, so the page does not go on after
        // the listener is told.
        super.onReceivedSslError(view, handler, error);
        Log.d("PayWebViewClient", "onReceivedSslError " + error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d("PayWebViewClient", "shouldOverrideUrlLoading WebResourceRequest request");
        // When a listener is set its answer is returned unchanged; true stops the WebView from
        // loading the URL itself.
        if (listener != null) {
            return listener.shouldOverrideUrl(request.getUrl().toString());
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("PayWebViewClient", "shouldOverrideUrlLoading");
        if (listener != null) {
            return listener.shouldOverrideUrl(url);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
