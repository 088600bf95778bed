package com.vivo.wallet.pay.plugin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * A download a pay page asks for is handed to the browser.
 */
public class WebViewDownloadListener implements DownloadListener {
    private final Activity activity;

    public WebViewDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("WebViewDownloadListener", "no app to download " + url + ": " + e.getMessage());
        }
    }
}
