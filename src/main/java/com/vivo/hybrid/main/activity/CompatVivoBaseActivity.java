/*
 * Wraps every screen in a shared layout that puts a centered toolbar above a content frame. All
 * setContentView and addContentView calls are rerouted into that frame, so subclasses keep using
 * the usual activity API. Title, title color, navigation button and a single menu item are
 * forwarded to the toolbar. On ROM version 15 or later, onCreate turns global and status bar blur
 * on and styles the status bar. On Android 12 and later, onResume also hooks a scroll listener to
 * a ScrollView or WebView in the content, so the toolbar blurs and shows its divider as the page
 * scrolls.
 */
package com.vivo.hybrid.main.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.blur.BlurProgressListener;
import com.torviria.core.blur.ScrollViewBlurHandler;
import com.torviria.core.blur.WebViewScrollBlur;
import com.torviria.widget.responsive.WindowStatus;
import com.torviria.widget.responsive.WindowStatusUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.app.SavePowerActivity;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.ui.StatusBarUtils;

public class CompatVivoBaseActivity extends SavePowerActivity{
    /**
     * Read once at the start of onCreate; the window background choice, the blur setup and
     * onResume all compare it against 15.
     */
    public float romVersion;
    /**
     * Generated once per process and shared by all instances; each toolbar registers its one menu
     * item under this id in onCreate, and every menu method below looks the item up by it.
     */
    private static final int menuItemId = View.generateViewId();
    /**
     * Holds the global blur flag as it was before onCreate turned it on for ROM 15 or later; stays
     * false on older ROMs.
     */
    private boolean blurEnabledBefore = false;
    private VToolbar toolbar;
    private FrameLayout contentContainer;
    /**
     * Stays null until a scroll target is found, so each qualifying onResume tries again to attach
     * the listener.
     */
    View.OnScrollChangeListener scrollChangeListener;
    protected boolean isDarkMode;
    /**
     * Passed to StatusBarUtils in onCreate, so a subclass must assign it before calling
     * super.onCreate for it to take effect.
     */
    protected int statusBarColorMode;
    protected WindowStatus responsiveHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value already holds during that call and anything it
        // triggers.
        romVersion = RomVersionUtils.getRomVersion(this);
        super.onCreate(savedInstanceState);
        // Must run before any content is set, because the platform rejects feature requests after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (romVersion >= 15.0f && this.shouldUseTranslucentBackground()) {
            getWindow().setBackgroundDrawableResource(R.color.preference_card_background_rom15_0);
        }

        ViewGroup rootView = findViewById(android.R.id.content);
        // Inflated against the content parent so its layout params are read, but not attached;
        // super.setContentView below installs it.
        View root = getLayoutInflater().inflate(R.layout.activity_vivo_base, rootView, false);
        contentContainer = root.findViewById(R.id.__content_);
        toolbar = root.findViewById(R.id.__vtoolbar_);
        toolbar.showInCenter(true);
        toolbar.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        Typeface typeface = FontUtils.getTypeface(this, 75, 0);
        toolbar.setTitleTypeface(typeface);
        // Adds the single menu item with no icon and hides it from accessibility until setMenuItem
        // gives it an icon.
        toolbar.addMenuItem(0, menuItemId);
        toolbar.getMenuItemView(menuItemId).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // Uses the superclass version because this class's own setContentView would insert root
        // into contentContainer, which lives inside root.
        super.setContentView(root);

        if (romVersion >= 15) {
            blurEnabledBefore = BlurHelper.isBlurEnabled();
            BlurHelper.setBlurEnabled(true);
            BlurHelper.setStatusBarBlurEnabled(true);

            // 获取responsive实例
            responsiveHelper = WindowStatusUtils.getWindowStatus(this);
            // 夜间模式变量
            isDarkMode = NightModeUtils.isNightMode(this);
            // 设置状态栏
            StatusBarUtils.setStatusBarStyle(this, getWindow(), statusBarColorMode, isDarkMode);
            // 设置状态栏前景色
            StatusBarUtils.updateStatusBarStyle(this, getWindow(), statusBarColorMode, isDarkMode, getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
    }

    /**
     * 是否使用rom15.0样式的窗口背景
     * @return true使用rom15.0样式的窗口背景 ;false不使用rom15.0样式的窗口背景
     */
    protected boolean shouldUseTranslucentBackground() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VERSION_CODES.S is Android 12, and both conditions must hold: an older platform on ROM
        // 15 gets the status bar styling from onCreate but no scroll-driven blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && romVersion >= 15) {
            attachBlurScrollListener();
        }
    }

    @Override
    public void setContentView(View view) {
        // Replaces the whole content frame; onContentChanged is called by hand because the frame
        // is filled directly, not through the window, which would otherwise raise it.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with contentContainer as parent so the layout's root params apply, then handed
        // to setContentView(View), which does the replacing.
        View v = getLayoutInflater().inflate(layoutResID, contentContainer, false);
        setContentView(v);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        onContentChanged();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the setContentView overloads, this appends without clearing the existing
        // children.
        contentContainer.addView(view, params);
        onContentChanged();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
        // The highlight shows only for a title with non-whitespace text: "  " trims to length 0
        // and hides it, while "Apps" trims to 4 and shows it.
        toolbar.setHighlightVisibility(TextUtils.getTrimmedLength(title) > 0);
    }

    @Override
    public void setTitleColor(int textColor) {
        super.setTitleColor(textColor);
        toolbar.setTitleTextColor(textColor);
    }


    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public TextView getTitleView() {
        return toolbar.getTitleTextView();
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        toolbar.setOnTitleClickListener(listener);
    }

    public void setNavigationButton(CharSequence description, @DrawableRes int iconRes, View.OnClickListener listener) {
        toolbar.setNavigationIcon(iconRes);
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setMenuItem(CharSequence menuDescription, @DrawableRes int iconRes, View.OnClickListener listener) {
        View view = toolbar.getMenuItemView(menuItemId);
        // An icon id of 0 means no icon, so the item stays hidden from accessibility and keeps
        // whatever description it had.
        if (iconRes == 0) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            view.setContentDescription(menuDescription);
        }
        toolbar.updateMenuItem(menuItemId, iconRes);
        // The listener receives the menu item view, and the lambda returns true to report the
        // click as handled.
        toolbar.setMenuItemClickListener(item -> {
            listener.onClick(view);
            return true;
        });
    }

    public void setMenuItemIcon(@DrawableRes int iconRes) {
        toolbar.updateMenuItem(menuItemId, iconRes);
    }

    public View getMenuItemView() {
        return toolbar.getMenuItemView(menuItemId);
    }

    public void hideMenuItem() {
        toolbar.setMenuItemVisibility(menuItemId, false);
    }

    public void showMenuItem() {
        toolbar.setMenuItemVisibility(menuItemId, true);
    }
    /**
     * 监听滑动改变标题栏模糊
     */
    private void attachBlurScrollListener() {
        // Succeeds at most once: after a listener is stored, later resumes return immediately.
        if (scrollChangeListener == null) {
            ScrollView scrollView = findViewById(R.id.scroll_view);
            WebView webView = findViewById(R.id.webview);
            if (scrollView != null || webView != null) {
                toolbar.setVToolbarBlureAlpha(0f); // 初始状态全透明
                // The handler type is picked inside the listener because the view that fires the
                // event decides it.
                scrollChangeListener = new View.OnScrollChangeListener() {
                    private com.torviria.core.blur.ViewScrollBlurHandler scrollBlurHandler;

                    // Only top blur changes are forwarded, becoming the toolbar's blur alpha;
                    // bottom changes are ignored.
                    private BlurProgressListener blurListener = new BlurProgressListener() {
                        @Override
                        public void onTopBlurChanged(float alpha) {
                            toolbar.setVToolbarBlureAlpha(alpha);
                        }
                        @Override
                        public void onBottomBlurChanged(float alpha) {
                        }
                    };

                    /**
                     * 监听滚动变化位置
                     */
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The divider shows whenever the page is scrolled at all: scrollY 0 hides
                        // it and any positive value shows it.
                        toolbar.setTitleDividerVisibility(scrollY > 0);
                        // 第一次滑动初始
                        if (scrollBlurHandler == null) {
                            // Compares by identity with the views found above; an event from any
                            // other view leaves the handler null, so blur is skipped.
                            if (v == scrollView) {
                                scrollBlurHandler = new ScrollViewBlurHandler();
                            } else if (v == webView) {
                                scrollBlurHandler = new WebViewScrollBlur();
                            }
                        }
                        // 模糊能力
                        if (scrollBlurHandler != null) {
                            scrollBlurHandler.onViewScrolled(v, toolbar, null, blurListener);
                        }

                    }
                };
                // When both views exist, only the ScrollView is hooked, so a WebView in the same
                // layout never drives the blur.
                if (scrollView != null) {
                    scrollView.setOnScrollChangeListener(scrollChangeListener);
                } else {
                    webView.setOnScrollChangeListener(scrollChangeListener);
                }
            }
        }
    }
}
