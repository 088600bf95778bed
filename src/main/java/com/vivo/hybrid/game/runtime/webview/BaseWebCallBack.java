package com.vivo.hybrid.game.runtime.webview;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.webkit.GeolocationPermissions;
import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebView;

/**
 * A page owner that also takes what CommonChromeClient and CommonWebViewClient hand on: HTTP
 * errors of the shown page, geolocation prompts, file choosing and full-screen video.
 */
public interface BaseWebCallBack extends WebCallBack {

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
