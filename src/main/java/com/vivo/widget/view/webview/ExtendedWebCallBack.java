package com.vivo.widget.view.webview;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ValueCallback;

import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.webkit.GeolocationPermissions;
import com.vivo.ic.webkit.SslErrorHandler;
import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebView;

/**
 * A BaseWebview callback that takes over the file chooser, the geolocation prompt, the custom
 * (full screen) view and main-document HTTP and SSL errors from the view's own clients.
 */
public interface ExtendedWebCallBack extends WebCallBack {

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams params);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
