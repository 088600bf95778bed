package com.vivo.mobilead.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.IBridge;
import com.vivo.mobilead.util.Logger;

/**
 * The web client of the SDK's pages. Links load in the view, except on a page that may open apps
 * (an ad's landing page may): there a link of another scheme than http, https or file (an app's
 * deep link) is handed to the app that opens it.
 */
public class AdWebViewClient extends HtmlWebViewClient {
    private static final String TAG = "AdWebViewClient";

    protected final AdItem2 adItem;
    protected final String clientExtra;
    private final boolean openDeepLinks;

    public AdWebViewClient(Context context, IBridge bridge, CommonWebView webView, boolean openDeepLinks) {
        super(context, bridge, webView);
        this.adItem = null;
        this.clientExtra = null;
        this.openDeepLinks = openDeepLinks;
    }

    public AdWebViewClient(Context context, IBridge bridge, CommonWebView webView, AdItem2 adItem, String clientExtra) {
        super(context, bridge, webView);
        this.adItem = adItem;
        this.clientExtra = clientExtra;
        this.openDeepLinks = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (!openDeepLinks || mContext == null || scheme == null || "http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app for " + scheme);
        }
        return true;
    }
}
