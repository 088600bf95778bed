package com.vivo.ad.mobilead;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.model.JsBridgeEnvelope;

/**
 * The interactive page of an interactive video ad, laid over the video: the page (the ad's
 * interactive URL) tells the video layout through the "adVideoScript" bridge which video it
 * follows, to pause, resume or close, and when the user converted (by the button or elsewhere);
 * the video's states go back to the page as envelopes handed to its onMessage function. Without
 * a vendor web kernel the system web view serves both kernels.
 */
public class VideoEventCallback extends AdWebView {

    public interface JsVideoBridge {
        void onVideoInfo(String id, long currentTime);

        void pauseVideo();

        void resumeVideo();

        void onSessionId(String sessionId);

        void closeView();
    }

    public interface AdsConvertListener {
        void onAdsConvert(boolean isButton);
    }

    private JsVideoBridge jsVideoBridge;
    private AdsConvertListener adsConvertListener;
    private boolean loading;
    private boolean loaded;

    public VideoEventCallback(Context context, boolean useX5) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "adVideoScript");
    }

    public void setJSVideoBridge(JsVideoBridge bridge) {
        this.jsVideoBridge = bridge;
    }

    public void setOnAdsConvertListener(AdsConvertListener listener) {
        this.adsConvertListener = listener;
    }

    /**
     * Loads the ad's interactive page.
     */
    public void bindAd(AdItem2 adItem, String posId) {
        if (adItem == null || adItem.getInteractiveInfo() == null) {
            return;
        }
        String url = adItem.getInteractiveInfo().getUrl();
        loadAd(adItem, url);
        final WebViewClient client = getWebViewClient();
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (client != null) {
                    client.onPageFinished(view, pageUrl);
                }
                loading = false;
                loaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (client != null) {
                    client.onReceivedError(view, errorCode, description, failingUrl);
                }
                loading = false;
            }
        });
        loading = true;
        loadUrl(url);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Hands an envelope to the page, once it has loaded.
     */
    public void sendMessage(JsBridgeEnvelope envelope) {
        if (!loaded || envelope == null) {
            return;
        }
        final String script = "javascript:window.onMessage && window.onMessage(" + envelope.toJson() + ")";
        post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                evaluateJavascript(script, null);
            }
        });
    }

    public void release() {
        jsVideoBridge = null;
        adsConvertListener = null;
        removeJavascriptInterface("adVideoScript");
        destroy();
    }

    private class Bridge {
        @JavascriptInterface
        public void videoInfo(String id, long currentTime) {
            JsVideoBridge bridge = jsVideoBridge;
            if (bridge != null) {
                bridge.onVideoInfo(id, currentTime);
            }
        }

        @JavascriptInterface
        public void pauseVideo() {
            JsVideoBridge bridge = jsVideoBridge;
            if (bridge != null) {
                bridge.pauseVideo();
            }
        }

        @JavascriptInterface
        public void resumeVideo() {
            JsVideoBridge bridge = jsVideoBridge;
            if (bridge != null) {
                bridge.resumeVideo();
            }
        }

        @JavascriptInterface
        public void sessionId(String sessionId) {
            JsVideoBridge bridge = jsVideoBridge;
            if (bridge != null) {
                bridge.onSessionId(sessionId);
            }
        }

        @JavascriptInterface
        public void closeView() {
            final JsVideoBridge bridge = jsVideoBridge;
            if (bridge != null) {
                post(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        bridge.closeView();
                    }
                });
            }
        }

        @JavascriptInterface
        public void adsConvert(boolean isButton) {
            AdsConvertListener listener = adsConvertListener;
            if (listener != null) {
                listener.onAdsConvert(isButton);
            }
        }
    }
}
