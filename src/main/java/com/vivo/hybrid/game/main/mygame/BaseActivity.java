/*
 * Base activity that sets up the status bar and window before any content is created. If privacy
 * consent has not been given, it launches the privacy guide, and it closes itself unless the guide
 * returns result code 10. It tracks whether dark mode is on, reapplies the status bar style when
 * the configuration changes and followSystemTheme is set, and finds the title bar lazily.
 * setStatusBar has two branches: immersive (transparent status bar, content drawn behind it) and
 * non-immersive (full screen with system UI hidden).
 */
package com.vivo.hybrid.game.main.mygame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.main.view.TitleBar;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DarkThemeUtil;
import com.vivo.logging.LogUtils;

public class BaseActivity extends Activity {
    protected TitleBar titleBar;

    protected boolean fullScreen;
    protected boolean nightMode = false;
    protected boolean followSystemTheme = true;
    protected boolean immersive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any subclass calls setContentView, which
        // requestWindowFeature in the non-immersive branch requires.
        setStatusBar();
        super.onCreate(savedInstanceState);
        if (!HybridUtils.isPrivacyAgreedCompat(this)) {
            // Request code 19991 is the one onActivityResult checks.
            HybridUtils.startPrivacyGuideForResult(this, 19991);
        }
        // Recorded for subclasses; setStatusBar queries dark mode itself rather than reading this
        // field.
        nightMode = DarkThemeUtil.isDarkMode(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 10 for the privacy request finishes the screen, including the user
        // simply backing out of the guide.
        if (requestCode == 19991 && resultCode != 10) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nightMode = DarkThemeUtil.isDarkMode(getApplicationContext());
        LogUtils.logInfo("BaseActivity", "mIsNightMode:" + nightMode);
        if (followSystemTheme) {
            // Reapplying lets the status bar icons switch between dark and light when the system
            // theme changes.
            setStatusBar();
        }

    }

    /**
     * Cached after the first lookup. A call made before setContentView gets null, and that null is
     * not cached, so a later call looks again.
     */
    protected TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = findViewById(R.id.title_bar);
        }

        return titleBar;
    }

    /**
     * Any exception is caught and logged at verbose level, which also skips the remaining steps.
     * For example, when this runs again from onConfigurationChanged with immersive false,
     * requestWindowFeature throws because content already exists.
     */
    protected void setStatusBar() {
        try {
            Window window = getWindow();
            if (window == null) return;
            if (immersive) {
                View decor = window.getDecorView();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                getWindow().setAttributes(params);
                // Translucent status is cleared and system bar backgrounds are enabled, so that
                // the transparent colour set next takes effect.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    // Dropping the light-status flag gives light icons over dark content, but only
                    // when dark mode is on and the screen follows the system theme.
                    if (DarkThemeUtil.isDarkMode(getApplicationContext()) && followSystemTheme) {
                        option = 0;
                    }
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | option
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    getWindow().setBackgroundDrawableResource(R.color.transparent);
                } else {
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            } else {
                Window fullscreenWindow = getWindow();
                WindowManager.LayoutParams lp = fullscreenWindow.getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                fullscreenWindow.setAttributes(lp);

                requestWindowFeature(Window.FEATURE_NO_TITLE);
                View decorView = fullscreenWindow.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                NagigationHideUtil.hideSystemUI(fullscreenWindow);
            }
        } catch (Exception e) {
            LogUtils.logVerbose("BaseActivity", "setStatusBar", e);
        }
    }

}
