/*
 * Extends the library callback with hooks that the base web view calls when its installed callback
 * implements this type. The hooks cover fullscreen custom views, main-frame SSL and HTTP errors,
 * geolocation prompts and file choosing. The error hooks only notify: the view still loads its own
 * error page afterwards.
 */
package org.dornetor.vivo.view.webview;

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

public interface WebViewCallBack extends WebCallBack {

    void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

    void hideCustomView();

    void handleSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

    void handleHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse);

    void showGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

    /**
     * The returned value is passed straight back as the chrome client's file-chooser result.
     */
    boolean showFileChooser(WebView webView,
                            ValueCallback<Uri[]> uriCallBack,
                            WebChromeClient.FileChooserParams fileChooserParams);
}
