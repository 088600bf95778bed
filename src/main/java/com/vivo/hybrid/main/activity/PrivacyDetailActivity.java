/*
 * Shows the privacy policy from a bundled HTML asset in a restricted WebView, with an agree bar
 * that returns result code 10 to the opener. onCreate works out a source-page code from the
 * intent, loads the matching page and sets up WebView visibility. updateAlpha routes alpha changes
 * through WebViewAlphaHandler, which sets alpha 0 for a new activity and 1 for an existing one,
 * and the WebView callbacks request the alpha-1 state on page start, on an error or at full
 * progress. onDestroy drops pending alpha messages and reports the source page.
 */
package com.vivo.hybrid.main.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.utils.PlatformUtils;
import com.vivo.hybrid.log.LogUtils;
import com.vivo.hybrid.main.traffic.ueip.UserExperienceActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.brivirel.common.utils.ai;
import org.brivirel.runtime.e;

/**
 * 隐私详细界面
 */

public class PrivacyDetailActivity extends NightModeBaseActivity {

    private WebView webView;
    private LinearLayout agreeLayout;
    private Button agreeButton;
    /**
     * Records where the page was opened from: "2" for the privacy guide, "1" for the
     * user-experience page, "4" for the setup wizard. It stays empty otherwise and is sent in the
     * onDestroy report.
     */
    private String sourcePage = "";
    private WebViewAlphaHandler alphaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On unsupported platforms the activity closes before any layout is set.
        if (!PlatformUtils.isSupported()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_privacy_detail);
        initTitleLeftButton("", BbkTitleView.TITLE_BTN_BACK, this::onBackClick);
        setTitle(R.string.quickapp_privacy_policy);
        webView = findViewById(R.id.webview);
        webView.setLongClickable(true);
        webView.setHapticFeedbackEnabled(false);
        // Returning true consumes long presses, so the WebView shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        agreeLayout = findViewById(R.id.ll_agree);
        agreeButton = findViewById(R.id.btn_agree);
        // The extra key is spelled "souece", matching what PrivacyGuideActivity puts in its
        // intent.
        String extra = getIntent().getStringExtra("souece");
        if (TextUtils.equals(extra, PrivacyGuideActivity.class.getSimpleName())) {
            sourcePage = "2";
        } else if (TextUtils.equals(extra, UserExperienceActivity.class.getSimpleName())) {
            sourcePage = "1";
        } else if (TextUtils.equals("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL", getIntent().getAction())
                && (TextUtils.equals("suw", getIntent().getStringExtra("from"))
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getReferrer() != null && TextUtils.equals("com.vivo.setupwizard", getReferrer().getAuthority())))) {
            sourcePage = "4";
        }
        loadPrivacyPage();
        // Asks for the new-activity state (alpha 0) at once, before the page has started loading.
        updateAlpha(true, 0);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra("isFromNavigation", false)) {
                    StatisticsReporter.reportTraceEvent(PrivacyDetailActivity.this, 1, "044|002|01|022", null, true);

                }
                // Result 10 is what PrivacyGuideActivity checks for request 18887 to treat the
                // user as agreed.
                setResult(10);
                finish();
            }
        });

        ai.a(this::showWebView, 500);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Makes the WebView fully opaque directly, outside the alpha-message path.
     */
    private void showWebView() {
        webView.setAlpha(1);
    }

    private void loadPrivacyPage() {
        try {
            String url = "file:///android_asset/web_privacy/index.html";
            // When opened by the view-privacy action there is nothing to agree to, so the agree
            // bar is hidden, and the setup-wizard source gets its own page.
            if ("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL".equals(getIntent().getAction())) {
                agreeLayout.setVisibility(View.GONE);
                if ("4".equals(sourcePage)) {
                    url = "file:///android_asset/web_privacy/indexForOpen.html";
                }
            }
            webView.loadUrl(url);
            // remove some JavaScript interfaces (searchBoxJavaBridge_
            // accessibility accessibilityTraversal)
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false); // Cannot execute JavaScript

            // The remaining settings turn off saved passwords and file and cross-origin access
            // from file URLs.
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                    LogUtils.info("PrivacyDetailActivity", "onPageFinished");
                    // Page start asks for the opaque state 500 ms later.
                    updateAlpha(false, 500);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtils.info("PrivacyDetailActivity", "onPageFinished");
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // On a load error the WebView is made visible at once rather than after a
                    // delay.
                    updateAlpha(false, 0);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false makes the WebView load navigations itself instead of handing
                    // them to another app.
                    return false;
                }
            };
            webView.setWebViewClient(webViewClient);
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Full progress also requests alpha 1, with no delay.
                    if (newProgress >= 100) {
                        updateAlpha(false, 0);
                    }
                }
            };
            webView.setWebChromeClient(webChromeClient);
        } catch (Exception e) {
            LogUtils.error("PrivacyDetailActivity", "Error at remove js interface.", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing pending messages keeps delayed alpha changes from running after destroy.
        if (alphaHandler != null) {
            alphaHandler.removeCallbacksAndMessages(null);
        }
        alphaHandler = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("source_page", sourcePage);
        StatisticsReporter.reportTraceEvent(PrivacyDetailActivity.this, 1, "043|001|02|022", map, true);
    }

    /**
     * Sends the alpha message only when e.c() is true and, for the new-activity request, e.a() is
     * also true; existing-activity requests need only e.c(). Otherwise it just logs.
     */
    private void updateAlpha(boolean isNewActivity, int delayMills) {
        if (e.c()) {
            if (!isNewActivity || e.a()) {
                sendAlphaMessage(isNewActivity, delayMills);
            } else {
                LogUtils.info("PrivacyDetailActivity", "updateAlphaUnderNightMode not work, isTransparent is true ,isDark is false");
            }
        } else {
            LogUtils.info("PrivacyDetailActivity", "updateAlphaUnderNightMode not work, android version not support");
        }
    }

    /**
     * Creates the handler on first use; even with a delay of 0, the message is queued and runs
     * later on the main looper, not inline.
     */
    private void sendAlphaMessage(boolean isNewActivity, int delayMills) {
        if (alphaHandler == null) {
            alphaHandler = new WebViewAlphaHandler(webView);
        }
        int what = isNewActivity ? WebViewAlphaHandler.NEW_ACTIVITY : WebViewAlphaHandler.EXIST_ACTIVITY;
        Message message = Message.obtain();
        message.what = what;
        alphaHandler.sendMessageDelayed(message, delayMills);
    }

    /**
     * Static, with a weak WebView reference, so queued messages hold neither the activity nor the
     * WebView; once the WebView is collected, messages do nothing.
     */
    private static class WebViewAlphaHandler extends Handler {
        private static final int NEW_ACTIVITY = 10001;
        private static final int EXIST_ACTIVITY = 10002;

        private WeakReference<WebView> webViewRef;

        public WebViewAlphaHandler(WebView webView) {
            super(Looper.getMainLooper());
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void handleMessage(Message msg) {
            WebView webView = webViewRef != null ? webViewRef.get() : null;
            if (webView == null) {
                return;
            }

            switch (msg.what) {
                case NEW_ACTIVITY:
                    webView.setAlpha(0.0f);
                    break;
                case EXIST_ACTIVITY:
                    webView.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }
}
