package com.vivo.mobilead.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.AdWebView;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ic.webview.WebViewListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View helpers of the ad views: view ids, and how much of a view shows on screen.
 */
public class AdMarkLogoInserter {

    /**
     * The web view of an ad's page (the reward video's end page): bound to the ad, so that load
     * errors are reported, and loading the page. The caller joins its page listener to it.
     */
    public static AdWebView createWebView(Context context, AdItem2 adItem, String url, String adId, WebViewListener listener) {
        AdWebView webView = new AdWebView(context);
        webView.loadAd(adItem, url);
        webView.loadUrl(url);
        return webView;
    }

    public static int generateViewId() {
        return AdUtils2.generateViewId();
    }

    public static int generateId() {
        return AdUtils2.generateViewId();
    }

    /**
     * Share of the view's area that is not visible, 0 to 100: 100 for a view that is detached,
     * hidden or entirely off screen.
     */
    public static int calculateScore(View view) {
        if (view == null || !view.isShown()) {
            return 100;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return 100;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 100;
        }
        long visibleArea = (long) visible.width() * visible.height();
        return (int) (100 - visibleArea * 100 / area);
    }

    /**
     * The view's bounds on screen: left, top, right, bottom; zeros for no view.
     */
    public static int[] getLocation(View view) {
        int[] bounds = new int[4];
        if (view == null) {
            return bounds;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bounds[0] = location[0];
        bounds[1] = location[1];
        bounds[2] = location[0] + view.getWidth();
        bounds[3] = location[1] + view.getHeight();
        return bounds;
    }

    public static int[] getViewLocation(View view) {
        return getLocation(view);
    }

    public static int[] getViewRegion(View view) {
        return getLocation(view);
    }

    /**
     * Whether at least the given share (in percent) of the view shows on screen.
     */
    public static boolean isVisible(View view, int percent) {
        return view != null && 100 - calculateScore(view) >= percent;
    }

    /**
     * Whether the ad view, and with it the ad mark it carries, shows on screen with at least the
     * given share (in percent) of it visible.
     */
    public static boolean isMarkInserted(View adView, int percent) {
        return isVisible(adView, percent);
    }

    public static int nextViewId() {
        return generateViewId();
    }

    /**
     * A view's activity is finishing or gone, so nothing may be drawn into it.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (!(context instanceof Activity)) {
            return context == null;
        }
        Activity activity = (Activity) context;
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isContextDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    /** The height the status bar takes at the top of a full-screen ad, which its close button sits below. */
    public static int getLogoHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /**
     * The window background of the SDK's dialogs: transparent, so the dialog's own view shows.
     */
    public static Drawable getBackgroundDrawable(Context context) {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public static Drawable getLogoBackground(Context context) {
        return getBackgroundDrawable(context);
    }

    /**
     * The background of the SDK's prompts: white with rounded corners.
     */
    public static Drawable createLogo(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DisplayUtils.dpToPx(context, 12));
        return drawable;
    }

    /**
     * Fetches the ad's mark logo in the background; the callback hears once whether it is ready,
     * or a timeout when the fetch takes longer than the time given.
     */
    public static void insertMarkLogo(AdItem2 adItem, String url, long timeoutMillis, final AdRequestTasks.SimpleAdCallback callback) {
        final AtomicBoolean told = new AtomicBoolean(false);
        final AdRequestTasks.SimpleAdCallback once = new AdRequestTasks.SimpleAdCallback() {
            @Override
            public void onSuccess() {
                if (!told.getAndSet(true) && callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(AdError error) {
                if (!told.getAndSet(true) && callback != null) {
                    callback.onError(error);
                }
            }
        };
        TaskExecutor.submit(new AdRequestTasks.AdMarkLogoTask(adItem == null ? null : adItem.getAdId(), url, once));
        if (timeoutMillis > 0) {
            TaskExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    once.onError(new AdError(40213, "请求耗费时间太长，请检查网络状态是否良好", null, null));
                }
            }, timeoutMillis);
        }
    }

    /**
     * Starts fetching the ad's mark logo ahead of showing it.
     */
    public static void prepare(AdItem2 adItem) {
        if (adItem != null && adItem.getAdMarkUrl() != null && adItem.getAdMarkUrl().length() > 0) {
            insertMarkLogo(adItem, adItem.getAdMarkUrl(), 0, null);
        }
    }
}
