/*
 * Shows a floating overlay window above other apps, and lets game-side content be moved into it
 * through the SwitchViewCallback hooks. When overlay permission is missing on Android M and later,
 * the constructor gives up and leaves the window manager, view and layout params null. Otherwise
 * it computes a height cap, adds an empty zero-sized window and registers itself with GameRuntime.
 * onAddView places content in the overlay and sizes the window to it, capped at maxHeight, while
 * onAttachView and onDismiss remove content and shrink the window back. show and hide only toggle
 * the view's visibility.
 */
package com.vivo.hybrid.game.plugin.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jumpswitch.SwitchViewCallback;
import com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;

/**
 * 内置加速浮窗
 */
public class SpeedUpHelper implements SwitchViewCallback {
    private WindowManager windowManager;
    private SpeedUpOfView view;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Height cap for content in pixels. The constructor replaces it with the screen height minus
     * 70dp, or with 880 in landscape when that result is not positive.
     */
    private int maxHeight = 1720;

    private boolean visible, released;

    public SpeedUpHelper(OffscreenRenderHelper renderProxy, Context context) {
        // Returning here leaves view null, which turns every later callback into a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            if (view != null) {
                if (windowManager != null) {
                    windowManager.removeView(view);
                }
            }
            // Example: a 2400-pixel screen at density 3 gives 2400 - 210 = 2190.
            int realHeight = GameScreenUtils.getRealScreenHeight(context) - DisplayUtil.dp2px(context, 70.0F);
            if (realHeight > 0) {
                maxHeight = realHeight;
            } else if (GameRuntime.getInstance().isLand()) {
                maxHeight = 880;
            }
            layoutParams = createLayoutParams();
            view = new SpeedUpOfView(renderProxy, context);
            if (windowManager != null) {
                windowManager.addView(view, layoutParams);
            }
            GameRuntime.getInstance().setOfsView(this);
        } catch (Exception e) {
            view = null;
            LogUtils.logError("SpeedUpHelper", "permission forbid", e);
        }
    }

    @Deprecated
    public void release() {
        if (released) {
            return;
        }
        released = true;
    }

    /**
     * Clears the flag unconditionally so the next show() takes effect.
     */
    public void hide() {
        visible = false;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (visible) {
            return;
        }
        visible = true;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public void restore() {
        released = false;
        hide();
    }

    @Override
    public void onAddView(ViewGroup content, FrameLayout.LayoutParams params) {
        if (content != null && view != null) {
            //添加到View中
            view.addView(content, params);
            //添加尺寸位置
            layoutParams.gravity = params.gravity;
            layoutParams.width = params.width;
            // Full-height or too-tall content is capped and anchored bottom-center. With maxHeight
            // 2190, MATCH_PARENT gives height 2190, while a height of 500 keeps 500 and the
            // content's own gravity.
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT || params.height > maxHeight) {
                layoutParams.height = maxHeight;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.height = params.height;
            }
            // Offsets are zeroed so gravity alone positions the window.
            layoutParams.x = 0;
            layoutParams.y = 0;
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    public void onAttachView(ViewGroup content) {
        if (content != null && view != null) {
            //移除内容并重置尺寸位置
            view.removeView(content);
            // Fresh params drop the content's size and gravity, returning the window to zero size
            // at the top-left.
            layoutParams = createLayoutParams();
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    public void onDismiss() {
        if (view == null) {
            return;
        }
        // Removes every child, unlike onAttachView, which removes only the given content.
        view.removeAllViews();
        //重置尺寸位置
        layoutParams = createLayoutParams();
        windowManager.updateViewLayout(view, layoutParams);
    }

    /**
     * Builds the default window params: an overlay type chosen by API level, top-left gravity and
     * a transparent format. Width, height, x and y are all 0, so the window occupies no space
     * until onAddView sizes it.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int[] paramsData = new int[4];//width,height,x,y

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //非焦点 + 非模态 + 不需要输入法
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSPARENT;

        params.width = paramsData[0];
        params.height = paramsData[1];
        params.x = paramsData[2];
        params.y = paramsData[3];

        return params;
    }

    /**
     * Swaps the render target that unhandled touches are forwarded to; does nothing when no
     * overlay exists.
     */
    public void setOffscreenProxy(OffscreenRenderHelper renderProxy) {
        if (view != null) {
            view.setProxy(renderProxy);
        }
    }
}
