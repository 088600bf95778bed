/*
 * Makes the status bar transparent with dark icons and lets the layout draw under it. It can also
 * size a placeholder view to the status bar height so that content starts below the bar.
 * Separately, it positions dialog windows differently on tablets and other devices. All status-bar
 * work is skipped below API 23 and when the activity, root view or id is missing.
 */
package com.vivo.hybrid.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.common.R;

public class StatusBarUtils {
    public static void setTransparentStatusBar(Activity activity, int refViewId) {
        if (activity == null || refViewId <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The window's own decor view is the root searched for refViewId.
            applyStatusBarPadding(activity, decorView, refViewId);
        }
    }

    /**
     * 将refViewId对应view的高度设为状态栏的高度，使布局的内容下移到状态栏以下
     * @param activity 要适配的参数
     * @param decorView 用于查找refViewId的根View
     * @param refViewId 参考View的id，高度将被更新为状态栏的高度
     */
    public static void applyStatusBarPadding(Activity activity, View decorView, int refViewId) {
        if (activity == null || decorView == null || refViewId <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window win = activity.getWindow();
            View refView = decorView.findViewById(refViewId);
            // Nothing changes, flags included, when the view is not found or has no layout params.
            if (refView != null && refView.getLayoutParams() != null) {
                //back button should be darker,icon
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                win.setStatusBarColor(Color.TRANSPARENT);
                refView.getLayoutParams().height = getStatusBarHeight(activity);
            }
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window win = activity.getWindow();
            //back button should be darker,icon
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Returns 0 when the platform dimen is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static void setDialogPosition(Context context, Window win) {
        if(context == null || win == null) {
            return;
        }
        // Tablets get a centred dialog; other devices get a bottom-anchored one.
        if (SystemPropertiesUtils.isTablet()) {
            win.setGravity(Gravity.CENTER);
        } else {
            win.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = win.getAttributes();
            // With bottom gravity, y is the offset up from the bottom edge, so the dialog sits
            // that many px above it.
            lp.y = context.getResources().getDimensionPixelOffset(R.dimen.dialog_margin_bottom_window);
            win.setAttributes(lp);
        }
    }
    public static void setDialogGravity(Context context, Window win) {
        if (context == null || win == null) {
            return;
        }
        if (SystemPropertiesUtils.isTablet()) {
            win.setGravity(Gravity.CENTER);
        } else {
            // Unlike setDialogPosition, no bottom offset is applied.
            win.setGravity(Gravity.BOTTOM);
        }
    }
}
