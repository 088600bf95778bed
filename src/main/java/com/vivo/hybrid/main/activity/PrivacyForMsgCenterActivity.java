/*
 * Shows one of two bundled HTML pages in a WebView, the user protocol or the privacy page, chosen
 * by the protocol_type extra. The WebView may start hidden and is made visible when loading
 * starts, when progress reaches 100, or on an error. A direct opaque reset after 500 ms backs
 * these up. Alpha changes go through a main-looper MessageHandler that is created on first use and
 * cleared in onDestroy. Page script can ask for the night mode state through
 * jsCallAndroidIsNightMode.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import java.lang.ref.WeakReference;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.NightModeHelper;

/**
 * 消息中心WebView容器
 */
public class PrivacyForMsgCenterActivity extends FoldabledNightModeActivity {
    /**
     * Set in onCreate before loadPage, which configures it.
     */
    private WebView webView;

    /**
     * Created lazily by sendAlphaMessage; its pending messages are dropped in onDestroy.
     */
    private MessageHandler messageHandler;

    /**
     * Consumes every long press, so the WebView's own long-press handling does not run; haptic
     * feedback is switched off alongside it.
     */
    private static boolean onWebViewLongClick(View view) {
        return true;
    }

    @SuppressWarnings("checkstyle:RequireThis")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_msg_center);
        setNavigationButton("", 3859, this::onBackClicked);
        String url = null;
        Intent intent = getIntent();
        String protoType;
        // Reading extras can throw on a malformed intent bundle; the activity then closes without
        // loading anything.
        try {
            protoType = intent.getStringExtra("protocol_type");
        } catch (Exception e) {
            Logger.info("PrivacyForMsgCenterActivity", "onCreate error params");
            finish();
            return;
        }
        // Any other or missing value opens the privacy page.
        if ("user_protocol".equals(protoType)) {
            setTitle(R.string.msg_center_user_protocol);
            url = "file:///android_asset/msg_center/msg_center_user_protocol.html";
        } else {
            setTitle(R.string.msg_center_privacy);
            url = "file:///android_asset/msg_center/msg_center_privacy.html";
        }

        webView = findViewById(R.id.webview);
        webView.setLongClickable(true);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(PrivacyForMsgCenterActivity::onWebViewLongClick);
        loadPage(url);
        // hide the page until it has loaded
        updateNightAlpha(true, 0);
        // Whatever the load callbacks do, the WebView is set fully opaque directly 500 ms later.
        ThreadUtils2.postDelayed(PrivacyForMsgCenterActivity.this::addStatusBarPlaceholder, 500);
    }

    @SuppressWarnings("checkstyle:RequireThis")
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void addStatusBarPlaceholder() {
        webView.setAlpha(1.0F);
    }

    // 删除js回调的searchBoxJavaBridge_, accessibility, accessibilityTraversal
    @SuppressWarnings("checkstyle:RequireThis")
    private void loadPage(String url) {
        try {
            webView.loadUrl(url);

            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            WebSettings settings = webView.getSettings();
            // Force dark needs API 29; the choice follows isNightMode from the base activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isNightMode) {
                    webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                } else {
                    webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load each navigation itself.
                    return false;
                }

                @SuppressWarnings("checkstyle:RequireThis")
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    updateNightAlpha(false, 0);
                }

                @SuppressWarnings("checkstyle:RequireThis")
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.info("PrivacyForMsgCenterActivity", "onPageFinished");
                    // Shows the page 500 ms after loading begins.
                    updateNightAlpha(false, 500);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Logger.info("PrivacyForMsgCenterActivity", "onPageFinished");
                }
            };
            webView.setWebViewClient(webViewClient);

            WebChromeClient webChromeClient = new WebChromeClient() {
                @SuppressWarnings("checkstyle:RequireThis")
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Full progress shows the page at once, ahead of the delayed message from
                    // onPageStarted.
                    if (newProgress >= 100) {
                        updateNightAlpha(false, 0);
                    }
                }
            };

            webView.setWebChromeClient(webChromeClient);
            // Script sees this activity under the name PrivacyForMsgCenterActivity; only methods
            // marked @JavascriptInterface are callable.
            webView.addJavascriptInterface(this, "PrivacyForMsgCenterActivity");
        } catch (Exception e) {
            Logger.error("PrivacyForMsgCenterActivity", "Error at remove js interface.", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending alpha messages so none runs after the activity is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
    }

    /**
     * needChange true asks to hide the WebView, false asks to show it. Show requests pass whenever
     * night mode is supported. Hide requests also need isTransparent, so with transparency off a
     * hide request is logged and dropped.
     */
    private void updateNightAlpha(boolean needChange, int delay) {
        if (NightModeHelper.isNightModeSupported()) {
            if (!needChange || (needChange && NightModeHelper.isTransparent())) {
                sendAlphaMessage(needChange, delay);
            } else {
                Logger.info("PrivacyForMsgCenterActivity", "updateAlphaUnderNightMode not work, isTransparent is true ,isDark is false");
            }
        } else {
            Logger.info("PrivacyForMsgCenterActivity", "updateAlphaUnderNightMode not work, android version not support");
        }
    }

    private void sendAlphaMessage(boolean needChange, int delay) {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(webView);
        }

        // SHOW_BLACK sets alpha 0 and SHOW_WHITE sets alpha 1; the delay is in milliseconds.
        int what = needChange
            ? MessageHandler.SHOW_BLACK
            : MessageHandler.SHOW_WHITE;
        Message message = Message.obtain();
        message.what = what;
        messageHandler.sendMessageDelayed(message, delay);
    }

    @Override
    protected void applyFoldOrientation(Configuration configuration) {
        super.applyFoldOrientation(configuration);
        // Non-foldable devices are held in portrait after the base class has applied its
        // orientation.
        if (!SystemPropertiesUtils.isFoldable()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JavascriptInterface
    public int jsCallAndroidIsNightMode() {
        return isNightMode ? 1 : 0;
    }

    /**
     * Static and holding the WebView only weakly, so queued messages keep neither the activity nor
     * the WebView alive. The main looper makes every alpha change run on the UI thread.
     */
    private static class MessageHandler extends Handler {
        private static final int SHOW_BLACK = 10001;
        private static final int SHOW_WHITE = 10002;
        private final WeakReference<WebView> webViewRef;

        public MessageHandler(WebView webView) {
            super(Looper.getMainLooper());
            this.webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final WebView webView = webViewRef != null ? webViewRef.get() : null;
            // The WebView has been collected, so the message is ignored.
            if (webView == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_BLACK:
                    webView.setAlpha(0);
                    break;
                case SHOW_WHITE:
                    webView.setAlpha(1);
                    break;
                default:
                    break;
            }
        }
    }
}
