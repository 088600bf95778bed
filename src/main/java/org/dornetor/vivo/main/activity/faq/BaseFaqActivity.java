/*
 * Base screen that shows a quick app's FAQ web page in a secured window. onCreate inflates the
 * layout and asks the subclass for the page address through setupUrl. loadFromIntent then reads
 * the app package, rpk name and version from the launch intent, builds the web view, loads the
 * page and attaches a SoftInputAdjuster. Back presses and activity results are forwarded to the
 * web view. onDestroy detaches and destroys the web view and removes the adjuster's layout
 * listener.
 */
package org.dornetor.vivo.main.activity.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vivo.hybrid.common.util.StatusBarUtils;

import org.brivirel.common.utils.StorageUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.activity.BaseActivity;
import org.dornetor.vivo.view.webview.FaqWebview;

/**
 * 快应用内faq基类页面
 */
public abstract class BaseFaqActivity extends BaseActivity {

    protected FaqWebview webView;
    protected LinearLayout contentLayout;
    protected SoftInputAdjuster adjuster;

    protected String url;

    public String pkgName;
    public String rpkName;
    public String rpkVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        final Intent intent = getIntent();
        setContentView(R.layout.dornetor_activity_base_faq);

        contentLayout = (LinearLayout) findViewById(R.id.layout_faq_content);

        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);

        // Must run before loadFromIntent, which loads url and throws if the subclass left it
        // empty.
        setupUrl();

        loadFromIntent(intent);
    }

    protected void loadFromIntent(Intent intent) {
        if (intent != null) {
            pkgName = intent.getStringExtra("EXTRA_APP");
            rpkName = intent.getStringExtra("EXTRA_RPK_NAME");
            rpkVersion = intent.getStringExtra("EXTRA_RPK_VERSION");
        }
        // A missing or empty EXTRA_APP falls back to a default package, so StorageUtils.init and
        // the web view get a non-empty name.
        pkgName = TextUtils.isEmpty(pkgName) ? "com.vivo.hybrid.default" : pkgName;
        StorageUtils.init(pkgName);

        // The web view's back action walks its own history first and closes the activity only when
        // there is nothing to go back to; an exit request from the page closes it directly.
        webView = new FaqWebview(this) {
            @Override
            public void goBack() {
                if (this.canGoBack()) {
                    super.goBack();
                } else {
                    BaseFaqActivity.this.onBackPressed();
                }
            }

            @Override
            public void webExit() {
                BaseFaqActivity.this.onBackPressed();
            }
        };
        webView.setPkgName(pkgName);
        webView.setRpkName(rpkName);
        webView.setRpkVersion(rpkVersion);
        webView.setShowFaqBtn(false);

        // An empty url stops creation with a RuntimeException instead of showing a blank page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            throw new RuntimeException("Base Faq Activity initial error: load url is null");
        }

        if (webView != null) {
            contentLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 设置软键盘页面布局
            adjuster = SoftInputAdjuster
                    .create(this, getStatusBarHeight(getApplicationContext()));
        }
    }

    /**
     * Returns 0 for a null context and on Android 6.0 (API 23) and above; only older versions ask
     * StatusBarUtils. The result is the offset handed to SoftInputAdjuster.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context == null) {
            return result;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return result;
        }

        return StatusBarUtils.getStatusBarHeight(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the web view first, then the adjuster recomputes the content height
        // against the current visible frame.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
        if (adjuster != null) {
            adjuster.adjustLayout();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the web view's own back handling and super is not called for it, so
        // the page decides whether to step back in its history or close the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (null != webView) {
                webView.webBackPress();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before destroy, and the field is cleared so
            // later callbacks such as onActivityResult skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (adjuster != null) {
            adjuster.removeLayoutListener();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Skips the call once the activity is finishing or destroyed. If the default back handling
        // throws, the error is logged and the activity finishes anyway.
        if (!isFinishing() && !isDestroyed()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                SdkLogger.error("BaseFaqActivity", "onBackPressed error", e);
                finish();
            }
        }
    }

    /**
     * Subclasses set the url field here; onCreate calls it before the intent is read.
     */
    public abstract void setupUrl();
}
