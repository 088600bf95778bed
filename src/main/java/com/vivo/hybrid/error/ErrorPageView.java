/*
 * Builds and drives the error screen an Activity shows when an app cannot be shown or a page
 * fails. The constructor picks a layout from errorType and either replaces the content view or
 * lays an inflated view over the window's decor view. Callers then register click listeners and
 * call one show* method, which sets the image, message, button actions and colors. For the
 * sold-out and not-exist cases on phones, a panel inflated on first use shows four recommended
 * apps at a time; each bound slot reports an exposure and launches its app on click.
 * onUiModeChanged reapplies the image and colors for the recorded errorType when night mode flips.
 */
package com.vivo.hybrid.error;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.platform.adapter.R;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.brivirel.common.utils.FrescoInitializer;
import org.brivirel.k.HostSysOpProvider;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.NightModes;

/**
 * Holds references into whichever layout the constructor chose. Fields for views that layout lacks
 * stay null, so each show* method fits only some layouts.
 */
public class ErrorPageView {
    private static final String TAG = "ErrorPageView";

    private Activity activity;
    private String packageName;
    /**
     * Starts as the constructor argument and is overwritten by several show* methods.
     * onUiModeChanged switches on it, so it must never be null.
     */
    private String errorType;

    private View.OnClickListener backListener;
    private View.OnClickListener refreshListener;
    private View.OnClickListener appCenterListener;
    private View.OnClickListener helpListener;
    private boolean autoJump;
    /**
     * Read once at construction. On tablets the sold-out and not-exist screens skip the
     * recommendation panel and hide the refresh button.
     */
    private boolean isPad;

    private ImageView errorImage;
    private TextView errorMessage;
    private TextView notFoundHintView;
    private VButton backButton;
    private VButton refreshButton;
    private VButton helpButton;
    private FrameLayout helpLayout;
    private RelativeLayout loadingFailedView;//错误界面布局

    private View errorView;
    private ViewGroup decorView;
    private View errorInflatedView;

    private View recommendView; // 推荐Apps视图
    private TextView recommendTitle;
    /**
     * The four arrays are parallel: slot i of icons, names, quick-start views and buttons forms
     * one recommendation tile. initRecommendView fills all of them together.
     */
    private SimpleDraweeView[] recommendIcons = new SimpleDraweeView[4];
    private TextView[] recommendNames = new TextView[4];
    private View[] quickStartViews = new View[4];
    private VButton[] recommendButtons = new VButton[4];
    private VButton changeButton;
    /**
     * Index into recommendApps of the app the first slot gets on the next refreshRecommendApps
     * call. It advances by four, modulo the list size.
     */
    private int recommendIndex = 0;
    /**
     * Replaced by the static RecommendApp.recommendApps list the first time initRecommendView
     * inflates the panel.
     */
    private List<RecommendApp> recommendApps;

    private int textSizeDp = 12;//默认字体大小
    /**
     * Screen scale ratio above which applyRecommendTextSize shrinks button text. defaultScale is
     * used when no scale provider is registered.
     */
    private static float scaleThreshold = 1.1f;
    private static float defaultScale = 1.0f;
    /**
     * Last night-mode bits seen by onUiModeChanged. It starts at 0, so the first call that reports
     * night yes or night no always refreshes.
     */
    private int currentUiMode;

    /**
     * OS version from which applyTextColors and applyButtonColors use the rom15 color resources
     * instead of the default ones.
     */
    private static final Double romVersionThreshold = 15.0;

    /**
     * errorType must be non-null, since it is compared with equals right away. setTitle with a
     * single space replaces the activity title before any layout is set.
     */
    public ErrorPageView(Activity activity, String packageName, String errorType) {
        this.activity = activity;
        this.activity.setTitle(" ");
        this.packageName = packageName;
        this.errorType = errorType;
        this.isPad = SystemPropertiesUtils.isTablet();

        // On phones the sold-out case gets its own layout, which holds the recommendation stub and
        // the help layout. helpLayout is looked up only in this branch, so the other branches
        // leave it null.
        if (errorType.equals("appSold") && !isPad) {
            this.activity.setContentView(R.layout.vivo_launcher_loading_fail_with_recommendation_fos_11);
            errorView = this.activity.findViewById(R.id.error_view);
            errorImage = (ImageView) this.activity.findViewById(R.id.error_img);
            errorMessage = (TextView) this.activity.findViewById(R.id.error_message);
            refreshButton = (VButton) this.activity.findViewById(R.id.refresh_btn);
            backButton = (VButton) this.activity.findViewById(R.id.back_btn);
            helpButton = (VButton) this.activity.findViewById(R.id.help_and_feedback);
            helpLayout = (FrameLayout) this.activity.findViewById(R.id.help_and_feedback_layout);
            loadingFailedView = (RelativeLayout) this.activity.findViewById(R.id.loading_failed_view);
        } else if (errorType.equals("page not found")) {
            this.activity.setContentView(R.layout.vivo_activity_launcher_page_not_found_layout_fos_11);

            errorImage = (ImageView) this.activity.findViewById(R.id.not_found_img);
            errorMessage = (TextView) this.activity.findViewById(R.id.not_found_message);
            backButton = (VButton) this.activity.findViewById(R.id.not_found_back_btn);
            notFoundHintView = (TextView) this.activity.findViewById(R.id.not_found_hint_message);
            helpButton = (VButton) this.activity.findViewById(R.id.help_and_feedback);
            loadingFailedView = (RelativeLayout) this.activity.findViewById(R.id.activity_launcher_page_not_found);
        } else {
            // Inflating with decorView as parent but attachToRoot false gives the view matching
            // layout params without adding it. The switch below decides where the view goes.
            decorView = (ViewGroup)this.activity.getWindow().getDecorView();
            errorInflatedView = this.activity.getLayoutInflater().inflate(R.layout.vivo_launcher_loading_fail_fos_11, decorView, false);
            errorView = errorInflatedView.findViewById(R.id.error_view);

            errorImage = (ImageView) errorInflatedView.findViewById(R.id.error_img);
            errorMessage = (TextView) errorInflatedView.findViewById(R.id.error_message);
            refreshButton = (VButton) errorInflatedView.findViewById(R.id.refresh_btn);
            backButton = (VButton) errorInflatedView.findViewById(R.id.back_btn);
            helpButton = (VButton) errorInflatedView.findViewById(R.id.help_and_feedback);
            loadingFailedView = (RelativeLayout) errorInflatedView.findViewById(R.id.loading_failed_view);

            // 根据不同的type结果，替换内容视图或叠加到DecorView上
            switch (errorType) {
                // These types replace the whole content view. The two overlay types instead add
                // the view over the existing content at full size, with an explicit background so
                // the page beneath is covered. Any other type, such as "request failed", leaves
                // the inflated view unattached.
                case "appSold":
                case "package certificate changed":
                case "engine version old":
                    this.activity.setContentView(errorInflatedView);
                    break;
                case "page error":
                case "network unavailable":
                    errorInflatedView.setBackgroundColor(this.activity.getResources().getColor(R.color.error_page_bg_color));
                    decorView.addView(errorInflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                default:
                    break;
            }
        }

        if (isPad) {
            // Only tablets get the message typeface from FontUtils.
            errorMessage.setTypeface(FontUtils.getTypeface(this.activity, 60, 0));
        }

        // Turns off force dark for loadingFailedView through NightModes. Night colors come instead
        // from the color resources applied by applyErrorImage and applyTextColors.
        NightModes.setForceDarkAllowed(loadingFailedView, false);

        // From Android Q on, detaching the error layout calls restoreNavBarColor. In night mode
        // that replaces the black bar set by applyBlackNavBar with #1b1b1b.
        if (loadingFailedView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loadingFailedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (activity != null) {
                        restoreNavBarColor();
                    }
                }
            });
        }

        // Before OS 13, both buttons get a 27.5 dp fillet converted to pixels. Either button may
        // be null, depending on the layout.
        if (!SystemPropertiesUtils.isOs13OrLater()) {
            if (backButton != null) {
                backButton.setFillet(DensityUtils.dpToPx(this.activity, 27.5f));
            }
            if (refreshButton != null) {
                refreshButton.setFillet(DensityUtils.dpToPx(this.activity, 27.5f));
            }
        }
        // 夜间模式下将导航栏设为黑色
        applyBlackNavBar();
    }

    /**
     * Acts only in night mode; in day mode the bar keeps its current color. Nothing here reverts
     * it; the detach listener does that through restoreNavBarColor.
     */
    private void applyBlackNavBar() {
        if (NightModes.isNightMode(activity.getApplicationContext())) {
            activity.getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
    }

    private void restoreNavBarColor() {
        // Skips an activity that is destroyed or finishing, and a LauncherActivity whose
        // keepNavBarColor flag is set.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (activity instanceof LauncherActivity) {
            LauncherActivity launcher = (LauncherActivity) activity;
            if (launcher.keepNavBarColor) {
                return;
            }
        }
        // Only night mode changes the bar; a day-mode color set elsewhere is left as is.
        if (NightModes.isNightMode(activity.getApplicationContext())) {
            activity.getWindow().setNavigationBarColor(Color.parseColor("#1b1b1b"));
        }
    }

    /**
     * Listeners are stored, not applied. Each show* method attaches them, so set them before
     * calling a show* method. A later set needs another show* call to take effect.
     */
    public void setBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setRefreshListener(View.OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setAppCenterListener(View.OnClickListener appCenterListener) {
        this.appCenterListener = appCenterListener;
    }

    public void setHelpListener(View.OnClickListener helpListener) {
        this.helpListener = helpListener;
    }

    /**
     * Resets the rotation to the start of the list and rebinds at once. A non-empty list needs the
     * views from initRecommendView, because bindRecommendItem writes into them. The first
     * initRecommendView call overwrites this list with RecommendApp.recommendApps.
     */
    public void setRecommendApps(List<RecommendApp> recommendApps) {
        this.recommendApps = recommendApps;
        recommendIndex = 0;
        refreshRecommendApps();
    }

    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }

    /**
     * On a tablet only the tablet variant runs, and errorType is left unchanged. On phones the
     * refresh button becomes the app-center button. Unless the device is foldable, the
     * recommendation panel is then shown with retry type 1, which its change button replays after
     * a network failure.
     */
    public void showAppSold() {
        if (isPad) {
            showAppSoldOnPad(R.drawable.error_sold_out);
            return;
        }

        errorType = "appSold";
        errorImage.setImageResource(R.drawable.error_sold_out);
        errorMessage.setText(R.string.vivo_error_sold_out);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setText(activity.getResources().getText(R.string.vivo_go_quick_app_center));
        refreshButton.setOnClickListener(appCenterListener);
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());

        if (!SystemPropertiesUtils.isFoldable()) {
            initRecommendView(1);
            adjustHelpLayout();
        }
    }

    /**
     * Used for both the sold-out and the not-exist cases on tablets. Only the image differs; the
     * message is the tablet sold-out text either way. packageName is passed to
     * ErrorPageStatistics.recordAppSoldOut in both cases.
     */
    void showAppSoldOnPad(int sold_out) {
        errorImage.setImageResource(sold_out);
        errorMessage.setText(R.string.vivo_error_sold_out_on_pad);
        refreshButton.setVisibility(View.GONE);
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
        org.brivirel.j.ErrorPageStatistics.getInstance().recordAppSoldOut(packageName);
    }

    /**
     * Mirrors showAppSold but uses retry type 2, so a change-button retry after a network failure
     * comes back here.
     */
    public void showPackageNotExist() {
        if (isPad) {
            showAppSoldOnPad(R.drawable.error_package_not_exist_on_server);
            return;
        }
        errorType = "package not exist";
        errorImage.setImageResource(R.drawable.error_package_not_exist_on_server);
        errorMessage.setText(R.string.vivo_error_package_not_exist_on_server);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setText(activity.getResources().getText(R.string.vivo_go_quick_app_center));
        refreshButton.setOnClickListener(appCenterListener);
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);

        applyTextColors(ThemeIconUtils.isSystemColorSupported());

        if (!SystemPropertiesUtils.isFoldable()) {
            initRecommendView(2);
            adjustHelpLayout();
        }
    }

    /**
     * Hides the help button. Unlike showNetworkUnavailableWithRetry, it leaves errorType as it
     * was, so onUiModeChanged picks the image from that earlier value.
     */
    public void showNetworkUnavailable() {
        errorImage.setImageResource(R.drawable.error_network_unavailable);
        errorMessage.setText(R.string.vivo_loading_fail_message_no_network);
        backButton.setOnClickListener(backListener);
        refreshButton.setText(activity.getResources().getText(R.string.error_refresh_retry));
        refreshButton.setOnClickListener(refreshListener);
        helpButton.setVisibility(View.GONE);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    // 可重新再走一遍流程的检查
    // 其中application sold 的重试走第一个流程，package not exist重试走第二个流程
    private void showNetworkUnavailableWithRetry(final int retryType) {
        // Reached only from the change button while offline. retryType records which screen built
        // the panel. Once the network is back, 1 reruns showAppSold and 2 reruns
        // showPackageNotExist; either one shows the panel again through initRecommendView and
        // moves on to the next four apps. While still offline, a tap only logs.
        errorType = "network unavailable";
        errorImage.setImageResource(R.drawable.error_network_unavailable);
        errorMessage.setText(R.string.vivo_loading_fail_message_no_network);
        refreshButton.setText(activity.getResources().getText(R.string.error_refresh));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (retryType) {
                    case 1:
                        // application sold走流程一
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            showAppSold();
                        } else {
                            Logger.info(TAG, "network unavailable : do nothing");
                        }
                        break;
                    case 2:
                        // package not exist走流程二
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            showPackageNotExist();
                        } else {
                            Logger.info(TAG, "network unavailable : do nothing");
                        }
                        break;
                    default:
                        if (refreshListener != null) {
                            refreshListener.onClick(view);
                        } else {
                            Logger.info(TAG, "no refresh listener");
                        }
                        break;
                }
            }
        });
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());

        // Hides the panel while offline. recommendView is null if the panel was never inflated.
        if (recommendView != null) {
            recommendView.setVisibility(View.GONE);
        } else {
            Logger.warn(TAG, "recommend view is not exist.");
        }
    }

    // 请求失败（错误码 111），可重试
    public void showRequestFailed() {
        // onUiModeChanged has no case for "request failed", so a night-mode flip leaves this image
        // and the text colors unchanged.
        errorType = "request failed";
        errorImage.setImageResource(R.drawable.error_page_error);
        errorMessage.setText(R.string.error_request_failed);
        backButton.setOnClickListener(backListener);
        refreshButton.setText(activity.getResources().getText(R.string.error_refresh_retry));
        refreshButton.setOnClickListener(refreshListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    public void showPageNotFound() {
        // Keeps errorType as set earlier, so onUiModeChanged picks the image from that value.
        errorImage.setImageResource(R.drawable.error_page_error);
        errorMessage.setText(R.string.vivo_page_not_found);
        backButton.setOnClickListener(backListener);
        refreshButton.setOnClickListener(refreshListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    // 可重新再走一遍流程的检查， page_error
    public void showPageError() {
        errorType = "page error";
        errorImage.setImageResource(R.drawable.error_page_error);
        errorMessage.setText(R.string.vivo_page_not_found);
        backButton.setOnClickListener(backListener);
        refreshButton.setText(activity.getResources().getText(R.string.error_refresh));
        refreshButton.setOnClickListener(refreshListener);
        helpButton.setVisibility(View.VISIBLE);
        // Only the inflated layouts set errorInflatedView. The help layout grows by the taller of
        // the navigation bar and task bar, which lifts its content above that bar. The growth
        // repeats on every call: a 48 px navigation bar and no task bar add 48 px each time.
        if (errorInflatedView != null) {
            int offset = Math.max(
                    ScreenUtils.getNavigationBarHeight(activity),
                    ScreenUtils.getTaskBarHeight(activity));
            if (offset > 0) {
                FrameLayout mFrameLayout =
                        (FrameLayout) errorInflatedView.findViewById(R.id.help_and_feedback_layout);
                RelativeLayout.LayoutParams mLayoutParams =
                        (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
                mLayoutParams.height += offset;
                mFrameLayout.setLayoutParams(mLayoutParams);
            }
        }
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    public void showAutoJumpToHome() {
        errorImage.setImageResource(R.drawable.error_page_error);
        errorMessage.setText(R.string.vivo_page_not_found);
        // With autoJump set, the back button goes away and the hint text explains the jump.
        // notFoundHintView exists only in the "page not found" layout, so autoJump needs that
        // layout. Tablets keep the help button visible.
        if (autoJump) {
            if (!isPad) {
                helpButton.setVisibility(View.INVISIBLE);
            }
            backButton.setVisibility(View.GONE);
            notFoundHintView.setVisibility(View.VISIBLE);
            notFoundHintView.setText(R.string.vivo_auto_jump_to_home_page);
        }
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    // 可重新再走一遍流程的检查，可更新
    public void showPackageIncompatible() {
        errorImage.setImageResource(R.drawable.error_package_incompatible);
        errorMessage.setText(R.string.vivo_package_incompatible);
        // The button text is looked up by name in the activity's own package. getIdentifier
        // returns 0 when the name is missing, and getText(0) then throws
        // Resources.NotFoundException.
        int resId = activity.getResources().getIdentifier("compat_fail_update_btn_text", "string", activity.getPackageName());
        refreshButton.setText(activity.getResources().getText(resId));
        refreshButton.setOnClickListener(refreshListener);
        backButton.setOnClickListener(backListener);
        helpButton.setOnClickListener(helpListener);
        applyTextColors(ThemeIconUtils.isSystemColorSupported());
    }

    public void onUiModeChanged(int newMode) {
        // Only the night bits count; other uiMode changes compare equal and return. Example: a
        // uiMode of 0x21 masks to 0x20, night yes.
        newMode = newMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newMode == currentUiMode) {
            return;
        }
        currentUiMode = newMode;

        if (activity == null) {
            return;
        }

        int drawableRes = 0;
        boolean isSystemColor = ThemeIconUtils.isSystemColorSupported();
        // Maps errorType to its image; the sold-out and not-exist cases also recolor the
        // recommendation panel. Types with no case leave drawableRes at 0, so nothing is redrawn.
        switch (errorType) {
            case "engine version old":
                drawableRes = R.drawable.error_package_incompatible;
                break;
            case "network unavailable":
                drawableRes = R.drawable.error_network_unavailable;
                break;
            case "appSold":
                drawableRes = R.drawable.error_sold_out;
                applyRecommendColors(isSystemColor);
                break;
            case "package not exist":
                drawableRes = R.drawable.error_package_not_exist_on_server;
                applyRecommendColors(isSystemColor);
                break;
            case "package certificate changed":
            case "page error":
            case "page not found":
                drawableRes = R.drawable.error_page_error;
                break;
            default:
                break;
        }

        if (drawableRes != 0) {
            applyErrorImage(drawableRes, isSystemColor);
        }
    }

    //根据错误类型，刷新错误图片和字体颜色
    private void applyErrorImage(int drawableRes, boolean isItSysColor) {
        if (activity == null) {
            return;
        }
        // Resets the page background from its color resource so it follows the new night mode.
        // Then the image is set, and then every text color.
        if (loadingFailedView != null) {
            loadingFailedView.setBackgroundColor(activity.getResources().getColor(R.color.error_page_bg_color));
        }

        if (errorImage != null) {
            errorImage.setImageResource(drawableRes);
        }

        applyTextColors(isItSysColor);
    }

    //根据错误类型，刷新按钮和文本的字体颜色
    private void applyTextColors(boolean isItSysColor) {
        if (activity == null) {
            return;
        }

        // Starts from the base color resources, and the block below swaps in rom15 ones. Button
        // colors are written only when system colors are unsupported; otherwise the buttons keep
        // their themed colors. Message and hint colors are always written.
        int errPageBackBtnTextPublicControlColor = activity.getResources().getColor(R.color.err_page_back_btn_text_public_control_color);
        int errPageBtnBorderPublicControlColor = activity.getResources().getColor(R.color.err_page_btn_border_public_control_color);
        int errMessageTextColor = activity.getResources().getColor(R.color.error_text_color);
        int errMessageTextColorHint = activity.getResources().getColor(R.color.error_hint_text_color);

        // From OS version 15.0 on, the rom15 colors are used. The text colors keep the base values
        // when NightModes.isNightMode(...) is true.
        if (SystemPropertiesUtils.getOsVersion() >= romVersionThreshold) {
            errPageBackBtnTextPublicControlColor = activity.getResources().getColor(R.color.err_page_btn_color_rom15);
            errPageBtnBorderPublicControlColor = activity.getResources().getColor(R.color.err_page_btn_color_rom15);
            errMessageTextColor = NightModes.isNightMode(activity.getApplicationContext()) ?
                    activity.getResources().getColor(R.color.error_text_color) : activity.getResources().getColor(R.color.error_text_color_rom15);
            errMessageTextColorHint = NightModes.isNightMode(activity.getApplicationContext()) ?
                    activity.getResources().getColor(R.color.error_hint_text_color) : activity.getResources().getColor(R.color.error_hint_text_color_rom15);
        }

        if (errorMessage != null) {
            errorMessage.setTextColor(errMessageTextColor);
        }

        if (notFoundHintView != null) {
            notFoundHintView.setTextColor(errMessageTextColorHint);
        }

        if (backButton != null && !isItSysColor) {
            backButton.setTextColor(errPageBackBtnTextPublicControlColor);
            backButton.setStrokeColor(errPageBtnBorderPublicControlColor);
        }

        if (refreshButton != null && !isItSysColor) {
            refreshButton.setTextColor(errPageBackBtnTextPublicControlColor);
            refreshButton.setStrokeColor(errPageBtnBorderPublicControlColor);
        }

        // The help button gets a text color only, with no stroke color.
        if (helpButton != null && !isItSysColor) {
            helpButton.setTextColor(errPageBackBtnTextPublicControlColor);
        }

    }

    //根据错误类型，刷新推荐页字体颜色
    private void applyRecommendColors(boolean isItSysColor) {
        // Returns until initRecommendView has inflated the panel, which is also when
        // recommendNames gets its four views.
        if (recommendView == null) {
            return;
        }

        if (recommendTitle != null) {
            recommendTitle.setTextColor(activity.getResources().getColor(R.color.error_recommend_text_color));
        }

        // Unlike the button colors set next, the app-name color does not depend on the OS version.
        int errTextRecommendAppNamePublicControlColor = activity.getResources().getColor(R.color.err_text_recommend_app_name_public_control_color);
        if (recommendNames != null && recommendNames.length > 0) {
            for (int i = 0; i < recommendNames.length; i++) {
                recommendNames[i].setTextColor(errTextRecommendAppNamePublicControlColor);
            }
        }

        applyButtonColors(isItSysColor);
    }

    //根据错误类型，刷新按钮颜色
    private void applyButtonColors(boolean isItSysColor) {
        if (recommendView == null || activity == null) {
            return;
        }

        // Uses the same OS 15 switch as applyTextColors, plus a fill color for the four open
        // buttons. Nothing is written when system colors are supported.
        int errPageBackBtnTextPublicControlColor = activity.getResources().getColor(R.color.err_page_back_btn_text_public_control_color);
        int recommendBtnColor = activity.getResources().getColor(R.color.error_recommend_item_quick_start_btn_bg);
        if (SystemPropertiesUtils.getOsVersion() >= romVersionThreshold) {
            errPageBackBtnTextPublicControlColor = activity.getResources().getColor(R.color.err_page_btn_color_rom15);
            recommendBtnColor = activity.getResources().getColor(R.color.err_page_remd_open_btn_fill_color_rom15);
        }
        if (changeButton != null && !isItSysColor) {
            changeButton.setTextColor(errPageBackBtnTextPublicControlColor);
        }

        if (recommendButtons != null && recommendButtons.length > 0 && !isItSysColor) {
            for (int i = 0; i < recommendButtons.length; i++) {
                recommendButtons[i].setTextColor(errPageBackBtnTextPublicControlColor);
                recommendButtons[i].setFillColor(recommendBtnColor);
            }
        }
    }

    private void initRecommendView(final int retryType) {
        // A ViewStub can be inflated only once, so the panel and its views are looked up on the
        // first call; later calls just make the panel visible. Fresco is initialized first because
        // the icons are drawee views.
        if (recommendView == null) {
            FrescoInitializer.initialize(activity);
            // 加载推荐列表布局
            recommendView = ((ViewStub) activity.findViewById(R.id.vivo_error_recommend_stub)).inflate();
            recommendTitle = (TextView) activity.findViewById(R.id.error_recommend);
            // 第一组
            recommendIcons[0] = (SimpleDraweeView) activity.findViewById(R.id.error_recommend_icon_1);
            recommendNames[0] = (TextView) activity.findViewById(R.id.error_recommend_tv_1);
            quickStartViews[0] = activity.findViewById(R.id.quick_start_1);
            recommendButtons[0] = (VButton) activity.findViewById(R.id.error_recommend_btn_1);
            // 第二组
            recommendIcons[1] = (SimpleDraweeView) activity.findViewById(R.id.error_recommend_icon_2);
            recommendNames[1] = (TextView) activity.findViewById(R.id.error_recommend_tv_2);
            quickStartViews[1] = activity.findViewById(R.id.quick_start_2);
            recommendButtons[1] = (VButton) activity.findViewById(R.id.error_recommend_btn_2);
            // 第三组
            recommendIcons[2] = (SimpleDraweeView) activity.findViewById(R.id.error_recommend_icon_3);
            recommendNames[2] = (TextView) activity.findViewById(R.id.error_recommend_tv_3);
            quickStartViews[2] = activity.findViewById(R.id.quick_start_3);
            recommendButtons[2] = (VButton) activity.findViewById(R.id.error_recommend_btn_3);
            // 第四组
            recommendIcons[3] = (SimpleDraweeView) activity.findViewById(R.id.error_recommend_icon_4);
            recommendNames[3] = (TextView) activity.findViewById(R.id.error_recommend_tv_4);
            quickStartViews[3] = activity.findViewById(R.id.quick_start_4);
            recommendButtons[3] = (VButton) activity.findViewById(R.id.error_recommend_btn_4);
            // 换一换
            changeButton = (VButton) activity.findViewById(R.id.error_recommend_tv_change);
            // The listener is set only here, so it keeps the retryType of the first call even if a
            // later call passes another value. Offline taps switch to the retry screen instead of
            // rotating.
            changeButton.setOnClickListener(v -> {
                StatisticsReporter.reportTrace(activity, 1, "048|004|01|022", null, true);
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    refreshRecommendApps();
                } else {
                    showNetworkUnavailableWithRetry(retryType);
                }
            });
            // 生成目前的推荐应用列表
            recommendApps = RecommendApp.recommendApps;
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }

        // Colors, text size and the next four apps are applied on every call, including re-shows,
        // so each re-show also advances the rotation.
        applyButtonColors(ThemeIconUtils.isSystemColorSupported());

        applyRecommendTextSize();

        refreshRecommendApps();
    }


    /**
     * 非中文环境下，系统字体放大超过阈值时，按比例缩小推荐按钮的字号（默认12）
     */
    private void applyRecommendTextSize() {
        if (recommendView == null || activity == null) {
            return;
        }
        HostSysOpProvider mSysopProvider = (HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
        // With no sysop provider the factor is defaultScale, 1.0, which does not exceed the
        // threshold, so nothing shrinks.
        final float textFactor = mSysopProvider == null ? defaultScale : mSysopProvider.getScreenScaleRatio(activity.getApplicationContext());
        // Reset on each call. If this call returns early, buttons shrunk by an earlier call keep
        // that size.
        textSizeDp = 12;

        // 判断当前语言，如果是中文不处理
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so any Chinese locale returns here whatever its
        // region.
        if ("zh".equals(language)) {
            return;
        }

        if (textFactor > scaleThreshold) {
            if (recommendButtons != null) {
                // 动态字体只对按钮生效
                float textSizeValue = textSizeDp;
                // Worked example: density 3 and factor 1.3 give 36 px / 1.3 ≈ 27.7 px. The size is
                // set in raw pixels, so TextView applies no font scaling on top.
                textSizeValue = DensityUtils.dpToPx(activity, textSizeDp) / textFactor;
                if (recommendButtons != null && recommendButtons.length > 0) {
                    for (int i = 0; i < recommendButtons.length; i++) {
                        recommendButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                    }
                }
            }
        }
    }

    /**
     * 刷新四个推荐位的应用
     */
    private void refreshRecommendApps() {
        // Binds four consecutive apps, wrapping round the list, then moves the start on by four.
        // With 6 apps the first call shows 0,1,2,3 and sets the index to 4; the next shows 4,5,0,1
        // and sets it to 2. With 2 apps the slots show 0,1,0,1 and the index stays 0; with one app
        // all four slots show it.
        if (recommendApps != null && recommendApps.size() > 0) {
            bindRecommendItem(recommendIndex, 0); // 第一组
            bindRecommendItem(wrapIndex(recommendIndex + 1), 1); // 第二组
            bindRecommendItem(wrapIndex(recommendIndex + 2), 2); // 第三组
            bindRecommendItem(wrapIndex(recommendIndex + 3), 3); // 第四组
            recommendIndex = (recommendIndex + 4) % recommendApps.size();
        } else {
            Logger.warn(TAG, "no app list");
        }
    }

    private int wrapIndex(int index) {
        // Callers pass at most recommendIndex + 3, which can exceed the size. Example: size 3 and
        // index 2 give 5, which wraps to 2.
        return index >= recommendApps.size() ? index % recommendApps.size() : index;
    }

    /**
     * 加载一个推荐位
     *
     * @param appIndex     需要展示的应用下标
     * @param positionIndex 需要展示的推荐位
     */
    private void bindRecommendItem(int appIndex, int positionIndex) {
        // appIndex is already in range here, because refreshRecommendApps passes it through
        // wrapIndex.
        final RecommendApp recommendApp = recommendApps.get(appIndex);

        String iconUrl = recommendApp.getIconUrl();
        // A non-empty URL takes precedence over the bundled icon resource.
        if (!TextUtils.isEmpty(iconUrl)) {
            // 网络URI
            recommendIcons[positionIndex].setImageURI(iconUrl);
        } else {
            // 预置资源
            recommendIcons[positionIndex].setActualImageResource(recommendApp.getIconRes());
        }
        // The shown name may be cut short, but the content description keeps the full name for
        // accessibility services.
        recommendNames[positionIndex].setText(truncateName(recommendApp.getName()));
        recommendNames[positionIndex].setContentDescription(recommendApp.getName());
        final int positionFinal = positionIndex;
        // 统一的点击事件，包含 quickStartView图片和Button
        View.OnClickListener clickListener = view -> onRecommendItemClick(recommendApp, positionFinal, view);

        // The icon area and the button share one listener, so both report and launch the same way.
        quickStartViews[positionIndex].setOnClickListener(clickListener);
        recommendButtons[positionIndex].setOnClickListener(clickListener);

        // 曝光类收集
        HashMap<String, String> params = new HashMap<>();
        // One exposure event is sent per bound slot, so every rotation reports four.
        params.put("package", recommendApp.getPkgName());
        params.put("rpk_pos", String.valueOf(positionIndex)); // 编为0-3
        StatisticsReporter.reportTrace(activity, 1, "048|003|02|022", params, false);
    }


    /**
     * 推荐应用点击
     *
     * @param recommendApp  推荐应用
     * @param positionIndex 推荐位
     * @param view          按钮的View
     */
    private void onRecommendItemClick(RecommendApp recommendApp, int positionIndex, View view) {
        try {
            // 点击点类，这里不做区分，点击图标与按钮都算
            HashMap<String, String> params = new HashMap<>();
            params.put("package", recommendApp.getPkgName());
            params.put("rpk_pos", String.valueOf(positionIndex)); // 编为0-3
            // Reported before the launch, so the click is counted even when starting the app
            // fails.
            StatisticsReporter.reportTrace(activity, 2, "048|003|01|022", params, false);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Locale.ROOT keeps String.format free of locale effects. The target package goes into
            // the path and the source info into the __SRC__ query.
            intent.setData(Uri.parse(String.format(Locale.ROOT, "hap://app/%s/?__SRC__={packageName:%s, type:%s}",
                    recommendApp.getPkgName(), "com.vivo.hybrid", "related_recommandicon")));
            // NEW_TASK starts the target in its own task, and setPackage limits resolution to one
            // package. Any failure, such as no matching activity, is caught below and only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.vivo.hybrid");
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "try to start " + recommendApp.getPkgName() + " fail", e);
        }
    }

    /**
     * 应用名按GB18030编码超过12字节时截断并补上省略号，避免换行导致尺寸拉伸
     *
     * @param name 应用名
     * @return 截断后名字
     */
    private static String truncateName(String name) {
        // Null and empty names both give an empty string.
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        try {
            byte[] nameBytes = name.getBytes("GB18030");
            // In GB18030, ASCII takes 1 byte and common Chinese characters take 2, so 12 bytes is
            // about 12 Latin letters or 6 Chinese characters.
            if (nameBytes.length <= 12) {
                return name;
            }

            // 每次增加个1字节
            String truncated = truncateBytes(nameBytes, 10);
            // Examples: "abcdefghijklm" (13 bytes) returns "abcdefghij...". Seven Chinese
            // characters (14 bytes) return the first five plus "...". For "a" plus seven Chinese
            // characters, the 10-byte cut ends mid-character and byte 11 completes it. Byte 12
            // starts the next character, so the first 11 bytes plus "..." are returned.
            for (int j = 11; j < 14; j++) {
                String tempstr = truncateBytes(nameBytes, j);
                // 代码点个数发生变化时，在当前位置截断
                if (truncated.codePointCount(0, truncated.length()) != tempstr.codePointCount(0, tempstr.length())) {
                    return truncated + "...";
                }
                truncated = tempstr;
            }
            // Reached when none of the cuts from 11 to 13 bytes changed the count; the 13-byte cut
            // is returned.
            return truncated + "...";
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, the full name is shown uncut.
            Logger.warn(TAG, "unsupport charset");
            return name;
        }
    }

    /**
     * 增量截断
     *
     * @param nameBytes 应用名字节表示
     * @param byteCount 截断位置
     * @return 截断后的字符串
     * @throws UnsupportedEncodingException 编码异常
     */
    private static String truncateBytes(byte[] nameBytes, int byteCount) throws UnsupportedEncodingException {
        // Names that reach this point have at least 13 bytes, and the cut is at most 13, so the
        // range stays inside the array.
        return new String(Arrays.copyOfRange(nameBytes, 0, byteCount), "GB18030");
    }


    /**
     * Waits for the next global layout, when view positions are known. It then hides the help
     * layout if its top lies above the recommendation panel's bottom. Example: a top of 1800 px
     * and a panel bottom of 1850 px give -50, so the help layout is hidden.
     */
    public void adjustHelpLayout() {
        if (loadingFailedView == null) {
            Logger.warn(TAG, "Loading failed view is not exist.");
            return;
        }
        loadingFailedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if ((helpLayout.getTop() - recommendView.getBottom()) < 0) {
                    helpLayout.setVisibility(View.GONE);
                }
                // The listener removes itself, so the check runs once per call. helpLayout and
                // recommendView must both be non-null by then.
                loadingFailedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
