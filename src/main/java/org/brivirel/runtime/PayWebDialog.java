package org.brivirel.runtime;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.brivirel.sysop.SysopProvider;

/**
 * The H5 pay page's dialog: a title, a cancel button, the countdown label and the web view, dimmed
 * until its user unlocks it. The page counts as loaded once the web view's progress reaches 100
 * (the user sets its own WebViewClient). The countdown starts when the dialog shows and runs for
 * the sysop provider's H5 pay timeout, 30 s without that provider.
 */
public class PayWebDialog extends Dialog {

    private final TextView titleView;
    private final TextView countdownView;
    private final View cancelButton;
    private final WebView webView;
    private final long timeoutMillis;
    private long shownAt;
    private volatile boolean pageLoaded;

    public PayWebDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.wxpay_pay_web_dialog);
        titleView = findViewById(R.id.pay_web_dialog_title);
        countdownView = findViewById(R.id.pay_web_dialog_countdown);
        cancelButton = findViewById(R.id.pay_web_dialog_cancel);
        webView = findViewById(R.id.pay_web_dialog_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    pageLoaded = true;
                }
            }
        });
        SysopProvider sysopProvider = ProviderManager.getDefault().getProvider("sysop");
        timeoutMillis = sysopProvider != null ? sysopProvider.getH5PayTimeout(activity) : 30000L;
    }

    @Override
    public void show() {
        if (shownAt == 0) {
            shownAt = SystemClock.elapsedRealtime();
        }
        super.show();
    }

    public void setDialogTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public WebView getWebView() {
        return webView;
    }

    /** The countdown's milliseconds left: the whole timeout before the dialog shows, 0 once over. */
    public long getRemainingTime() {
        if (shownAt == 0) {
            return timeoutMillis;
        }
        return Math.max(0L, timeoutMillis - (SystemClock.elapsedRealtime() - shownAt));
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setCountdownText(CharSequence text) {
        countdownView.setText(text);
    }
}
