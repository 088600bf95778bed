/*
 * Shows a draggable floating back button over a LauncherActivity's content view and, when it is
 * tapped, launches the back URL from the channel info. One shared manager holds the current
 * FloatingBackView: show builds a fresh view, attaches it, fills in its text, icon and navigation
 * bar height, then starts its collapse countdown. The click listener set here opens the back URL,
 * reports the source and target packages, and then calls the optional BackClickCallback. release
 * drops both the view reference and the shared instance, so the next getInstance call builds a new
 * manager.
 */
package com.vivo.hybrid.floating.back;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.platform.adapter.R;
import com.vivo.hybrid.util.BackButtonUtils;
import com.vivo.hybrid.util.BackButtonUtils.AdChannelInfo;

import java.net.URISyntaxException;

/**
 * 用来管理返回按钮的显示和销毁
 *
 */
public class BackViewManager {
    private static final String TAG = "BackViewManager";
    private FloatingBackView floatingBackView;
    private static volatile BackViewManager sInstance;
    private volatile boolean showing = false;

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating a manager; sInstance
     * being volatile makes the finished object visible to other threads.
     */
    public static BackViewManager getInstance() {
        if (null == sInstance) {
            synchronized (BackViewManager.class) {
                if (null == sInstance) {
                    sInstance = new BackViewManager();
                }
            }
        }
        return sInstance;
    }

    private BackViewManager() {
    }

    /**
     * Returns early on a null activity, on tablets or foldable devices, or when a view is marked
     * as shown and the stored view is still a child of the content view; otherwise the old view
     * reference is replaced by a new one. channelInfo must be non-null, because its fields are
     * read here and in the click listener.
     */
    public void show(final LauncherActivity activity, final AdChannelInfo channelInfo,
                     final String sourcePackage, final String targetPackage, final BackClickCallback callback) {
        if (activity == null) {
            Logger.e(TAG, "try to show back view when activity is null");
            return;
        }
        if (SystemPropertiesUtils.isTablet() || SystemPropertiesUtils.isFoldable()) {
            Logger.e(TAG, "do not show back view when device is tablet or foldable");
            return;
        }
        int index = activity.getContentView().indexOfChild(floatingBackView);
        if (showing && index != -1) {
            Logger.e(TAG, "back view already showing");
            return;
        }
        floatingBackView = new FloatingBackView(activity);
        floatingBackView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, the launch runs first, then the report, then the callback; a refused
                // or failed launch only logs, so the report and the callback still run.
                openBackUrl(activity, channelInfo.backUrl);
                BackButtonUtils.reportSourcePackage(activity, sourcePackage, targetPackage);
                if (callback != null) {
                    callback.onBackClicked();
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.back_btn_top_margin);
        activity.getContentView().addView(floatingBackView, layoutParams);
        activity.getContentView().bringChildToFront(floatingBackView);
        floatingBackView.updateContentText(channelInfo.buttonName);
        // Set before any touch, because the first ACTION_DOWN reads it when it measures the usable
        // screen height in portrait.
        floatingBackView.setNavigationBarHeight(ScreenUtils.getNavigationBarHeight(activity));
        // Only three source package names get a bundled icon; for any other package the icon view
        // is left as inflated.
        if ("com.vivo.browser".equals(channelInfo.packageName)) {
            floatingBackView.updateAppIcon(R.drawable.default_vivo_browser_app_icon);
        } else if ("com.vivo.hiboard".equals(channelInfo.packageName)) {
            floatingBackView.updateAppIcon(R.drawable.vivo_hiboard_app_icon);
        } else if ("com.android.VideoPlayer".equals(channelInfo.packageName)) {
            floatingBackView.updateAppIcon(R.drawable.vivo_video_player_app_icon);
        }
        floatingBackView.startCollapseViewWhenCountDown();
        showing = true;
    }

    public void release() {
        if (null != floatingBackView) {
            floatingBackView = null;
        }
        if (null != sInstance) {
            sInstance = null;
        }
    }

    /**
     * Parses backUrl as an intent: URI and starts it only if it resolves to an exported activity
     * in another package. Empty input, a parse failure, no match, or a match inside this app each
     * end in a log and no launch.
     */
    private void openBackUrl(Activity activity, String backUrl) {
        if (TextUtils.isEmpty(backUrl)) {
            Logger.e(TAG, "onClick backUrl is null");
            return;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(backUrl, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.d(TAG, "fail to parseUri", e);
        }
        if (intent == null) {
            Logger.e(TAG, "intent is null");
            return;
        }
        // Clearing the selector and component makes resolution go through intent filters, so the
        // URI cannot name a target class. Clearing the URI grant flags means the started activity
        // gets no URI permissions from this app.
        intent.setSelector(null);
        intent.setComponent(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ResolveInfo resolveInfo = activity.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            Logger.e(TAG, "activity is not found");
            return;
        }
        String hybridPkg = activity.getApplication().getPackageName();
        if (resolveInfo.activityInfo.exported && !hybridPkg.equals(resolveInfo.activityInfo.packageName)) {
            activity.startActivity(intent);
        } else {
            Logger.e(TAG, "the jump is forbidden");
        }
    }

    public interface BackClickCallback {
        void onBackClicked();
    }
}
