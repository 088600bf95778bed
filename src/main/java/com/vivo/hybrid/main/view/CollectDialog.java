/*
 * Builds the collect prompt: a bottom-anchored dialog whose button calls a QuickCenterListener and
 * then closes. The constructor inflates a tablet, wide or standard layout and scales its text from
 * the system font level. If the context is a RuntimeActivity with a HybridView, it paints day or
 * night colors, registers a lifecycle listener that closes the dialog on host pause and destroy,
 * and registers for night-mode changes. showWithLayout sizes the window and reapplies colors and
 * blur on each show, and onConfigurationChanged repaints on theme changes. The registrations are
 * undone in onHostDestroy or onDetachedFromWindow.
 */
package com.vivo.hybrid.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.LifecycleListener;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;

/**
 * 收藏弹窗
 */
public class CollectDialog extends Dialog implements org.brivirel.runtime.ConfigurationListeners.Listener {

    /**
     * log 标签
     */
    private final String tag = "CollectDialog";

    /**
     * 监听器
     */
    private QuickCenterListener callback = null;

    /**
     * 收藏弹窗的上下文
     */
    private Context context = null;

    /**
     * 当前设备是否为平板
     */
    private boolean isPad = SystemPropertiesUtils.isTablet();

    /**
     * 当前设备是否为折叠屏
     */
    private boolean isFoldScreen = SystemPropertiesUtils.isFoldable();

    /**
     * Multiplier applied to text sizes. It stays 1 unless loadFontScale finds a valid level table,
     * and it is capped at maxFontScale.
     */
    private float fontScale = 1;

    /**
     * When false, loadFontScale returns at once, fontScale stays 1, and every text-size override
     * below is skipped.
     */
    private boolean adjustFontSize = false;
    /**
     * Base text size in dp, later converted to pixels and multiplied by fontScale. It is static,
     * so a value recomputed by loadFontScale for one dialog carries over to every later instance.
     */
    private static int fontSize = 16;

    /**
     * Upper bound for fontScale. A level value of 1.7 is cut to 1.54.
     */
    private float maxFontScale = 1.54f;

    /**
     * Selects the wide layout and, in initView, centers the dialog container by side margins. It
     * also changes how loadFontScale picks its level.
     */
    private boolean isWideLayout = false;

    /* 监听生命周期事件 */
    private LifecycleListener mLifecycleListener;

    /**
     * Last aspect-ratio class seen, from isExtremeAspectRatio. It is set in initView only on
     * foldable devices and stays false otherwise; onConfigurationChanged compares it to detect a
     * switch.
     */
    private boolean screenType;

    // 获取控件
    private LinearLayout dialogContainer;
    private LinearLayout menuBarBgContainer;
    private LinearLayout closeContainer;

    /**
     * initView must run before initListener, because initListener's background and color updates
     * work on the container fields that initView fills in.
     */
    public CollectDialog(Context context, QuickCenterListener callback, boolean adjustFontSize, boolean isWideLayout) {
        super(context);
        this.adjustFontSize = adjustFontSize;
        this.isWideLayout = isWideLayout;
        this.callback = callback;
        initView();
        initListener(context);
    }

    /**
     * Runs from the constructor before the context field is set, so it sets layout, fonts, click
     * handlers and accessibility but no day/night colors. Those come from initListener and
     * showWithLayout.
     */
    private void initView() {
        loadFontScale();
        if (isPad) {
            setContentView(R.layout.collect_dialog_padview);
        } else {
            if (isWideLayout) {
                setContentView(R.layout.collect_dialog_view);
            } else {
                setContentView(R.layout.collect_dialog_stand_view);
            }
            // Text size is set in pixels as dp2px(fontSize) × fontScale. At density 3 with
            // fontSize 16 and fontScale 1.1, that is 48 × 1.1 = 52.8 px.
            if (adjustFontSize && fontScale != 1) {
                TextView collectText = (TextView) findViewById(R.id.collect_top_text);
                collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        org.brivirel.webviewapp.h.DisplaySizes.dp2px(getContext(), fontSize) * fontScale);
            }
        }
        // The button text exists in every layout, so its size override applies on tablets too,
        // unlike the top text handled above.
        TextView btn = (TextView) findViewById(R.id.collect_checkbtn_text);
        if (adjustFontSize && fontScale != 1) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    org.brivirel.webviewapp.h.DisplaySizes.dp2px(getContext(), fontSize) * fontScale);
        }
        // Text weight helpers may throw. Each call is wrapped so that a failure only logs and the
        // dialog still builds.
        final TextView closeView = (TextView) findViewById(R.id.collect_close_view);
        try {
            com.torviria.core.shape.TextWeightUtils.setNormalTextWeight(closeView);
            com.torviria.core.shape.TextWeightUtils.setBoldTextWeight(btn);
        } catch (Exception e) {
            Log.d(tag, "initView setTypeface error");
        }
        if (!isPad) {
            TextView collectTopText = findViewById(R.id.collect_top_text);
            try {
                com.torviria.core.shape.TextWeightUtils.setNormalTextWeight(collectTopText);
            } catch (Exception e) {
                Log.d(tag, "initView setTypeface error");
            }
        }

        menuBarBgContainer = (LinearLayout) findViewById(R.id.menubar_collect_bg_container);
        dialogContainer = (LinearLayout) findViewById(R.id.collect_dialog_container);
        closeContainer = (LinearLayout) findViewById(R.id.collect_close_container);
        // On wide layouts the dialog container is centered by splitting the leftover screen width
        // into equal side margins. On foldables the width comes from the secondary display.
        if (isWideLayout) {
            ViewGroup.LayoutParams dialogLayoutParams = dialogContainer.getLayoutParams();
            ViewGroup.LayoutParams menuBarLayoutParams = menuBarBgContainer.getLayoutParams();
            if (dialogLayoutParams != null && menuBarLayoutParams != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogLayoutParams;
                // 是否适配折叠屏
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                if (isFoldScreen) {
                    screenWidth = SystemPropertiesUtils.getSecondaryDisplayWidth(getContext().getApplicationContext());
                }

                // For example, a 1080 px screen and a 900 px menu bar leave 180 px, giving 90 px
                // on each side. If nothing is left over, the margins are reset to 0.
                int width = screenWidth - menuBarLayoutParams.width;
                if (width > 0) {
                    int margin = width / 2;
                    lp.leftMargin = margin;
                    lp.rightMargin = margin;
                } else {
                    lp.rightMargin = 0;
                    lp.leftMargin = 0;
                }
            }
        }

        // Outside taps do not close the dialog. It closes from the close view, the quick-center
        // container, host pause or destroy, or an aspect-ratio switch.
        setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Log.d(tag, "initView collecBtnView onClick");
            }
        });
        // Tapping the quick-center container calls the callback, if one is still set, before
        // dismissing. onDetachedFromWindow clears the callback, so later taps only dismiss.
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.menubar_go_quickcenter_container);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onQuickCenter();
                }
                dismiss();
                Log.d(tag, "initView linearLayout onClick");
            }
        });

        // In night mode, force-dark is turned off on API 29 and later. A setNightMode(int) method
        // is then called by reflection with 0. If that method is absent, the Throwable is caught
        // and only a warning is logged.
        try {
            if (org.brivirel.runtime.NightModes.isNightMode()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dialogContainer.setForceDarkAllowed(false);
                    menuBarBgContainer.setForceDarkAllowed(false);
                    linearLayout.setForceDarkAllowed(false);
                    btn.setForceDarkAllowed(false);
                }
                View.class.getMethod("setNightMode", int.class).invoke(dialogContainer, 0);
                View.class.getMethod("setNightMode", int.class).invoke(menuBarBgContainer, 0);
                View.class.getMethod("setNightMode", int.class).invoke(linearLayout, 0);
                View.class.getMethod("setNightMode", int.class).invoke(btn, 0);
            }
        } catch (Throwable e) {
            Log.w(tag, "initView setNightMode error.");
        }
        // On foldables, cutout mode is enabled and the current aspect-ratio class is recorded for
        // onConfigurationChanged to compare against.
        if (SystemPropertiesUtils.isFoldable()) {
            ScreenUtils.enableCutoutMode(this);
            screenType = SystemPropertiesUtils.isExtremeAspectRatio(getContext().getApplicationContext());
        }
        // With accessibility on, the containers get spoken descriptions and the inner button text
        // and close container are hidden from the reader, so each control is announced once by its
        // description.
        if (org.brivirel.k.a.AccessibilityState.isEnabled(getContext(), false)) {
            menuBarBgContainer.setContentDescription(getContext().getResources()
                    .getString(R.string.talkback_collect_bg_container));
            linearLayout.setContentDescription(getContext().getResources()
                    .getString(R.string.talkback_collect_checkbtn_text));
            findViewById(R.id.collect_checkbtn_text).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            closeContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // The close view gets its description when its node is built, and the node text is
            // blanked so only the description is spoken.
            closeView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    host.setContentDescription(getContext().getResources().getString(R.string.talkback_collect_close_view));
                    info.setText("");
                }
            });
            // A single-space title takes the place of the window's default title for
            // accessibility.
            setTitle(" ");
        }
    }

    /**
     * Binds the dialog to its host. It needs a RuntimeActivity; any other context leaves the
     * context field null, so later color updates do nothing and no listener is registered.
     */
    public void initListener(Context context) {
        if (!(context instanceof RuntimeActivity)) {
            Log.e(tag, "initListener error: mContext is not an instance of RuntimeActivity.");
            return;
        }
        this.context = context;
        final boolean nightMode = org.brivirel.runtime.NightModes.isNightMode(context);
        // The background is painted on every device, but text colors and the container background
        // only off tablets. The tablet layout keeps its own colors.
        updateDialogBackground(nightMode);
        if (!isPad) {
            updateTextColors(nightMode);
        }
        // Without a HybridView the method returns before registering either the lifecycle listener
        // or the configuration listener.
        HybridView hybridView = ((RuntimeActivity) context).getHybridView();
        if (hybridView == null) {
            Log.e(tag, "initListener hybridView is null.");
            return;
        }
        final HybridManager hybridManager = hybridView.getHybridManager();
        final CollectDialog dialog = this;
        // onHostDestroy() dismisses and undoes both registrations made below; onHostPause() only dismisses when showing.
        this.mLifecycleListener = new LifecycleListener() {
            @Override
            public void onHostDestroy() {
                dismiss();
                org.brivirel.runtime.ConfigurationListeners.getRegistry().unregister(dialog);
                if (hybridManager != null) {
                    hybridManager.unregister(this);
                } else {
                    Log.e(tag, "initListener onDestroy error hybridManager null.");
                }
            }

            @Override
            public void onHostPause() {
                // Pausing the host closes a showing dialog. A later show has to go through
                // showWithLayout again.
                super.onHostPause();
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        if (hybridManager != null) {
            hybridManager.register(mLifecycleListener);
        } else {
            Log.e(tag, "initListener hybridManager is null.");
        }
        // Paired with the unregister(...) calls in onHostDestroy() and onDetachedFromWindow.
        org.brivirel.runtime.ConfigurationListeners.getRegistry().register(this);
    }

    /**
     * Undoes initListener's registrations when the dialog leaves its window. mLifecycleListener is
     * nulled so the unregister happens at most once.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!(context instanceof RuntimeActivity)) {
            Log.e(tag, "onDetachedFromWindow error: mContext is not an instance of RuntimeActivity.");
            return;
        }
        HybridView hybridView = ((RuntimeActivity) context).getHybridView();
        if (hybridView == null) {
            Log.e(tag, "onDetachedFromWindow hybridView is null.");
            return;
        }
        HybridManager hybridManager = hybridView.getHybridManager();
        if (hybridManager != null && mLifecycleListener != null) {
            hybridManager.unregister(mLifecycleListener);
            mLifecycleListener = null;
        } else {
            Log.e(tag, "onDetachedFromWindow  error hybridManager or mLifecycleListener null.");
        }
        // The configuration listener is unregistered even when the lifecycle listener could not
        // be, so night-mode callbacks stop after detach.
        org.brivirel.runtime.ConfigurationListeners.getRegistry().unregister(this);
        context = null;
        callback = null;
        if (org.brivirel.k.a.AccessibilityState.isEnabled(context, false)) {
            findViewById(R.id.collect_close_view).setAccessibilityDelegate(null);
        }
    }

    /**
     * 设置布局
     */
    public void showWithLayout() {
        // A showing dialog is dismissed first, so the window attributes below apply to a fresh
        // show.
        if (isShowing()) {
            dismiss();
        }
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background lets the container drawables and blur supply the visible
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Phones anchor the dialog to the bottom with a 28 dp gap. Tablets keep the default
        // gravity and offset.
        if (!isPad) {
            // 弹窗背景的留白区域的高度
            layoutParams.y = org.brivirel.webviewapp.h.DisplaySizes.dp2px(getContext(), 28f);
            window.setGravity(Gravity.BOTTOM);
        }
        boolean nightMode = org.brivirel.runtime.NightModes.isNightMode(context);
        updateDialogBackground(nightMode);
        if (!isPad) {
            updateTextColors(nightMode);
            if (dialogContainer != null) {
                applyBlurEffect(dialogContainer, nightMode);
            }
        }
        // Runs after the default full width is set, so on foldables the secondary display width
        // replaces MATCH_PARENT before show().
        applyDialogWidth(layoutParams);
        show();
        // With accessibility on, the popup title string is announced once the dialog is shown.
        if (org.brivirel.k.a.AccessibilityState.isEnabled(context, false)) {
            window.getDecorView().announceForAccessibility(context.getResources()
                    .getString(R.string.popup_window_default_title));
        }
    }

    /**
     * 弹窗适配折叠屏
     *
     * @param layoutParams 布局对象
     */
    private void applyDialogWidth(WindowManager.LayoutParams layoutParams) {
        // Only foldables with a built layout change the width. Otherwise the MATCH_PARENT set by
        // showWithLayout stays.
        if (layoutParams == null || menuBarBgContainer == null || !isFoldScreen) {
            return;
        }
        // 适配折叠屏
        layoutParams.width = SystemPropertiesUtils.getSecondaryDisplayWidth(getContext().getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(org.brivirel.runtime.NightModeChange info) {
        // Stays false unless the new mode is UI_MODE_NIGHT_YES, so any other new value repaints in
        // day colors.
        boolean nightMode = false;
        // Colors are redone only when info.getNewNightMode() differs from info.getOldNightMode() and the app night mode
        // follows the system rather than being forced.
        if (info != null && info.getNewNightMode() != info.getOldNightMode()) {
            // 不跟随系统黑暗模式之外的情况才重设背景
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO &&
                    AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                if (info.getNewNightMode() == Configuration.UI_MODE_NIGHT_YES) {
                    nightMode = true;
                }
                updateDialogBackground(nightMode);
                if (!isPad) {
                    updateTextColors(nightMode);
                    if (dialogContainer != null) {
                        applyBlurEffect(dialogContainer, nightMode);
                    }
                }
            }
        }

        // On tablets the menu bar height, container side margins and close margin are re-read from
        // resources for the new configuration and applied again. The background is then repainted
        // from the current night mode.
        if (isPad) {
            final int menuBarHeight = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.menubar_collect_bg_container_height);
            // dialogContainer MarginLeft
            final int dialogMarginLeft = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.collect_dialog_container_layout_marginLeft);
            // dialogContainer MarginRight
            final int dialogMarginRight = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.collect_dialog_container_layout_marginRight);
            final int collectCloseMarginTop = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.collect_close_view_layout_marginTop);

            // 设置平板适配结构
            menuBarBgContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, menuBarHeight));

            //  设置弹窗的 MarginStart / MarginEnd
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogContainer.getLayoutParams();
            params.setMargins(dialogMarginLeft, 0, dialogMarginRight, 0);
            dialogContainer.setLayoutParams(params);

            LinearLayout.LayoutParams closeContainerParams = (LinearLayout.LayoutParams) closeContainer.getLayoutParams();
            closeContainerParams.setMargins(0, collectCloseMarginTop, 0, 0);
            closeContainer.setLayoutParams(closeContainerParams);
            // 重设背景图片
            updateDialogBackground(org.brivirel.runtime.NightModes.isNightMode(context));
        }

        // When the aspect-ratio class changes, the stored value is updated and a showing dialog is
        // closed. It is not re-shown here.
        if (screenType != SystemPropertiesUtils.isExtremeAspectRatio(getContext().getApplicationContext())) {
            screenType = SystemPropertiesUtils.isExtremeAspectRatio(getContext().getApplicationContext());
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * 设置弹窗的背景
     *
     * @param nightMode 是否为黑暗模式
     */
    private void updateDialogBackground(boolean nightMode) {
        // Does nothing until initListener has stored a context and initView has found the menu bar
        // container.
        if (menuBarBgContainer != null && context != null) {
            if (!nightMode) {
                menuBarBgContainer.setBackground(context.getResources().getDrawable(R.drawable.menubar_collect_bg_img));
            } else {
                menuBarBgContainer.setBackground(context.getResources().getDrawable(R.drawable.menubar_collect_bg_dark_img));
            }
        }
    }

    /**
     * 调整弹窗的背景和文本颜色
     *
     * @param nightMode 是否为黑暗模式
     */
    private void updateTextColors(boolean nightMode) {
        // Despite the name, it also sets the dialog container background, the close text size and
        // the quick-center button background. Each part is skipped while the context is null.
        if (dialogContainer != null && context != null) {
            if (!nightMode) {
                dialogContainer.setBackground(context.getResources().getDrawable(R.drawable.collect_dialog_bg_shape));
            } else {
                dialogContainer.setBackground(context.getResources().getDrawable(R.drawable.collect_dialog_darkbg_shape));
            }
        }
        // The close view is resized with the same dp2px(fontSize) × fontScale rule as the other
        // texts, then colored for the mode.
        View closeView = findViewById(R.id.collect_close_view);
        if (closeView instanceof TextView) {
            if (context != null) {
                if (adjustFontSize && fontScale != 1) {
                    ((TextView) closeView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            org.brivirel.webviewapp.h.DisplaySizes.dp2px(context, fontSize) * fontScale);
                }
                ((TextView) closeView).setTextColor(context.getResources().getColor(nightMode ? R.color.collect_cancel_text_color_dark : R.color.collect_cancel_text_color_light));
            }
        }
        View topText = findViewById(R.id.collect_top_text);
        if (topText instanceof TextView) {
            if (context != null) {
                ((TextView) topText).setTextColor(context.getResources().getColor(R.color.collect_text_color));
            }
        }
        TextView btnText = (TextView) findViewById(R.id.collect_checkbtn_text);
        if (btnText != null && context != null) {
            // OS version 15.0 and above use dedicated button colors. Older versions darken the
            // normal button color for night mode.
            if (SystemPropertiesUtils.getOsVersion() >= 15.0) {
                btnText.setTextColor(nightMode ? context.getResources().getColor(R.color.menubar_collect_btn_darkcolor_rom15) : context.getResources().getColor(R.color.menubar_collect_btn_color_rom15));
            } else {
                // The night color is darkmode_blend_color composited over the normal button color,
                // so a translucent blend color tints rather than replaces it.
                int alphacolor = context.getResources().getColor(R.color.menubar_collect_btn_color);
                int deepAlphaColor = ColorUtils.compositeColors(context.getResources().getColor(R.color.darkmode_blend_color), alphacolor);
                btnText.setTextColor(nightMode ? deepAlphaColor : context.getResources().getColor(R.color.menubar_collect_btn_color));
            }
        }

        // The quick-center button background follows the same 15.0 version split and day/night
        // choice as the button text.
        LinearLayout layout = (LinearLayout) findViewById(R.id.menubar_go_quickcenter_container);
        if (layout != null && context != null) {
            if (SystemPropertiesUtils.getOsVersion() >= 15.0) {
                layout.setBackground(nightMode ? context.getResources().getDrawable(R.drawable.menubar_collect_phone_checkbtn_darkbg_rom15) : context.getResources().getDrawable(R.drawable.menubar_collect_phone_checkbtn_bg_rom15));
            } else {
                layout.setBackground(nightMode ? context.getResources().getDrawable(R.drawable.menubar_collect_phone_checkbtn_darkbg) : context.getResources().getDrawable(R.drawable.menubar_collect_phone_checkbtn_bg));
            }
        }
    }

    /**
     * Blur is applied only on OS version 15.0 and above. On older versions the background set by
     * updateTextColors stays.
     */
    public void applyBlurEffect(View view, boolean nightMode) {
        if (view != null && !(SystemPropertiesUtils.getOsVersion() < 15.0)) {
            com.torviria.core.blur.BlurOptions options = new com.torviria.core.blur.BlurOptions();
            options.setCallback(new com.torviria.core.blur.BlurEffectCallback(DensityUtils.dp2px(getContext(), 30f)));
            // If the blur reports failure, the plain day or night container shape is restored.
            // This is skipped once the context has been cleared.
            com.torviria.core.shape.BlurHelper.applyBlur(view, 6, options, true, true, false, false, new com.torviria.core.blur.BlurResultListener() {
                @Override
                public void onBlurResult(boolean success) {
                    // 模糊失败时回退为普通背景
                    if (!success && view != null && context != null) {
                        Log.e(tag, "setDialogBlurEffect, result : " + success);
                        view.setBackground(nightMode ? context.getResources().getDrawable(R.drawable.collect_dialog_darkbg_shape) : context.getResources().getDrawable(R.drawable.collect_dialog_bg_shape));
                    }
                }
            });
        }
    }

    /**
     * Sets fontScale from the system font level table, and for non-wide layouts also sets fontSize
     * from the screen scale ratio. Without adjustFontSize nothing changes.
     */
    public void loadFontScale() {
        if (!adjustFontSize) {
            return;
        }
        org.brivirel.k.HostSysOpProvider provider = (org.brivirel.k.HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
        Map<String, Object> map = provider.getFontLevelConfig(getContext());
        // For non-wide layouts the base size shrinks by the screen scale ratio. A ratio of 1.25
        // gives (int)(16 / 1.25) = 12.
        if (!isWideLayout) {
            float scalDpi = provider.getScreenScaleRatio(getContext());
            fontSize = (int) (16 / scalDpi);
        }
        // Level 3 is used when the map has no current level or its value is not an Integer.
        int tmpFontLevel = 3;
        float[] realFontLevels = null;
        try {
            // The levels entry is accepted only if it is an array. A cast failure on a non-float
            // array is caught, leaves realFontLevels null, and the method returns with fontScale
            // unchanged.
            if (map != null && map.containsKey("font_size_levels")) {
                Object object = map.get("font_size_levels");
                if (object != null && object.getClass().isArray()) {
                    realFontLevels = (float[]) object;
                }
            }
            if (map != null && map.containsKey("font_size_current_level")) {
                Object currentLevelObj = map.get("font_size_current_level");
                if (currentLevelObj instanceof Integer) {
                    tmpFontLevel = (int) currentLevelObj;
                }
            } else {
                Logger.d(tag, "getFontLevelAdjustSize tmpFontLevel use default.");
            }
        } catch (Exception e) {
            Logger.d(tag, "getFontLevelAdjustSize error : " + e.getMessage());
        }

        // Without a level table fontScale stays as it was, 1 for a new dialog.
        if (realFontLevels == null || realFontLevels.length == 0) {
            Logger.d(tag, "getFontLevelAdjustSize realFontLevels is not valid.");
            return;
        }
        // Levels are 1-based. On wide layouts the top level is stepped down by one: with 5 levels,
        // level 5 uses index 3 instead of 4.
        if (isWideLayout && tmpFontLevel == realFontLevels.length) {
            tmpFontLevel = tmpFontLevel - 1;
        }
        // Level 3 with levels [0.9, 1.0, 1.1, 1.25, 1.4] reads index 2 and gives 1.1. Levels
        // outside 1 to length leave fontScale unchanged.
        if (tmpFontLevel > 0 && tmpFontLevel <= realFontLevels.length) {
            fontScale = realFontLevels[tmpFontLevel - 1];
        }
        if (fontScale > maxFontScale) {
            fontScale = maxFontScale;
        }
    }

    /**
     * Implemented by the owner to react to the quick-center button. It is called before the dialog
     * is dismissed.
     */
    public interface QuickCenterListener {
        /**
         * 点击后回调
         */
        public void onQuickCenter();
    }
}
