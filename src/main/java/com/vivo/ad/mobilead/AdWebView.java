/*
 * A transparent web view for ad landing pages. It records whether the user has lifted a finger on
 * it and can expose a script bridge to page scripts under the name "adScript". Once ad data is
 * bound, it installs a web client that also reports each page load error for that ad. Callers
 * build it, optionally set the listener, then call loadAd with the item and its URL.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.ScriptBridge;
import com.vivo.ic.webview.WebViewListener;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.web.AdWebViewClient;

public class AdWebView extends CommonWebView {

    /**
     * Set by every loadAd call, including to null; the error callback reads this field, so it
     * always sees the most recent binding.
     */
    private AdItem2 adData;
    private WebViewListener lightComponentsListener;
    /**
     * Set on the first ACTION_UP and never cleared by this class, so it stays true for the rest of
     * the view's life.
     */
    private boolean clicked;

    public AdWebView(Context context) {
        super(context, false);
        initWebView();
    }

    public void setLightComponentsListener(WebViewListener lightComponentsListener) {
        this.lightComponentsListener = lightComponentsListener;
        // A null listener clears the field but adds no bridge, so scripts get no "adScript" object
        // from this call.
        if (lightComponentsListener != null) {
            addJavascriptInterface(new ScriptBridge(getContext(), this.lightComponentsListener), "adScript");
        }
    }

    /**
     * Whether the user has touched the page (a download that follows is then the user's).
     */
    public boolean isClick() {
        return clicked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clicked = true;
        }
        return super.onTouchEvent(event);
    }

    private void initWebView() {
        // Alpha of zero makes the view fully transparent, so whatever is behind it shows until the
        // page paints.
        setBackgroundColor(0x00000000);
        bringToFront();
    }

    /**
     * Binds the ad data and installs a client that reports load errors.
     *
     * @param adItem ad data
     * @param url    landing page url used in the error report
     */
    public void loadAd(AdItem2 adItem, final String url) {
        adData = adItem;
        // A null item returns before any client is set, so the previously installed client stays
        // in place.
        if (adItem == null) {
            return;
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            // The cookie flag is only overridden when the ad carries a config; otherwise the
            // inherited value stays.
            isCookieAccess = adConfig.isCookieAccess();
        }
        setWebViewClient(new AdWebViewClient(getContext(), this, this, adItem, adItem.getClientExtra()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Runs after the base client has handled the error, so the report is added on top
                // of its normal handling.
                AdReportUtil.reportWebViewError(adData, url, 1, 1, -1);
            }
        });
    }
}
