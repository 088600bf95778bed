package com.vivo.mobilead.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.vivo.ad.mobilead.AdWebView;
import com.vivo.mobilead.util.Logger;

/**
 * The SDK's landing page: shows the page of an ad whose click opens a web page. The url comes as
 * the "url" extra; links of the page load in the page, an app's deep link goes to its app. Back
 * goes back in the page's history before it closes the screen.
 * The host reads the web view and the url by reflection under the names "a" and "i".
 */
public class VivoADSDKWebView extends Activity {
    private static final String TAG = "VivoADSDKWebView";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_REQUEST_ID = "adRequestId";

    private AdWebView a;
    private String i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        i = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(i)) {
            Logger.warn(TAG, "no url to show");
            finish();
            return;
        }
        a = new AdWebView(this);
        a.setWebViewClient(new AdWebViewClient(this, a, a, true));
        setContentView(a, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        a.loadUrl(i);
    }

    @Override
    public void onBackPressed() {
        if (a != null && a.canGoBack()) {
            a.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (a != null) {
            ViewGroup parent = (ViewGroup) a.getParent();
            if (parent != null) {
                parent.removeView(a);
            }
            a.destroy();
            a = null;
        }
        super.onDestroy();
    }
}
