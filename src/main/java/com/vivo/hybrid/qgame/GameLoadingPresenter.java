/*
 * Drives the full-screen loading overlay shown while a game starts: it inflates a loading layout
 * into the activity's content layout, moves a percentage bar and marker, shows the game's name,
 * icon and tips, and can swap in a home-page cover or an error screen. Progress flows from
 * setProgress through postCallback into callback(), which asks the LoadingProgressManager
 * singleton for the value to display, repaints through updateProgressUi and reposts itself until
 * it reaches 99. At that point flushRunnable is armed to offer a retry, and if it runs again it
 * shows the network-error view. hideLoadingView asks the same manager for a launch state and
 * removes the overlay at once, after a minimum display time, or after the manager's timeout. The
 * failure code passed to showFailView picks a network, version, certificate or sold-out screen,
 * whose buttons relaunch, reinstall, request an upgrade check or close the game.
 */
package com.vivo.hybrid.qgame;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.main.dialog.GameSoldOutDialog;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.UriUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.GameStatisticsProvider;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameAppUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.qgame.splash.SplashAdPresenter;
import com.vivo.hybrid.qgame.update.GameUpdateResourceProvider;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameLoadingPresenter implements CallbackRunnable.Callback {
    private static final String TAG = "GameLoadingPresenter";
    /**
     * Zero enables the home-page cover in showHomePage and turns a progress of 99 into 100 in
     * setProgress; any other value disables both.
     */
    private int loadingType;
    private ViewGroup loadingView;
    private final GameLauncherReportHelper reportHelper;
    private ViewStub loadingNameStub;
    private ViewStub loadingTipsStub;
    private TextView processTextView;
    private TextView flushTextView;
    private ProgressBar progressBar;
    private ImageView animationView;
    private Button flushButton;
    private TextView tipsOneView;
    private TextView tipsTwoView;
    private TextView tipsThreeView;
    private ViewFlipper tipsFlipper;
    private FrameLayout failLayout;
    private SimpleDraweeView appIconView;
    private SimpleDraweeView rightAgeView;
    private TextView appNameView;
    private boolean showRightAge = false;
    private String appName;
    private String appSubtitle;
    /**
     * Set by showGameNameAndIcon and used in the first-frame reports, unlike packageName, which
     * comes from a system property.
     */
    private String pkgName;
    private GameLauncherActivity activity;
    private SplashAdPresenter loadingListener;
    private boolean loadingFinished;
    private boolean casualMode;
    /**
     * Last requested progress, 0 to 100; 100 means completeProgress has run, and
     * inflateLoadingView and the retry paths test the 0..99 range before acting.
     */
    private int progress;
    /**
     * Width in pixels that the marker travels across. It starts at 188dp converted to pixels and
     * is replaced by the measured bar width once the bar has been laid out.
     */
    private float progressWidth;
    /**
     * Reset at each inflateLoadingView call; hideLoading measures elapsed time from here to
     * enforce the minimum display time.
     */
    private long startTime;
    private long endTime;
    /**
     * Once true, showResult stops changing the name and icon views, so the first successful call
     * or the dark cover wins.
     */
    private boolean homePageShown;
    /**
     * Set from loadHomePageImage's cache lookup when a home-page image exists; it makes
     * hideLoading remove the overlay without delay and is passed to getLaunchState.
     */
    private boolean homePageLoaded = false;
    /**
     * Tells flushRunnable whether the retry prompt has already been offered; the second run in
     * that state goes to the failure view.
     */
    private boolean flushing = false;
    /**
     * Stops callback() from re-arming flushRunnable each time it sees 99; restartLoading clears
     * it.
     */
    private boolean flushRetryPending;
    /**
     * Mirrors whether the retry prompt is on screen, so reportRetryExit reports only an exit made
     * while the prompt was showing.
     */
    private boolean retryVisible = false;
    /**
     * Set when the network-error view appears before the first frame; removeLoadingView then sends
     * one more report.
     */
    private boolean firstFrameFailed = false;
    private boolean soldOut;
    private RelativeLayout homePageLayout;
    private ViewGroup homePageContainer;
    private LinearLayout homePageTextLayout;
    private ImageView homePageImage;
    private GameSoldOutDialog soldOutDialog;
    /**
     * Read once from the "runtime.app" system property in the constructor and used for most
     * reports and launch parameters.
     */
    private final String packageName;
    /**
     * Set when the user keeps playing from the sold-out dialog, which makes checkSoldOutDialog do
     * nothing afterwards.
     */
    private boolean soldOutHandled = false;
    private RelativeLayout rootLayout;

    /**
     * Resolved by resolveIcon: a web URL is kept as passed, otherwise the cached icon URI replaces
     * it when the cache has one.
     */
    private String iconUrl;

    /**
     * The runnable that postCallback and removeCallback schedule and cancel for the progress loop;
     * this presenter is handed to it as the CallbackRunnable.Callback.
     */
    private Runnable loadingCallback = new CallbackRunnable(this);

    /**
     * Posted by postFlushCallback 8 seconds after progress reaches 99. The first run in the 0..99
     * range shows the retry prompt and sets flushing; the next run replaces it with the failure
     * view for code 300.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logInfo(TAG, "mFlushRunnable is running!");
            if (loadingListener != null && loadingListener.isSplashShowing()) {
                // 封面闪屏时不显示重新加载界面
                return;
            }
            // A progress of 100 means loading already finished, so no prompt or failure view is
            // shown then.
            if (progress < 100 && progress >= 0) {
                if (flushing) {
                    setRetryVisible(false);
                    // Code 300 is not one of 111, 109 or 301, so showFailView routes it to
                    // showNetworkError.
                    showFailView(300);
                } else {
                    // The first time the timer fires: offer the retry button and report it, then
                    // mark flushing so the next run escalates.
                    setRetryVisible(true);
                    //Report event
                    HashMap<String, String> param = new HashMap<>();
                    param.put("package", packageName);
                    GameReportHelper.reportSingle(activity, "00130|068", param, false);
                    flushing = true;
                }
            }
        }
    };

    /**
     * Inflation errors are caught and leave loadingView null; every later method that touches the
     * overlay checks for null and returns, so the launch continues without a loading screen.
     */
    GameLoadingPresenter(GameLauncherActivity activity, GameLauncherReportHelper reporter, int loadingType,
        SplashAdPresenter listener) {
        this.activity = activity;
        this.rootLayout = activity.getGameContentLayout();
        this.loadingType = loadingType;
        // May be null if the property is unset; it is only passed along to reports and
        // launch-parameter lookups.
        this.packageName = System.getProperty("runtime.app");
        this.loadingListener = listener;
        this.reportHelper = reporter;
        casualMode = GameStartHelper.isCalledFromCasualGame();
        // Placeholder width until initProgressViews measures the real progress bar.
        progressWidth = DisplayUtil.dp2px(activity, 188);

        try {
            inflateLoadingView();
        } catch (Exception e) {
            LogUtils.logError(TAG, "initView failed", e);
            loadingView = null;
        }
    }

    /**
     * Builds the overlay once per start; it returns early after completion, so a late call can't
     * cover a running game. The casual layout is attached directly. The other layout wires the
     * back button and defers the rest of the setup with rootLayout.post, so that setup runs after
     * the layout has been attached.
     */
    public void inflateLoadingView() {
        // hideLoading's minimum display time is measured from here, so calling this again restarts
        // that interval.
        startTime = System.currentTimeMillis();
        if (progress == 100 || loadingFinished) {
            return;
        }
        // isCasualMode() chooses the layout here, while initDelayView branches on the casualMode
        // field, which comes from a different check. The casual branch does not schedule
        // initDelayView.
        if (isCasualMode()) {
            loadingView =
                (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.game_common_loading_openplatform, null);
            rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView.bringToFront();
        } else {
            loadingView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.game_common_loading, null);
            rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView.bringToFront();

            // The back control may be missing from the layout, so all wiring is skipped when it is
            // null.
            VToolbar backBtn = loadingView.findViewById(R.id.back_btn_click_area);
            if (backBtn != null) {
                // 平板上调整返回按钮的位置
                if (GameScreenUtils.isVivoPad()) {
                    RelativeLayout.LayoutParams backBtnLp = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
                    backBtnLp.topMargin = DisplayUtil.dp2px(activity, 44);
                    backBtnLp.leftMargin = DisplayUtil.dp2px(activity, 25);
                    backBtn.setLayoutParams(backBtnLp);
                }
                backBtn.setNavigationIcon(3859);
                if (backBtn.getNavButtonView() != null) {
                    // Lets the activity consume the back press first; only when handleBackPress
                    // returns false does the activity finish.
                    backBtn.getNavButtonView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null) {
                                if (!activity.handleBackPress()) {
                                    activity.finishOnBack();
                                }
                            }
                        }
                    });
                }
            }

            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Example: a last black time of 800 ms with darkHomePageEnabled shows the dark
                    // cover; 0 (none recorded) or 1500 ms builds the normal loading views instead.
                    long lastBlackTime = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(
                            packageName).getLastBlackTime(packageName);
                    LogUtils.logInfo(TAG, "lastBlackTime: " + lastBlackTime);
                    try {
                        // lastBlackTime 在1000ms内时直接显示暗色首页，不初始化loading视图
                        if (lastBlackTime > 0 && lastBlackTime <= 1000 && activity.darkHomePageEnabled) {
                            LogUtils.logInfo(TAG, "showHomePage dark.....");
                            showHomePage(true);
                            // Marking the home page as shown keeps showGameNameAndIcon from
                            // drawing on the covered loading layout.
                            homePageShown = true;
                        } else {
                            initDelayView();
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "initDelayView failed", e);
                    }
                }
            });
        }
    }

    /**
     * Second setup stage, run after the overlay is attached. Tips come first so initCasualViews
     * can overwrite their text, and progress views come next so the marker animation and the
     * casual drawable have their targets. The bottom description stub is inflated in both
     * branches, and each branch hides the other mode's block.
     */
    private void initDelayView() {
        if (this.loadingView == null) {
            return;
        }
        LogUtils.logInfo(TAG, "initDelayView.....");
        initTipsViews();
        initProgressViews();

        if (casualMode) {
            initCasualViews();
        } else {
            ((ViewStub) loadingView.findViewById(R.id.game_loading_bottom_dec)).inflate();
            // The inflated stub holds both the default and casual description blocks; the default
            // path hides the casual one.
            loadingView.findViewById(R.id.game_loding_bottom_dec_casual).setVisibility(View.GONE);

            // The frame animation is played from the marker's background drawable, which is why
            // the background is set before it is cast and started.
            if (animationView != null) {
                animationView.setBackgroundResource(R.drawable.loading_animation);
                AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();
                frameAnimation.start();
            }
        }
        // Runs after the bottom description stub is inflated, because it looks up both description
        // blocks by id.
        adjustBottomMargins();

        // Called before any cover exists, so its only effect here is to set homePageLoaded when
        // the cache holds an image.
        loadHomePageImage(GameRuntime.getInstance().getAppId());
        LogUtils.logInfo(TAG, "initView ....");
    }

    /**
     * A ViewStub can be inflated only once; showResult calls this only while loadingNameStub is
     * null, and failures are logged, leaving the name views null so showResult returns.
     */
    private void initGameNameViews() {
        if (loadingView == null) {
            return;
        }
        try {
            // The stub reference is kept after inflation and later acts as the "already inflated"
            // marker.
            loadingNameStub = (ViewStub) loadingView.findViewById(R.id.loading_game_name);
            loadingNameStub.inflate();

            appIconView = (SimpleDraweeView) loadingView.findViewById(R.id.image_app_icon);
            appNameView = (TextView) loadingView.findViewById(R.id.text_app_name);
            rightAgeView = (SimpleDraweeView) loadingView.findViewById(R.id.image_right_age);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initGameNameAndIcon failed", e);
        }
    }

    /**
     * Apps flagged by ShieldAppRealNameManager get no tips, which leaves the tip fields null; the
     * casual and subtitle code checks for that.
     */
    private void initTipsViews() {
        // Returning here also skips the stub inflation, so tipsFlipper stays null and
        // setRetryVisible's flipper toggling does nothing.
        if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return;
        }

        if (loadingView != null) {
            loadingTipsStub = (ViewStub) loadingView.findViewById(R.id.loading_tips);
            loadingTipsStub.inflate();

            tipsFlipper = (ViewFlipper) loadingView.findViewById(R.id.flipper);
            tipsOneView = (TextView) loadingView.findViewById(R.id.flipper_item_one);
            tipsTwoView = (TextView) loadingView.findViewById(R.id.flipper_item_two);
            tipsThreeView = (TextView) loadingView.findViewById(R.id.flipper_item_three);
        }
    }

    /**
     * Only font level 6 and above changes anything. Portrait swaps the normal tips for a
     * big-typeface tips block capped at level 6 and raises both description blocks to 110dp.
     * Landscape keeps the normal tips and uses a 70dp margin.
     */
    private void adjustBottomMargins() {
        // Both description blocks must exist, and their parents must be RelativeLayouts for the
        // casts below, so this must follow the description stub inflation.
        if (FontSizeUtils.getFontLevel(activity) >= 6) {
            int orientation = activity.getResources().getConfiguration().orientation;
            // 横屏时不显示大字体提示
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                loadingView.findViewById(R.id.loading_normal_tips).setVisibility(View.INVISIBLE);
                LinearLayout textLayout = (LinearLayout) loadingView.findViewById(R.id.game_loding_bottom_dec_vivo);
                ViewGroup.LayoutParams params = textLayout.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).bottomMargin = DisplayUtil.dp2px(activity, 110);
                textLayout.setLayoutParams(params);
                textLayout = (LinearLayout) loadingView.findViewById(R.id.game_loding_bottom_dec_casual);
                params = textLayout.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).bottomMargin = DisplayUtil.dp2px(activity, 110);
                textLayout.setLayoutParams(params);

                // The four big-typeface tip lines are capped at font level 6 so they fit above the
                // raised description blocks.
                FontSizeUtils.limitFontSize(activity, (TextView) loadingView.findViewById(R.id.tips_1_big_typeface), 6);
                FontSizeUtils.limitFontSize(activity, (TextView) loadingView.findViewById(R.id.tips_2_big_typeface), 6);
                FontSizeUtils.limitFontSize(activity, (TextView) loadingView.findViewById(R.id.tips_3_big_typeface), 6);
                FontSizeUtils.limitFontSize(activity, (TextView) loadingView.findViewById(R.id.tips_4_big_typeface), 6);
                loadingView.findViewById(R.id.loading_big_typeface_tips).setVisibility(View.VISIBLE);
            } else {
                // In landscape the big-typeface block is not shown, and the description blocks
                // drop to a 70dp margin.
                LinearLayout textLayout = (LinearLayout) loadingView.findViewById(R.id.game_loding_bottom_dec_vivo);
                ViewGroup.LayoutParams params = textLayout.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).bottomMargin = DisplayUtil.dp2px(activity, 70);
                textLayout.setLayoutParams(params);
                textLayout = (LinearLayout) loadingView.findViewById(R.id.game_loding_bottom_dec_casual);
                params = textLayout.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).bottomMargin = DisplayUtil.dp2px(activity, 70);
                textLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Inflates the marker and bar and draws the current progress at once, so the percentage
     * appears before the first loop tick.
     */
    private void initProgressViews() {
        if (loadingView == null) {
            return;
        }
        ViewStub loadingAnimationStub = (ViewStub) loadingView.findViewById(R.id.loading_animation);
        loadingAnimationStub.inflate();

        processTextView = (TextView) loadingView.findViewById(R.id.game_loading_process);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_horizontal);
        animationView = (ImageView) loadingView.findViewById(R.id.animation_view);
        // getWidth is 0 before layout, so the real width is read in a posted runnable; the null
        // check covers an overlay removed before the runnable ran.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar == null) {
                    return;
                }
                progressWidth = progressBar.getWidth();
            }
        });

        // Paints the stored progress, which can be above 10 when setProgress ran before the views
        // existed.
        updateProgressUi(progress);
        // Starting at 10 shows visible motion at once; setProgress still rejects 10 if the manager
        // already reports 10 or more.
        if (progress < 10) {
            setProgress(10, false);
        }
    }

    /**
     * Restyles the shared views for casual mode: a 25dp marker with its own image, a different bar
     * drawable, the same casual text on all three tips, and only the casual description block.
     */
    private void initCasualViews() {
        if (loadingView == null) {
            return;
        }
        // Both views come from initProgressViews; the check covers a failed lookup.
        if (animationView != null && progressBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            layoutParams.height = DisplayUtil.dp2px(activity, 25);
            layoutParams.width = DisplayUtil.dp2px(activity, 25);
            animationView.setLayoutParams(layoutParams);
            animationView.setBackgroundResource(R.drawable.game_casual_main);
            // Only the indeterminate drawable is replaced; the determinate progress set by
            // updateProgressUi keeps its layout drawable.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.casual_loading_color_process);
            progressBar.setIndeterminateDrawable(drawable);
        }

        // All three tip views must exist because the flipper cycles through them; the shielded-app
        // path leaves them null.
        if (tipsOneView != null && tipsTwoView != null && tipsThreeView != null) {
            tipsTwoView.setText(activity.getString(R.string.game_loading_content_casual));
            tipsThreeView.setText(activity.getString(R.string.game_loading_content_casual));
            tipsOneView.setText(activity.getString(R.string.game_loading_content_casual));
        }
        ((ViewStub) loadingView.findViewById(R.id.game_loading_bottom_dec)).inflate();
        loadingView.findViewById(R.id.game_loding_bottom_dec_vivo).setVisibility(View.GONE);
    }

    /**
     * Resolves the icon off the UI path, then fills the name, icon, optional subtitle and
     * age-rating badge in onPostExecute. The first successful display sets homePageShown, so later
     * calls return without changes.
     */
    public void showGameNameAndIcon(final String pkgName, final String appName, final String iconUrl, final String appSubtitle, final boolean showRightAge) {
        ExecutorThread.execute(new CommonAsyncTask() {
            @Override
            protected Object doInBackground() {
                return resolveIcon();
            }

            @Override
            protected void onPostExecute(Object o) {
                Boolean result = (Boolean) o;
                showResult(result);
            }

            // Fresco is initialised before any image URI is resolved, because the drawee views
            // load through it. A non-web icon URL is replaced by the cache's icon URI; when the
            // cache has none the original value is kept.
            protected Boolean resolveIcon() {
                FrescoUtils.initialize(activity);
                GameLoadingPresenter.this.iconUrl = iconUrl;
                // Only non-web values are looked up in the per-package cache; web URLs are used
                // directly.
                if (!UriUtils.isWebUri(GameLoadingPresenter.this.iconUrl)) {
                    Cache cache = CacheStorage.getInstance(activity).getCache(pkgName);
                    Uri iconUri = cache.getIconUri();
                    if (iconUri == null) {
                        return true;
                    }
                    GameLoadingPresenter.this.iconUrl = iconUri.toString();
                }
                return true;
            }

            // Runs once the lookup completes, which may be after the overlay has been removed or
            // covered; both cases return before touching views.
            protected void showResult(Boolean result) {
                if (loadingView == null) {
                    return;
                }
                // The dark cover or an earlier call already took over the screen area.
                if (homePageShown) {
                    return;
                }
                // Lazily inflates the name stub on the first call only.
                if (loadingNameStub == null) {
                    initGameNameViews();
                }

                // Returns when the name layout could not be inflated or lacks the icon or name
                // view.
                if (loadingNameStub == null || appIconView == null || appNameView == null) {
                    return;
                }
                // The fields are stored before the emptiness check, so showRightAge still affects
                // showHomePage even when nothing is drawn here.
                GameLoadingPresenter.this.pkgName = pkgName;
                GameLoadingPresenter.this.appName = appName;
                GameLoadingPresenter.this.appSubtitle = appSubtitle;
                GameLoadingPresenter.this.showRightAge = showRightAge;
                // A missing package, name or icon leaves the name layout empty rather than
                // half-filled; homePageShown stays false, so a later call can retry.
                if (TextUtils.isEmpty(GameLoadingPresenter.this.pkgName) ||
                        TextUtils.isEmpty(GameLoadingPresenter.this.appName) ||
                        TextUtils.isEmpty(GameLoadingPresenter.this.iconUrl)) {
                    return;
                }

                LogUtils.logInfo(TAG, "show GameName and Icon... pkgName:" + pkgName + " mAppName:" + appName + " iconUrl:" + iconUrl);
                appNameView.setText(GameLoadingPresenter.this.appName);
                // The subtitle replaces the first tip only in the non-casual layout; casual mode
                // keeps its fixed text.
                if (!TextUtils.isEmpty(GameLoadingPresenter.this.appSubtitle)) {
                    if (!casualMode && tipsOneView != null) {
                        tipsOneView.setText(GameLoadingPresenter.this.appSubtitle);
                        tipsOneView.setVisibility(View.VISIBLE);
                    }
                }
                appIconView.setImageURI(GameLoadingPresenter.this.iconUrl);

                // The badge URL comes from per-package MMKV storage under "game_right_age_icon";
                // an empty value hides the badge.
                String rightAgeIcon = GameMMKVStore.getPlatformMMKVByContext(activity, pkgName).getString("game_right_age_icon", "");
                LogUtils.logInfo(TAG, "showGameLoadingView rightAgeIcon:" + rightAgeIcon);
                if (rightAgeView != null && !TextUtils.isEmpty(rightAgeIcon)) {
                    rightAgeView.setImageURI(rightAgeIcon);
                    // When showRightAge is set and the device is not foldable, the badge moves to
                    // the right edge: 55dp from the top on a pad, otherwise aligned with the
                    // icon's top.
                    if (showRightAge && !GameScreenUtils.isVivoFoldable()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightAgeView.getLayoutParams();
                        if (GameScreenUtils.isVivoPad()) {
                            params.topMargin = DisplayUtil.dp2px(activity, 55);
                        } else {
                            params.topMargin = 0;
                            params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_app_icon);
                        }
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rightAgeView.setLayoutParams(params);
                    }
                    rightAgeView.setVisibility(View.VISIBLE);
                }

                // Set only after a full display, which blocks any later redraw through this
                // method.
                homePageShown = true;
                // The splash presenter gets the resolved icon URL, not the raw argument.
                if (loadingListener != null) {
                    loadingListener.setAppInfo(GameLoadingPresenter.this.appName, GameLoadingPresenter.this.iconUrl);
                }
                LogUtils.logInfo(TAG, "showGameLoadingView ....");
            }
        });
    }

    /**
     * Looks up a cached home-page image for the given app id and, when found, sets homePageLoaded
     * and puts the image into the cover if one is attached.
     */
    public void loadHomePageImage(final String appId) {
        ExecutorThread.execute(new CommonAsyncTask() {
            @Override
            protected Object doInBackground() {
                return queryHomePage();
            }

            @Override
            protected void onPostExecute(Object o) {
                applyHomePage((Uri) o);
            }

            // homePageLoaded is set inside the lookup itself, so it is true even when no cover
            // exists to show the image.
            protected Uri queryHomePage() {
                Cache cache = CacheStorage.getInstance(activity).getCache(appId);
                Uri homePageUri = cache.getHomePageUri();
                if (homePageUri != null) {
                    LogUtils.logInfo(TAG, "homePageUri:" + homePageUri);
                    homePageLoaded = true;
                    return homePageUri;
                }
                return null;
            }

            // The image is dropped when no cover has been inflated yet; showHomePage calls this
            // method again after attaching one.
            protected void applyHomePage(Uri homePageUri) {
                if (homePageUri == null) {
                    return;
                }
                if (homePageLayout == null || homePageContainer == null) {
                    return;
                }
                if (homePageImage == null) {
                    return;
                }
                homePageImage.setImageURI(homePageUri);
            }
        });
    }

    /**
     * Adds a full-screen cover over the content, dark or light, then loads its image and attaches
     * the game view below it. Only one cover exists at a time, and none is added after loading has
     * finished or for a non-zero loadingType.
     */
    public void showHomePage(boolean isDark) {
        // hideLoadingView's state 2 sets loadingFinished before removeLoadingView calls this, so
        // that path adds no light cover.
        if (loadingFinished || loadingType != 0) {
            return;
        }
        // A second call while a cover exists is ignored, which keeps a dark cover from
        // inflateLoadingView from being stacked with the light one.
        if (homePageLayout != null) {
            return;
        }
        LogUtils.logInfo(TAG, "showHomePage isDark:" + isDark);
        if (isDark) {
            homePageLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.game_homepage_loading_dark,
                    null);
        } else {
            homePageLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.game_homepage_loading,
                    null);
        }
        homePageContainer = homePageLayout.findViewById(R.id.game_pre_addicted_container);
        homePageTextLayout = homePageLayout.findViewById(R.id.home_page_text);
        homePageImage = homePageLayout.findViewById(R.id.cp_home_page_image);

        // Added last and brought to front so it covers the loading overlay and the game view.
        rootLayout.addView(homePageLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        homePageLayout.setVisibility(View.VISIBLE);
        homePageLayout.bringToFront();

        // When an age badge may occupy the top right, the text block's bottom margin is set to
        // 26dp.
        if (showRightAge) {
            RelativeLayout.LayoutParams homePageTextParams = (RelativeLayout.LayoutParams) homePageTextLayout.getLayoutParams();
            // 右上角带有年龄标识时，将此区域上移
            homePageTextParams.bottomMargin = DisplayUtil.dp2px(activity, 26);
            homePageTextLayout.setLayoutParams(homePageTextParams);
        }

        loadHomePageImage(GameRuntime.getInstance().getAppId());
        // The game view is attached only once a cover is on top, so it stays hidden behind the
        // cover.
        activity.attachGameView();
    }

    /**
     * One tick of the progress loop. It asks LoadingProgressManager for the value to show based on
     * progress, paints it, and reposts itself after getDisplayProcess() milliseconds. At 99 or
     * more it stops reposting and arms flushRunnable for 8 seconds instead.
     */
    @Override
    public void callback() {
        // Returns when the activity is gone or the progress views are missing, which is the state
        // removeLoadingView leaves; this is how the loop stops after the overlay goes away.
        if (activity == null || activity.isFinishing() || processTextView == null || animationView == null
                || progressBar == null) {
            return;
        }
        if (LoadingProgressManager.getInstance().isFinished()) { // 若此时已经结束 则直接显示进度条100%
            updateProgressUi(100);
            return;
        }
        // progress is the last requested value, while the returned value is what the bar shows and
        // can move toward it step by step.
        int currentProcess = LoadingProgressManager.getInstance().updateProcess(progress);
        updateProgressUi(currentProcess);
        // Example: a returned 99 while flushRetryPending is false arms flushRunnable and does not
        // repost; further ticks need postCallback, from setProgress or restartLoading.
        if (currentProcess >= 99 && !flushRetryPending) {
            // 进度接近完成时，延迟检测是否需要显示刷新入口
            postFlushCallback(8000);
            // flushRetryPending is set only when a splash presenter exists and is not showing, so
            // without one a later 99 can arm the timer again.
            if (loadingListener != null) {
                if (!loadingListener.isSplashShowing()) {
                    flushRetryPending = true;
                }
            }
        } else {
            // Example: the displayed value reaches 92 while nothing has called setProgress since
            // restartLoading zeroed it, so the game is relaunched; the loop keeps reposting.
            if (currentProcess >= 90 && progress == 0) {
                relaunchGame();
            }
            // The manager's getDisplayProcess() value is the repost delay in milliseconds.
            int nextCallback = LoadingProgressManager.getInstance().getDisplayProcess();
            MainThread.postDelayed(loadingCallback, nextCallback);
        }
    }

    /**
     * Example: with a measured width of 564px and currentProcess 50, the marker shifts by 0.5 ×
     * 564 = 282px and the text reads the formatted 50.
     */
    private void updateProgressUi(final int currentProcess) {
        // Runs through runOnUiThread, so it can be called from any thread; the null checks inside
        // cover an overlay removed before the runnable ran.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processTextView == null || animationView == null || progressBar == null) {
                    return;
                }
                processTextView.setText(String.format(activity.getResources().getString(R.string.loading_process),
                    String.valueOf(currentProcess)));
                animationView.setTranslationX(currentProcess / (float) 100 * progressWidth);
                progressBar.setProgress(currentProcess);
            }
        });
    }

    /**
     * Maps the caller's action, loadingType and homePageLoaded to a state through
     * LoadingProgressManager. State 2 hides the overlay and the cover immediately. State 1 hides
     * the overlay after the minimum display time. State 3 waits for the manager's timeout first.
     * Other states change nothing.
     */
    public void hideLoadingView(String action) {
        int state = LoadingProgressManager.getInstance().getLaunchState(action, loadingType, homePageLoaded);
        LogUtils.logWarning(TAG, "hideLoadingView mLoadingType:" + loadingType + ", hideType:" + action + " type:"
                + state);
        switch (state) {
            // loadingFinished is set before hideLoading, so removeLoadingView's showHomePage call
            // returns and hideHomePage then removes any cover already present.
            case 2:
                loadingFinished = true;
                hideLoading(0);
                hideHomePage();
                break;
            case 1:
                hideLoading(-1);
                break;
            // The delayed hide is scheduled only if an overlay exists now; if it is removed
            // meanwhile, hideLoading finds loadingView null after completing progress.
            case 3:
                if (loadingView != null) {
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading(-1);
                        }
                    }, LoadingProgressManager.getInstance().getTimeout());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Detaches the cover and its parts and clears the references, which allows showHomePage to
     * build a new one unless loading has finished.
     */
    public void hideHomePage() {
        if (homePageLayout == null || homePageContainer == null) {
            return;
        }
        homePageLayout.setVisibility(View.GONE);
        removeView(homePageLayout);
        homePageLayout = null;
        homePageImage = null;
        removeView(homePageTextLayout);
        homePageTextLayout = null;
        removeView(homePageContainer);
        homePageContainer = null;
    }

    /**
     * Completes progress first so the bar shows 100 and progress checks elsewhere stop. A zero
     * delay or a cached home page removes the overlay now; otherwise removal waits for the minimum
     * display time.
     */
    public void hideLoading(long delay) {
        completeProgress();
        // A non-null failLayout means an error screen was shown during this start, so a restart
        // toast is shown, with a big-font variant at font level 6 and above.
        if (failLayout != null) {
            if (FontSizeUtils.getFontLevel(activity) >= 6) {
                ToastUtils.makeToast(activity, activity.getString(R.string.game_restart_toast_big_font), Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeToast(activity, activity.getString(R.string.game_restart_toast), Toast.LENGTH_LONG).show();
            }
        }

        if (loadingView == null) {
            return;
        }
        // With a cached home page the light cover replaces the overlay at once, so no minimum
        // display time applies.
        if (delay == 0 || homePageLoaded) {
            removeLoadingView();
        } else {
            // Example: after 400 ms at process 95 the wait is max(600, 0) = 600 ms; after 1500 ms
            // at process 80 it is max(-500, 200) = 200 ms; after 1500 ms at 95 it is non-positive.
            long delayTime = System.currentTimeMillis() - startTime;
            int currentProcess = LoadingProgressManager.getInstance().getCurrentProcess();
            // loading 至少显示到1000ms，进度不超过90时至少再显示200ms
            long loadingEndTime =
                Math.max(1000 - delayTime, currentProcess <= 90 ? 200L : 0L);
            LogUtils.logInfo(TAG, "loadingEndTime:" + loadingEndTime + " currentProcess: " + currentProcess);
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeLoadingView();
                }
            }, loadingEndTime);
        }
    }

    /**
     * Tears down the overlay in order: error view and timers first, then the light cover, then the
     * overlay itself. Every overlay view reference is then cleared so pending posted runnables
     * stop at their null checks.
     */
    private void removeLoadingView() {
        if (loadingView == null) {
            return;
        }
        LogUtils.logInfo(TAG, "removeLoadingView execute..");
        // Cancels both the progress loop and the retry timer and hides the retry prompt before the
        // views go away.
        clearFailView();
        removeCallback();
        try {
            // A failure to build the cover is logged and does not block the overlay's removal.
            showHomePage(false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "showHomePage failed.", e);
        }
        // Stops any view animation on the overlay before it is hidden and detached.
        loadingView.clearAnimation();
        endTime = System.currentTimeMillis();
        loadingView.setVisibility(View.GONE);
        LogUtils.logInfo(TAG, "removeLoadingView execute success");

        // removeView does nothing while the activity is finishing or destroyed, but loadingView is
        // cleared either way, so later calls see no overlay.
        removeView(loadingView);
        loadingView = null;

        // Clearing the splash presenter reference as well means flushRunnable and callback no
        // longer consult it.
        animationView = null;
        loadingNameStub = null;
        loadingTipsStub = null;
        progressBar = null;
        tipsOneView = null;
        tipsTwoView = null;
        tipsThreeView = null;
        loadingListener = null;
        processTextView = null;
        flushTextView = null;
        tipsFlipper = null;
        flushButton = null;
        appNameView = null;
        appIconView = null;

        // Sends a second first-frame event, paired with the one in showNetworkError, when that
        // error appeared before the first frame.
        if (firstFrameFailed) {
            HashMap<String, String> param = new HashMap<>();
            param.put("package", pkgName);
            GameReportHelper.reportSingle(activity, "00161|068", param, false);
        }

        if (RedPacketManager.getInstance().getView() != null &&
                RedPacketManager.getInstance().getView().getView() != null) {
            // 红包视图置于加载画面之上
            RedPacketManager.getInstance().getView().getView().bringToFront();
        }
    }

    /**
     * Hides and detaches a view from its parent. It does nothing for a null view or a finishing or
     * destroyed activity, and it logs any exception instead of throwing.
     */
    private void removeView(View view) {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (view == null) {
                return;
            }

            view.setVisibility(View.GONE);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "removeView failed.");
        }
    }

    /**
     * Inflates the retry stub once, guarded by flushTextView, and wires its button to report the
     * wait since launch start, hide the prompt, restart the progress loop and relaunch the game.
     */
    private void addFlushView() {
        try {
            // A second call would inflate an already consumed stub, so an existing flushTextView
            // ends it here.
            if (loadingView == null || flushTextView != null) {
                return;
            }
            ViewStub gameRefreshStub = (ViewStub) loadingView.findViewById(R.id.game_refresh_layout);
            gameRefreshStub.inflate();

            flushTextView = (TextView) loadingView.findViewById(R.id.try_flush);
            flushButton = (Button) loadingView.findViewById(R.id.try_flush_btn);
            if (flushTextView == null || flushButton == null) {
                return;
            }
            // The reported interval is milliseconds since the activity's launch start time.
            flushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<>();
                    long appTick = activity.getLaunchStartTime();
                    param.put("interval", String.valueOf((System.currentTimeMillis() - appTick)));
                    param.put("package", packageName);
                    GameReportHelper.reportSingle(activity, "00131|068", param, false);

                    // restartLoading runs before relaunchGame so the bar is back at 0 and ticking
                    // when the relaunch begins.
                    setRetryVisible(false);
                    restartLoading();
                    relaunchGame();
                }
            });
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "addFlushView failed", e);
        }
    }

    /**
     * Removing first keeps at most one pending flushRunnable, so the delay always counts from the
     * latest call.
     */
    private void postFlushCallback(long delay) {
        MainThread.removeCallbacks(flushRunnable);
        MainThread.postDelayed(flushRunnable, delay);
    }

    /**
     * Cancels the pending retry timer, if any.
     */
    private void removeFlushCallback() {
        MainThread.removeCallbacks(flushRunnable);
    }

    /**
     * Paints 100, records it locally and tells the manager it has finished, so later callback
     * ticks paint 100 and stop.
     */
    public void completeProgress() {
        updateProgressUi(100);
        progress = 100;
        LoadingProgressManager.getInstance().finish();
    }

    /**
     * Accepts only forward moves. Example: with the manager at 30 and progress at 30, a request
     * for 30 is dropped and 45 is stored and starts a tick. For loadingType 0, a request for 99 is
     * stored as 100.
     */
    public void setProgress(int newProgress, boolean isForce) {
        if (newProgress < 0 || newProgress <= LoadingProgressManager.getInstance().getCurrentProcess()
            || newProgress < progress) { // 进度小于当前进度，防止进度回退
            return;
        }
        progress = newProgress;
        // This bump applies only to loadingType 0; other types keep 99, so callback still sees a
        // value below 100.
        if (progress == 99 && loadingType == 0) {
            progress = 100;
        }
        postCallback();
    }

    /**
     * Removing first keeps at most one pending tick; the new one runs at the next main-thread turn
     * rather than after a delay.
     */
    private void postCallback() {
        MainThread.removeCallbacks(loadingCallback);
        MainThread.post(loadingCallback);
    }

    private void removeCallback() {
        MainThread.removeCallbacks(loadingCallback);
    }

    private void restartLoading() {
        // Resets the manager's progress so callback starts from the beginning rather than from 99.
        LoadingProgressManager.getInstance().reset();
        // flushing stays set, so the next flushRunnable run goes straight to the failure view.
        // Clearing flushRetryPending lets callback() arm the timer again at 99. A layout without
        // progress views has no bar to reset.
        flushing = true;
        flushRetryPending = false;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        postCallback();
    }

    /**
     * true attaches the retry views if needed, stops the progress loop and shows them; in
     * landscape it hides the tips flipper and gives the text a 32dp top margin. false hides them
     * and, in landscape, brings the flipper back.
     */
    private void setRetryVisible(boolean retry) {
        if (retry) {
            if (loadingView == null) {
                return;
            }
            if (flushTextView == null) {
                addFlushView();
            }
            // The loop is stopped while the prompt is visible; only a retry click or
            // restartLoading posts it again.
            removeCallback();
            int orientation = activity.getResources().getConfiguration().orientation;
            // In portrait the text is set to 13 and shown with the button; the tips flipper stays
            // as it is.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                retryVisible = true;
                if (flushTextView != null) {
                    flushTextView.setVisibility(View.VISIBLE);
                    flushTextView.setTextSize(13);
                }
                if (flushButton != null) {
                    flushButton.setVisibility(View.VISIBLE);
                }
            } else {
                retryVisible = true;
                if (tipsFlipper != null) {
                    tipsFlipper.setVisibility(View.GONE);
                }
                if (flushButton != null) {
                    flushButton.setVisibility(View.VISIBLE);
                }
                if (flushTextView != null) {
                    flushTextView.setVisibility(View.VISIBLE);
                    // The cast assumes the retry text sits in a LinearLayout in the inflated retry
                    // layout.
                    ViewGroup.LayoutParams params = flushTextView.getLayoutParams();
                    ((LinearLayout.LayoutParams) params).setMargins(0, DisplayUtil.dp2px(activity, 32), 0, 0);
                    flushTextView.setLayoutParams(params);
                }
            }
        } else {
            // The flipper is only hidden on the landscape path, so only then is it shown again.
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (tipsFlipper != null) {
                    tipsFlipper.setVisibility(View.VISIBLE);
                }
            }
            if (flushTextView != null) {
                flushTextView.setVisibility(View.GONE);
            }
            if (flushButton != null) {
                flushButton.setVisibility(View.GONE);
            }
            // Cleared even when no retry views exist, which keeps reportRetryExit silent.
            retryVisible = false;
        }
    }

    /**
     * Ignored after loading has finished. Otherwise it removes an earlier network-error view,
     * makes the status bar transparent over the layout and picks a screen by code: 111 version,
     * 109 certificate change, 301 sold out, anything else network error.
     */
    public void showFailView(int errorCode) {
        if (loadingFinished) {
            // 已关闭loading时忽略
            return;
        }
        LogUtils.logInfo(TAG, "showFailView errorCode: " + errorCode);
        // Clearing first keeps at most one network-error layout attached and also cancels the
        // progress loop and the retry timer.
        clearFailView();
        setFullscreenStatusBar();

        if (errorCode == 111) {
            showVersionFail();
        } else if (errorCode == 109) {
            showCertificateChanged();
        } else if (errorCode == 301) {
            showSoldOut(errorCode);
        } else {
            showNetworkError(errorCode);
        }
    }

    /**
     * On API 21 and above the window lays out under a transparent status bar with dark status
     * icons, so the full-screen error layouts reach the top edge.
     */
    private void setFullscreenStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Define whether the app is rendered under the status bar area
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // set status bar transparent
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** True while showFailView's layout is attached and shown. */
    public boolean isErrorShowing() {
        return failLayout != null && failLayout.getParent() != null && failLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops both timers and hides the retry prompt even when no error view exists. Only failLayout
     * from showNetworkError is detached here; version and certificate views aren't referenced.
     */
    public void clearFailView() {
        removeCallback();
        removeFlushCallback();
        setRetryVisible(false);
        // failLayout is kept after detaching, so hideLoading still sees it and shows the restart
        // toast.
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
            ViewParent parent = failLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(failLayout);
            }
        }
    }

    /**
     * Adds a white full-screen error layout on top. Its button checks connectivity, then fades the
     * layout out and relaunches the game, restarting the progress loop when loading had not
     * completed.
     */
    private void showNetworkError(int errorCode) {
        failLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.game_loading_network_problem, null);
        failLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_White));
        Button flushBtn = (Button) failLayout.findViewById(R.id.flush_btn);
        rootLayout.addView(failLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        failLayout.bringToFront();

        // Failing before the first frame marks firstFrameFailed so removeLoadingView sends the
        // follow-up report.
        if (!GameRuntime.getInstance().getFirstFrameState()) {
            firstFrameFailed = true;
            HashMap<String, String> param = new HashMap<>();
            param.put("package", pkgName);
            GameReportHelper.reportSingle(activity, "00160|068", param, false);
        }

        flushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connection type of 0 or less counts as offline: only a toast is shown and the
                // layout stays.
                if (NetUtils.getConnectionType(activity) <= 0) {
                    if (FontSizeUtils.getFontLevel(activity) >= 6) {
                        ToastUtils.makeToast(activity, activity.getResources()
                                .getString(com.vivo.hybrid.game.R.string.loading_retry_fail_big_font),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        ToastUtils.makeToast(activity, activity.getResources().getString(
                                com.vivo.hybrid.game.R.string.loading_retry_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Records the retry and sets the activity's retryClicked flag before the exit
                    // animation starts.
                    reportHelper.updateRepeatTime();
                    activity.retryClicked = true;
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.game_exception_reload_alpha_exit);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The relaunch waits for the fade-out to finish so the animation is
                            // not cut short by the new launch.
                            if (failLayout != null) {
                                failLayout.setVisibility(View.GONE);
                                removeView(failLayout);
                            }
                            reportLaunchFunnel();
                            relaunchGame();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("source", System.getProperty("runtime.source"));
                            ((GameStatisticsProvider) GameProviderManager.getDefault().getProvider("gamestatistics"))
                                    .recordCountEvent(packageName, "app", "relaunch", params);
                            flushBtn.setOnClickListener(null); // 动画结束后不再重复回调
                            // restartLoading runs only while the load is unfinished; at 100 no
                            // progress loop is restarted.
                            if (progress >= 0 && progress < 100) {
                                restartLoading();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    failLayout.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Restarts the game in one of three ways. Without a cache for the app id, it sets the launch
     * parameters to loading type "3" and cache "0" and installs again. With a cache, launchMode 1
     * calls launchGame and any other mode calls load with the activity's hybrid request.
     */
    private void relaunchGame() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Does nothing once the activity is finishing or destroyed, since every branch drives the
        // activity.
        if (!CacheStorage.getInstance(activity)
                .hasCache(GameRuntime.getInstance().getAppId())) {
            activity.updateLaunchParams(GameLaunchParamManager.getInstance().getFirstDlByOption(packageName), "3",
                    GameLaunchParamManager.getInstance().getIsPreByOption(packageName), "0");
            activity.installGame(GameRuntime.getInstance().getAppId(), false);
        } else if (activity.launchMode == 1) {
            activity.launchGame(activity.getHybridRequest());
        } else {
            activity.load(activity.getHybridRequest());
        }
    }

    /**
     * Persists the sold-out flag for the app and marks the fix-state recorder, then shows a
     * confirm dialog built from the stored sold-out info. At most one dialog is created per
     * presenter because soldOutDialog is never reset.
     */
    private void showSoldOut(int errorCode) {
        // 记录游戏已下架
        GameMMKVStore.getPlatformMMKVByContext(activity,
                GameRuntime.getInstance().getAppId()).putBoolean("game_is_sold_out", true);
        FixStateRecorder.getInstance().markSoldOut();
        // soldOut is set even when the dialog already exists, so isSoldOut reports every 301
        // failure.
        soldOut = true;
        if (soldOutDialog != null) {
            LogUtils.logInfo(TAG, " setGameSoldOutView mGameSoldOutDialog is showing");
            return;
        }
        // The bean can be null, so the confirm handler and the cancel rule below both check it.
        GameSoldOutBean soldOutBean = JsonUtil.fromJson(
                GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId())
                        .getString("game_sold_out_info", ""), GameSoldOutBean.class);
        soldOutDialog = new GameSoldOutDialog(activity, GameRuntime.getInstance().getAppId(), appName, soldOutBean, true, true);
        soldOutDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing is allowed only for a whitelisted game that is still cached and whose
                // checkbox is unchecked; every other choice finishes the runtime's origin
                // activity.
                if (soldOutBean != null && soldOutBean.offSaleWhiteFlag) { // 白名单
                    if (CacheStorage.getInstance(activity)
                            .hasCache(GameRuntime.getInstance().getAppId())
                            && !soldOutDialog.isCheckboxChecked()) { // 继续游戏
                        activity.launchGame(activity.getHybridRequest());
                        soldOutHandled = true;
                    } else {
                        // This local activity is the runtime's origin activity and shadows the
                        // presenter's field inside the handler.
                        Activity activity = GameRuntime.getInstance().getOriginActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                } else { // 非白名单
                    Activity activity = GameRuntime.getInstance().getOriginActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        if (!soldOutDialog.isShowing()) {
            soldOutDialog.show();
        }

        // The dialog can be dismissed only when the game is whitelisted and cached; otherwise the
        // user must confirm, which either continues or finishes.
        if (soldOutBean == null || !soldOutBean.offSaleWhiteFlag || !CacheStorage.getInstance(activity)
                .hasCache(GameRuntime.getInstance().getAppId())) {
            soldOutDialog.setCancelable(false);
            soldOutDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * True once showSoldOut has run for this presenter.
     */
    public boolean isSoldOut() {
        return soldOut;
    }

    /**
     * Builds the version-failure screen from the provider's layout, button id and label; the
     * button sends a user-initiated checkUpgrade request tagged "version_fail" through
     * Hybrid.execute with no callback.
     */
    private void showVersionFail() {
        GameUpdateResourceProvider provider = new GameUpdateResourceProvider();
        View versionFail = LayoutInflater.from(activity).inflate(provider.getPrimary(), null);
        rootLayout.addView(versionFail, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button loadingFailFlushButton = versionFail.findViewById(provider.getSecondary());
        loadingFailFlushButton.setText(provider.getTertiary());
        // Each click sends a new request; the screen stays until something else removes it.
        loadingFailFlushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Request request = new Request("checkUpgrade");
                request.addParam("byUser", true);
                request.addParam("updateSource", "version_fail");
                Hybrid.execute(activity, request, null);
            }
        });
    }

    /**
     * Tells the user the package's certificate changed. Cancel finishes the activity; continue
     * removes the cached copy and reinstalls it.
     */
    private void showCertificateChanged() {
        final View certificateView =
                LayoutInflater.from(activity).inflate(R.layout.game_certificate_change_layout, null);
        rootLayout.addView(certificateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        certificateView.bringToFront();

        TextView recordMsgView = certificateView.findViewById(R.id.text_hint_msg);
        Cache cache =
            CacheStorage.getInstance(activity.getApplicationContext()).getCache(GameRuntime.getInstance().getAppId());
        // The message names the cached app when its info exists, otherwise the package name.
        if (cache != null && cache.getAppInfo() != null) {
            recordMsgView.setText(
                activity.getString(R.string.vivo_package_certificate_changed_hint_msg, cache.getAppInfo().getName()));
        } else {
            recordMsgView.setText(activity.getString(R.string.vivo_package_certificate_changed_hint_msg, packageName));
        }

        // 退出应用
        Button loadingFailCancelButton = certificateView.findViewById(R.id.certificate_btn_cancel);
        // Cancel finishes only this launcher activity.
        loadingFailCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // 继续应用启动流程
        Button loadingFailContinueButton = certificateView.findViewById(R.id.certificate_btn_continue);
        loadingFailContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached copy is uninstalled before the view is removed. The launch is then
                // reported, marked with loading type "3" and cache flag "0", and installed again.
                CacheStorage.getInstance(activity.getApplicationContext())
                    .uninstall(GameRuntime.getInstance().getAppId());
                if (certificateView == null) {
                    return;
                }
                certificateView.setVisibility(View.GONE);
                removeView(certificateView);
                reportLaunchFunnel();
                activity.updateLaunchParams(GameLaunchParamManager.getInstance().getFirstDlByOption(packageName), "3",
                        GameLaunchParamManager.getInstance().getIsPreByOption(packageName), "0");
                activity.installGame(GameRuntime.getInstance().getAppId(), false);
            }
        });
    }

    /**
     * Asks GameAppUtils about the application context; it picks the overlay layout, while the
     * casualMode field uses GameStartHelper's check.
     */
    public static boolean isCasualMode() {
        return GameAppUtils.isMinigameApp(HybridContext.getApplication());
    }

    /**
     * Reports an exit only while the retry prompt is visible.
     */
    public void reportRetryExit() {
        if (retryVisible) {
            HashMap<String, String> param = new HashMap<>();
            param.put("package", packageName);
            GameReportHelper.reportSingle(activity, "00158|068", param, false);
        }
    }

    /**
     * Records and reports the launch for the funnel statistics with loading type "3" and cache
     * flag "0", using source details parsed from the "runtime.source" system property, then clears
     * the saved launch status.
     */
    public void reportLaunchFunnel() {
        // A missing or unparsable source yields empty package, type and JSON strings instead of
        // failing.
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        String sourcePackage = source != null ? source.getPackageName() : "";
        String sourceType = source != null ? source.getType() : "";
        String sourceJson = source != null ? source.toJson().toString() : "";
        // This local value shadows the loadingType field; only the string "3" is reported.
        String loadingType = "3";
        String isCache = "0";
        GameLaunchParamManager.getInstance().setLaunchOption(activity, packageName,
                GameLaunchParamManager.getInstance().getFirstDlByOption(packageName), loadingType,
                GameLaunchParamManager.getInstance().getIsPreByOption(packageName), isCache);
        GameLauncherReportHelper.reportGameFunnelLaunch(activity, packageName, sourcePackage, sourceType,
                GameLaunchParamManager.getInstance().getFirstDlByOption(packageName), loadingType,
                GameLaunchParamManager.getInstance().getIsPreByOption(packageName), isCache, sourceJson);
        // Runs after both the option update and the report, which read the saved first-download
        // and preload values first.
        GameLaunchParamManager.getInstance().clearSaveStatus(packageName);
    }

    /**
     * Resets the stored sold-out flag for the app. For a whitelisted game it also shows a
     * dismissable sold-out reminder at most once per 24 hours.
     */
    public void checkSoldOutDialog() {
        // After the user chose to keep playing from the blocking dialog, no reminder is shown.
        if (soldOutHandled) {
            return;
        }
        if (TextUtils.isEmpty(GameRuntime.getInstance().getAppId())) {
            return;
        }
        // Cleared before the reminder check, so the flag is reset even when no dialog appears.
        GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId()).putBoolean(
                "game_is_sold_out",
                false);

        GameSoldOutBean soldOutBean = JsonUtil.fromJson(
                GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId())
                        .getString("game_sold_out_info", ""), GameSoldOutBean.class);
        if (soldOutBean != null && soldOutBean.offSaleWhiteFlag) {
            long lastShowSoldOutDialogTime = GameMMKVStore.getPlatformMMKVByContext(activity,
                    GameRuntime.getInstance().getAppId()).getLong("game_sold_out_time", 0L);
            // 24 × 60 × 60 × 1000 = 86,400,000 ms; with no stored time the default 0 makes the
            // difference exceed this, so the first check shows the reminder and stores the current
            // time.
            if (System.currentTimeMillis() - lastShowSoldOutDialogTime > (24 * 60 * 60 * 1000)) {
                new GameSoldOutDialog(activity, GameRuntime.getInstance().getAppId(), appName, soldOutBean, false, true)
                        .show();
                GameMMKVStore.getPlatformMMKVByContext(activity,
                        GameRuntime.getInstance().getAppId()).putLong("game_sold_out_time",
                        System.currentTimeMillis());
            }
        }
    }
}
