/*
 * Base class for the settings pages. In onCreate it closes the page for callers that are not
 * system or signature apps, picks a day or night theme, and records the OS version; subclasses
 * call setupTitleBar after their own super.onCreate. The recorded version decides both whether the
 * window title is removed and which title bar setupTitleBar builds. The "night_mode_type" extra
 * chooses the mode: 2 forces night, -1 follows the system, and any other value forces day.
 */
package com.vivo.hybrid.game.main.setting;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolBarMergeOSTitleLayout;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.app.VivoPreferenceActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils;

/**
 * Base activity used by sub page of additional menu settings.
 */
public class PreferenceActivityCompat extends VivoPreferenceActivity {

    /**
     * OS version of the device
     */
    private float uiVersion;
    /**
     * Root of the custom layout; it is assigned only on the version 11 or later branch of
     * setupTitleBar.
     */
    private ViewGroup rootView;
    /**
     * -1 follows the system; the value comes from the intent extras.
     */
    protected int nightModeType;
    /**
     * Set in onCreate when the OS version is at least 9 and Android is P or later; this class
     * never reads it.
     */
    protected boolean statusBarTransparent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String callingPackage = ActivityUtils.getCallingPackage(this);
        // A rejected caller still goes through super.onCreate, which Android requires before
        // finish(). Subclass code after its own super.onCreate still runs.
        if (!PackageUtils.isSystemAppOrSignature(this, callingPackage)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        uiVersion = (float) SystemPropertiesUtils.getOsVersion();
        if (uiVersion >= 11) {
            // Must be requested before any content view is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        nightModeType = -1;
        if (getIntent() != null) {
            nightModeType = getIntent().getIntExtra("night_mode_type", -1);
        }

        // The theme is applied before super.onCreate and before any content view, so views are
        // built with it.
        applyNightMode(nightModeType);
        if ((uiVersion >= 9) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            statusBarTransparent = true;
        }
        super.onCreate(savedInstanceState);
    }

    private void applyNightMode(int nightModeType) {
        // Below Android Q the day theme is always used and the extra is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Works on a copy, so the shared configuration changes only through
            // updateConfiguration.
            Configuration configuration = new Configuration(getApplicationContext().getResources().getConfiguration());
            int uiMode;
            //强制使用指定的模式
            if (nightModeType != -1) {
                if (nightModeType == 2) {
                    uiMode = Configuration.UI_MODE_NIGHT_YES;
                } else {
                    uiMode = Configuration.UI_MODE_NIGHT_NO;
                }
            } else {
                //跟随系统主题的情况，保留系统的uimode
                uiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            }

            //防止更改的uimode是和现在的uimode相同的
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != uiMode) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Clears the night bits and sets the target ones, keeping every other uiMode bit.
                // For example, a day configuration with nightModeType 2 has its night bits
                // replaced with UI_MODE_NIGHT_YES.
                configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | uiMode;
                getResources().updateConfiguration(configuration, displayMetrics);
            }
            //如果是夜间模式，设置夜间模式的主题
            if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                setTheme(R.style.PublicWidgetNightTheme);
            } else {
                setTheme(R.style.PublicWidgetTheme);
            }
        } else {
            setTheme(R.style.PublicWidgetTheme);
        }
    }

    protected void setupTitleBar(CharSequence title) {
        // Without title view support the page closes instead of showing a bare layout.
        if (!SystemPropertiesUtils.isBbkSupported()) {
            finish();
            return;
        }
        if (uiVersion >= 11) {
            setContentView(R.layout.game_activity_preference_compat_layout);
            rootView = findViewById(R.id.ceil);
            VToolBarMergeOSTitleLayout title_tool_bar_merge = rootView.findViewById(R.id.titleView);
            // If the layout has no title view, the page gets no back button.
            if (null == title_tool_bar_merge) {
                return;
            }
            // Both title bar variants share this back handler.
            View.OnClickListener onClickListener = PreferenceActivityCompat.this::onBackClicked;

            // OS title type 4082 uses the toolbar; any other type uses the older title view.
            if (title_tool_bar_merge.getOSTitleType() == 4082) {
                VToolbar toolbar = title_tool_bar_merge.getVToolbar();
                toolbar.setNavigationIcon(3859);
                if (null != title) {
                    toolbar.setTitle(title);
                    toolbar.showInCenter(false);
                    // A 16sp title, shown left-aligned rather than centred.
                    toolbar.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    toolbar.setTitleTypeface(FontUtils.getTypeface(this, 75, 0));
                }
                toolbar.setNavigationOnClickListener(onClickListener);
            } else {
                BbkTitleView bbkTitleView = title_tool_bar_merge.getBbkTitleView();
                bbkTitleView.showLeftButton();
                bbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
                if (null != title) {
                    bbkTitleView.setCenterText(title);
                }
                bbkTitleView.setLeftButtonClickListener(onClickListener);
                TextView centerView = bbkTitleView.getCenterView();
                View leftButton = bbkTitleView.getLeftButton();
                // 夜间模式下标题栏背景为黑色，按钮着色与标题文字一致
                boolean nightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                // Applied only on exactly Android P in night mode.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && nightMode) {
                    bbkTitleView.setBackgroundColor(Color.BLACK);
                    leftButton.setBackgroundTintList(ColorStateList.valueOf(centerView.getCurrentTextColor()));
                }
            }
        } else {
            // Below version 11, the activity's own title methods are used instead of the custom
            // layout.
            setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
            showTitleLeftButton();
            setTitleCenterText(title);
        }
    }

    private void onBackClicked(View view) {
        // Guards against calling finish() on a page that is already closing or gone.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19992 is handled; any result code other than 10 closes the page.
        if (requestCode == 19992
                && resultCode != 10) {
            finish();
        }
    }

}
