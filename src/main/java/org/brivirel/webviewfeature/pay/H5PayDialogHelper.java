/*
 * Shows a non-cancelable dialog that loads a payment page in a WebView and reports one outcome to
 * a PayResultCallback. show builds the fragment and hands it the URL, referer and callback;
 * onCreateDialog configures the WebView, starts a countdown and loads the page. The dialog ends by
 * handing off a non-web URL to an external app, by the countdown running out, or by the cancel
 * button. All three go through dismissDialogAndSendResult, which checks dialog and dismissed so
 * the callback fires at most once. The countdown also unlocks touch input once the page has
 * loaded.
 */
package org.brivirel.webviewfeature.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.brivirel.features.service.wxpay.R;
import org.brivirel.runtime.PayWebDialog;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.sysop.SysopProvider;

class H5PayDialogHelper {
    private static final Pattern URL_PATTERN =
            Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    static void show(
            Activity activity, String url, String referer, PayResultCallback resultCallback) {
        // A finishing or destroyed activity gets no dialog, and the callback is never invoked. The
        // activity must be a FragmentActivity for the cast below.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w(
                    "H5PayDialog",
                    "H5 pay request received, but activity finished or distoryed. " + url);
            return;
        }
        H5PayDialogFragment fragment = new H5PayDialogFragment();
        fragment.url = url;
        fragment.referer = referer;
        fragment.resultCallback = resultCallback;
        fragment.show(
                ((FragmentActivity) activity).getSupportFragmentManager(),
                "H5PayDialog");
    }

    public static class H5PayDialogFragment extends DialogFragment {
        String url;
        String referer;
        PayResultCallback resultCallback;
        /**
         * Non-null from the end of onCreateDialog until dismissDialogAndSendResult clears it; the
         * cancel handler and the result path act only while it is set.
         */
        private PayWebDialog dialog;
        private PayCountDownTimer countDownTimer;
        Map<String, String> headers = new HashMap<>();
        /**
         * Default timeout used when no sysop provider is registered; otherwise onCreateDialog
         * replaces it.
         */
        private long timeoutMillis = 30000L;
        /**
         * Set by onDismiss; volatile, so the check in dismissDialogAndSendResult sees a dismissal
         * made on any thread.
         */
        private volatile boolean dismissed;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            SysopProvider sysopProvider =
                    (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
            if (sysopProvider != null) {
                timeoutMillis = sysopProvider.getH5PayTimeout(activity);
            }

            PayWebDialog dialog = new PayWebDialog(activity);
            dialog.setDialogTitle(dialog.getContext().getString(R.string.h5_pay_dialog_title));
            // Back presses and outside touches cannot close the dialog, so the cancel button is
            // the only user exit, and it reports result 3.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelButtonClickListener(this::onCancelButtonClick);

            WebView webView = dialog.getWebView();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new PayWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            // File access and cross-origin access from file URLs are off, while JavaScript and DOM
            // storage stay on for the page.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

            try {
                // Removes these named JavaScript interfaces from the WebView; a failure is logged
                // and the dialog still opens.
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                Log.e("H5PayDialog", "Error at remove js interface.", e);
            }

            // Touches are swallowed until the countdown timer unlocks the page.
            webView.setOnTouchListener(H5PayDialogFragment::consumeTouch);

            setCancelable(false);

            // Ticks every second for timeoutMillis; onTick updates the countdown text, and
            // onFinish ends the dialog with result 2.
            countDownTimer = new PayCountDownTimer(timeoutMillis, 1000L);
            countDownTimer.start();

            // The Referer header is sent only when a non-empty referer was given.
            if (!TextUtils.isEmpty(referer)) {
                headers.put("Referer", referer);
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
            this.dialog = dialog;
            return dialog;
        }

        private void onCancelButtonClick(View view) {
            if (dialog != null) {
                dismissDialogAndSendResult(3);
            }
        }

        private static boolean consumeTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            dismissed = true;
            super.onDismiss(dialog);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        /**
         * Synchronized, and it returns early once dialog is null or dismissed, so when a hand-off,
         * a timeout and a cancel race, only the first sends a result.
         */
        private synchronized void dismissDialogAndSendResult(int resultCode) {
            if (dialog == null || dismissed) {
                return;
            }
            Log.d("H5PayDialog", "dimissDialogAndSendResult " + resultCode);
            dialog.dismiss();
            if (resultCallback != null) {
                // The remaining time is read from the dialog after dismiss and passed as the
                // callback's second argument; the callback is then cleared.
                long resultTimeOutMillis = dialog.getRemainingTime();
                resultCallback.onResult(resultCode, resultTimeOutMillis);
                this.resultCallback = null;
            }

            WebView webView = dialog.getWebView();
            if (webView != null) {
                // The page is blanked and its history cleared before destroy, and dialog is nulled
                // last so any later call returns at the guard.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.destroy();
            }

            dialog = null;
        }

        private class PayWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (URL_PATTERN.matcher(url).matches()) {
                    return false;
                }
                Log.i("H5PayDialog", "H5 wxPay OverrideUrlLoading success");
                try {
                    // Parses the URL as an intent URI, adds the browsable category, clears any
                    // component and selector and pins the target package, so the URL can open an
                    // activity only in that one package.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    String weChatPackage = "com.tencent.mm";
                    intent.setPackage(weChatPackage);

                    webView.getContext().startActivity(intent);
                    // A successful hand-off closes the dialog with result 1; a parse or start
                    // failure returns false and leaves the URL to the WebView.
                    dismissDialogAndSendResult(1);
                    return true;
                } catch (Exception e) {
                    Log.e("H5PayDialog", "Fail to parse " + url, e);
                    return false;
                }
            }
        }

        private class PayCountDownTimer extends CountDownTimer {

            public PayCountDownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Touch is unlocked once the page has loaded and at least 1500 ms have passed:
                // with a 30000 ms timeout, a tick with 28000 ms left means 2000 ms elapsed, so the
                // touch listener is removed and the WebView is set to full alpha.
                if (dialog != null
                        && dialog.isPageLoaded()
                        && dialog.getWebView() != null
                        && timeoutMillis - millisUntilFinished >= 1500L) {
                    WebView webView = dialog.getWebView();
                    webView.setOnTouchListener(null);
                    webView.setAlpha(1);
                }

                if (dialog != null) {
                    // Integer division truncates, so 29400 ms left shows "29s"; the span colours
                    // the first occurrence of that text in the formatted string.
                    String remainSeconds = millisUntilFinished / 1000 + "s";
                    String text =
                            dialog.getContext()
                                    .getString(R.string.h5_pay_dialog_countdown_text, remainSeconds);
                    SpannableString spannableString = new SpannableString(text);
                    int startIndex = text.indexOf(remainSeconds);
                    int endIndex = startIndex + remainSeconds.length();
                    spannableString.setSpan(
                            new ForegroundColorSpan(0xFFFF5D5D),
                            startIndex,
                            endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.setCountdownText(spannableString);
                }
            }

            @Override
            public void onFinish() {
                // Runs when the countdown reaches zero, unless onDismiss has already cancelled it.
                dismissDialogAndSendResult(2);
                Log.d("H5PayDialog", "WxH5 pay dialog timeout");
            }
        }
    }
}
