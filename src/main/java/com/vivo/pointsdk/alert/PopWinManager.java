/*
 * Shows server-driven pop-up windows as a full-screen PopupWindow around one shared WebView.
 * prepare() must run once on the main thread: it inflates the WebView layout and, on success,
 * registers a dismiss listener with PointManager. presentPopWin() clamps the delay and reaches
 * doPresent(), which rejects the request if the anchor has no window, another pop-up is showing,
 * the URL fails validation or a load is pending. An accepted request clears cookies, starts a
 * 5-second timeout and loads the URL. The page reports back through the "onAction" JavaScript
 * handler into onCallBack(), which tears down the pop-up, reports the action and forwards it to
 * the PopWin's listener. handlingPopWin and loadingAlertId are the shared state tying these steps
 * together.
 */
package com.vivo.pointsdk.alert;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.vivo.ic.webview.CallBack;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.PopWinActionBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.SnackbarListener;

public class PopWinManager implements CallBack {
    private static final String TAG = "PopWinManager";

    /**
     * Static and set only by prepare(). Once true it stays true, and every public entry point
     * returns early while it is false.
     */
    private static boolean prepared = false;
    private static PopWinManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View popView;
    private CommonWebView webView;
    private CookieManager cookieManager;
    /**
     * A non-empty value means a URL load is in progress and blocks new presents. Here only the
     * timeout task resets it.
     */
    private String loadingAlertId = "";
    private PopupWindow popupWindow;
    //current showing or loading PopWin object, could be null
    private PopWin handlingPopWin = null;
    private boolean popInitialized = false;
    /**
     * Runs 5 s after a load starts. If a load is still marked as pending, it clears the current
     * pop-up and resets loadingAlertId. It then stops the WebView load either way.
     */
    private final Task timeoutTask = new Task() {
        @Override
        public void execute() {
            Logger.warn(TAG, "loading url timeout!!");
            if (!TextUtils.isEmpty(loadingAlertId)) {
                clearPopWin(handlingPopWin);
                loadingAlertId = "";
            }
            if (webView != null) {
                webView.stopLoading();
            }
        }
    };

    private final SnackbarListener alertListener = new SnackbarListener() {
        @Override
        public int getState(String alertId, int event) {
            return 0;
        }

        @Override
        public void onStateChanged(String alertId, int event, int action) {
        }

        @Override
        public void onShown(String alertId, int event) {
        }

        @Override
        public void onRemoved(String alertId, int event) {
        }

        // Only event 3 releases handlingPopWin; other events leave it set.
        @Override
        public void onDismissed(String alertId, int event) {
            if (event != 3) {
                return;
            }
            handlingPopWin = null;
            Logger.info(TAG, "onAlertDismissed, clear handling popwin, alertId: "
                    + alertId);
        }
    };

    private PopWinManager() {
    }

    public static PopWinManager getInstance() {
        if (instance == null) {
            synchronized (PopWinManager.class) {
                if (instance == null) {
                    instance = new PopWinManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inflation failures are caught, leaving popView or webView null; prepare() then reports
     * failure and initPopupWindow() retries the inflation.
     */
    private void initWebView(Context context) {
        try {
            popView = LayoutInflater.from(context).inflate(R.layout.pointsdk_popwin_webview_layout, null);
            webView = popView.findViewById(R.id.wv_popwin);
            if (webView != null) {
                webView.setWebViewClient(new PopWebViewClient(context, webView));
            }
        } catch (Throwable th) {
            Logger.error(TAG, "inflate pop webview error: ", th);
        }
    }

    /**
     * Does nothing unless the pop-up window is showing. Off the main thread, the clear is posted
     * through PointExecutor instead of running directly.
     */
    private void dismissPopWin(final PopWin popWin) {
        if (popWin == null) {
            return;
        }
        if (popupWindow.isShowing()) {
            Logger.info(TAG, "dismissPointPopWin: dismiss point popwin");
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                PointExecutor.postDelayed(new Task() {
                    @Override
                    public void execute() {
                        clearPopWin(popWin);
                    }
                }, 0);
            } else {
                clearPopWin(popWin);
            }
        }
    }

    /**
     * Dismisses the window, blanks the WebView so the next pop-up cannot show the previous page,
     * then clears the PopWin's view and notifies it of dismissal. Dismissing also fires the
     * window's dismiss listener, which calls this method again with handlingPopWin.
     */
    private void clearPopWin(PopWin popWin) {
        if (popWin == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (webView != null) {
            try {
                webView.clearHistory();
                webView.loadUrl("about:blank");
                webView.loadData("", "text/html", null);
                webView.clearView();
            } catch (Throwable e) {
                Logger.error(TAG, "clear popwin webview exception found!", e);
            }
        }
        popWin.clearView();
        popWin.notifyDismissed();
    }

    /**
     * Returns false without inflating when called off the main thread or before the SDK has a
     * context, so a later call can try again. Success requires both the WebView and its root view;
     * only then is the dismiss listener registered.
     */
    public static boolean prepare() {
        long startTime = SystemClock.elapsedRealtime();
        if (!prepared) {
            Logger.info(TAG, "prepare PointPopWinManager start.");
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Logger.warn(TAG, "PointPopWinManager must init in main thread. current in sub-thread, skip inflate WebView.");
                return false;
            }

            Context context = PointSdk.getInstance().getContext();
            if (context == null) {
                Logger.warn(TAG, "PointPopWinManager init check context null, skip.");
                return false;
            }
            PopWinManager manager = getInstance();
            manager.initWebView(context);
            Logger.info(TAG, "instantiation cost: " + AppUtils.costSince(startTime));
            prepared = (manager.webView != null) && (manager.popView != null);
            if (prepared) {
                PointManager.getInstance().addPointUiListener(manager.alertListener);
            } else {
                Logger.warn(TAG, "prepare PointPopWinManager failed.");
            }

        }
        Logger.info(TAG, "PopWinManager prepared: " + prepared + "; cost: "
                + AppUtils.costSince(startTime));
        return prepared;
    }

    /**
     * Each failed check calls notifyCanceled so the PopWin learns it will not be shown. A null
     * anchor view skips everything silently. When the PopWin is disabled, URL validation is
     * skipped entirely.
     */
    private void doPresent(PopWin popWin) {
        if (popWin == null) {
            return;
        }
        try {
            long startTime = SystemClock.elapsedRealtime();
            View anchorView = popWin.getView();
            if (anchorView != null) {
                // A null window token means the anchor's window is gone, so showing a pop-up over
                // it would fail.
                if (anchorView.getWindowToken() == null) {
                    Logger.warn(TAG, "activity may already destroyed before try to show popwin.");
                    popWin.notifyCanceled();
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    Logger.warn(TAG, "has PopWin showing currently, cancel showing the new one.");
                    popWin.notifyCanceled();
                    return;
                }
                String popwinUrl = popWin.getPopWinUrl();
                if (popWin.isEnabled()) {
                    if (!AppUtils.isValidUrl(popwinUrl)) {
                        Logger.warn(TAG, "popwin present failed. wrong url was given: " + popwinUrl);
                        popWin.notifyCanceled();
                        return;
                    }
                } else {
                    Logger.warn(TAG, "popwin skip url validation. for debug usage only.");
                }

                initPopupWindow();

                if (webView != null) {
                    String alertId = popWin.getAlertId();
                    // Only one URL load may be pending at a time; a second request is cancelled
                    // rather than queued.
                    if (!TextUtils.isEmpty(loadingAlertId)) {
                        Logger.warn(TAG, "loading popwin url in progress, skip loading, alertId: "
                                + alertId);
                        popWin.notifyCanceled();
                        return;
                    }
                    // Cookies are wiped before each load, which clears every cookie in the app's
                    // shared WebView cookie store, not only this page's.
                    clearCookies();
                    loadingAlertId = alertId;
                    // The timeout is queued before loadUrl, so even a load that never finishes is
                    // cleaned up after 5 s.
                    handler.postDelayed(timeoutTask, 5000);
                    webView.loadUrl(popwinUrl);
                    handlingPopWin = popWin;
                } else {
                    Logger.error(TAG, "WebView load url failed. check WebView is null.");
                }
            }
            Logger.info(TAG, "doPresent cost: " + AppUtils.costSince(startTime));
        } catch (Throwable e) {
            Logger.error(TAG, "error in show popwin", e);
            popWin.notifyCanceled();
        }
    }

    /**
     * Runs once, guarded by popInitialized; a null context returns without setting the flag, so it
     * is tried again on the next present.
     */
    private void initPopupWindow() {
        long startTime = SystemClock.elapsedRealtime();
        if (popInitialized) {
            return;
        }
        Context context = PointSdk.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (popView == null) {
            Logger.info(TAG, "prepare PointPopWinManager, check PopView is null. " +
                    "try inflate immediately.");
            initWebView(context);
        }
        if (webView != null) {
            webView.enableCookie(true);
            webView.setBackgroundColor(0x00000000);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Registers this object as the page's "onAction" handler, which routes page callbacks
            // into onCallBack.
            webView.addJavaHandler("onAction", this);
        } else {
            Logger.warn(TAG, "detect webview is null in prepare.");
        }
        // A focusable full-screen window with a transparent background, no clipping and no outside
        // touch. INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the soft keyboard open for page
        // inputs and resize the content.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Any dismissal, including back presses handled by the window, clears the PopWin currently
        // being handled.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearPopWin(handlingPopWin);
            }
        });
        popInitialized = true;
        Logger.info(TAG, "prepare WebView & PopWin done. cost: "
                + AppUtils.costSince(startTime));
    }

    /**
     * CookieSyncManager.createInstance is called before CookieManager is first used, as older
     * Android versions require; the manager is then cached.
     */
    private void clearCookies() {
        if (cookieManager == null) {
            CookieSyncManager.createInstance(PointManager.getInstance().getContext());
            cookieManager = CookieManager.getInstance();
        }
        cookieManager.removeAllCookie();
    }

    /**
     * Does nothing until prepare() has succeeded. The delay is clamped to 0–5000 ms, for example
     * -10 becomes 0 and 8000 becomes 5000. Only a zero delay on the main thread presents
     * immediately; every other case goes through PointExecutor.
     */
    public void presentPopWin(final PopWin popWin, int delayMs) {
        if (!prepared) {
            return;
        }
        if (popWin != null) {
            if (delayMs < 0) {
                delayMs = 0;
            }
            if (delayMs > 5000) {
                delayMs = 5000;
            }
            final int delay = delayMs;
            if ((Thread.currentThread() == Looper.getMainLooper().getThread()) && delay <= 0) {
                doPresent(popWin);
            } else {
                PointExecutor.postDelayed(new Task() {
                    @Override
                    public void execute() {
                        doPresent(popWin);
                    }
                }, delay);
            }
        }
    }

    /**
     * Dismisses only when a pop-up is showing and one is being handled.
     */
    public void dismissAll() {
        if (!prepared) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing() && handlingPopWin != null) {
            Logger.info(TAG, "do dismiss all PointPopWin");
            dismissPopWin(handlingPopWin);
        }
    }

    /**
     * Takes a snapshot of handlingPopWin because clearPopWin can reset the field through the
     * dismiss path. The pop-up is torn down before the JSON is parsed, so it closes even when
     * parsing yields nothing.
     */
    @Override
    public void onCallBack(String data, String callbackId) {
        Logger.info(TAG, "receive webview callback: data: " + data + "; mCurrentHandlingPopWin: "
                + handlingPopWin);
        PopWin popWin = handlingPopWin;
        if (popWin == null) {
            return;
        }
        clearPopWin(popWin);

        String errorMessage = "";
        PopWinActionBean actionBean = new Gson().fromJson(data, PopWinActionBean.class);
        PopWin.PopWinListener listener = popWin.getListener();
        if (actionBean != null) {
            Logger.info(TAG, "user popwin action: " + actionBean.getActionType());
            // An empty jump URL is reported as jump type 1 and a present one as 2. A bean action
            // type of 0 is reported as 2 and anything else as 1, for example action 3 with a URL
            // gives jump 2, action 1.
            int jumpType = TextUtils.isEmpty(actionBean.getJumpUrl()) ? 1 : 2;
            int actionType = actionBean.getActionType() == 0 ? 2 : 1;
            popWin.notifyClicked(actionType);
            PointReporter.report(3, popWin.getPointType(),
                    jumpType, actionType, popWin.getActionId(),
                    popWin.getSource(),
                    "",
                    popWin.getTaskId());
            // The listener receives the raw action type from the page, not the mapped value used
            // for reporting.
            if (listener != null) {
                listener.onAction(actionBean.getActionType(),
                        actionBean.getJumpUrl(), actionBean.getUrlType());
                return;
            } else {
                errorMessage = "cancel popwin callback. check callback null.";
            }
        } else {
            errorMessage = "cancel popwin callback. check action bean null.";
        }
        Logger.info(TAG, errorMessage);
    }

    /**
     * Binds the WebView's JavaScript bridge to the client so page calls reach the registered
     * handlers.
     */
    private class PopWebViewClient extends HtmlWebViewClient {

        public PopWebViewClient(Context context, CommonWebView webView) {
            super(context, webView.getBridge(), webView);
        }

    }

}
