/*
 * Hosts a FaqWebview help page in a secure window and fits the window's bars, padding and
 * background to phones, tablets and foldables. onCreate sets the system-bar flags before
 * super.onCreate and then inflates the layout. It runs the subclass hooks setupViews and
 * setupData, and only then calls handleIntent, which reads the launch extras, builds the web view
 * and loads url. A SoftInputAdjuster resizes the content for the keyboard, and WebPauseEvent
 * messages pause or resume web timers. Configuration changes re-run padding, colour and night-mode
 * updates. On tablets a blurred wallpaper is built on a background thread and set as the decor
 * background on the UI thread.
 */
package com.vivo.hybrid.main.activity.faq;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.blur.BlurFactor;
import com.vivo.hybrid.common.blur.BlurUtils;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.WindowModeUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.BaseActivity;
import com.vivo.widget.view.webview.FaqWebview;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.common.utils.PackageHolder;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.event.WebPauseEvent;
import org.brivirel.runtime.ConfigurationRegistry;
import org.brivirel.runtime.ConfigurationState;
import org.brivirel.runtime.DecorEffectManager;
import org.brivirel.runtime.NightModeHelper;

public abstract class BaseFaqActivity extends BaseActivity {
    private static final String TAG = "BaseFaqActivity";
    public String appPackage;
    public String rpkName;
    public String rpkVersion;
    /**
     * Starts as "-1", but handleIntent assigns the "open_type" extra whenever an intent is
     * present, so it becomes null if that extra is absent.
     */
    public String openType = "-1";
    public String openSource;
    public String openExtra;
    /**
     * Read once by handleIntent and applied only when non-null, so a subclass must assign it in
     * setupViews or setupData to take effect.
     */
    public HybridConstants.AppType engineType;
    protected FaqWebview webView;
    protected SoftInputAdjuster softInputAdjuster;
    protected LinearLayout contentLayout;
    /**
     * Must be non-empty before handleIntent runs, which means a subclass sets it in setupViews or
     * setupData; otherwise onCreate throws.
     */
    protected String url;
    /**
     * Created at most once, and only on tablets or foldables; it sits at index 0 of contentLayout,
     * above the web view.
     */
    private View statusBarSpacer;
    /**
     * Night-mode state seen at the last check; onConfigurationChanged compares it with the current
     * state to detect a switch.
     */
    private boolean nightMode = false;
    /**
     * Default of 88 px, replaced on foldables by the cutout height in onAttachedToWindow; it is
     * added to the screen width when an expanded foldable is rotated.
     */
    private int statusBarHeight = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the decor flags are already set when
        // the first layout is built.
        setupSystemBars();
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        setContentView(R.layout.activity_base_faq);
        contentLayout = findViewById(R.id.layout_faq_content);
        // The hooks run before handleIntent so that url and engineType, which handleIntent reads,
        // are already set.
        setupViews();
        setupData();
        handleIntent(intent);
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Seeds the baseline that onConfigurationChanged compares against.
        nightMode = NightModeHelper.isNightMode(getApplicationContext());
        // Tablets and foldables draw content under the status bar (see setupSystemBars), so they
        // need the spacer; phones are locked to portrait.
        if (SystemPropertiesUtils.isFoldable() || SystemPropertiesUtils.isTablet()) {
            // 添加顶部状态栏占位
            addStatusBarSpacer();
            // 平板和折叠屏设备不限制屏幕方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Inserts a view exactly as tall as the status bar at the top of contentLayout, colours it for
     * the current night mode, and makes contentLayout fill its FrameLayout parent. The device
     * check repeats the caller's, and the null check stops a second spacer from being added.
     */
    private void addStatusBarSpacer() {
        if ((SystemPropertiesUtils.isTablet() || SystemPropertiesUtils.isFoldable()) && statusBarSpacer == null) {
            statusBarSpacer = new View(getApplicationContext());
            statusBarSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, StatusBarUtils.getStatusBarHeight(getApplicationContext())));
            contentLayout.addView(statusBarSpacer, 0);
            updateSpacerColor();
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds the system-UI flags from the current night mode, using dark status-bar icons only in
     * day mode. On API 23+, tablets and foldables add LAYOUT_FULLSCREEN so content extends under
     * the status bar. Phones instead get a solid decor colour on API 29+. In both cases the status
     * bar is transparent. This method is called again on night-mode changes and after the keyboard
     * appears in night mode, so it must stay safe to repeat.
     */
    private void setupSystemBars() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        View view = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | (!NightModeHelper.isNightMode(getApplicationContext()) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            if (SystemPropertiesUtils.isFoldable() || SystemPropertiesUtils.isTablet()) {
                // 折叠屏、平板，内容布局延伸到状态栏区域
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                view.setSystemUiVisibility(flags);
            } else {
                view.setSystemUiVisibility(flags);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    view.setBackgroundColor(NightModeHelper.isNightMode(getApplicationContext()) ? Color.BLACK : Color.WHITE);
                }
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }

    /**
     * Copies the launch extras into the public fields, creates and configures the web view, loads
     * url, and adds the view to contentLayout. It then attaches a SoftInputAdjuster. A null intent
     * leaves the fields as they were, apart from the package fallback.
     */
    protected void handleIntent(Intent intent) {
        String sessionId = null;
        if (intent != null) {
            appPackage = intent.getStringExtra("EXTRA_APP");
            rpkName = intent.getStringExtra("EXTRA_RPK_NAME");
            rpkVersion = intent.getStringExtra("EXTRA_RPK_VERSION");
            openType = intent.getStringExtra("open_type");
            openSource = intent.getStringExtra("open_source");
            openExtra = intent.getStringExtra("open_extra");
            sessionId = intent.getStringExtra("EXTRA_SESSION");
        }
        // A missing or empty package falls back to a fixed default, so PackageHolder and the web
        // view always get a non-empty name.
        if (TextUtils.isEmpty(appPackage)) {
            appPackage = "com.vivo.hybrid.default";
        }
        PackageHolder.setPackageName(appPackage);

        // The anonymous subclass sends back navigation through the activity. goBack steps through
        // the web history while there is some; when there is none, and when the page asks to exit,
        // onBackPressed closes the activity.
        webView = new FaqWebview(this) {
            @Override
            public void goBack() {
                if (canGoBack()) {
                    super.goBack();
                } else {
                    BaseFaqActivity.this.onBackPressed();
                }
            }

            @Override
            public void webExit() {
                BaseFaqActivity.this.onBackPressed();

            }
        };
        webView.setPkgName(appPackage);
        webView.setRpkName(rpkName);
        webView.setRpkVersion(rpkVersion);
        webView.setOpenSource(openSource);
        webView.setOpenExtraInfo(openExtra);
        webView.setSessionID(sessionId);
        if (engineType != null) {
            webView.setEngineType(engineType);
        }

        webView.setShowFaqBtn(false);
        // An empty url throws here, which aborts onCreate; nothing after this line runs in that
        // case.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            throw new RuntimeException("Base Faq Activity initial error: load url is null");
        }

        if (webView != null) {
            contentLayout.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Created only after the web view is in the layout. The adjuster reads the first child
            // of android.R.id.content and casts its layout params to FrameLayout.LayoutParams, so
            // that child must already exist. The status-bar height is passed as its bottom offset.
            softInputAdjuster = SoftInputAdjuster.create(this, StatusBarUtils.getStatusBarHeight(this), SystemPropertiesUtils.isFoldable());
            // This listener is cleared by release in onDestroy, so delayed callbacks stop touching
            // the activity after that.
            softInputAdjuster.setListener(new SoftInputAdjuster.KeyboardListener() {
                @Override
                public void onKeyboardShown() {
                    if (NightModeHelper.isNightMode(BaseFaqActivity.this)) {
                        // 夜间模式下延迟重新设置系统栏
                        ThreadUtils2.postOnUiThreadDelayed(this::resetSystemBars, 100);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    // no-op
                }

                private void resetSystemBars() {
                    setupSystemBars();
                }
            });
        }

        // When the shared decor effect is enabled, it is applied to this window's decor view once
        // the content is in place.
        if (DecorEffectManager.getInstance().isEnabled()) {
            DecorEffectManager.getInstance().apply(getWindow().getDecorView(), true);
        }

    }

    /**
     * Delivered on the main thread. WebView timer pausing and resuming apply to every WebView in
     * the process, not only this page. After onDestroy sets webView to null, late events only log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebPauseEvent(WebPauseEvent webPauseEvent) {
        if (webView == null) {
            Logger.info(TAG, "faq webview is null");
            return;
        }
        if (webPauseEvent.isPause()) {
            Logger.info(TAG, "pause webview timer");
            webView.pauseTimers();
        } else {
            Logger.info(TAG, "resume webview timer");
            webView.resumeTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because the bar colour depends on orientation and night mode,
        // and either may have changed while the activity was hidden.
        updateNavigationBarColor();
        // 平板横屏时重新生成模糊背景
        if (SystemPropertiesUtils.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 释放已加载的壁纸
            clearBlur(false);
            // Rebuilds the blur from the current wallpaper; the old blurred background stays
            // visible until the new bitmap replaces it.
            prepareBlur();
            updateContentBackground();
        }
    }

    /**
     * Runs once the window is attached, when the cutout and the decor view are available.
     * Foldables take the cutout height as statusBarHeight before computing padding. Tablets start
     * the wallpaper blur and apply padding, navigation-bar colour and background.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SystemPropertiesUtils.isFoldable()) {
            statusBarHeight = ScreenUtils.getCutoutHeight(getWindow());
            updateContentPadding(getResources().getConfiguration());
        }

        if (SystemPropertiesUtils.isTablet()) {
            prepareBlur();
            updateContentPadding(getResources().getConfiguration());
            updateNavigationBarColor();
            updateContentBackground();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Adjusts display density once the base context is attached, so later resource lookups use
        // the adjusted metrics.
        DensityControlUtils.initDensity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares against the cached state, so system bars and the web view's night toggle are
        // reset only on an actual switch, not on every rotation.
        boolean nightChanged = nightMode != NightModeHelper.isNightMode(getApplicationContext());
        if (nightChanged) {
            setupSystemBars();
            if (webView != null) {
                webView.toggleNight();
            }
        }
        // Updated after the comparison above; doing it earlier would hide the switch from the
        // tablet and foldable branch below.
        nightMode = NightModeHelper.isNightMode(getApplicationContext());
        if (SystemPropertiesUtils.isFoldable() || SystemPropertiesUtils.isTablet()) {
            updateContentPadding(newConfig);
            if (nightChanged) {
                updateSpacerColor();
                updateContentBackground();
            }
            // When the registry reports that the current state differs from the previous one, the
            // keyboard-adjusted height is recomputed for the new window size.
            ConfigurationState configInfo = ConfigurationRegistry.getInstance().getConfigurationState();
            if (configInfo.getCurrentState() != configInfo.getPreviousState()) {
                if (softInputAdjuster != null) {
                    softInputAdjuster.adjustLayoutForKeyboard();
                }
            }
            updateNavigationBarColor();
        }
    }

    /**
     * Centres content with equal side padding. Example for a tablet in landscape, not in
     * multi-window, with widthPixels 2560, heightPixels 1600 and no bottom navigation bar: w =
     * 2560 − 1600 = 960, giving 480 px of padding on each side. With an 80 px navigation bar, w =
     * 880, giving 440 px. Tablet portrait and multi-window get zero padding.
     */
    protected void updateContentPadding(Configuration newConfig) {
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            Logger.debug(TAG, "content view in null");
            return;
        }
        if (SystemPropertiesUtils.isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (WindowModeUtils.isMultiWindow()) {
                    content.setPadding(0, 0, 0, 0);
                } else {
                    int left = getResources().getDisplayMetrics().heightPixels;
                    int w = getResources().getDisplayMetrics().widthPixels - left
                            - (DisplayUtil.hasBottomNavigationBar(getApplicationContext()) ? DisplayUtil.getNavigationBarHeight(getApplicationContext()) : 0);
                    content.setPadding(w / 2, 0, w / 2, 0);
                }
            } else {
                // 平板竖屏情况 0 处理
                content.setPadding(0, 0, 0, 0);
            }
        } else if (SystemPropertiesUtils.isFoldable()) {
            // 宽屏模式下不处理 contentView 的边距
            if (WideScreenUtils.isWideScreenMode()) {
                // Wide-screen mode on a foldable clears the padding and skips the fold logic,
                // including the orientation request.
                content.setPadding(0, 0, 0, 0);
                return;
            }
            if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.FOLD) {
                // The folded state forces portrait and removes padding.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                content.setPadding(0, 0, 0, 0);
            } else if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.EXPAND) {
                // The expanded state frees orientation. Example with rotation 90, widthPixels
                // 2200, statusBarHeight 88 and a secondary display width of 1900: screenWidth =
                // 2288, fullWidth = 388, giving 194 px of padding on each side.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                WindowManager manager = getWindowManager();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int rotation = Surface.ROTATION_0;
                if (manager != null) {
                    rotation = manager.getDefaultDisplay().getRotation();
                }
                // 90 或 270 旋转角度为横屏，宽度加上挖孔高度
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    screenWidth = screenWidth + statusBarHeight;
                }
                int fullWidth = screenWidth - SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext());
                content.setPadding(fullWidth / 2, 0, fullWidth / 2, 0);
            } else {
                // Any other fold state leaves the current padding and orientation unchanged.
                Logger.debug(TAG, "device in unknow status");
            }
        }
    }

    /**
     * Does nothing on phones, where no spacer is created. It uses the same night colour as
     * updateContentBackground so the spacer and the content look continuous.
     */
    private void updateSpacerColor() {
        if (statusBarSpacer == null) {
            return;
        }
        if (nightMode) {
            statusBarSpacer.setBackgroundColor(Color.parseColor("#090D16"));
        } else {
            statusBarSpacer.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the web view first, and then the keyboard-adjusted height is
        // recomputed for the window as it is on return.
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
        if (softInputAdjuster != null) {
            softInputAdjuster.adjustLayoutForKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the web view's webBackPress instead of super.onKeyDown, so default back
        // handling does not start from this key. The goBack and webExit overrides in handleIntent
        // call onBackPressed when the page should close.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView != null) {
                webView.webBackPress();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no WebPauseEvent arrives while the web view is being torn
        // down.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // The web view is detached from its parent before destroy, and webView is set to null
            // so the event handler's null check stops later use.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (softInputAdjuster != null) {
            // Removes the layout listener and the application lifecycle callbacks, which would
            // otherwise keep calling into this activity.
            softInputAdjuster.release();
            softInputAdjuster = null;
        }
        // true also removes the blurred decor background, dropping the bitmap reference.
        clearBlur(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both the web view's goBack and webExit can call this method, so repeated calls on an
        // activity that is closing or gone are ignored.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Logger.warn(TAG, "onBackPressed error", e);
            // If the default back handling throws, the activity is closed directly.
            finish();
        }
    }

    /**
     * Entry point for the tablet blur. Early on, for example in onAttachedToWindow, the decor may
     * not have a size yet, so the work is posted to run after the pending layout pass; otherwise
     * it starts immediately.
     */
    private void prepareBlur() {
        Window window = getWindow();
        if (window == null) {
            Logger.warn(TAG, "preBlur view is null.");
            return;
        }
        final View view = window.getDecorView();
        // 宽高尚未确定时，等布局完成后再处理
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.post(() -> blurAfterLayout(view));
            return;
        }
        blurView(view);
    }

    private void blurAfterLayout(final View view) {
        blurView(view);
    }

    /**
     * Shared target of the immediate and posted paths; it only checks for null before scheduling.
     */
    private void blurView(View view) {
        if (view == null) {
            Logger.warn(TAG, "initBlur context or view is null.");
            return;
        }
        scheduleBlur(view);
    }

    /**
     * Called from the background thread in blurWallpaper. For a live wallpaper (non-null
     * WallpaperInfo) it decodes a fixed PNG under the data directory, with inScaled false so the
     * image keeps its pixel size. Otherwise it needs READ_EXTERNAL_STORAGE and a BitmapDrawable
     * wallpaper. It returns null when permission is missing, when the drawable is another type,
     * when decoding fails, or when anything throws.
     */
    public Bitmap getWallpaperBitmap() {
        Bitmap bitmap = null;
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            // 动态壁纸特殊处理
            if (wallpaperInfo != null) {
                String livePaperPath = Environment.getDataDirectory() + "/bbkcore/background/livewallpaper.png";
                BitmapFactory.Options parseOption = new BitmapFactory.Options();
                parseOption.inScaled = false;
                bitmap = BitmapFactory.decodeFile(livePaperPath, parseOption);
            } else {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    if (wallpaperDrawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getWallPaper error : " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * forgetLoadedWallpaper lets WallpaperManager drop its cached wallpaper. The decor background
     * is cleared only when releaseWallpaper is true, so onResume and applyBlurBackground keep the
     * old blur on screen until a new one is set.
     */
    public void clearBlur(boolean releaseWallpaper) {
        View view = getWindow().getDecorView();
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        if (mWallpaperManager != null) {
            mWallpaperManager.forgetLoadedWallpaper();
        } else {
            Logger.warn(TAG, "clearBlur wallpaperManager is null.");
        }
        if (releaseWallpaper) {
            view.setBackground(null);
        }
    }

    /**
     * The decor size is read here, on the UI thread, before the work moves to the background
     * executor. A zero size is only logged, and the blur is still attempted with sampling 16 and
     * radius 25.
     */
    private void scheduleBlur(View view) {
        final BlurFactor factor = new BlurFactor();
        factor.width = view.getWidth();
        factor.height = view.getHeight();
        if (factor.width <= 0 || factor.height <= 0) {
            Logger.warn(TAG, "resoleWallPaper factor.width : " + factor.width + " factor.height : " + factor.height);
        }
        factor.sampling = 16;
        factor.radius = 25;
        BackgroundExecutor.getInstance().execute(() -> blurWallpaper(factor, view));
    }

    /**
     * Runs on the background executor. A missing wallpaper ends the work silently, and a failed
     * blur leaves a null bitmap that applyBlurBackground ignores. The view is only changed through
     * the UI-thread post.
     */
    private void blurWallpaper(BlurFactor factor, View view) {
        Bitmap tmpBitmap = getWallpaperBitmap();
        if (tmpBitmap == null) {
            return;
        }
        Bitmap blurBitmap = null;
        try {
            blurBitmap = BlurUtils.blur(getApplicationContext(), tmpBitmap, factor);
        } catch (Exception e) {
            Logger.error(TAG, "resoleWallPaper tmpBitmap null error : " + e.getMessage());
        }
        final Bitmap mBlurBitmap = blurBitmap;
        ThreadUtils2.runOnUiThread(() -> applyBlurBackground(mBlurBitmap, view));
    }

    /**
     * Clears the wallpaper cache before the new blurred bitmap becomes the decor background.
     */
    private void applyBlurBackground(Bitmap blurBitmap, View view) {
        if (blurBitmap == null) {
            Logger.warn(TAG, "resoleWallPaper Runnable context  view  or blurBitmap is null.");
            return;
        }
        clearBlur(false);
        view.setBackground(new BitmapDrawable(getResources(), blurBitmap));
    }

    /**
     * Foldables paint the decor and the navigation bar the same colour. Tablets use a transparent
     * bar in landscape, where the blur shows through, and black or white in portrait. Phones are
     * left unchanged.
     */
    protected void updateNavigationBarColor() {
        if (SystemPropertiesUtils.isFoldable()) {
            // 折叠屏时，导航栏背景与背景色具有相同的色值。
            int navColor = NightModeHelper.isNightMode(getApplicationContext()) ? Color.parseColor("#1b1b1b") : Color.WHITE;
            getWindow().getDecorView().setBackgroundColor(navColor);
            getWindow().setNavigationBarColor(navColor);
        } else if (SystemPropertiesUtils.isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            } else {
                int statusColor = NightModeHelper.isNightMode() ? Color.BLACK : Color.WHITE;
                getWindow().setNavigationBarColor(statusColor);
            }
        }
    }

    //同步 contentView 的 背景色
    private void updateContentBackground() {
        // Tablet only, using the same night colour as the status-bar spacer.
        if (SystemPropertiesUtils.isTablet() && contentLayout != null) {
            contentLayout.setBackgroundColor(NightModeHelper.isNightMode() ? Color.parseColor("#090D16") : Color.WHITE);
        }
    }

    /**
     * Called in onCreate after setContentView and before handleIntent; together with setupData it
     * must set url.
     */
    protected abstract void setupViews();

    protected abstract void setupData();
}
