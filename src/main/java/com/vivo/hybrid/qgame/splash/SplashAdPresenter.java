/*
 * Shows a splash ad over the game launcher while the game loads. The constructor decides whether
 * an ad may run; if so, it posts a delayed callback that inflates a loading view and then, on a
 * worker thread, builds and requests the ad with that view as its bottom area. The ad SDK then
 * calls the listener methods, which attach the ad view to the activity's container, report show,
 * click and skip events, and tear everything down. Shared flags (adAllowed, gameLoaded,
 * splashShowing, landscape) link these paths with updateAdState, which outside callers use. While
 * the ad is attached, a handler re-posts a runnable every 50 ms that copies the current load
 * percentage into the text, the progress bar and a sliding icon until it reaches 100.
 */
package com.vivo.hybrid.qgame.splash;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.loopj.android.http.z;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.config.SplashAdConfigManager;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.runtime.analytics.GameSplashAdReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.ViewReleaseHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.qgame.GameLauncherActivity;
import com.vivo.hybrid.qgame.R;
import com.vivo.hybrid.qgame.LoadingProgressManager;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdPriceInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashListener;

public class SplashAdPresenter implements CallbackRunnable.Callback,
        UnifiedVivoSplashListener {
    private static final String TAG = "GameSplashAdPresenter";
    private GameLauncherActivity activity;
    private UnifiedVivoSplashAd splashAd;
    private RelativeLayout rootLayout;
    private LinearLayout portraitLayout;
    private SimpleDraweeView appIconView;
    private TextView appNameView;
    private TextView loadingProcessView;
    private SimpleDraweeView animationView;
    private View splashContentView;
    private View splashView;
    /**
     * Wall-clock time recorded next to the loadAd call; onAdReady subtracts it to report how long
     * the ad took to become ready.
     */
    private long loadStartTime;
    /**
     * True from onAdShow until removeSplashView; while it is true, updateAdState and
     * removeSplashViewOnUi leave the ad on screen.
     */
    private boolean splashShowing = false;
    private String packageName;
    private ProgressBar progressBar;
    /**
     * Pixel width of the progress bar, read lazily by the progress runnable and used to slide the
     * animation icon.
     */
    private float progressWidth;
    private Handler handler;
    /**
     * Cleared by the worker's ad-control check or by updateAdState; onAdReady refuses to attach
     * the ad while it is false.
     */
    private boolean adAllowed = true;
    private int adType;
    private String sourcePackageName;
    private String sourceType;
    private Source source;
    private String appName;
    private String appIconUrl;
    /**
     * Set once the name and icon have been applied, so showAppInfo fills the views only once.
     */
    private boolean imageSet = false;
    /**
     * Set from onAdReceive; it selects which layout receives the app info and progress text, and
     * it is passed to every report.
     */
    private boolean landscape = false;
    private LinearLayout landLayout;
    private SimpleDraweeView landAppIconView;
    private TextView landAppNameView;
    private TextView landLoadingProcessView;
    /**
     * Set only through updateAdState; it decides whether time-over removes the ad at once and
     * whether removal tells the activity the game is ready to show.
     */
    private boolean gameLoaded = false;

    public SplashAdPresenter(GameLauncherActivity activity, String packageName, int adType) {
        this.activity = activity;
        rootLayout = activity.getSplashAdContainer();
        this.adType = adType;
        this.packageName = packageName;
        // The launch source comes from a system property; when fromJson yields null, both source
        // fields become empty strings and fetchSplashAd sends fixed extra params instead.
        source = Source.fromJson(System.getProperty("runtime.source"));
        sourcePackageName = source != null ? source.getPackageName() : "";
        sourceType = source != null ? source.getType() : "";
        // Only ad type 1 with no privilege and no active ad card goes on to load an ad; every
        // other case just reports an exemption event and leaves the presenter idle.
        if (adType != 1
                || GameAdPrivilegeManager.getInstance().isAdPrivilege()
                || GameAdCardManager.getInstance().isAdCardEffect()) {
            GameAdCardManager.getInstance().reportAdCardExemptEvent(
                    5,
                    true,
                    false,
                    0,
                    GameAdPrivilegeManager.getInstance().isAdPrivilege());
        } else {
            // Defers view inflation and the ad request to callback() by 50 ms rather than running
            // them inside the constructor.
            MainThread.postDelayed(new CallbackRunnable(this), 50L);
        }
    }

    @Override
    public void callback() {
        // Views are inflated before the worker starts, so fetchSplashAd can hand splashContentView
        // to the ad builder.
        initViews();
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                fetchSplashAd();
                ApplicationContext applicationContext = new ApplicationContext(activity, packageName);
                // The control check runs after the request has already been sent; if it closes the
                // ad, adAllowed stops onAdReady from attaching it, and the view is removed unless
                // an ad is already showing.
                boolean isCloseAd = GameAdControlManager.getInstance().checkAdControl(applicationContext,
                        packageName, 5, 1,
                        sourcePackageName, sourceType, null);
                if (isCloseAd || GameAdPrivilegeManager.getInstance().isAdPrivilege()
                        || GameAdCardManager.getInstance().isAdCardEffect()) {
                    adAllowed = false;
                    removeSplashViewOnUi();
                }
            }
        });
    }

    private void fetchSplashAd() {
        // Pads, privileged users and an active ad card skip the request entirely, so splashAd
        // stays null and no listener callback follows.
        boolean isVivoPad = GameScreenUtils.isVivoPad();
        if (isVivoPad
                || GameAdPrivilegeManager.getInstance().isAdPrivilege()
                || GameAdCardManager.getInstance().isAdCardEffect()) {
            GameAdCardManager.getInstance().reportAdCardExemptEvent(
                    5,
                    true,
                    false,
                    0,
                    GameAdPrivilegeManager.getInstance().isAdPrivilege());
            return;
        }
        try {
            AdManager.init(activity, packageName, 0);
            AdParams.Builder builder = new AdParams.Builder();
            int DEFAULT_SPLASH_AD_TIMEOUT = 3000;
            // Timeout resolution: splash_ad_time wins, then OpenscreenAdovertime, then 3000 ms.
            // For example, with only OpenscreenAdovertime set to 2000 the fetch timeout is 2000;
            // with both keys missing it is 3000.
            int splashAdFetchTimeout = GameConfig.getInstance().getInt("OpenscreenAdovertime",
                    DEFAULT_SPLASH_AD_TIMEOUT);
            int costTime = GameConfig.getInstance().getInt("splash_ad_time", splashAdFetchTimeout);
            builder.setFetchTimeout(costTime);

            // The inflated loading view is passed to the SDK as the bottom view; it is the same
            // view that progressRunnable updates.
            builder.setBottomView(splashContentView);
            builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : packageName);

            // -1 is sent when the cache holds no app info; otherwise the cached name and icon are
            // also stored for showAppInfo.
            int versionCode = -1;
            AppInfo appInfo = CacheStorage.getInstance(activity).getCache(packageName).getAppInfo();
            if (appInfo != null) {
                versionCode = appInfo.getVersionCode();
                setAppInfo(appInfo.getName(), appInfo.getIcon());
            }
            builder.setRpkGameVerCode(versionCode);
            builder.setScene(4);

            // Extra params describe the launch source; without a source, a fixed JSON string is
            // sent instead.
            if (source != null) {
                builder.setExtraParamsJSON(AdUtils.generateAdSourceString(source));
            } else {
                builder.setExtraParamsJSON("{\"fromid\":\"com.vivo.hybrid\",\"fromtype\":\"unknown\",\"sence\":6000}");
            }
            builder.setAdSource(AdManager.AD_SOURCE_TYPE);
            splashAd = new UnifiedVivoSplashAd(activity, builder.build(), this);
            splashAd.loadAd();
            loadStartTime = System.currentTimeMillis();
            AdManager.getInstance().loadAd("splashAd");
            GameSplashAdReportHelper.reportSplashAdRequest(activity, packageName,
                    sourcePackageName, sourceType);

            LogUtils.logInfo(TAG, "fetchSplashAD:" + System.currentTimeMillis());
        } catch (Exception e) {
            // Nulling the content view on any failure makes onAdReady skip progress updates and
            // makes showAppInfo do nothing.
            splashContentView = null;
            LogUtils.logError(TAG, "error", e);
        }
    }

    private void initViews() {
        FrescoUtils.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent; this class never adds it to a layout itself and only hands it
        // to the ad builder.
        splashContentView = inflater.inflate(R.layout.game_splash_ad, null);
        splashContentView.setBackgroundColor(Color.WHITE);
        portraitLayout = (LinearLayout) splashContentView.findViewById(R.id.splashad_portrait);
        appIconView = (SimpleDraweeView) splashContentView.findViewById(R.id.splashad_app_icon);
        appNameView = (TextView) splashContentView.findViewById(R.id.splashad_app_name);
        loadingProcessView = (TextView) splashContentView.findViewById(R.id.splashad_loading_process);
        progressBar = (ProgressBar) splashContentView.findViewById(R.id.splashad_progress_horizontal);
        animationView = (SimpleDraweeView) splashContentView.findViewById(R.id.splashad_animation_view);
        // Casual-game launches get their own animation image and progress drawable; all other
        // launches use the default icon.
        if (GameStartHelper.isCalledFromCasualGame()) {
            animationView.setBackgroundResource(R.drawable.game_casual_main);
            progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.casual_loading_color_process));
        } else {
            animationView.setBackgroundResource(R.drawable.minigame_icon);
        }
        // Landscape counterparts of the portrait views; onAdReceive toggles which of the two
        // layouts is visible.
        landLayout = (LinearLayout) splashContentView.findViewById(R.id.splashad_land);
        landAppIconView = (SimpleDraweeView) splashContentView.findViewById(R.id.splashad_land_app_icon);
        landAppNameView = (TextView) splashContentView.findViewById(R.id.splashad_land_app_name);
        landLoadingProcessView = (TextView) splashContentView.findViewById(R.id.splashad_land_loading_process);
    }

    @Override
    public void onAdTimeOver() {
        logMessage("splash Ad is time over!");
        // If the game has already loaded, the ad is removed at once; otherwise removal is posted
        // splashAdViewRemoveTime ms later (default 1000) and happens then whatever gameLoaded is.
        if (splashView != null && gameLoaded) {
            LogUtils.logInfo(TAG, "onAdTimeOver removeSplashView and game loaded!");
            removeSplashView();
        } else if (rootLayout != null) {
            int delayTime = GameConfig.getInstance().getInt("splashAdViewRemoveTime", 1000);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logInfo(TAG, "onAdTimeOver later removeSplashView time:" + delayTime);
                    removeSplashView();
                }
            }, delayTime);
        }
    }

    @Override
    public void onAdSkip() {
        logMessage("splash Ad is ship!");
        if (splashView != null) {
            removeSplashView();
        }
        GameSplashAdReportHelper.reportSplashAdSkip(activity,
                packageName,
                sourcePackageName,
                sourceType,
                landscape,
                gameLoaded);
        // Records the skip with the ad control manager as a close.
        GameAdControlManager.getInstance().setAdControlCloseCount(5);
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        LogUtils.logInfo("SplashActivity", error.toString());
        logMessage("splash Ad is failed, " + error.toString());
        // The failure is only logged and reported; no view is attached or removed here.
        AdManager.getInstance().loadAdFailed("splashAd", error.getErrorCode());
    }

    @Override
    public void onAdReady(View view) {
        // Privilege or an ad card that takes effect after the request still suppresses the ad, and
        // readiness is not reported in that case.
        if (GameAdPrivilegeManager.getInstance().isAdPrivilege()
                || GameAdCardManager.getInstance().isAdCardEffect()) {
            GameAdCardManager.getInstance().reportAdCardExemptEvent(
                    5,
                    true,
                    false,
                    0,
                    GameAdPrivilegeManager.getInstance().isAdPrivilege());
            return;
        }
        // Readiness is reported even when the checks below then refuse to attach the view.
        long splashReadyTime = System.currentTimeMillis() - loadStartTime;
        AdManager.getInstance().loadAdReady("splashAd", splashReadyTime);

        logMessage("splash Ad is ready!");
        // adAllowed may have been cleared by the worker's control check or by updateAdState before
        // the ad arrived; rootLayout is null after any earlier removal.
        if (view == null || rootLayout == null || !adAllowed) {
            logMessage("splash Ad is failed!");
            return;
        }
        splashView = view;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(splashView, layoutParams);
        // Full-size and brought to the front, so the ad covers the other children of the
        // container.
        splashView.bringToFront();
        // Without a content view (cleared when fetchSplashAd caught an exception) there is nothing
        // to animate, so no polling starts.
        if (null == splashContentView) {
            return;
        }
        startProgressUpdate();
    }

    @Override
    public void onAdShow(AdPriceInfo adPriceInfo) {
        // A show with no attached view, whether refused in onAdReady or already removed, is not
        // counted or reported.
        if (splashView == null) {
            return;
        }

        logMessage("splash Ad is showing!");
        // From here on updateAdState no longer removes the ad; only skip, click, time-over or a
        // direct removeSplashView call does.
        splashShowing = true;
        SplashAdConfigManager.getInstance().addGameSplashAdTimes(packageName);
        GameSplashAdReportHelper.reportSplashAdShow(activity,
                packageName,
                sourcePackageName,
                sourceType,
                landscape,
                gameLoaded);
        GameAdControlManager.getInstance().setAdControlShowCount(
                activity, 5);
        GameLaunchParamManager.getInstance().setSplashShow(true);
        AdManager.getInstance().showAd("splashAd");
    }

    @Override
    public void onAdClicked(ClickInfo clickInfo) {
        logMessage("splash Ad is clicked!");
        // Clicking removes the ad first, then reports the click through both reporting paths.
        if (splashView != null) {
            removeSplashView();
        }
        GameSplashAdReportHelper.reportSplashAdClick(activity,
                packageName,
                sourcePackageName,
                sourceType,
                landscape,
                gameLoaded);
        AdManager.getInstance().clickAd("splashAd");
    }

    @Override
    public void onAdReceive(int orientation) {
        // orientation 2 means landscape, anything else portrait
        LogUtils.logInfo(TAG, "onAdReceive orientaion:" + orientation);
        // A landscape ad shows the landscape layout; the flag also makes the progress runnable
        // update only the landscape text.
        landscape = (orientation == 2);
        if (portraitLayout != null && landLayout != null) {
            if (landscape) {
                portraitLayout.setVisibility(View.GONE);
                landLayout.setVisibility(View.VISIBLE);
            } else {
                portraitLayout.setVisibility(View.VISIBLE);
                landLayout.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSplashShowing() {
        return splashShowing;
    }

    protected void logMessage(String msg) {
        // In the ad test environment messages are also shown as toasts.
        if (AdManager.isAdTestEnv) {
            ToastUtils.makeToast(activity, msg, Toast.LENGTH_SHORT).show();
            LogUtils.logInfo(TAG, msg);
        } else {
            LogUtils.logInfo(TAG, msg);
        }
    }

    public void removeSplashView() {
        try {
            // Returns early when nothing is attached or the activity is going away, so after the
            // first removal, later calls from skip, click, time-over or updateAdState do nothing.
            if (splashView == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            LogUtils.logWtf(TAG, "removeSplashView mSplashView mSplashAdContentView");
            ViewReleaseHelper.release(activity, splashView);
            splashView = null;
            ViewReleaseHelper.release(activity, splashContentView);
            splashContentView = null;
            // After this the presenter holds no container, so a later onAdReady cannot attach a
            // view.
            ViewReleaseHelper.release(activity, rootLayout);
            if (rootLayout != null) {
                rootLayout.removeAllViews();
            }
            rootLayout = null;
            splashView = null;
            splashShowing = false;
            // Stops the 50 ms progress polling by dropping any pending tick.
            if (handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
            // The activity is told to show the game only when loading has already finished.
            if (gameLoaded) {
                activity.onGameReadyToShow(packageName);
            }
            // Clears the shared splash-shown flag that onAdShow set.
            GameLaunchParamManager.getInstance().setSplashShow(false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "removeSplashView fail", e);
        }
    }

    /**
     * Stores both flags and removes the splash unless an ad is currently showing; a showing ad
     * keeps the flags for its own later removal, where gameLoaded decides whether
     * onGameReadyToShow runs.
     */
    public void updateAdState(boolean adAllowed, boolean gameLoaded) {
        this.adAllowed = adAllowed;
        this.gameLoaded = gameLoaded;
        if (!splashShowing) {
            removeSplashView();
        }
    }

    public void removeSplashViewOnUi() {
        // The checks run on the calling thread; the removal itself is posted to the UI thread
        // because Android views must be changed there.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (!splashShowing) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeSplashView();
                    }
                });
            }
        }
    }

    /**
     * The values are only stored here; progressRunnable applies them through showAppInfo on a
     * later tick.
     */
    public void setAppInfo(String appName, String appIconUrl) {
        this.appIconUrl = appIconUrl;
        this.appName = appName;
    }

    private void showAppInfo() {
        // Applies only once, only while the content view exists, and only when neither the name
        // nor the icon URL is rejected by z.a; the landscape flag at that moment picks the target
        // layout.
        if (splashContentView != null && !z.a(appName) &&
                !z.a(appIconUrl) && !imageSet) {
            if (landscape) {
                landAppIconView.getHierarchy().setPlaceholderImage(R.drawable.splash_ad_default);
                landAppIconView.setImageURI(appIconUrl);
                landAppNameView.setText(appName);
            } else {
                appIconView.getHierarchy().setPlaceholderImage(R.drawable.splash_ad_default);
                appIconView.setImageURI(appIconUrl);
                appNameView.setText(appName);
            }
            imageSet = true;
        }
    }

    private void startProgressUpdate() {
        // Reuses one handler and removes any pending tick first, so a second onAdReady does not
        // start a second polling loop.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(progressRunnable);
        }
        handler.post(progressRunnable);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops polling once the activity is finishing or any needed view is missing;
            // removeSplashView also drops pending ticks.
            if (activity == null || activity.isFinishing() || loadingProcessView == null
                    || animationView == null || progressBar == null || landLoadingProcessView == null) {
                return;
            }
            int process = LoadingProgressManager.getInstance().getCurrentProcess();
            // A view's width is 0 until it has been laid out, so the width is re-read on each tick
            // until it is positive.
            if (progressWidth <= 0) {
                progressWidth = progressBar.getWidth();
            }
            if (!imageSet) {
                showAppInfo();
            }
            if (landscape) {
                landLoadingProcessView.setText(String.format(
                        activity.getResources().getString(R.string.loading_process), String.valueOf(process)));

            } else {
                loadingProcessView.setText(String.format(
                        activity.getResources().getString(R.string.loading_process), String.valueOf(process)));
                // Float division keeps the fraction: at 40 percent on a 600 px bar the icon moves
                // 0.4 × 600 = 240 px, whereas integer division 40 / 100 would give 0.
                animationView.setTranslationX((float) process / 100 * progressWidth);
                progressBar.setProgress(process);
            }
            // Polling ends once loading reports 100 or more; otherwise the runnable re-posts
            // itself every 50 ms.
            if (process >= 100) {
                return;
            }
            handler.postDelayed(this, 50);
        }
    };
}
