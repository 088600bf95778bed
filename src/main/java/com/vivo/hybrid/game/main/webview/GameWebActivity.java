/*
 * Hosts one in-app web page for a game and keeps it in step with launch intents, theme changes and
 * back navigation. parseIntent reads the URL and game package either from the intent's data URI or
 * from extras, and fills the fields that the title bar, the immersive and dark settings and the
 * web view factory then read. onCreate rejects callers that fail the package and whitelist checks,
 * and only then builds the toolbar and a web view subclass picked from the URL's page type. Back
 * presses, web exits and history underflow all go through onBackPressed, which first lets the web
 * view try its own navigation.
 */
package com.vivo.hybrid.game.main.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torviria.widget.toolbar.VToolbar;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.main.dialog.GameSoldOutDialog;
import com.vivo.hybrid.game.main.mygame.BaseActivity;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DarkThemeUtil;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils;
import com.vivo.hybrid.game.runtime.webview.BaseWebview;
import com.vivo.hybrid.game.runtime.webview.CookieHelpers;
import com.vivo.hybrid.game.runtime.webview.FaqWebview;
import com.vivo.hybrid.game.runtime.webview.H5Helper;
import com.vivo.hybrid.game.runtime.webview.JavaHandler;
import com.vivo.hybrid.game.runtime.webview.RealnameWebview;
import com.vivo.hybrid.game.runtime.webview.RedPacketWebview;
import com.vivo.hybrid.game.runtime.webview.WebViewKeyboardHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.ic.rebound.springkit.nestedScroll.ScrollUtils;
import com.vivo.ic.rebound.widget.ReboundLayout;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.DensityControlUtils;

import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameWebActivity extends BaseActivity implements BaseWebview.IGameCallBack {

    private static final String TAG = "GameWeb-Activity";

    /**
     * Intent extra keys; PARAM_TITLE and PARAM_FAQ_TECH_STR are read by this class but never
     * written by start().
     */
    public static final String PARAM_PACKAGE_NAME = "PARAM_PACKAGE_NAME";
    public static final String PARAM_H5_URL = "PARAM_H5_URL";
    public static final String PARAM_RPK_ID = "PARAM_RPK_ID";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_FAQ_TECH_STR = "PARAM_FAQ_TECH_STR";

    /**
     * Starts as an empty string rather than null so parseIntent's equality check and the substring
     * tests on it never see null; the FAQ night suffix may be appended to it after parsing.
     */
    private String currentUrl = "";

    private String gamePkg = "";

    /**
     * A new random id is made for each intent that parseIntent accepts, and it is handed to the
     * FAQ web view.
     */
    private String uuid;

    private BaseWebview webView;

    private GameItem gameItem;

    private VToolbar toolbar;

    protected ReboundLayout reboundLayout;

    private WebViewKeyboardHelper keyboardHelper;

    private String callingPkg = "";

    /**
     * Taken from the PARAM_TITLE extra; it is only updated when parseIntent does not bail out
     * early as a duplicate.
     */
    private boolean showTitle;

    /**
     * Does nothing for a null context or an empty package; h5Url may be null, in which case
     * parseIntent treats it as empty and setupWebView later closes the screen.
     */
    public static void start(Context context, long rpkId, String pkg,
            String h5Url) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        Intent intent = new Intent(context, GameWebActivity.class);
        intent.putExtra(PARAM_PACKAGE_NAME, pkg);
        intent.putExtra(PARAM_H5_URL, h5Url);
        intent.putExtra(PARAM_RPK_ID, rpkId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Must run before super.onCreate so that currentUrl is known, and immersive and
            // followSystemTheme are set, before the base class's onCreate runs; webView is still
            // null here, so parseIntent's own load attempt does nothing and the first load happens
            // in setupWebView.
            parseIntent();
            updateImmersiveMode();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.game_web_activity);
            callingPkg = ActivityUtils.getCallingPackage(this);
            // A caller that is neither a system app nor signature-matched is closed with no
            // message, while a caller that fails the whitelist below gets a toast first.
            if (!PackageUtils.isSystemAppOrSignature(this, callingPkg)) {
                try {
                    finish();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "finish failed!", e);
                }
                return;
            }
            if (!CommonHelper.isCallerWhitelisted(this)) {
                ToastUtils.makeToast(this, R.string.skip_not_allow_tips,
                        Toast.LENGTH_SHORT).show();
                try {
                    finish();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "finish failed!", e);
                }
                return;
            }
            reboundLayout = findViewById(R.id.layout_web_content);
            setupTitleBar();
            setupWebView();
            // On Android Q and later, a page that opted out of following the system theme also has
            // forced dark disabled on the web view itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (webView != null && !followSystemTheme)
                    webView.setForceDarkAllowed(false);
            // Only this FAQ URL prefix gets top padding equal to the status bar height, so its
            // content starts below the status bar.
            if (currentUrl.startsWith("https://faq.vivo.com.cn/faqstatic/index.html?appCode" +
                    "=minigame") && webView != null) {
                webView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "onCreate failed", e);
        }
    }

    /**
     * Immersive is true only for a non-empty URL containing "sink=1" or one that H5Helper reports
     * as a sink page; "ignoreDark=1" can only switch theme following off here, never back on.
     */
    private void updateImmersiveMode() {
        if (TextUtils.isEmpty(currentUrl)) {
            immersive = false;
        } else if (currentUrl.contains("sink=1") || H5Helper.isWuKongH5Sink(currentUrl)) {
            immersive = true;
        } else {
            immersive = false;
        }
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("ignoreDark=1")) {
            LogUtils.logInfo(TAG, "mcurrentUrl:" + currentUrl + " ignore dark mode.");
            followSystemTheme = false;
        }
    }

    /**
     * Requires parseIntent and setupTitleBar to have run, since the factory and the trust check
     * both read currentUrl.
     */
    protected void setupWebView() {
        if (TextUtils.isEmpty(gamePkg)) {
            gamePkg = "com.vivo.hybrid.game.default";
        }
        webView = createWebView();
        webView.setActivity(this);
        webView.setCallingPkg(callingPkg);
        webView.setPkgName(gamePkg);
        webView.setRpkName(gameItem != null ? gameItem.getAppName() : "");
        webView.setRpkVersion(gameItem != null ? String.valueOf(gameItem.getVersion()) : "");
        // The web view has already been created when an empty or untrusted URL is rejected here;
        // it is never added to the layout, and onDestroy still destroys it, skipping removeView
        // because it has no parent.
        if (TextUtils.isEmpty(currentUrl) || !CookieHelpers.isTrustedUrl(currentUrl)) {
            ToastUtils.makeToast(this, R.string.features_game_deeplinkjump_fail,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadUrlIfTrusted();
        if (webView != null) {
            reboundLayout.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // When rebound is enabled for the URL, over-scroll is capped at 300 dp at both top and
            // bottom, converted to pixels for this screen.
            if (H5Helper.isOpenRebound(currentUrl)) {
                reboundLayout.setReboundMode(3);
                reboundLayout.setMaxOverScrollTopHeight(ScrollUtils.dpToPx(this, 300));
                reboundLayout.setMaxOverScrollBottomHeight(ScrollUtils.dpToPx(this, 300));
                reboundLayout.setReboundView(webView);
            }
        }
    }

    /**
     * "hidetitle=1" always hides the toolbar; otherwise it is shown only for the realname page,
     * for a URL containing "hidetitle=0", or when the PARAM_TITLE extra was true. fullScreen is
     * true exactly when the toolbar is visible.
     */
    private void setupTitleBar() {
        toolbar = findViewById(R.id.title_bar);
        String h5Web = H5Helper.getH5Web(currentUrl);
        if (currentUrl.contains("hidetitle=1")) {
            fullScreen = false;
            toolbar.setVisibility(View.GONE);
            return;
        }
        if (!"realname".equals(h5Web) && !currentUrl.contains("hidetitle=0") && !showTitle) {
            fullScreen = false;
            toolbar.setVisibility(View.GONE);
        } else {
            fullScreen = true;
            if ("realname".equals(h5Web)) {
                toolbar.setTitle(getResources().getString(R.string.authentication));
            } else {
                toolbar.setTitle("");
            }
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(3859);
            if (toolbar.getNavButtonView() != null) {
                toolbar.getNavButtonView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void updateTitle(String title) {
        if (toolbar != null && fullScreen) {
            LogUtils.logInfo(TAG, "updateTitle : " + title);
            toolbar.setTitle(title);
        }
    }

    /**
     * Maps the page type from H5Helper to an index and then to a subclass; a type not listed
     * leaves index at -1, which falls through to the default plain BaseWebview. Every subclass
     * sends web exits, and back presses with no history left, to the activity's onBackPressed.
     */
    private BaseWebview createWebView() {
        BaseWebview webView;
        String h5Web = H5Helper.getH5Web(currentUrl);
        int index = -1;
        switch (h5Web) {
            case "redPacket":
                index = 2;
                break;
            case "realname":
                index = 1;
                break;
            case "faq":
                index = 0;
                break;
            case "base":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                webView = new FaqWebview(this) {
                    @Override
                    public void goBack() {
                        if (canGoBack()) {
                            super.goBack();
                        } else {
                            GameWebActivity.this.onBackPressed();
                        }
                    }

                    @Override
                    public void webExit() {
                        GameWebActivity.this.onBackPressed();
                    }
                };
                try {
                    String mFaqTechArray = getIntent().getStringExtra(PARAM_FAQ_TECH_STR);
                    if (!TextUtils.isEmpty(mFaqTechArray)) {
                        ((FaqWebview) webView).setLogInfo(mFaqTechArray);
                    }
                    // Shows the sold-out dialog only if the game's MMKV store holds non-empty
                    // sold-out JSON that parses to a bean and the sold-out flag is also true; the
                    // dialog's confirm button closes the activity.
                    FaqWebview.IFaqTypeInfoCallBack mFaqTypeTriggerCallBack =
                            new FaqWebview.IFaqTypeInfoCallBack() {
                        @Override
                        public void faqInfoCallBack() {
                            MMKV mmkv = GameMMKVStore.getPlatformMMKVByContext(GameWebActivity.this,
                                    gamePkg);
                            String saleOutInfoStr = mmkv.decodeString("game_sold_out_info", "");
                            boolean mIsSaleOut =
                                    GameMMKVStore.getPlatformMMKVByContext(GameWebActivity.this,
                                            gamePkg).decodeBool("game_is_sold_out", false);
                            if (!TextUtils.isEmpty(saleOutInfoStr)) {
                                GameSoldOutBean gameSoldOutBean =
                                        JsonUtil.fromJson(saleOutInfoStr, GameSoldOutBean.class);
                                if (mIsSaleOut && gameSoldOutBean != null) {
                                    GameSoldOutDialog mGameSoldOutDialog =
                                            new GameSoldOutDialog(
                                                    GameWebActivity.this, gamePkg,
                                                    gameItem != null ? gameItem.getAppName() : "",
                                                    gameSoldOutBean, mIsSaleOut, false);
                                    mGameSoldOutDialog.setOnConfirmListener(
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    });
                                    mGameSoldOutDialog.show();
                                    // Posted to the web view's message queue, so the page steps
                                    // back one history entry after this callback returns rather
                                    // than during it.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (webView.canGoBack()) {
                                                webView.goBack();
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    };
                    ((FaqWebview) webView).setFaqTypeInfoCallBack(mFaqTypeTriggerCallBack);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "gameTechArray failed", e);
                }
                ((FaqWebview) webView).setUUID(uuid);
                ((FaqWebview) webView).setShowFaqBtn(false);
                // The FAQ page also triggers a notice load for the current game package.
                GameNoticeManager.getInstance().loadGameNotice(this, gamePkg, true);
                break;
            case 1:
                webView = new RealnameWebview(this) {
                    @Override
                    public void goBack() {
                        if (canGoBack()) {
                            super.goBack();
                        } else {
                            GameWebActivity.this.onBackPressed();
                        }
                    }

                    @Override
                    public void webExit() {
                        GameWebActivity.this.onBackPressed();
                    }
                };
                break;
            case 2:
                webView = new RedPacketWebview(this) {

                    @Override
                    public void goBack() {
                        if (canGoBack()) {
                            super.goBack();
                        } else {
                            GameWebActivity.this.onBackPressed();
                        }
                    }

                    @Override
                    public void webExit() {
                        GameWebActivity.this.onBackPressed();
                    }
                };
                break;
            case 3:
            default:
                webView = new BaseWebview(this) {

                    @Override
                    public void goBack() {
                        if (canGoBack()) {
                            super.goBack();
                        } else {
                            GameWebActivity.this.onBackPressed();
                        }
                    }

                    @Override
                    public void webExit() {
                        GameWebActivity.this.onBackPressed();
                    }
                };
                // The Java bridge and cookies are only installed on the base page type, and only
                // when the URL passes the cookie trust check.
                if (!TextUtils.isEmpty(currentUrl) && CookieHelpers.isCookiesTrustedUrl(currentUrl)) {
                    JavaHandler.getInstance().initJavaHandler(webView, this);
                    CookieHelpers.setCookies(this, currentUrl, gamePkg);
                }
                break;
        }
        return webView;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Density is set up after the base context is attached, so it applies to this activity's
        // resources.
        DensityControlUtils.initDensity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because parseIntent reads getIntent(); without it the old intent
        // would be parsed again. The web view already exists here, so a changed URL is loaded at
        // once.
        setIntent(intent);
        parseIntent();
    }

    public void parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            String url = null;
            String pkg = null;
            Uri uri = intent.getData();
            if (uri != null) {
                String data = uri.toString();
                Matcher matcher = Pattern.compile("url=(.+)").matcher(data);
                if (matcher.find()) {
                    try {
                        url = URLDecoder.decode(matcher.group(1), "utf-8");
                    } catch (Exception e) {
                        // If decoding throws, the URI's own "url" query parameter is used instead.
                        try {
                            url = uri.getQueryParameter("url");
                        } catch (Exception end) {
                            // Nothing
                        }
                        LogUtils.logError(TAG, "parse weburl error " + currentUrl, e);
                    }
                }
                try {
                    pkg = uri.getQueryParameter("gamePkg");
                } catch (Exception end) {
                    // Nothing
                }
            } else {
                try {
                    url = getIntent().getStringExtra(PARAM_H5_URL);
                    pkg = getIntent().getStringExtra(PARAM_PACKAGE_NAME);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "get extra error", e);
                }
            }
            final String uuid = UUID.randomUUID().toString();
            pkg = TextUtils.isEmpty(pkg) ? "" : pkg;
            url = TextUtils.isEmpty(url) ? "" : url;
            // An empty URL only triggers a toast here; processing continues and setupWebView then
            // closes the screen.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.makeToast(this, R.string.url_not_format_tips, Toast.LENGTH_SHORT).show();
            }
            // A repeat of the same package and URL is ignored. The second comparison covers FAQ
            // pages whose stored URL already had "&skin=night" appended: for example a new url "u"
            // matches a stored currentUrl "u&skin=night".
            if (pkg.equals(gamePkg) && (url.equals(currentUrl)
                    || (url + "&skin=night").equals(currentUrl))) {
                return;
            }
            gamePkg = pkg;
            currentUrl = url;
            this.uuid = uuid;
            LogUtils.logInfo(TAG,
                    "loadUrl mCurrentUrl:" + currentUrl + " mGamePkg:" + gamePkg + " mUuid:"
                            + this.uuid);
            gameItem = GameAppManager.getInstance().getGameItem(pkg);
            // Night skin is added only to FAQ URLs and only when the device is in dark mode at
            // parse time.
            if (H5Helper.isFaqH5(currentUrl)) {
                if (DarkThemeUtil.isDarkMode(this)) {
                    currentUrl += "&skin=night";
                }
            }
            loadUrlIfTrusted();
            showTitle = intent.getBooleanExtra(PARAM_TITLE, false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "parseIntent error", e);
        }
    }

    /**
     * The only place pages are loaded; it is a no-op until the web view exists and for any URL
     * that fails the trust check.
     */
    private void loadUrlIfTrusted() {
        if (webView != null && CookieHelpers.isTrustedUrl(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // nightMode is read before the super call so the comparison uses the value held before the
        // base class handles the change.
        boolean lastNightMode = nightMode;
        super.onConfigurationChanged(newConfig);
        if (!followSystemTheme) {
            return;
        }
        // Nothing is done unless the theme follows the system and the dark state really flipped;
        // the web view then switches its own night mode, and a visible toolbar gets its background
        // reset.
        boolean changed = lastNightMode != DarkThemeUtil.isDarkMode(getApplicationContext());
        if (changed && webView != null) {
            webView.toggleNight();
            if (fullScreen && toolbar != null) {
                toolbar.setBackground(getResources().getDrawable(R.color.color_White, null));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 18887, any result other than 10 closes the screen and result 10 reloads
        // the current URL; every result is still passed on to the web view.
        if (requestCode == 18887) {
            if (resultCode != 10) {
                finish();
            } else {
                loadUrlIfTrusted();
            }
        }
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
        if (keyboardHelper != null) {
            keyboardHelper.possiblyResizeChildOfContent();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive while the activity is finishing or destroyed are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            //跳转到指定页面
            if (null != webView && webView.goBackToCorrectPage(0)) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            LogUtils.logError(TAG, "onBackPressed error", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (keyboardHelper != null) {
                keyboardHelper.destroy();
                keyboardHelper = null;
            }
            // The web view is detached from its parent before destroy() and then cleared, so later
            // callbacks see null.
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "onDestroy", e);
        }
    }
}
