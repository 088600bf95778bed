/*
 * Hosts one web page as a LinearLayout: a pull-down refresh layout wraps the web view, and either
 * a standard navigation bar or a floating capsule menu button sits on top. Control runs from
 * onFinishInflate (refresh listener) to initPageView (binds manager, page and web view wrapper),
 * then setNavigationStyle, which picks the bar type and lets ensureMenuBarView set up the
 * capsule's clicks, red point and shortcut state. A capsule tap goes through
 * initShowMenubarDialog, which assembles share data, to showMenuDialog, unless the sysop provider
 * consumes it. Page events reach JavaScript as JSON through postToJs. Several static fields are
 * shared by all instances: the red point count, the share request guard, the last session and the
 * card flag.
 */
package org.brivirel.webviewapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vivo.hybrid.common.card.CardInfoHelper;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.JsonUtils;
import org.brivirel.common.utils.MenubarUtils;
import org.brivirel.component.view.MenubarDialog;
import org.brivirel.component.view.MenubarView;
import org.brivirel.model.MenubarItemData;
import org.brivirel.netloader.LoadResult;
import org.brivirel.netloader.NetLoaderProvider;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.sysop.SysopProvider;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.JsBridgeHandler;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.web.NestedWebView;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.PageConfig;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.util.DebugPrefs;
import org.brivirel.webviewapp.util.MenubarWebUtils;
import org.brivirel.webviewapp.view.refreshlayout.SmartRefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.api.RefreshLayout;
import org.brivirel.webviewapp.view.refreshlayout.listener.OnRefreshListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view must come from XML, since onFinishInflate looks up its children there; initPageView
 * must then run before setNavigationStyle so that mPage, mAppInfo and mRpkName are set when the
 * capsule is configured.
 */
public class PageView extends LinearLayout {
    /**
     * Alpha out of 255 for the black strip placed behind the status bar before Android M in the
     * custom navigation style.
     */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 60;
    private static final String TAG = "PageView";
    /**
     * Milliseconds between toggling debug mode and System.exit, leaving the toast shown just
     * before a chance to appear.
     */
    private static final int EXIT_DELAY = 2000;
    /**
     * These keys and values build the page events posted to JavaScript, shaped like
     * {"type":"page-eventhandle","action":"onPullDownRefresh","pageId":3}.
     */
    private final String PAGE_EVENT = "page-eventhandle";
    private final String ACTION_PULLDOWN_REFRESH = "onPullDownRefresh";
    private final String ACTION_DOUBLE_TAP_TITLE_BAR = "onDoubleTapTitleBar";
    private final String KEY_TYPE = "type";
    private final String KEY_ACTION = "action";
    private final String KEY_PAGE_ID = "pageId";
    /**
     * Compared case-insensitively in setNavigationStyle; any other style value selects the
     * standard navigation bar.
     */
    private final String NAVIGATION_STYLE_CUSTOM = "custom";
    private WebPage mPage;
    /**
     * Sum of what pageScroll has scrolled the web view itself, so that a later call with y of 0
     * can scroll it back by exactly that much.
     */
    private int webviewScrollY;
    /**
     * Last nonzero target passed to pageScroll; while it is nonzero, further nonzero targets are
     * ignored until a call with y of 0 resets it.
     */
    private int latestScrollY;
    private SmartRefreshLayout mRefreshLayout;
    private FrameLayout mPageContentView;
    private AbsoluteLayout mRefreshContent;
    private NavigationBar mNavigationBar;
    private MenubarView mPageCapsuleButton;
    private WebViewWrapper mWebview;
    private WebHybridManager mHybridManager;
    /**
     * Share fields are filled by refreshMenubarShareData, by the page's menubar config or by the
     * network reply in getRpkShareInfo; an empty string means unset, and initShowMenubarDialog
     * then substitutes a fallback.
     */
    private String mShareRpkName = "";
    private String mShareRpkDescription = "";
    private String mShareRpkIconUrl = "";
    private String mShareCurrentPage = "";
    private String mShareUrl = "";
    private String mShareParams = "";
    private AppInfo2 mAppInfo = null;
    private String mRpkName = "";
    private String mRpkIcon = "";
    private String mRpkPackage = "";
    private static final String PROPERTY_HIDE_DEBUG_MODE = "persist.sys.hide_debug_menu";
    private static final String MENUBAR_DIALOG_DEBUG_MODE_IMAGE_NAME = "menubar_debug_img";
    /**
     * OS version at or above which the shortcut check on resume is deferred (see onFinishInflate
     * and checkShortCutInstalled).
     */
    private static final double ROM12_0 = 12.0;
    private static final int SHORTCUT_CHECK_RESUME_DELAY_DURATION = 500;
    /**
     * Both flags are read from the sysop provider in ensureMenuBarView and stay false if no
     * provider is registered.
     */
    private boolean mIsConfigShortCutStatus = false;
    private boolean mIsConfigShowPointTip = false;
    private MenubarView.MenubarLifeCycleCallback mMenubarLifeCycleCallback = null;
    /**
     * Updated by asynchronous shortcut callbacks; when true, and the shortcut config is on, the
     * menu shows the already-added label instead of the create label.
     */
    private boolean mIsShortcutInstalled = false;
    /**
     * Static, so shared by every PageView. A value of -1 means not yet counted, a positive value
     * is the number of menu items still showing a red point, and 0 means every point has been
     * seen, so points are suppressed.
     */
    private static int mShowPointCount = -1;
    /**
     * Static guard so that only one getRpkShareInfo request is in flight across all instances; the
     * reply callbacks and ensureMenuBarView clear it.
     */
    private static boolean mIsRequest = false;
    private boolean mIsDelayShortCutCheck = false;
    /**
     * Pending deferred shortcut check and the main-looper handler it is posted on; pauseWebview
     * cancels the pending check.
     */
    private Runnable mShortCutCheckRunnable = null;
    private Handler mCurrentHandler = null;
    /**
     * Static, so the extra statistics in onWindowVisibilityChanged are recorded once per
     * runtime.session value, no matter how many page views become visible.
     */
    private static String mSessionLastAppShow;
    /**
     * Reused across menu openings and updated in place by getRpkShareInfo; holds the share title,
     * description, icon, current-page flag, url, params, package, page path and page params handed
     * to the provider and to startShare.
     */
    private final Map<String, String> mExtraShareData = new HashMap<>();

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        // Children inflated from XML exist only from here on, so the findViewById lookups in
        // initContentView cannot run in the constructor.
        super.onFinishInflate();
        initContentView();
        // On OS version 12.0 or later, the resume-time shortcut check is posted with a delay
        // instead of running at once.
        if (SystemPropertiesUtils.getOsVersion() >= ROM12_0) {
            mIsDelayShortCutCheck = true;
        }
    }

    /**
     * Binds the manager, page and web view wrapper, then builds the content: a new AbsoluteLayout
     * holding the web view becomes the refresh layout's content. It needs mRefreshLayout, so it
     * must run after inflation.
     */
    public void initPageView(WebHybridManager manager, WebPage page, WebViewWrapper webviewWrapper) {
        mHybridManager = manager;
        mPage = page;
        mAppInfo = mHybridManager.getAppInfo();
        if (mAppInfo != null) {
            mRpkName = mAppInfo.getName();
            mRpkPackage = mAppInfo.getPackage();
            mRpkIcon = mAppInfo.getIcon();
        }
        // Page configs are keyed by page path; with no entry for this path, pull-down refresh
        // stays disabled.
        PageConfig pageConfig = mAppInfo.getPageConfigs().get(getPage().getPath());
        boolean enablePullDownRefresh = pageConfig != null ? pageConfig.isEnablePullDownRefresh() : false;
        // Header translation and refresh are switched by the same flag, so a page without
        // pull-down refresh neither refreshes nor shifts its content when dragged.
        mRefreshLayout.setEnableHeaderTranslationContent(enablePullDownRefresh);
        mRefreshLayout.setEnableRefresh(enablePullDownRefresh);
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(getContext());
        // The refresh header takes the app's global background color, so the space it reveals
        // matches the page.
        refreshHeaderView.setBackgroundColor(mAppInfo.getGlobal().getBackgroundColor());
        mRefreshLayout.setRefreshHeader(refreshHeaderView);
        mWebview = webviewWrapper;
        mRefreshContent = new AbsoluteLayout(mHybridManager.getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The AbsoluteLayout is set as refresh content first; the wrapper then adds the web view
        // into it with match-parent size.
        mRefreshLayout.setRefreshContent(mRefreshContent);
        mWebview.addToContainer(mRefreshContent, params);
    }

    private View mViewStub;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // When the property is unset, both values are null and TextUtils.equals returns true,
            // so nothing is recorded until a session value exists.
            String session = System.getProperty("runtime.session");
            if (!TextUtils.equals(session, mSessionLastAppShow)) {
                mSessionLastAppShow = session;
                if (mHybridManager != null) {
                    AppInfo2 appInfo = mHybridManager.getAppInfo();
                    if (appInfo != null) {
                        // Recorded at most once per session value, because the static field is
                        // updated before the statistics call.
                        RuntimeStatistics.getInstance().recordExtra(appInfo.getPackage(), appInfo.getSource());
                    }
                }
            }
        }
    }

    public WebHybridManager getHybridManager() {
        return mHybridManager;
    }

    /**
     * Sets up the standard navigation bar. For a page that exists but is not visible, it hides the
     * bar and its capsule and returns before any listener is attached; with a null page, setup
     * goes ahead.
     */
    private void initNavigationBar() {
        mNavigationBar = (NavigationBar) findViewById(R.id.page_titlebar);
        MenubarView menubarView = mNavigationBar.getCapsuleButton();

        if (mPage != null && !mPage.isVisible()) {
            if (menubarView != null && menubarView.getVisibility() == View.VISIBLE) {
                menubarView.setVisibility(GONE);
            }
            if (mNavigationBar != null && mNavigationBar.getVisibility() == View.VISIBLE) {
                mNavigationBar.setVisibility(GONE);
            }
            Log.w(TAG, "initNavigationBar mPage null or mPage no show menubar");
            return;
        }

        if (menubarView != null) {
            menubarView.setRpkName(mRpkName);
            menubarView.setIsNeedMove(false);
            menubarView.setVisibility(View.VISIBLE);
            ensureMenuBarView(menubarView);
        }
        mNavigationBar.setVisibility(View.VISIBLE);
        mNavigationBar.setOnButtonClickListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void onButtonClick(View view, int type) {
                // Type 1 is back: the nested web view inside the page goes back in its own history
                // first, and only when it cannot does the page manager go back. Type 3 goes to the
                // home page.
                if (1 == type) {
                    if(isWebViewComponentBack()){
                        Log.d(TAG, "do WebView Component Back.");
                    }else{
                        mHybridManager.getPageManager().onBackPressed();
                    }
                } else if (3 == type) {
                    mHybridManager.getPageManager().goHomePage();
                } else {
                    Log.e(TAG, "Unsupport type of NavigationBar.");
                }
            }
        });
        // The detector turns the bar's raw touches into a double tap that is reported to
        // JavaScript.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector keep receiving the rest of the
                // gesture; without it, no double tap is detected.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Posts {"type":"page-eventhandle","action":"onDoubleTapTitleBar","pageId":id}; if
                // building the JSON fails, nothing is posted.
                JSONObject msgObject = new JSONObject();
                int pageId = getPage().getPageId();
                try {
                    msgObject.put(KEY_TYPE, PAGE_EVENT);
                    msgObject.put(KEY_ACTION, ACTION_DOUBLE_TAP_TITLE_BAR);
                    msgObject.put(KEY_PAGE_ID, pageId);
                    getHybridManager().postToJs(msgObject.toString());
                    Log.d(TAG, "onDoubleTap pageId=" + pageId);
                } catch (JSONException e1) {
                    Log.e(TAG, "Post DoubleTap message fail : " + e1.getMessage());
                }
                return super.onDoubleTap(e);
            }
        });
        mNavigationBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Returns true only when the wrapper's AbsoluteLayout holds exactly one child, that child is a
     * NestedWebView, and it has history to go back to; it then goes back one step. With zero or
     * several children it returns false.
     */
    public boolean isWebViewComponentBack(){
        AbsoluteLayout absoluteLayout = mWebview.getAbsoluteLayout();
        if((null != absoluteLayout) && (1 == absoluteLayout.getChildCount())){
            View child = absoluteLayout.getChildAt(0);
            if(child instanceof NestedWebView){
                NestedWebView webView = (NestedWebView)child;
                if(webView.canGoBack()){
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets up the floating capsule used with the custom navigation style. A hidden page gets the
     * capsule hidden and nothing else; otherwise the capsule is configured and kept clear of the
     * status bar.
     */
    private void initCustomNavigationBar() {
        mPageCapsuleButton = (MenubarView) findViewById(R.id.pageview_capsule_button);
        if (mPage != null && !mPage.isVisible()) {
            if (mPageCapsuleButton != null) {
                mPageCapsuleButton.setVisibility(GONE);
            }
            Log.w(TAG, "initCustomNavigationBar mPage null or mPage no show menubar");
            return;
        }
        
        mPageCapsuleButton.setVisibility(View.VISIBLE);
        mPageCapsuleButton.setRpkName(mRpkName);
        mPageCapsuleButton.setIsNeedMove(false);
        ensureMenuBarView(mPageCapsuleButton);

        // Before Android M, a spacer as tall as the status bar is shown with a translucent black
        // fill; from M on, the capsule's top margin is increased by the status bar height instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mViewStub = findViewById(R.id.pageview_viewstub);
            mViewStub.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NavigationBar.getStatusBarHeight(getContext()));
            mViewStub.setLayoutParams(lp);
            mViewStub.setBackgroundColor(Color.argb(DEFAULT_STATUS_BAR_ALPHA, 0, 0, 0));
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPageCapsuleButton.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + NavigationBar.getStatusBarHeight(getContext()), params.rightMargin, params.bottomMargin);
            mPageCapsuleButton.setLayoutParams(params);
        }
    }

    /**
     * Finds the content frame and the refresh layout. A pull-down posts
     * {"type":"page-eventhandle","action":"onPullDownRefresh","pageId":id} to JavaScript, and the
     * spinner stays open until stopPulldownRefresh calls finishRefresh.
     */
    private void initContentView() {
        mPageContentView = (FrameLayout) findViewById(R.id.page_content);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.page_refresh_layout);
        mRefreshLayout.setEnableFooterTranslationContent(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                JSONObject jsonObject = new JSONObject();
                int pageId = getPage().getPageId();
                try {
                    jsonObject.put(KEY_TYPE, PAGE_EVENT);
                    jsonObject.put(KEY_ACTION, ACTION_PULLDOWN_REFRESH);
                    jsonObject.put(KEY_PAGE_ID, pageId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getHybridManager().postToJs(jsonObject.toString());
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRefreshLayout.setLayoutParams(params);
    }

    /**
     * Both size getters return 0 while the wrapper has no web view.
     */
    public int getWebviewWidth() {
        QaWebView webView = mWebview.getWebview();
        return webView != null ? webView.getWidth() : 0;
    }

    public int getWebviewHeight() {
        QaWebView webView = mWebview.getWebview();
        return webView != null ? webView.getHeight() : 0;
    }

    /**
     * Scrolls the web view first by as much as it has left, then moves the page content by the
     * rest. A call with y of 0 undoes both. Example: scale 1, content height 3000, view height
     * 1000 and current scroll 1500 leave 500. A target of 300 scrolls the web view to 1800; a
     * target of 800 scrolls it to 2000 and the content by 300.
     */
    public void pageScroll(int x, int y) {
        QaWebView webView = mWebview.getWebview();
        if (webView == null) {
            Log.e(TAG, "page webview is null do not need to Post Scroll ");
            return;
        }

        // Scrolls the web view back by the accumulated amount, resets the content frame to (x, 0)
        // and re-arms the next nonzero call.
        if (y == 0) {
            if (this.webviewScrollY != 0) {
                webView.scrollBy(0, -this.webviewScrollY);
            }
            this.webviewScrollY = 0;
            mPageContentView.scrollTo(x, y);
            this.latestScrollY = 0;
        } else if (this.latestScrollY == 0) {
            this.latestScrollY = y;
            // Scroll the web view by what it has left first, then move the page content by the rest.
            int webviewCurrentY = webView.getScrollYCompat();
            // Remaining scroll is the scaled content height minus the visible height minus the
            // current offset; 0 or less means the web view is already at its bottom.
            int webviewLatestY = (int) (webView.getScale() * webView.getContentHeight()) - webView.getHeight() - webviewCurrentY;
            if (webviewLatestY > 0) {
                if (this.latestScrollY <= webviewLatestY) {
                    this.webviewScrollY += y;
                    webView.scrollTo(x, webviewCurrentY + latestScrollY);
                } else {
                    this.webviewScrollY += webviewLatestY;
                    webView.scrollTo(x, webviewCurrentY + webviewLatestY);
                    mPageContentView.scrollTo(x, latestScrollY - webviewLatestY);
                }
            } else {
                // With no web view scroll left, the content frame takes the target minus what the
                // web view already absorbed.
                mPageContentView.scrollTo(x, latestScrollY - this.webviewScrollY);
            }
        }
    }

    /**
     * Opens the refresh header from code; stopPulldownRefresh closes it with finishRefresh.
     */
    public void startPulldownRefresh() {
        mRefreshLayout.autoRefresh();
    }

    public void stopPulldownRefresh() {
        mRefreshLayout.finishRefresh();
    }

    public WebPage getPage() {
        return mPage;
    }

    public WebViewWrapper getWebview() {
        return mWebview;
    }

    /**
     * This and the other navigation bar setters only log when mNavigationBar is null, which is the
     * case in the custom style unless checkRedPointStatus has looked the bar up.
     */
    public void setNavigationTitle(String title) {
        Log.d(TAG, "setNavigationTitle title=" + title);
        if (mNavigationBar != null) {
            mNavigationBar.setNavigationTitle(title);
        } else {
            Log.d(TAG, "setNavigationTitle fail : no NavigationBar");
        }
    }

    public void setNavigationBackgroundColor(int color, int duration, String timingFunc) {
        Log.d(TAG, "setNavigationBackgroundColor backgroundColor=" + color);
        if (mNavigationBar != null) {
            mNavigationBar.setNavigationBackgroundColor(color, duration, timingFunc);
        } else {
            Log.d(TAG, "setNavigationBackgroundColor fail : no NavigationBar");
        }
    }

    /**
     * True for the standard bar, false for the custom capsule; getMenubarView and
     * checkRedPointStatus use it to pick which capsule view to work on.
     */
    private boolean mIsNavigatorBarType = false;

    public void setNavigationStyle(String type) {
        Log.d(TAG, "setNavigationStyle type" + type);
        // equalsIgnoreCase returns false for null, so a null type selects the standard bar.
        if (NAVIGATION_STYLE_CUSTOM.equalsIgnoreCase(type)) {
            mIsNavigatorBarType = false;
            initCustomNavigationBar();
        } else {
            mIsNavigatorBarType = true;
            initNavigationBar();
        }
    }
    
    public SmartRefreshLayout getRefreshLayout() {
        return this.mRefreshLayout;
    }

    public void showNavigationBarLoading() {
        Log.d(TAG, "showNavigationBarLoading");
        if (mNavigationBar != null) {
            mNavigationBar.showLoading();
        } else {
            Log.d(TAG, "showNavigationBarLoading fail : no NavigationBar");
        }
    }

    /**
     * The capsule is preferred, so if both styles have been set up, only the capsule is hidden;
     * recoverNavigationOrCapsule follows the same order.
     */
    public void removeNavigationOrCapsule() {
        if (mPageCapsuleButton != null) {
            mPageCapsuleButton.setVisibility(GONE);
        } else if (mNavigationBar != null) {
            mNavigationBar.setVisibility(GONE);
        } else {
            Log.e(TAG, "fail to remove navigationOrCapsule.");
        }
    }

    public void recoverNavigationOrCapsule() {
        if (mPageCapsuleButton != null) {
            mPageCapsuleButton.setVisibility(VISIBLE);
        } else if (mNavigationBar != null) {
            mNavigationBar.setVisibility(VISIBLE);
        } else {
            Log.e(TAG, "fail to recoverNavigationOrCapsule");
        }
    }

    public void hideHomeButton() {
        Log.d(TAG, "hideHomeButton");
        if (mNavigationBar != null) {
            mNavigationBar.hideHomeButton();
        } else {
            Log.d(TAG, "hideHomeButton fail : no NavigationBar");
        }
    }

    public void hideNavigationBarLoading() {
        Log.d(TAG, "hideNavigationBarLoading");
        if (mNavigationBar != null) {
            mNavigationBar.hideLoading();
        } else {
            Log.d(TAG, "hideNavigationBarLoading fail : no NavigationBar");
        }
    }

    /**
     * Without a navigation bar, the window's status bar icon color is set directly: "white" clears
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (light icons), "black" sets it (dark icons). This branch
     * requires the view's context to be an Activity.
     */
    public void setNavigationTextStyle(String navigationBarTextStyle) {
        Log.d(TAG, "setNavigationTextStyle " + navigationBarTextStyle);
        if (mNavigationBar != null) {
            mNavigationBar.setNavigationTextStyle(navigationBarTextStyle);
        } else {
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            if ("white".equals(navigationBarTextStyle)) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if ("black".equals(navigationBarTextStyle)) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                Log.e(TAG, "setNavigationTextStyle only support white & black");
            }
        }
    }

    public void resetNavigationTextStyle() {
        Log.d(TAG, "resetNavigationTextStyle");
        if (mNavigationBar != null) {
            mNavigationBar.resetTextStyle();
        } else {
            Log.d(TAG, "resetNavigationTextStyle fail : no NavigationBar");
        }
    }

    public void showBackpressButton(boolean isShow) {
        Log.d(TAG, "showBackpressButton");
        if (mNavigationBar != null) {
            mNavigationBar.showBackpressButton(isShow);
        } else {
            Log.d(TAG, "showBackpressButton fail : no NavigationBar");
        }
    }

    public void hideBackpressButton() {
        Log.d(TAG, "hideBackpressButton");
        if (mNavigationBar != null) {
            mNavigationBar.hideBackpressButton();
        } else {
            Log.d(TAG, "hideBackpressButton fail : no NavigationBar");
        }
    }

    public void postMessage(String msg) {
        if (mWebview != null) {
            mWebview.setNavigationTitle(msg);
        }
    }

    /**
     * Passes the calling package and message to the wrapper's sendMessage.
     */
    public void postLog(String callingPkg, String msg) {
        if (mWebview != null) {
            mWebview.sendMessage(callingPkg, msg);
        } else {
            Log.e(TAG, "postLog fail no webview instance.");
        }
    }

    /**
     * Returns null when the wrapper is not set or has no component with that id.
     */
    public NativeComponent getComponentById(String id) {
        if (mWebview != null) {
            return mWebview.getNativeComponent(id);
        }
        return null;
    }

    /**
     * Stops the navigation bar animator before releasing the web view; the wrapper must already
     * have been set by initPageView.
     */
    public void destroy() {
        Log.d(TAG, "destory");
        if (mNavigationBar != null) {
            Log.d(TAG, "stop Navigation animator");
            mNavigationBar.destory();
        }
        mWebview.releaseWebview();
    }

    /**
     * Order: resume the web view, notify lifecycle listeners, refresh the red point, then re-check
     * whether the shortcut is installed, since it may have changed while paused.
     */
    public void resumeWebview() {
        mWebview.resumeWebview();
        onPageResume();
        checkRedPointStatus();
        checkShortCutInstalled(this.getContext());
    }

    public void pauseWebview() {
        mWebview.onPause();
        onPagePause();
        // Cancels a deferred shortcut check that has not run yet, so it does not fire while the
        // page is paused.
        if (mIsConfigShortCutStatus && mIsDelayShortCutCheck) {
            if (mCurrentHandler == null) {
                mCurrentHandler = new Handler(Looper.getMainLooper());
            }
            if (mShortCutCheckRunnable != null) {
                mCurrentHandler.removeCallbacks(mShortCutCheckRunnable);
                mShortCutCheckRunnable = null;
            }
        }
    }

    /**
     * Each key is optional. A present key overwrites its field; a bad value is logged and the old
     * value is kept. Android's JSONObject getString turns a non-string value into text, and
     * shareCurrentPage is stored as the string "true" or "false".
     */
    public void refreshMenubarShareData(JSONObject data) {
        if (data == null) {
            Log.e(TAG, "refreshMenubarShareData data is null.");
            return;
        }

        if (data.has("shareTitle")) {
            try {
                String shareTitle = data.getString("shareTitle");
                if (shareTitle != null) {
                    mShareRpkName = shareTitle;
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData KEY_MENUBAR_SHARE_TITLE error : " + e.getMessage());
            }
        }

        if (data.has("shareDescription")) {
            try {
                String shareDescription = data.getString("shareDescription");
                if (shareDescription != null) {
                    mShareRpkDescription = shareDescription;
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData KEY_MENUBAR_SHARE_DESCRIPTION error : " + e.getMessage());
            }
        }

        if (data.has("shareIcon")) {
            try {
                String shareIcon = data.getString("shareIcon");
                if (shareIcon != null) {
                    mShareRpkIconUrl = shareIcon;
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData KEY_MENUBAR_SHARE_ICON error : " + e.getMessage());
            }
        }

        if (data.has("shareCurrentPage")) {
            try {
                boolean shareCurrentPage = data.getBoolean("shareCurrentPage");
                mShareCurrentPage = shareCurrentPage ? "true" : "false";
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData PARAM_SHARE_CURRENT_PAGE error : " + e.getMessage());
            }
        }

        if (data.has("shareUrl")) {
            try {
                String shareUrl = data.getString("shareUrl");
                if (shareUrl != null) {
                    mShareUrl = shareUrl;
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData PARAM_SHARE_URL error : " + e.getMessage());
            }
        }

        if (data.has("shareParams")) {
            try {
                String shareParams = data.getString("shareParams");
                if (shareParams != null) {
                    mShareParams = shareParams;
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshMenubarShareData PARAM_SHARE_PARAMS error : " + e.getMessage());
            }
        }
    }

    /**
     * Runs only with the point tip config on; in the standard style it looks up the navigation bar
     * again, then shows or hides the capsule's red dot according to MenubarUtils.isShowRedPoint.
     */
    private void checkRedPointStatus() {
        if (mIsConfigShowPointTip) {
            boolean isShowRedPoint = MenubarUtils.isShowRedPoint(getHybridContext(), getContext());
            ImageView imageView = null;
            if (mIsNavigatorBarType) {
                mNavigationBar = (NavigationBar) findViewById(R.id.page_titlebar);
                MenubarView menubarView = mNavigationBar.getCapsuleButton();
                if (menubarView != null) {
                    imageView = (ImageView) menubarView.findViewById(R.id.menubar_point_iv);
                }
            } else {
                if (mPageCapsuleButton != null) {
                    imageView = (ImageView) mPageCapsuleButton.findViewById(R.id.menubar_point_iv);
                }
            }

            if (isShowRedPoint) {
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            Log.w(TAG, "checkRedPointStatus mIsConfigShowPointTip : " + mIsConfigShowPointTip);
        }
    }

    /**
     * Refreshes mIsShortcutInstalled when the shortcut config is on. From OS 12.0 on, it posts the
     * check 500 ms later, first removing any pending one so that quick resumes queue only one
     * check; otherwise it checks at once.
     */
    private void checkShortCutInstalled(final Context context) {
        if (context == null) {
            Log.e(TAG, "checkShortCutInstalled context is null.");
            return;
        }

        if (mIsConfigShortCutStatus) {
            final ExtensionManager tmpExtensionManager = mHybridManager != null ? mHybridManager.getJsBridge() : null;
            if (tmpExtensionManager == null) {
                Log.e(TAG, "ensureMenuBarView onActivityResume tmpExtensionManager is null.");
                return;
            }

            if (mIsDelayShortCutCheck) {
                if (mCurrentHandler == null) {
                    mCurrentHandler = new Handler(Looper.getMainLooper());
                }
                if (mShortCutCheckRunnable != null) {
                    mCurrentHandler.removeCallbacks(mShortCutCheckRunnable);
                }

                mShortCutCheckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MenubarUtils.checkShortcutInstalled(context, mAppInfo != null ? mAppInfo.getPackage() : "", null, new MenubarUtils.MenubarStatusCallback() {
                            @Override
                            public void onMenubarStatusCallback(HashMap<String, Object> resultData) {
                                // The flag changes only when the result holds a Boolean under
                                // has_shortcut_installed; any other reply leaves it as it was.
                                if (resultData != null) {
                                    Object object = resultData.containsKey("has_shortcut_installed") ? resultData.get("has_shortcut_installed") : null;
                                    if (object instanceof Boolean) {
                                        mIsShortcutInstalled = (boolean) object;
                                    }
                                }
                            }
                        }, tmpExtensionManager);
                        // Clearing the field once the check has run leaves pauseWebview nothing to
                        // cancel.
                        mShortCutCheckRunnable = null;
                    }
                };
                mCurrentHandler.postDelayed(mShortCutCheckRunnable, SHORTCUT_CHECK_RESUME_DELAY_DURATION);
            } else {
                MenubarUtils.checkShortcutInstalled(context, mAppInfo != null ? mAppInfo.getPackage() : "", null, new MenubarUtils.MenubarStatusCallback() {
                    @Override
                    public void onMenubarStatusCallback(HashMap<String, Object> resultData) {
                        if (resultData != null) {
                            Object object = resultData.containsKey("has_shortcut_installed") ? resultData.get("has_shortcut_installed") : null;
                            if (object instanceof Boolean) {
                                mIsShortcutInstalled = (boolean) object;
                            }
                        }
                    }
                }, tmpExtensionManager);
            }
        }
    }

    /**
     * Compares by identity with the manager's top page; false when the manager or the top page is
     * missing.
     */
    private boolean isCurrentOpenPage() {
        WebPageManager manager = mHybridManager != null ? mHybridManager.getPageManager() : null;
        WebPage page = manager != null ? manager.getTopPage() : null;
        return page != null && page == mPage;
    }

    /**
     * Configures a capsule. It reloads the sysop flags, installs the resume and pause callback for
     * the shortcut config, records a one-time entry statistic, wires the left click to the menu
     * and the right click to backgrounding, applies the red point, and starts the first shortcut
     * check.
     */
    private void ensureMenuBarView(final MenubarView menubarView) {
        // Clearing the static guard lets the next menu opening request share info again, even if
        // an earlier request left it set.
        mIsRequest = false;
        final Context context = getContext();
        if (context == null) {
            Log.e(TAG, "ensureMenuBarView context is null.");
            return;
        }

        SysopProvider sysopProvider = (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        if (sysopProvider != null) {
            mIsConfigShowPointTip = sysopProvider.isConfigShowPointTip(context, mAppInfo, null);
            mIsConfigShortCutStatus = sysopProvider.isConfigShortCutStatus(context, mAppInfo, null);
        }

        if (mIsConfigShortCutStatus) {
            mMenubarLifeCycleCallback = new MenubarView.MenubarLifeCycleCallback() {
                @Override
                public void onActivityResume() {
                    // Resume reporting reaches the provider only for the page on top of the stack,
                    // so pages hidden underneath do not report.
                    mIsOnResume = true;
                    boolean isTopPage = isCurrentOpenPage();
                    SysopProvider sysopProvider = (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
                    if (sysopProvider != null && isTopPage) {
                        // Clearing the shared flag stops the entry statistic in ensureMenuBarView
                        // from repeating the resume report; onActivityPause sets it again.
                        MenubarUtils.sNeedReportEnter = false;
                        sysopProvider.onMenubarResume(mAppInfo, getHybridContext(),
                                menubarView != null ? menubarView.getContext() : null, (Map) null);
                    }
                }

                @Override
                public void onActivityPause() {
                    MenubarUtils.sNeedReportEnter = true;
                    mIsOnResume = false;
                }
            };

            // Starts the card lookup only when the shortcut config is on; hasCard reports the
            // result.
            checkCardInfo();
            menubarView.setOnMenubarLifeCycleCallback(mMenubarLifeCycleCallback);
        }

        // sNeedReportEnter is static, so the entry statistic is recorded once and again only after
        // a pause re-arms it.
        if (sysopProvider != null && MenubarUtils.sNeedReportEnter) {
            MenubarUtils.sNeedReportEnter = false;
            sysopProvider.recordStatistics(1, mAppInfo, getHybridContext(), menubarView != null ? menubarView.getContext() : null, null);
        }

        menubarView.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initShowMenubarDialog(menubarView);
            }
        });

        menubarView.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only inside a RuntimeActivity. The provider may consume the background-run
                // item; if there is no provider, or it does not consume the item,
                // moveTaskToBack(true) sends the whole task to the background without finishing
                // it.
                if (context instanceof RuntimeActivity) {
                    SysopProvider sysopProvider = (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
                    String backgroundRunText = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_background_run);
                    boolean unConsumeEvent = sysopProvider != null ?
                            !sysopProvider.onMenuBarItemClick(context, -1, backgroundRunText, null, mAppInfo, null, null, null) : true;
                    if (unConsumeEvent) {
                        ((RuntimeActivity) context).moveTaskToBack(true);
                    }
                }
            }
        });

        if (mIsConfigShowPointTip) {
            boolean isShowRedPoint = MenubarUtils.isShowRedPoint(getHybridContext(), context);
            ImageView imageView = (ImageView) menubarView.findViewById(org.brivirel.runtime.R.id.menubar_point_iv);
            if (isShowRedPoint) {
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        if (mIsConfigShortCutStatus) {
            // Without a JS bridge it returns early; the click listeners and red point set above
            // stay in place.
            JsBridgeHandler extensionManager = mHybridManager != null ? mHybridManager.getJsBridge() : null;
            if (extensionManager == null) {
                Log.e(TAG, "ensureMenuBarView mIsConfigShortCutStatus extensionManager is null.");
                return;
            }

            MenubarUtils.checkShortcutInstalled(context, mAppInfo != null ? mAppInfo.getPackage() : "", null, new MenubarUtils.MenubarStatusCallback() {
                @Override
                public void onMenubarStatusCallback(HashMap<String, Object> resultData) {
                    if (resultData != null) {
                        Object object = resultData.containsKey("has_shortcut_installed") ? resultData.get("has_shortcut_installed") : null;
                        if (object instanceof Boolean) {
                            mIsShortcutInstalled = (boolean) object;
                        }
                    }
                }
            }, extensionManager);
        }
    }

    /**
     * Static tri-state: null while unknown, then set by the lookup callback. It is volatile so a
     * write from the callback's thread is seen by hasCard. An error leaves it null, so a later
     * checkCardInfo queries again.
     */
    private static volatile Boolean mHasCard;

    private void checkCardInfo() {
        Log.d("PageView", "checkCardInfo");
        if (mHasCard == null) {
            CardInfoHelper.checkCardInfo(mAppInfo != null ? mAppInfo.getPackage() : "",
                    new CardInfoHelper.CardCheckCallback() {
                        @Override
                        public void onResult(boolean hasCard) {
                            mHasCard = hasCard;
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "check for card info error", e);
                        }
                    });
        }
    }

    /**
     * Resolves share info in this order: values pushed by refreshMenubarShareData, then the page's
     * menubar config for its path, then the network. It fills in the current page, url and params
     * from config when empty, stores everything in mExtraShareData, and asks the provider first.
     * It returns false only when there is no context.
     */
    public boolean initShowMenubarDialog(final MenubarView menubarView) {
        final Context context = getContext();
        if (context == null) {
            Log.e(TAG, "initShowMenubarDialog context is null.");
            return false;
        }

        // Runs only when title, description and icon are all empty; if any one is set, nothing
        // further is looked up.
        if (TextUtils.isEmpty(mShareRpkName) && TextUtils.isEmpty(mShareRpkDescription) && TextUtils.isEmpty(mShareRpkIconUrl)) {
            if (mPage != null) {
                String pagePath = mPage.getPath();
                if (!TextUtils.isEmpty(mPage.getMenuBarTitle(pagePath)) || !TextUtils.isEmpty(mPage.getMenuBarDescription(pagePath)) || !TextUtils.isEmpty(mPage.getMenuBarImage(pagePath))) {
                    mShareRpkName = mPage.getMenuBarTitle(pagePath);
                    mShareRpkDescription = mPage.getMenuBarDescription(pagePath);
                    mShareRpkIconUrl = mPage.getMenuBarImage(pagePath);
                } else {
                    // The request is asynchronous, so this opening normally uses the fallbacks
                    // below; the reply updates the fields and mExtraShareData in place.
                    getRpkShareInfo();
                }
            } else {
                getRpkShareInfo();
            }
        }

        String pagePath = "";
        if (mPage != null) {
            pagePath = mPage.getPath();
            if (TextUtils.isEmpty(mShareCurrentPage) && !TextUtils.isEmpty(pagePath)) {
                mShareCurrentPage = mPage.getMenuBarShareCurrentPage(pagePath);
            }

            if (TextUtils.isEmpty(mShareUrl) && !TextUtils.isEmpty(pagePath)) {
                mShareUrl = mPage.getMenuBarShareUrl(pagePath);
            }

            if (TextUtils.isEmpty(mShareParams) && !TextUtils.isEmpty(pagePath)) {
                mShareParams = mPage.getMenuBarShareParams(pagePath);
            }
        }

        SysopProvider provider = (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        String menusMenu = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_menu);
        String defaultShareDescription = context.getResources().getString(org.brivirel.runtime.R.string.menubar_share_default_description);

        // Empty values fall back: an empty share title becomes mRpkName, the description becomes
        // the localized default, the icon becomes mRpkIcon, and shareCurrentPage becomes "false".
        mExtraShareData.put("shareTitle", TextUtils.isEmpty(mShareRpkName) ? mRpkName : mShareRpkName);
        mExtraShareData.put("shareDescription", TextUtils.isEmpty(mShareRpkDescription) ? defaultShareDescription : mShareRpkDescription);
        mExtraShareData.put("shareIcon", TextUtils.isEmpty(mShareRpkIconUrl) ? mRpkIcon : mShareRpkIconUrl);
        mExtraShareData.put("shareCurrentPage", TextUtils.isEmpty(mShareCurrentPage) ? "false" : mShareCurrentPage);
        mExtraShareData.put("shareUrl", TextUtils.isEmpty(mShareUrl) ? "" : mShareUrl);
        mExtraShareData.put("shareParams", TextUtils.isEmpty(mShareParams) ? "" : mShareParams);
        mExtraShareData.put("package", mRpkPackage);

        JSONObject pageParamsJsonObject = new JSONObject();
        String resultPagePath = "";
        if (!TextUtils.isEmpty(pagePath)) {
            // The page path is split into a bare path and its parameters; page_params holds the
            // parameters as JSON text, or "{}" when there are none.
            MenubarUtils.UrlResult urlResultBean = MenubarUtils.parseUrl(pagePath);
            resultPagePath = urlResultBean.path;
            if (urlResultBean.params != null && urlResultBean.params.size() > 0) {
                try {
                    JsonUtils.mapToJSONObject(pageParamsJsonObject, urlResultBean.params);
                } catch (JSONException e) {
                    Log.e(TAG, "initShowMenubarDialog  mapToJSONObject error : " + e.getMessage());
                }
            }
        }

        mExtraShareData.put("page_path", TextUtils.isEmpty(resultPagePath) ? "" : resultPagePath);
        mExtraShareData.put("page_params", pageParamsJsonObject.toString());
        // With no provider, or when the provider does not consume the click, the built-in menu is
        // shown.
        boolean unConsumeEvent = provider == null || !provider.onMenuBarItemClick(context, -1, menusMenu, null, mAppInfo, null, mExtraShareData, null);
        if (unConsumeEvent) {
            showMenuDialog(menubarView);
        }
        return true;
    }

    /**
     * Builds and shows the built-in menu in a fixed order: share, shortcut and home, then the
     * provider's items, then an optional debug toggle. A click is offered to the provider first;
     * otherwise it is matched by localized label (share, about, home) or by item key (shortcut,
     * debug).
     */
    private void showMenuDialog(final MenubarView menubarView) {
        final Context context = getContext();
        if (context == null) {
            Log.e(TAG, "showMenuDialog context is null.");
            return;
        }

        final String shareContent = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_share);
        String shortcutContent = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_create_shortcut);

        // The shortcut item's label switches to the already-added text when the check has found
        // the shortcut installed.
        if (mIsConfigShortCutStatus && mIsShortcutInstalled) {
            shortcutContent = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_already_added_shortcut);
        }

        final String goHome = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_go_home);
        final String aboutTextContent = context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_about);
        // getIdentifier returns 0 when the drawable is missing from the app package.
        int shareImageId = context.getResources().getIdentifier("menubar_share_img", "drawable", context.getPackageName());
        int shortcutImageId = context.getResources().getIdentifier("menubar_shortcut_img", "drawable", context.getPackageName());
        int goHomeImageId = context.getResources().getIdentifier("menubar_home_img", "drawable", context.getPackageName());
        final SysopProvider provider = (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        // The provider can update its items later through this callback, which forwards each one
        // to the capsule.
        final List<MenubarItemData> providerMenuItems = provider == null ? null : provider.getMenuBarData(mAppInfo, getHybridContext(), context, new SysopProvider.MenubarDataCallback() {
            @Override
            public void onUpdateMenubarData(MenubarItemData item) {
                if (menubarView != null) {
                    menubarView.updateMenuData(item);
                } else {
                    Log.e(TAG, "onUpdateMenubarData menubarView is null.");
                }
            }

            @Override
            public void onUpdateStatus(String pkg, boolean isShow) {
            }
        });

        // Provider share config, or an empty map; passed to startShare together with
        // mExtraShareData.
        final Map<String, String> extraData = provider != null ? provider.getShareConfig(context) : new HashMap<String, String>();
        final Map<String, String> shareExtraData = extraData;
        mExtraShareData.put("package", mRpkPackage);
        List<MenubarItemData> menuItems = new ArrayList<MenubarItemData>();
        MenubarItemData shareItem = new MenubarItemData(shareContent, shareImageId,
                0, false);
        shareItem.setKey("menubar_share_img");
        menuItems.add(shareItem);

        final MenubarItemData shortcutItem = new MenubarItemData(shortcutContent, shortcutImageId,
                0, false);
        shortcutItem.setKey("menubar_shortcut_img");
        menuItems.add(shortcutItem);

        MenubarItemData goHomeItem = new MenubarItemData(goHome, goHomeImageId,
                1, true);
        goHomeItem.setKey("menubar_home_img");
        menuItems.add(goHomeItem);

        if (providerMenuItems != null && providerMenuItems.size() > 0) {
            menuItems.addAll(providerMenuItems);
        }

        // The debug toggle appears only for debug apps when the system property is not "yes" (read
        // as "no" when unset); its label reflects the package's current debug mode.
        if (mAppInfo != null && mAppInfo.isDebug() && !"yes".equals(DeviceInfo.getSystemProperty(PROPERTY_HIDE_DEBUG_MODE, "no"))) {
            int debugImgResId = context.getResources().getIdentifier(MENUBAR_DIALOG_DEBUG_MODE_IMAGE_NAME, "drawable", context.getPackageName());
            String cmd = DebugPrefs.isDebugMode(mAppInfo.getPackage()) ? context.getString(R.string.chimera_menu_close_debug) : context.getString(R.string.chimera_menu_open_debug);
            MenubarItemData menubarDialogItem = new MenubarItemData(cmd, debugImgResId,
                    1, false);
            menubarDialogItem.setKey(MENUBAR_DIALOG_DEBUG_MODE_IMAGE_NAME);
            menuItems.add(menubarDialogItem);
        }

        final MenubarDialog.OnMenuItemClickListener menuItemClickListener = new MenubarDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int resultCode, final String resultText, final String itemKey, final MenubarItemData onlyWebItem) {
                // Red point bookkeeping: a click on an item that shows a point marks its key as
                // seen and lowers the shared count. When the count reaches 0, the capsule's dot is
                // hidden and menubar_point_menu_status is stored as false.
                if (mIsConfigShowPointTip && mShowPointCount > 0 && onlyWebItem != null) {
                    Context hybridContext = getHybridContext();
                    MenubarUtils.saveMenuItemClicked(hybridContext, onlyWebItem.getKey());
                    if (onlyWebItem.isShowPoint()) {
                        mShowPointCount = mShowPointCount - 1;
                        if (mShowPointCount <= 0) {
                            if (menubarView != null) {
                                ImageView imageView = (ImageView) menubarView.findViewById(org.brivirel.runtime.R.id.menubar_point_iv);
                                if (imageView != null) {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                            MenubarUtils.putBooleanValue(hybridContext, "menubar_point_menu_status", false);
                        }
                    }
                }

                // The provider gets the click first. Its callback can report a shortcut install,
                // which relabels the item; that update is posted to the main looper so the view is
                // touched on the UI thread.
                boolean result = provider != null && provider.onMenuBarItemClick(context, resultCode, resultText, onlyWebItem, mAppInfo, null, mExtraShareData, new SysopProvider.MenubarClickCallback() {
                    @Override
                    public void onMenubarClickCallback(final int callbackCode, String callbackText, MenubarItemData callbackItem, HashMap<String, Object> metaMap) {
                        String menuId = callbackItem != null ? callbackItem.getKey() : "";
                        if (mIsConfigShortCutStatus && "menubar_shortcut_img".equals(menuId) && metaMap != null) {
                            Object object = metaMap.containsKey("has_shortcut_installed") ? metaMap.get("has_shortcut_installed") : null;
                            if (object instanceof Boolean) {
                                mIsShortcutInstalled = (boolean) object;
                            }
                            if (mIsShortcutInstalled && menubarView != null && context != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (menubarView != null) {
                                            menubarView.updateMenuData(1, onlyWebItem.getType(), callbackCode, context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_already_added_shortcut));
                                        } else {
                                            Log.e(TAG, "onMenubarClickCallback mMenubarView is null.");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                // Fallback handling runs only when the provider did not consume the click.
                if (!result) {
                    if (shareContent.equals(resultText)) {
                        final JsBridgeHandler extensionManager = mHybridManager != null ? mHybridManager.getJsBridge() : null;
                        if (extensionManager == null) {
                            Log.e(TAG, "showMenuDialog onMenuBarItemClick startShare extensionManager is null.");
                            return;
                        }

                        WebPage page = getPage();
                        String pagePath = page != null ? page.getPath() : "";
                        // Sharing requires a non-empty page path; otherwise the click only logs.
                        if (TextUtils.isEmpty(pagePath)) {
                            Log.e(TAG, "showMenuDialog pagePath  is empty.");
                            return;
                        }

                        MenubarWebUtils.startShare(shareExtraData, mExtraShareData, null, extensionManager, null);

                    } else if ("menubar_shortcut_img".equals(itemKey)) {
                        // An installed shortcut just relabels the item; otherwise a shortcut is
                        // created and the item is relabelled once the callback reports it
                        // installed.
                        if (mIsConfigShortCutStatus && mIsShortcutInstalled) {
                            if (menubarView != null && context != null) {
                                menubarView.updateMenuData(1, onlyWebItem.getType(), resultCode, context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_already_added_shortcut));
                            }
                        } else {
                            final JsBridgeHandler extensionManager = mHybridManager != null ? mHybridManager.getJsBridge() : null;
                            if (extensionManager == null) {
                                Log.e(TAG, "showMenuDialog onMenuBarItemClick createShortCut extensionManager is null.");
                                return;
                            }

                            MenubarUtils.createShortcut(null, new MenubarUtils.MenubarStatusCallback() {
                                @Override
                                public void onMenubarStatusCallback(HashMap<String, Object> resultData) {
                                    if (mIsConfigShortCutStatus && resultData != null) {
                                        Object object = resultData.containsKey("has_shortcut_installed") ? resultData.get("has_shortcut_installed") : null;
                                        if (object instanceof Boolean) {
                                            mIsShortcutInstalled = (boolean) object;
                                        }
                                        if (mIsShortcutInstalled && menubarView != null && context != null) {
                                            menubarView.updateMenuData(1, onlyWebItem.getType(), resultCode, context.getResources().getString(org.brivirel.runtime.R.string.menubar_dlg_already_added_shortcut));
                                        }
                                    }
                                }
                            });
                        }
                    } else if (aboutTextContent.equals(resultText)) {
                        if (mHybridManager != null) {
                            WebPageManager pageManager = mHybridManager.getPageManager();
                            if (pageManager != null) {
                                pageManager.goAboutPage();
                            } else {
                                Log.e(TAG, "onMenubarClickCallback goAboutPage webPageManager is null.");
                            }
                        } else {
                            Log.e(TAG, "onMenubarClickCallback goAboutPage mHybridManager is null.");
                        }
                    } else if (goHome.equals(resultText)) {
                        if (mHybridManager != null) {
                            WebPageManager pageManager = mHybridManager.getPageManager();
                            if (pageManager != null) {
                                pageManager.goHomePage();
                            } else {
                                Log.e(TAG, "onMenubarClickCallback goHomePage webPageManager is null.");
                            }
                        } else {
                            Log.e(TAG, "onMenubarClickCallback goHomePage mHybridManager is null.");
                        }
                    } else if (MENUBAR_DIALOG_DEBUG_MODE_IMAGE_NAME.equals(itemKey)) {
                        // pfmMode is true when the clicked label was the open-debug text, meaning
                        // debug is being switched on; the choice is shown, stored per package, and
                        // the process exits after EXIT_DELAY.
                        boolean pfmMode = context.getString(R.string.chimera_menu_open_debug).equals(resultText);
                        Toast.makeText(context, context.getText(pfmMode ? R.string.chimera_toast_open_debug : R.string.chimera_toast_close_debug), Toast.LENGTH_SHORT).show();
                        DebugPrefs.setDebugMode(mAppInfo.getPackage(), pfmMode);

                        // Restart the process so the new debug mode takes effect.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, EXIT_DELAY);
                    } else {
                        Log.e(TAG, "onMenubarClickCallback no consume content : " + resultText);
                    }
                }
            }
        };
        // The cached icon for the package and a flag to show the about icon are passed to the
        // dialog as extra data.
        final Uri icon = CacheManager2.getInstance(context).getCache(mRpkPackage).getIconUri();
        HashMap<String, Object> pExtraData = new HashMap<>();
        pExtraData.put("RPK_ICON", icon);
        pExtraData.put("SHOW_ABOUT_ICON", true);

        // With point tips on, a count of -1 or above 0 is recomputed from the items. A count of 0
        // clears every item's point, and any other negative count is only logged. Example: the
        // first opening computes 2; after two pointed items are clicked the count is 0, and later
        // openings show no points. With tips off, all points are cleared.
        if (mIsConfigShowPointTip) {
            if (mShowPointCount <= 0 && mShowPointCount != -1) {
                if (mShowPointCount == 0) {
                    int menuItemSize = menuItems.size();
                    for (int i = 0; i < menuItemSize; i++) {
                        MenubarItemData menuItem = menuItems.get(i);
                        if (menuItem != null) {
                            menuItem.setShowPoint(false);
                        }
                    }
                } else {
                    Log.e(TAG, "showMenuDialog error mShowPointCount : " + mShowPointCount);
                }
            } else {
                mShowPointCount = MenubarUtils.getShowPointCount(getHybridContext(), menuItems);
            }
        } else {
            int menuItemSize = menuItems.size();
            for (int i = 0; i < menuItemSize; i++) {
                MenubarItemData menuItem = menuItems.get(i);
                if (menuItem != null) {
                    menuItem.setShowPoint(false);
                }
            }
        }

        if (menubarView != null) {
            menubarView.showMenuDialog(menuItems, menuItemClickListener, pExtraData, mAppInfo);
        } else {
            Log.e(TAG, "showMenuDialog menubarView is null.");
        }
    }

    /**
     * Returns the platform context from the JS thread, or null when the manager, the JS thread or
     * the view context is missing; menu helpers and the provider receive it as given.
     */
    public Context getHybridContext() {
        Context context = getContext();
        Context hybridContext = null;
        WebHybridManager hybridManager = mHybridManager;
        WebJsThread jsThread = hybridManager != null ? hybridManager.getJsThread() : null;
        if (jsThread != null && context != null) {
            hybridContext = jsThread.getPlatformContext(context);
        }
        return hybridContext;
    }

    /**
     * Fetches share info for mRpkPackage through the netloader provider. The static guard stops a
     * second request while one is running; if the context or provider is missing after the guard
     * is set, it stays set until ensureMenuBarView clears it.
     */
    private void getRpkShareInfo() {
        if (mIsRequest) {
            return;
        }
        mIsRequest = true;

        Context context = getContext();
        if (context == null) {
            return;
        }

        NetLoaderProvider provider = (NetLoaderProvider) ProviderManager.getDefault().
                getProvider("netloader");

        if (provider == null) {
            Log.e(TAG, "error getRpkShareInfo provider null.");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("rpkPackage", mRpkPackage);
        Map<String, String> headers = provider.buildHeaders(map);

        provider.load(provider.getUrl(), headers, new NetLoaderProvider.LoadCallback<String>() {
            @Override
            public void onSuccess(final LoadResult<String> loadResult) {
                // The reply is expected as {"data":{"rpkName":..,"simpleDesc":..,"icon":..}}. Each
                // present key overwrites its field even with an empty value, but only non-empty
                // values go into mExtraShareData, so an earlier fallback there survives an empty
                // value.
                String resultStr = loadResult.getData();
                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        JSONObject dataJsonObject = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;

                        if (dataJsonObject != null) {
                            if (dataJsonObject.has("rpkName")) {
                                mShareRpkName = dataJsonObject.getString("rpkName");
                                if (!TextUtils.isEmpty(mShareRpkName)) {
                                    mExtraShareData.put("shareTitle", mShareRpkName);
                                }
                            }

                            if (dataJsonObject.has("simpleDesc")) {
                                mShareRpkDescription = dataJsonObject.getString("simpleDesc");
                                if (!TextUtils.isEmpty(mShareRpkDescription)) {
                                    mExtraShareData.put("shareDescription", mShareRpkDescription);

                                }
                            }

                            if (dataJsonObject.has("icon")) {
                                mShareRpkIconUrl = dataJsonObject.getString("icon");
                                if (!TextUtils.isEmpty(mShareRpkIconUrl)) {
                                    mExtraShareData.put("shareIcon", mShareRpkIconUrl);
                                }
                            }

                            if (!TextUtils.isEmpty(mShareRpkName) || !TextUtils.isEmpty(mShareRpkDescription) || !TextUtils.isEmpty(mShareRpkIconUrl)) {
                                Log.i(TAG, "getRpkShareInfo success");
                            } else {
                                Log.e(TAG, "getRpkShareInfo error no mShareRpkName mShareRpkDescription mShareRpkIconUrl");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getRpkShareInfo onSuccess error exception msg : " + e.getMessage());
                    }
                }
                // The guard is cleared after any success reply, even an unparsable one, and also
                // in onFailure, so a later menu opening can try again.
                mIsRequest = false;
            }

            @Override
            public void onFailure(LoadResult<String> loadResult) {
                Exception exception = loadResult.getException();
                Log.e(TAG, "getRpkShareInfo onFailure error exception msg : " + (exception != null ? exception.getMessage() : " exception null"));
                mIsRequest = false;
            }
        }, provider.getRequestType());
    }

    /**
     * Returns the capsule for the current style; before setNavigationStyle runs, the style flag is
     * false and the capsule field is null, so the result is null.
     */
    public MenubarView getMenubarView() {
        MenubarView menubarView = null;
        if (mIsNavigatorBarType) {
            if (mNavigationBar != null) {
                menubarView = mNavigationBar.getCapsuleButton();
            }
        } else {
            menubarView = mPageCapsuleButton;
        }
        return menubarView;
    }

    @Override
    public String toString() {
        return "[PageView: " + (mPage == null ? "null" : mPage.getPath()) + "]";
    }


    private boolean mIsOnResume = false;
    /**
     * Copy-on-write set: listeners may add or remove listeners during a callback, since iteration
     * works on a snapshot, and adding the same listener twice has no effect.
     */
    private Set<LifecycleListener> mListeners = new CopyOnWriteArraySet<LifecycleListener>();

    public interface LifecycleListener {
        public void onResume();

        public void onPause();
    }

    public void addLifecycleListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        mListeners.remove(listener);
    }

    public void onPageResume() {
        for (LifecycleListener listener : mListeners) {
            listener.onResume();
        }
    }

    public void onPagePause() {
        for (LifecycleListener listener : mListeners) {
            listener.onPause();
        }
    }

    /**
     * False while the card lookup is pending, after an error, or when it was never started.
     */
    public static boolean hasCard() {
        return mHasCard != null && mHasCard;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped on detach, so a view that is attached again must have its
        // listeners registered again.
        mListeners.clear();
    }
}
