/*
 * A dialog whose window width follows the device kind, with the height always wrap-content. The
 * constructor reads two device flags once. onAttachedToWindow sets the first width, and a
 * ComponentCallbacks registered on the context resizes the window when orientation changes and
 * then notifies the listener. onDetachedFromWindow unregisters the callbacks, so their lifetime
 * runs from construction to detach.
 */
package com.vivo.hybrid.common.view;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.common.R;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.DeviceInfo;

/**
 * 适配折叠屏的dialog
 */

public class AdaptiveDialog extends Dialog {

    /**
     * Used for resource lookups and for registering the configuration callbacks.
     */
    public Context context;

    private ConfigChangeListener listener;
    private boolean isLargeScreen;
    private boolean useOrientationWidth;
    private ComponentCallbacks componentCallbacks;

    public AdaptiveDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // 是/否折叠屏产品
        isLargeScreen = SystemPropertiesUtils.isFoldable();
        // Device kind 1 makes the width depend on orientation, both at attach time and on each
        // configuration change.
        useOrientationWidth = DeviceInfo.getDeviceKind() == 1;
        // Registered on the context rather than the dialog, so it keeps firing until
        // onDetachedFromWindow removes it.
        componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // 按屏幕方向重新调整窗口宽度
                if (useOrientationWidth) {
                    // Only orientation-width devices are resized here; a foldable device keeps the
                    // width chosen at attach time.
                    getWindow().setLayout(getDialogWidth(AdaptiveDialog.this.context, newConfig.orientation), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                if (listener != null) {
                    listener.onConfigChanged();
                }
            }

            @Override
            public void onLowMemory() {

            }
        };
        context.registerComponentCallbacks(componentCallbacks);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.width152);
        // On a foldable device the width is the fixed dimension unless it would leave less than
        // both side margins. For example, with a screen width of 1000, a dialog width of 900 and
        // margins of 2×60=120, the gap 100 is below 120, so the width becomes 880.
        if (isLargeScreen) {
            // 屏幕宽度不足时按屏幕宽度减去两侧边距，否则取固定尺寸
            int screenW = context.getDisplay().getWidth();
            int mgn = context.getResources().getDimensionPixelSize(R.dimen.margin18) * 2;
            if (screenW - dialogWidth < mgn) {
                window.setLayout(screenW - mgn, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (useOrientationWidth) { // 按屏幕方向调整窗口宽度
                Configuration configuration = context.getResources().getConfiguration();
                window.setLayout(getDialogWidth(context, configuration.orientation), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared together with the callbacks, so no configuration change reaches
        // it after detach.
        if (context != null && componentCallbacks != null) {
            context.unregisterComponentCallbacks(componentCallbacks);
            listener = null;
        }
    }

    /**
     * Returns MATCH_PARENT when the context is null. Landscape picks the landscape dimension, and
     * every other orientation value picks the portrait one.
     */
    public int getDialogWidth(Context context, int orientation) {
        if (context == null) {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return context.getResources().getDimensionPixelSize(R.dimen.dialog_checkable_alert_land_width);
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.dialog_checkable_alert_port_width);
        }
    }

    public interface ConfigChangeListener {
        void onConfigChanged();
    }
}
