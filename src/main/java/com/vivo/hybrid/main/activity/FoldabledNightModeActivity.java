/*
 * Adapts a night-mode activity to foldable devices. On a foldable, it makes the status bar
 * transparent, with icon colors matched to night mode, and inserts a solid placeholder view where
 * the status bar sits. On attach and on every configuration change, it reapplies orientation, side
 * padding, cutout margins and window colors. Folded, the screen is locked to portrait with no
 * padding; expanded, the content is padded on both sides down to the secondary display's width.
 * Setting screenMode to "1" or "4" clears adaptFoldScreen and opts out, and the
 * wide_screen_fit_mode intent extra can switch the padding off.
 */
package com.vivo.hybrid.main.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.runtime.NightModes;

public abstract class FoldabledNightModeActivity extends NightModeBaseActivity {

    private View statusBarView;
    /**
     * Cutout size in pixels used for rotated margins and padding; 88 is only the starting value,
     * which onAttachedToWindow replaces with the measured cutout height on a foldable.
     */
    private int cutoutWidth = 88;
    /**
     * Taken from the intent extra, falling back to "fillScreen" on a foldable when the extra is
     * absent or empty; applyFoldOrientation checks it before changing any padding or orientation.
     */
    private String wideScreenFitMode;
    public String screenMode = "";
    public boolean adaptFoldScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenMode is read after super.onCreate returns, so a subclass must have set it by then
        // for the opt-out to apply.
        if ("1".equals(screenMode) || "4".equals(screenMode)) {
            adaptFoldScreen = false;
        }
        if (adaptFoldScreen) {
            // Builds the placeholder first so that updatePlaceholderColor has a view to paint; on
            // a non-foldable both calls do nothing.
            attachBlurScrollListener();
            updatePlaceholderColor();
        }
        if (getIntent() != null) {
            wideScreenFitMode = getIntent().getStringExtra("wide_screen_fit_mode");
        }
        if (SystemPropertiesUtils.isFoldable() && TextUtils.isEmpty(wideScreenFitMode)) {
            wideScreenFitMode = "fillScreen";
        }
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
    }
    /**
     * 设置沉浸式状态栏并添加状态栏占位视图
     */
    protected void attachBlurScrollListener() {
        if(!SystemPropertiesUtils.isFoldable()) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Night mode leaves the status bar icons light, while day mode adds LIGHT_STATUS_BAR
            // for dark icons; LAYOUT_FULLSCREEN in both cases lets content draw under the bar.
            int flag = NightModes.isNightMode(getApplicationContext())?
                  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flag);
            // Color 0 is fully transparent, so the placeholder added next is what shows behind the
            // icons.
            getWindow().setStatusBarColor(0);
        }
        addStatusBarPlaceholder();
    }

    private void addStatusBarPlaceholder() {
        ViewGroup rootView = findViewById(android.R.id.content);
        // The statusBarView check keeps repeated calls from adding a second placeholder.
        if (rootView == null || statusBarView != null) {
            return;
        }
        statusBarView = new View(getApplicationContext());
        // Sized to the secondary display's width and the status bar's height, then inserted at
        // index 0 so it comes first in the content view.
        LinearLayout.LayoutParams layoutParamsQukaLoading = new LinearLayout.LayoutParams(
                SystemPropertiesUtils.getSecondaryDisplayWidth(
                getApplicationContext()),
                StatusBarUtils.getStatusBarHeight(getApplicationContext()));
        statusBarView.setLayoutParams(layoutParamsQukaLoading);
        rootView.addView(statusBarView, 0);
        updatePlaceholderMargin();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SystemPropertiesUtils.isFoldable() && adaptFoldScreen) {
            // Replaces the default 88 with the measured value before the margin and padding steps
            // below use it.
            cutoutWidth = ScreenUtils.getCutoutHeight(getWindow());
            applyFoldOrientation(getResources().getConfiguration());
            updatePlaceholderMargin();
            updateContentPadding();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs on the activity right after the base context is attached, which happens before
        // onCreate.
        DensityControlUtils.initDensity(this);
    }

    private void updatePlaceholderColor() {
        if (statusBarView == null) {
            return;
        }
        if (isNightMode) {
            statusBarView.setBackgroundColor(Color.BLACK);
        } else {
            statusBarView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemPropertiesUtils.isFoldable() && adaptFoldScreen) {
            applyNightModeColors();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // changed must be computed before isNightMode is refreshed on the next line; otherwise it
        // would always be false and the placeholder would keep its old color.
        boolean changed = isNightMode != NightModes.isNightMode(getApplicationContext());
        isNightMode = NightModes.isNightMode(getApplicationContext());
        if (SystemPropertiesUtils.isFoldable() && adaptFoldScreen) {
            applyFoldOrientation(newConfig);
            if (changed) {
                updatePlaceholderColor();
            }
            updatePlaceholderMargin();
            updateContentPadding();
            applyNightModeColors();
        }
    }

    private void updatePlaceholderMargin() {
        if (statusBarView == null) {
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) statusBarView.getLayoutParams();
        // Only ROTATION_90 shifts the placeholder by the cutout width; every other rotation resets
        // the left margin to 0, and the other margins are kept as they are.
        if (rotation == Surface.ROTATION_90) {
            layoutParams.setMargins(cutoutWidth, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        } else {
            layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
        statusBarView.setLayoutParams(layoutParams);
    }

    private void updateContentPadding() {
        ViewGroup rootView = findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int leftPadding = 0;
        int rightPadding = 0;
        // Shifts the content sideways by half a cutout width: with cutoutWidth 88, ROTATION_90
        // gives left -44 and right 44, ROTATION_270 gives left 44 and right -44, and other
        // rotations give 0 on both sides.
        if (rotation == Surface.ROTATION_90) {
            leftPadding = -cutoutWidth / 2;
            rightPadding = cutoutWidth / 2;
        } else if (rotation == Surface.ROTATION_270) {
            leftPadding = cutoutWidth / 2;
            rightPadding = -cutoutWidth / 2;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rootView.getLayoutParams();
        layoutParams.leftMargin = leftPadding;
        layoutParams.rightMargin = rightPadding;
        rootView.setLayoutParams(layoutParams);
    }

    protected void applyFoldOrientation(Configuration newConfig) {
        ViewGroup rootView = findViewById(android.R.id.content);
        if (rootView == null) {
            Logger.info("FoldabledNightModeActivity", "content view in null");
            return;
        }
        if (SystemPropertiesUtils.isFoldable()) {
            // Non-fit mode clears the padding and leaves the requested orientation untouched.
            if (WideScreenHelper.isNonFitMode(wideScreenFitMode)) {
                rootView.setPadding(0, 0, 0, 0);
                return;
            }
            if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.FOLD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rootView.setPadding(0, 0, 0, 0);
            } else if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.EXPAND) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Centers a band as wide as the secondary display: a 1916 px wide screen with a
                // 1080 px secondary display gives (1916 - 1080) / 2 = 418 px of padding on each
                // side.
                int padding = (getResources().getDisplayMetrics().widthPixels -
                        SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext())) / 2;
                rootView.setPadding(padding, 0, padding, 0);
            } else {
                // Any fold type other than FOLD or EXPAND only logs, keeping the previous
                // orientation and padding.
                Logger.info("FoldabledNightModeActivity", "device in unknow status");
            }
        }
    }

    protected void applyNightModeColors() {
        int target;
        if(!SystemPropertiesUtils.isFoldable()) {
            return;
        }
        if (NightModes.isNightMode(getApplicationContext())) {
            target = Color.parseColor("");
        } else {
            target = Color.parseColor("#FFFFFF");
        }
        // The decor background and the navigation bar get the same color, which is white in day
        // mode.
        getWindow().getDecorView().setBackgroundColor(target);
        getWindow().setNavigationBarColor(target);
    }
}
