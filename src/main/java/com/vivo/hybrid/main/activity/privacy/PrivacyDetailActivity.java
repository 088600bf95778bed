/*
 * Shows a bundled privacy policy page in a WebView, but only when the launching referrer is a
 * system app. onCreate derives screenMode from the intent, loads a local asset page and exposes
 * this activity to page script under the name "PrivacyDetailActivity" for night mode, jump
 * permission, device form and ROM version queries. An AlphaHandler on the main looper switches the
 * WebView between transparent and opaque as loading starts, fails or completes. onResume and
 * onPause time the visit and report its duration; onDestroy clears pending alpha messages and
 * reports the source page.
 */
package com.vivo.hybrid.main.activity.privacy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.FoldabledNightModeActivity;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.traffic.ueip.UserExperienceActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.PackageHelper;
import org.brivirel.runtime.NightModes;

public class PrivacyDetailActivity extends FoldabledNightModeActivity {

    private static final String TAG = "PrivacyDetailActivity";
    private WebView mWebView;
    private String mPageName;
    /**
     * Reset on every resume and read on the following pause to compute the visit duration.
     */
    private long mStartTime;
    /**
     * Read by page script through jsCallAndroidIsCanJump; set to false only for the setup-wizard
     * style launch below.
     */
    private boolean mCanJump = true;
    /**
     * Created lazily by sendAlphaMessage and released in onDestroy.
     */
    private AlphaHandler mAlphaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A non-system referrer gets only the superclass hook and an immediate finish, with no
            // views built; if the check itself throws, the error is logged and onCreate returns
            // early.
            if (!PackageHelper.isSystemApp(this, org.brivirel.l.LaunchPackages.getReferrerPackage(this))) {
                super.callSuperOnCreate(savedInstanceState);
                finish();
                return;
            }
        } catch (Exception e) {
            Logger.error(TAG, "finish fail", e);
            return;
        }

        try {
            String source = getIntent().getStringExtra("source");
            // Maps the launch to a screenMode code: "2" from the privacy guide, "1" from the user
            // experience screen, "4" for the VIEW_PRIVACY_DETAIL action under the conditions
            // below; any other launch keeps the inherited value.
            if (TextUtils.equals(source, PrivacyGuideActivity.class.getSimpleName())) {
                screenMode = "2";
            } else if (TextUtils.equals(source, UserExperienceActivity.class.getSimpleName())) {
                screenMode = "1";
            } else if (TextUtils.equals("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL", getIntent().getAction())) {
                // Since && binds tighter than ||, either the from-extra test alone or the full
                // referrer test qualifies; the SDK check guards getReferrer, which exists from API
                // 22.
                if (TextUtils.equals("", getIntent().getStringExtra("from"))
                        || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getReferrer() != null
                                && TextUtils.equals("com.vivo.setupwizard", getReferrer().getAuthority())) {
                    screenMode = "4";
                    mCanJump = false;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "get intent extra fail", e);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);
        mPageName = getString(R.string.privacy_policy_setting);
        setNavigationButton("", 3859, v -> onBackClicked(v));

        String space56 = "                                                                          ";
        setTitle(space56);
        getTitleView().setImportantForAccessibility(2); // 2: IMPORTANT_FOR_ACCESSIBILITY_NO
        mWebView = (WebView) findViewById(R.id.webview);

        // Despite its name, this call configures the WebView and starts loading the page.
        updatePlaceholderColor();
        // Hides the WebView at once, but only in night mode on systems that support following the
        // system theme.
        updateAlpha(true, 0);
        // After 500 ms the WebView is made opaque directly, whatever the loading callbacks have
        // done.
        ThreadUtils2.postDelayed(() -> updatePlaceholderMargin(), 500);
        setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title flings upward with a velocity five times the content height,
                // sending the page back toward the top.
                mWebView.flingScroll(0, -mWebView.getContentHeight() * 5);
            }
        });
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void updatePlaceholderMargin() {
        mWebView.setAlpha(1);
    }

    private void updatePlaceholderColor() {
        try {
            // 设置长按view不震动
            mWebView.setLongClickable(true);
            mWebView.setHapticFeedbackEnabled(false);
            // Returning true marks every long press as handled by this listener.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // One of two bundled asset pages is chosen based on addStatusBarPlaceholder.
            String url = addStatusBarPlaceholder() ? "file:///android_asset/web_privacy/index.html" : "file:///android_asset/web_privacy/index_us.html";
            mWebView.loadUrl(url);

            // These named bridges are dropped before this activity registers its own interface at
            // the end of the method.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
            WebSettings settings = mWebView.getSettings();

            boolean isAtLeastRom15 = isAtLeastRom15();
            // ROM 15 and later use a themed card background; older ROMs get black only in night
            // mode.
            if (isAtLeastRom15) {
                // Set WebView background color
                mWebView.setBackgroundColor(getResources().getColor(R.color.preference_card_background_rom15_0));
            }
            if (isNightMode) {
                if (!isAtLeastRom15) {
                    mWebView.setBackgroundColor(Color.BLACK);
                }
                // setForceDark exists from API 29, so older systems keep the default rendering.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settings.setForceDark(WebSettings.FORCE_DARK_ON);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settings.setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }

            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            WebViewClient client = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.info(TAG, "onPageStarted");
                    updateAlpha(false, 500);
                    if ("http://www.company.example/about/privacy-policy".equals(url)) {
                        mWebView.scrollTo(0, 0);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    updateAlpha(false, 0);
                }
            };
            mWebView.setWebViewClient(client);
            WebChromeClient chromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Full progress restores opacity without the 500 ms delay used at page start.
                    if (newProgress >= 100) {
                        updateAlpha(false, 0);
                    }
                }
            };

            mWebView.setWebChromeClient(chromeClient);
            // Only the @JavascriptInterface methods of this activity are callable from page
            // script.
            mWebView.addJavascriptInterface(this, "PrivacyDetailActivity");
        } catch (Exception e) {
            Logger.error(TAG, "Error at remove js interface.", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Map<String, String> map = new HashMap<>();
        map.put("class_name", PrivacyDetailActivity.class.getName());
        map.put("page", mPageName);
        // Example: resumed at 10,000 ms and paused at 13,500 ms of elapsed realtime, the reported
        // duration is "3500".
        map.put("from", String.valueOf(screenMode));
        map.put("duration", String.valueOf(SystemClock.elapsedRealtime() - mStartTime));
        ReportHelper2.reportTraceDelay("", 1, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending alpha messages are cleared so none fire after destruction; nulling the field
        // makes a later send create a fresh handler.
        if (mAlphaHandler != null) {
            mAlphaHandler.removeCallbacksAndMessages(null);
        }
        mAlphaHandler = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("source_page", screenMode);
        StatisticsReporter.reportTrace(this, 1, "",
                map, true);
    }

    @Override
    protected boolean shouldUseTranslucentBackground() {
        return true;
    }

    /**
     * Nothing is sent when following the system theme is unsupported; a transparent request is
     * also dropped outside night mode, while an opaque request is always sent when supported.
     */
    private void updateAlpha(boolean isTransparent, int delay) {
        if (NightModes.isFollowSystemSupported()) {
            if (isTransparent && !NightModes.isNightMode()) {
                Logger.info(TAG, "updateAlphaUnderNightMode not work, isTransparent is true ,isDark is false");
            } else {
                sendAlphaMessage(isTransparent, delay);
            }
        } else {
            Logger.info(TAG, "updateAlphaUnderNightMode not work, android version not support");
        }
    }

    private void sendAlphaMessage(boolean isTransparent, int delay) {
        if (mAlphaHandler == null) {
            mAlphaHandler = new AlphaHandler(mWebView);
        }
        // The two message codes map to alpha 0 and alpha 1 in AlphaHandler.
        int msgWhat = isTransparent ? AlphaHandler.MSG_WHAT_ALPHA_TRANSPARENT : AlphaHandler.MSG_WHAT_ALPHA_NORMAL;
        Message message = Message.obtain();
        message.what = msgWhat;
        mAlphaHandler.sendMessageDelayed(message, delay);
    }

    @JavascriptInterface
    public int jsCallAndroidIsNightMode() {
        // These bridge methods report flags to script as 1 or 0; the tablet and ROM queries return
        // booleans instead.
        return isNightMode ? 1 : 0;
    }

    @JavascriptInterface
    public int jsCallAndroidIsCanJump() {
        return mCanJump ? 1 : 0;
    }

    @JavascriptInterface
    public int jsIsFoldableDevice() {
        return SystemPropertiesUtils.isFoldable() ? 1 : 0;
    }

    @JavascriptInterface
    public boolean jsIsTabletDevice() {
        return SystemPropertiesUtils.isTablet();
    }

    @JavascriptInterface
    public boolean isAtLeastRom15() {
        // The ROM version is compared as a float, so for example 14.5 gives false and 15.0 gives
        // true; Java code in this class calls it too.
        return RomVersionUtils.getRomVersion(this) >= 15.0f;
    }

    public boolean addStatusBarPlaceholder() {
        Locale locale = getResources().getConfiguration().locale;
        String currentAreaCode = locale.getLanguage();
        if (currentAreaCode.endsWith("")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs on the main looper and holds the WebView only weakly, so queued delayed messages do not
     * keep it alive.
     */
    private static class AlphaHandler extends Handler {

        public static final int MSG_WHAT_ALPHA_TRANSPARENT = 10001;
        public static final int MSG_WHAT_ALPHA_NORMAL = 10002;

        private WeakReference<WebView> mViewRef;

        public AlphaHandler(WebView view) {
            super(Looper.getMainLooper());
            mViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WebView view = null;
            if (mViewRef != null) {
                view = mViewRef.get();
            }
            // Once the WebView has been collected, messages are silently dropped.
            if (view == null) {
                return;
            }
            // Unknown message codes leave the alpha unchanged.
            switch (msg.what) {
                case MSG_WHAT_ALPHA_TRANSPARENT:
                    view.setAlpha(0);
                    break;
                case MSG_WHAT_ALPHA_NORMAL:
                    view.setAlpha(1.0f);
                    break;
            }
        }
    }
}
