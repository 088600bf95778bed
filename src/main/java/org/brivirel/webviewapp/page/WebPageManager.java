/*
 * Routes page-stack requests from the JS bridge and applies page UI changes for one web-view app,
 * handing the actual stack and views to a PageOperator. The routing calls navigateTo, reLaunch,
 * redirectTo, switchTab and navigateBack only enqueue a message on a main-looper handler. The
 * handler takes the path from the request's url param and checks it against the app's router pages
 * and tab bar. It then builds a WebPage and calls the matching do* method, which asks PageOperator
 * to change the stack and answers the request's callback. Most navigation-bar, menu-bar and
 * tab-bar calls also post runnables to the same handler, so they run on the main thread in posting
 * order, and most of that posted work first checks that the request's activity is not destroyed.
 * destroy empties the handler queue, so requests still pending at that point get no reply.
 */
package org.brivirel.webviewapp.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.TabBarItem;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.navigator.PageOperator;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPageManager {

    /**
     * Supplies the host Activity, the JS thread and the hybrid view. launch, goHomePage,
     * onBackPressed and the posted log and message runnables read it, and doReLaunch and
     * doRedirectTo return without replying when it is null.
     */
    private WebHybridManager hybridManager;
    /**
     * Main-looper handler. Every routing message and every posted UI runnable goes through it,
     * which keeps them in order on the UI thread; destroy empties it.
     */
    private PageHandler handler;
    /**
     * Owns the page stack and the PageView for each page id. It is created in the constructor and
     * never reassigned in this class.
     */
    private PageOperator pageOperator;
    private AppInfo2 appInfo;
    /**
     * Absolute path of the files directory of the app's engine context. It is resolved once in the
     * constructor and passed to every WebPage built here.
     */
    private String filesDir;

    public PageOperator getPageOperator() {
        return pageOperator;
    }

    public WebPageManager(Context context, WebHybridManager manager, AppInfo2 appInfo) {
        this.appInfo = appInfo;
        this.hybridManager = manager;
        this.handler = new PageHandler();
        this.pageOperator = new PageOperator(context, hybridManager,appInfo);
        // getApplicationContext must return a non-null context for this app id at construction
        // time, or the constructor throws.
        this.filesDir = HapEngine.getInstance(appInfo.getAppId()).getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        pageOperator.destroy();
        // Passing null removes every queued routing message and posted runnable, so their
        // callbacks are never invoked after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public String getAppId() {
        return appInfo.getAppId();
    }

    /** The package of the app, under which its engine keeps its resources. */
    public String getPackage() {
        return appInfo.getPackage();
    }

    /**
     * Looks up the view for getTopPageId. When the stack is empty, the lookup is made with id -1.
     */
    public PageView getTopPageView() {
        if (pageOperator != null) {
            return pageOperator.findPageViewById(getTopPageId());
        } else {
            Log.e(TAG, "getTopPageView PageOperator not found.");
            return null;
        }
    }

    /**
     * Returns -1 as the no-page value, both for an empty stack and for a missing PageOperator.
     */
    public int getTopPageId() {
        if (pageOperator != null) {
            WebPage topPage = pageOperator.getTopPage();
            return topPage != null ? topPage.getPageId() : -1;
        } else {
            Log.e(TAG, "getTopPageId PageOperator not found.");
            return -1;
        }
    }

    public WebPage getTopPage() {
        if (pageOperator != null) {
            return pageOperator.getTopPage();
        } else {
            Log.e(TAG, "getTopPage PageOperator not found.");
            return null;
        }
    }

    /**
     * Returns an empty string, not null, when there is no PageOperator. Otherwise returns whatever
     * PageOperator reports as the current path.
     */
    public String getOpenPagePath() {
        if (pageOperator != null) {
            return pageOperator.getCurrentPagePath();
        } else {
            Log.e(TAG, "getOpenPagePath PageOperator not found.");
            return "";
        }
    }

    /**
     * Returns the same page as getTopPage, with the same null cases.
     */
    public WebPage getCurrentPage() {
        if (pageOperator != null) {
            WebPage topPage = pageOperator.getTopPage();
            return topPage;
        } else {
            Log.e(TAG, "getCurrentPage PageOperator not found.");
            return null;
        }
    }

    // Runs the routing requests on the main thread.
    private class PageHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sent
         * the message.
         */
        PageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Every routing message carries its Request2 in obj. The path is parsed up front, even
            // for MSG_NAVIGATE_BACK, which ignores it.
            Request2 request = (Request2) msg.obj;
            String pagePath = getPagePath(request);
            switch (msg.what) {
                case MSG_NAVIGATE_TO: {
                    Log.i(TAG, "navigateTo pagePath = " + pagePath);
                    // The path must be listed in the app's router pages. A failed check replies
                    // ERROR at once and builds no page.
                    if (!isValidPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    // Tab pages are rejected here; switchTab is the routing message that accepts
                    // them.
                    if (isTabPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    // Gets a fresh id from WebPage.nextPageId, with the tab flag false because tab
                    // paths were rejected above.
                    WebPage page = new WebPage(
                            WebPage.nextPageId(), pagePath, false, appInfo,filesDir);
                    doNavigateTo(page, request);
                }
                break;
                case MSG_RELAUNCH: {
                    Log.i(TAG, "reLaunch pagePath = " + pagePath);
                    // When the request sets _reLaunch404, the router-page check is skipped. The
                    // page is then built even for a path that is not in the router list, or for an
                    // empty one.
                    boolean is404 = isReLaunch404(request);
                    if (is404) {
                        Log.i(TAG, "isReLaunch404");
                    } else {
                        if (!isValidPage(pagePath)) {
                            request.getCallback().callback(Response2.ERROR);
                            return;
                        }
                    }
                    // Unlike navigateTo and redirectTo, reLaunch accepts tab pages. The new page
                    // is flagged as a tab page when its path is in the tab bar.
                    boolean isTabPage = isTabPage(pagePath);
                    WebPage page = new WebPage(
                            WebPage.nextPageId(), pagePath, isTabPage,appInfo,filesDir);
                    doReLaunch(page, request);
                }
                break;
                case MSG_REDIRECT_TO: {
                    Log.i(TAG, "redirectTo pagePath = " + pagePath);
                    // redirectTo keeps the same two rules as navigateTo: the path must be a router
                    // page and must not be a tab page.
                    if (!isValidPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    if (isTabPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    WebPage page = new WebPage(
                            WebPage.nextPageId(), pagePath, false,appInfo,filesDir);
                    doRedirectTo(page, request);
                }
                break;
                case MSG_SWITCH_TAB: {
                    Log.i(TAG, "switchTab pagePath = " + pagePath);
                    if (!isValidPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    // This is the reverse of navigateTo: the path must be in the tab bar, or the
                    // request fails with ERROR.
                    if (!isTabPage(pagePath)) {
                        request.getCallback().callback(Response2.ERROR);
                        return;
                    }
                    // Reuses the id of an already open page with the same path, so the reply's
                    // toId matches that page. For example, if pages/home is open as id 4, the new
                    // WebPage also gets id 4; otherwise a fresh id is drawn.
                    WebPage page = findPage(pagePath);
                    int pageId = page != null ? page.getPageId() : WebPage.nextPageId();
                    page = new WebPage(pageId, pagePath, true,appInfo,filesDir);
                    doSwitchTab(page, request);
                }
                break;
                case MSG_NAVIGATE_BACK: {
                    // delta arrives in arg1, set by navigateBack. No path check applies to going
                    // back.
                    doNavigateBack(request, msg.arg1);
                }
                break;
            }
        }
    }

    /**
     * Reads the url param, drops everything from the first '?' on, and normalizes the rest with
     * AppInfo2.normalizePagePath. For example, "pages/detail?id=3" becomes "pages/detail" before
     * normalizing. A missing url or a JSON error leaves the path empty, and the empty path is
     * still passed to normalizePagePath.
     */
    private String getPagePath(Request2 request) {
        String url = "";
        try {
            url = request.getJSONParams().optString(KEY_URL);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e);
        }
        String pagePath = "";
        if (!TextUtils.isEmpty(url)) {
            // split takes a regex, so '?' is bracketed. A url of just "?" yields an empty array
            // because trailing empty strings are dropped, and the length check below handles that.
            // A url starting with '?' gives an empty first element.
            String[] split = url.split("[?]");
            if (split.length > 0) {
                if (split[0] != null) {
                    pagePath = split[0];
                } else {
                    Log.d(TAG, "getPagePath url split [0] is null");
                }
            } else {
                Log.d(TAG, "getPagePath url split length " + split.length);
            }
        } else {
            Log.d(TAG, "getPagePath url empty");
        }
        return  AppInfo2.normalizePagePath(pagePath);
    }

    /**
     * Reads the optional boolean _reLaunch404 param. The result is false when the param is absent
     * or the params cannot be parsed.
     */
    private boolean isReLaunch404(Request2 request)
    {
        boolean is404 = false;
        try {
            is404 = request.getJSONParams().optBoolean(KEY_RELAUNCH_404);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e);
        }
        return is404;
    }

    /**
     * Only enqueues. Validation, page creation and the callback happen later in PageHandler on the
     * main thread.
     */
    public void navigateTo(Request2 request) {
        handler.sendMessage(handler.obtainMessage(MSG_NAVIGATE_TO, request));
    }

    /**
     * Starts pull-down refresh on the top page's view. Returns false when there is no top page or
     * no view for it. Runs on the calling thread, unlike the posted UI methods.
     */
    public boolean startPullDownRefresh() {
        WebPage page = pageOperator.getTopPage();
        if (page == null) {
            Log.e(TAG, "page is null when requesting stopPullDownRefresh");
            return false ;
        }
        int pageId = page.getPageId();
        PageView pageView = pageOperator.findPageViewById(pageId);
        if (pageView != null) {
            pageView.startPulldownRefresh();
            return true;
        }else{
            Log.e(TAG, "pageView is null when requesting stopPullDownRefresh");
            return false;
        }
    }

    /**
     * Mirrors startPullDownRefresh, with the same false cases, and also runs on the calling
     * thread.
     */
    public boolean stopPullDownRefresh() {
        WebPage page = pageOperator.getTopPage();
        if (page == null) {
            Log.e(TAG, "page is null when requesting stopPullDownRefresh");
            return false ;
        }
        int pageId = page.getPageId();
        PageView pageView = pageOperator.findPageViewById(pageId);
        if (pageView != null) {
            pageView.stopPulldownRefresh();
            return true;
        }else{
            Log.e(TAG, "pageView is null when requesting stopPullDownRefresh");
            return false;
        }
    }

    /**
     * Opens a page synchronously on the calling thread through pageOperator.reLaunch and returns
     * the new page id. Returns -1 when there is no manager, no activity, or the activity is
     * destroyed. An empty path or "/" falls back to the app's entry page. reLaunch's boolean
     * result is not read, so the id is returned whether or not the page was pushed.
     */
    public int launch(String pagePath) {
        Log.i(TAG, "launch");
        if (hybridManager == null) {
            Log.e(TAG, "launch when mHybridManager is null ,return.");
            return -1;
        }
        Activity activity = hybridManager.getActivity();
        if (activity == null) {
            Log.e(TAG, "launch when activity is null ,return.");
            return -1;
        }
        if (activity.isDestroyed()) {
            Log.e(TAG, "launch when app is destroyed ,return.");
            return -1;
        }
        String targetPage = pagePath;
        if (TextUtils.isEmpty(targetPage) || "/".equals(targetPage)) {
            targetPage = appInfo.getEntryPagePath();
        }
        // The page is flagged as a tab page when the resolved path, including an entry-page
        // fallback, appears in the tab bar.
        boolean pageType = isTabPage(targetPage);
        Log.d(TAG, "launch.. isTabPage = " + pageType);
        WebPage page = new WebPage(WebPage.nextPageId(), targetPage, pageType,appInfo,filesDir);
        pageOperator.reLaunch(page);
        return page.getPageId();
    }

    /**
     * Does not touch the stack directly; it runs a qa.reLaunch script on the JS thread. With entry
     * path pages/index the script is qa.reLaunch({ url: "/pages/index" }), with a slash added in
     * front. Nothing happens when the entry path is empty or the JS thread is missing.
     */
    public void goHomePage() {
        String entryPath = "";
        if (appInfo != null) {
            entryPath = appInfo.getEntryPagePath();
        }
        if (!TextUtils.isEmpty(entryPath)) {
            if (hybridManager != null) {
                WebJsThread jsThread = hybridManager.getJsThread();
                if (jsThread != null) {
                    String script = "qa.reLaunch({\n" + "  url: \"/" + entryPath + "\"" + "})";
                    jsThread.executeScript(script);
                }
            } else {
                Log.e(TAG, "goHomePage mPageOperator is null.");
            }
        } else {
            Log.e(TAG, "goHomePage entryPath is empty.");
        }
    }

    /**
     * Pushes a bundled asset page as a non-tab page, using the same openPage flags as navigateTo.
     * The page is marked loaded and not visible before it is opened. No router-page check applies.
     */
    public void goAboutPage() {
        String url = "file:///android_asset/chimera/about/about.html";
        if (appInfo != null) {
            WebPage page = new WebPage(WebPage.nextPageId(), url, false,appInfo,filesDir);
            page.setLoaded(true);
            page.setVisible(false);

            if (pageOperator != null) {
                pageOperator.openPage(page, false, true);
            } else {
                Log.e(TAG, "goAboutPage mPageOperator is null.");
            }
        } else {
            Log.e(TAG, "goAboutPage mAppInfo is null.");
        }
    }

    /**
     * Runs on the main thread through PageHandler. Replies with a pageId when openPage pushes the
     * page and ERROR otherwise. A null request or a destroyed activity returns with no reply.
     */
    private void doNavigateTo(WebPage page, Request2 request) {
        if (request == null) {
            Log.e(TAG, "navigateTo failed when request is null.");
            return;
        }
        if (request.getNativeInterface().getActivity().isDestroyed()) {
            Log.e(TAG, "navigateTo failed after app destroyed.");
            return;
        }

        boolean pushed = pageOperator.openPage(page, false, true);
        if (pushed) {
            callbackPageId(request.getCallback(), page.getPageId());
        } else {
            callbackResult(request.getCallback(), false);
        }
    }

    public void reLaunch(Request2 request) {
        handler.sendMessage(handler.obtainMessage(MSG_RELAUNCH, request));
    }

    /**
     * Replaces the whole stack through pageOperator.reLaunch and uses the same reply shape as
     * doNavigateTo. A null hybridManager, a null request or a destroyed activity returns before
     * any reply.
     */
    private void doReLaunch(WebPage page, Request2 request) {
        if (hybridManager == null) {
            Log.e(TAG, "relaunch when manager is null , return.");
            return;
        }

        if (request == null) {
            Log.e(TAG, "reLaunch failed when request is null.");
            return;
        }

        if (request.getNativeInterface().getActivity().isDestroyed()) {
            Log.e(TAG, "reLaunch failed after app destroyed.");
            return;
        }

        boolean pushed = pageOperator.reLaunch(page);
        if (pushed) {
            callbackPageId(request.getCallback(), page.getPageId());
        } else {
            callbackResult(request.getCallback(), false);
        }
    }

    public void redirectTo(Request2 request) {
        handler.sendMessage(handler.obtainMessage(MSG_REDIRECT_TO, request));
    }

    /**
     * Replaces the top page through pageOperator.redirect, with the same reply and no-reply cases
     * as doReLaunch.
     */
    private void doRedirectTo(WebPage page, Request2 request) {
        if (hybridManager == null) {
            Log.e(TAG, "redirectTo when manager is null , return.");
            return;
        }

        if (request == null) {
            Log.e(TAG, "redirectTo failed when request is null.");
            return;
        }

        if (request.getNativeInterface().getActivity().isDestroyed()) {
            Log.e(TAG, "redirectTo failed after app destroyed.");
            return;
        }

        boolean pushed = pageOperator.redirect(page);
        if (pushed) {
            callbackPageId(request.getCallback(), page.getPageId());
        } else {
            callbackResult(request.getCallback(), false);
        }
    }

    public void switchTab(Request2 request) {
        handler.sendMessage(handler.obtainMessage(MSG_SWITCH_TAB, request));
    }

    /**
     * Reads the current top page before opening the new one, so its id can be reported as fromId.
     * With an empty stack the request fails with ERROR.
     */
    private void doSwitchTab(WebPage page, Request2 request) {
        if (request == null) {
            Log.e(TAG, "switchTab failed when request is null.");
            return;
        }

        if (request.getNativeInterface().getActivity().isDestroyed()) {
            Log.e(TAG, "switchTab failed after app destroyed.");
            return;
        }

        WebPage fromPage = pageOperator.getTopPage();
        if (fromPage == null) {
            request.getCallback().callback(Response2.ERROR);
            Log.e(TAG, "switchTab failed because topPage is null");
            return;
        }

        // Replies with fromId, toId and toPage. toId can be the id of a page that was already
        // open, because handleMessage reused it.
        boolean pushed = pageOperator.openPage(page, false, true);
        if (pushed) {
            callbackSwitchTab(request.getCallback(), fromPage.getPageId(), page.getPageId(),
                    page.getPath());
        } else {
            callbackResult(request.getCallback(), false);
        }
    }

    /**
     * Expected to run on the main thread; navigateBack posts it there. delta must be at least 1,
     * and 0 or less replies ERROR. On success it replies with the toId of the page now on top
     * returned by pageOperator.back; a null result replies ERROR.
     */
    public void doNavigateBack(Request2 request, int delta) {
        Log.i(TAG, "navigateBackAtMainThread delta = " + delta);
        if (delta <= 0) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }

        if (request == null) {
            Log.e(TAG, "navigateBack failed when request is null.");
            return;
        }

        if (request.getNativeInterface().getActivity().isDestroyed()) {
            Log.e(TAG, "navigateBack failed after app destroyed.");
            return;
        }

        WebPage nextTopPage = pageOperator.back(delta);
        if (nextTopPage != null) {
            callbackToId(request.getCallback(), nextTopPage.getPageId());
        } else {
            callbackResult(request.getCallback(), false);
        }
    }

    public void navigateBack(Request2 request, int delta) {
        // arg1 carries delta; arg2 is set to -1 and not read.
        handler.sendMessage(handler.obtainMessage(MSG_NAVIGATE_BACK, delta, -1, request));
    }

    /**
     * Matches the path exactly against each tab bar item's page path, so it must be in the same
     * form as the tab bar entries. Returns false when there is no app info, no tab bar, or an
     * empty item list.
     */
    private boolean isTabPage(String pagePath) {
        if (appInfo == null || appInfo.getTabBar() == null) {
            Log.d(TAG, "WebAppInfo is null or TabBar is null.");
            return false;
        }
        List<TabBarItem> tabbars = appInfo.getTabBar().getList();
        if (tabbars == null || tabbars.isEmpty()) {
            return false;
        }
        for (TabBarItem item : tabbars) {
            if (TextUtils.equals(item.getPagePath(), pagePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-empty path that exactly equals one of the app's router pages. A null
     * router list means no page is valid.
     */
    public boolean isValidPage(String pagePath) {
        if (appInfo == null) {
            Log.d(TAG, "WebAppInfo is null.");
            return false;
        }

        if (TextUtils.isEmpty(pagePath)) {
            Log.d(TAG, "checkValidPage empty.");
            return false;
        }

        List<String> pages = appInfo.getRouterPages();
        if (pages != null) {
            for (String page : pages) {
                if (TextUtils.equals(page, pagePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks the page up by path in PageOperator. handleMessage uses it only to reuse a tab page's
     * id.
     */
    private WebPage findPage(String pagePath) {
        return pageOperator.findPageByPath(pagePath);
    }

    /**
     * Replies with {"pageId": id}. If building the JSON throws, the stack trace is printed and the
     * callback is not invoked.
     */
    private void callbackPageId(Callback2 callback, int pageId) {
        try {
            JSONObject result = new JSONObject();
            result.put("pageId", pageId);
            callback.callback(new Response2(result));
            Log.i("RouterFeature", "callback with pageId " + pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with {"toId": id}. It has the same no-reply case on a JSON error as callbackPageId.
     */
    private void callbackToId(Callback2 callback, int toId) {
        try {
            JSONObject result = new JSONObject();
            result.put("toId", toId);
            callback.callback(new Response2(result));
            Log.i("RouterFeature", "callback with toId " + toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the ids of the old and new top pages plus the new page's path. A JSON error
     * leaves the request without a reply.
     */
    private void callbackSwitchTab(Callback2 callback, int fromId, int toId, String toPage) {
        try {
            JSONObject result = new JSONObject();
            result.put("fromId", fromId);
            result.put("toId", toId);
            result.put("toPage", toPage);
            callback.callback(new Response2(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivery is posted to the main thread, and the view is looked up when the runnable runs. The
     * message is dropped without logging when no view exists for pageId.
     */
    public void postMessage(final int pageId, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageOperator == null) {
                    Log.e(TAG, "PageOperator is null when postWMessage, return!");
                    return;
                }

                if (hybridManager == null || hybridManager.getActivity() == null) {
                    Log.e(TAG, "mHybridManager or Activity is null when postWMessage, return!");
                    return;
                }

                if (hybridManager.getActivity().isDestroyed()) {
                    Log.e(TAG, "Activity is destroyed when postWMessage, return!");
                    return;
                }

                PageView pageview = pageOperator.findPageViewById(pageId);
                if (pageview != null) {
                    pageview.postMessage(message);
                }
            }
        });
    }

    /**
     * Resolves the top page when the runnable runs on the main thread, not at call time. The log
     * goes to whichever page is on top at that moment.
     */
    public void postWebviewLog(final String level, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageOperator == null) {
                    Log.e(TAG, "PageOperator is null when postWebviewLog, return!");
                    return;
                }
                if (hybridManager == null || hybridManager.getActivity() == null) {
                    Log.e(TAG, "mHybridManager or Activity is null when postWebviewLog, return!");
                    return;
                }
                if (hybridManager.getActivity().isDestroyed()) {
                    Log.e(TAG, "Activity is destroyed when postWebviewLog, return!");
                    return;
                }

                WebPage topPage = getTopPage();
                if (topPage != null) {
                    PageView topPageView = getTopPageView();
                    if (topPageView != null) {
                        topPageView.postLog(level, message);
                    } else {
                        Log.e(TAG, "postWebviewLog getTopPageView fail.");
                    }
                } else {
                    Log.e(TAG, "postWebviewLog getTopPage fail.");
                }
            }
        });
    }

    /**
     * Returns true when the press is consumed, and runs on the calling thread. If the top page is
     * loaded, one page is popped and the press is consumed whatever back returns. While a page
     * change is in progress the press is consumed without action; otherwise PageOperator decides.
     */
    public boolean onBackPressed() {
        Log.i(TAG, "backPressed");
        if (isTabPageOnTop()) {
            if (pageOperator != null) {
                pageOperator.back(1);
            } else {
                Log.e(TAG, "backPressed mPageOperator is null.");
            }
            return true;
        }
        // The hybrid view's web view must be a WebRootView for this cast to succeed.
        WebRootView webWebRootView = (WebRootView) hybridManager.getHybridView().getWebView();
        {
            if (webWebRootView.isPageChanging()) {
                Log.i(TAG, "backPressed is page changing, return.");
                return true;
            }
        }
        return pageOperator.handleBackPressed();
    }

    /**
     * True when a top page exists and reports isLoaded; the tab bar is not consulted.
     */
    private boolean isTabPageOnTop() {
        WebPage topPage = getTopPage();
        return topPage != null && topPage.isLoaded();
    }

    /**
     * Returns null when there is no top page or no view for it. Otherwise returns whatever
     * getComponentById gives for ref.
     */
    public NativeComponent getTopPageComponent(String ref) {
        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            PageView topPageView = pageOperator.findPageViewById(topPage.getPageId());
            if (topPageView != null) {
                NativeComponent component = topPageView.getComponentById(ref);
                return component;
            }
        }
        return null;
    }

    /**
     * Same as getTopPageComponent, but for an explicit page id. Runs on the calling thread.
     */
    public NativeComponent getPageComponent(int pageId, String ref) {
        PageView pageView = pageOperator.findPageViewById(pageId);
        if (pageView != null) {
            NativeComponent component = pageView.getComponentById(ref);
            return component;
        }
        return null;
    }

    /**
     * Resolves the top page id now, on the calling thread, and then posts the view change. If the
     * top page changes before the runnable runs, the page captured here is still the one updated.
     * With no top page the request gets no reply.
     */
    public void showNavigationBarLoading(Request2 request) {
        if (request == null) {
            Log.e(TAG, "request is null when showNavigationBarLoading, return.");
            return;
        }

        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            showNavigationBarLoadingImpl(topPage.getPageId(), request);
        } else {
            Log.e(TAG, "getTopPage is null when showNavigationBarLoading, return.");
        }
    }

    /**
     * Replies SUCCESS after updating the view and ERROR when the view is gone. A destroyed
     * activity gets no reply.
     */
    private void showNavigationBarLoadingImpl(final int pageId, final Request2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "showNavigationBarLoadingImpl failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "showNavigationBarLoadingImpl failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        pageView.showNavigationBarLoading();
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when showNavigationBarLoadingImpl!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when showNavigationBarLoadingImpl!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * Same pattern as showNavigationBarLoading, but without the early request null check. A null
     * request is still caught inside the runnable, and with no top page there is no reply.
     */
    public void hideNavigationBarLoading(Request2 request) {
        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            hideNavigationBarLoadingImpl(topPage.getPageId(), request);
        } else {
            Log.e(TAG, "topPage is null when hideNavigationBarLoading!");
        }
    }

    /**
     * Captures the top page id now and hides that page's home button later on the main thread.
     * With no top page the request gets no reply.
     */
    public void hideHomeButton(Request2 request) {
        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            hideHomeButtonImpl(topPage.getPageId(), request);
        } else {
            Log.e(TAG, "topPage is null when hideHomeButton!");
        }
    }

    private void hideNavigationBarLoadingImpl(final int pageId, final Request2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "hideNavigationBarLoadingImpl failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "hideNavigationBarLoadingImpl failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        pageView.hideNavigationBarLoading();
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when hideNavigationBarLoadingImpl!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when hideNavigationBarLoadingImpl!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    private void hideHomeButtonImpl(final int pageId, final Request2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "hideHomeButtonImpl failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "hideHomeButtonImpl failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        pageView.hideHomeButton();
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when hideHomeButtonImpl!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when hideHomeButtonImpl!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * Captures the top page id at call time, like the other navigation-bar setters. With no top
     * page the request is never answered.
     */
    public void setNavigationBarTitle(String text, Request2 request) {
        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            setNavigationBarTitleImpl(topPage.getPageId(), text, request);
        } else {
            Log.e(TAG, "topPage is null when setNavigationBarTitle!");
        }
    }

    private void setNavigationBarTitleImpl(final int pageId,
            final String text, final Request2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "setNavigationBarTitleImpl failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "setNavigationBarTitleImpl failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        pageView.setNavigationTitle(text);
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when setNavigationBarTitleImpl!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when setNavigationBarTitleImpl!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * Unlike setNavigationBarTitle, applies the title at once on the calling thread to an explicit
     * page id and sends no callback.
     */
    public void setNavigationBarTitleInner(final int pageId, final String content) {
        if (pageOperator != null) {
            PageView pageView = pageOperator.findPageViewById(pageId);
            if(pageView != null) {
                pageView.setNavigationTitle(content);
            }else{
                Log.e(TAG, "pageView is null when setNavigationBarTitleInner!");
            }
        }else{
            Log.e(TAG, "mPageOperator is null when setNavigationBarTitleInner!");
        }
    }
    /**
     * textColor goes to setNavigationTextStyle, and color, duration and timingFunc drive the
     * view's background change. The target page is the top page at call time.
     */
    public void setNavigationBarColor(String
            textColor, int color, int duration, String timingFunc, Request2 request) {
        WebPage topPage = pageOperator.getTopPage();
        if (topPage != null) {
            setNavigationBarColorImpl(topPage.getPageId(), textColor, color,
                    duration, timingFunc, request);
        } else {
            Log.e(TAG, "topPage is null when setNavigationBarColor!");
        }
    }

    private void setNavigationBarColorImpl(final int pageId,
                final String textColor, final int color, final int duration,
                final String timingFunc, final Request2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "navigateTo failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "navigateTo failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        pageView.setNavigationTextStyle(textColor);
                        pageView.setNavigationBackgroundColor(color, duration, timingFunc);
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when navigateTo!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when navigateTo!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * Checks pageOperator before reading the top page, then posts like the other navigation-bar
     * setters. No reply is sent when either is missing.
     */
    public void setMenubarData(Request2 request, JSONObject obj) {
        if (pageOperator != null) {
            WebPage topPage = pageOperator.getTopPage();
            if (topPage != null) {
                setPageMenubarData(topPage.getPageId(), request, obj);
            } else {
                Log.e(TAG, "topPage is null when setMenubarData!");
            }
        } else {
            Log.e(TAG, "mPageOperator is null when setMenubarData!");
        }
    }

    private void setPageMenubarData(final int pageId,
                final Request2 request, final JSONObject obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "setPageMenubarData failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "setPageMenubarData failed after app destroyed.");
                    return;
                }
                if (pageOperator != null) {
                    PageView pageView = pageOperator.findPageViewById(pageId);
                    if (pageView != null) {
                        // The JSON object is passed to the view unchanged.
                        pageView.refreshMenubarShareData(obj);
                        callbackResult(request.getCallback(), true);
                    } else {
                        Log.e(TAG, "pageView is null when setPageMenubarData!");
                        callbackResult(request.getCallback(), false);
                    }
                } else {
                    Log.e(TAG, "PageOperator is null when setPageMenubarData!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }
    /**
     * The tab-bar methods post straight to the main thread without a top-page lookup. They reply
     * ERROR when PageOperator has no tab bar view.
     */
    public void showTabBarRedDot(Request2 request, final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "showTabBarRedDot failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "showTabBarRedDot failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().showTabbarRedDot(index);
                    callbackResult(request.getCallback(), true);
                } else {
                    Log.e(TAG, "PageOperator is null when showTabBarRedDot!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * Same checks and replies as showTabBarRedDot; index is passed to the tab bar view unchecked.
     */
    public void hideTabBarRedDot(Request2 request, final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "hideTabBarRedDot failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "hideTabBarRedDot failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().hideTabbarRedDot(index);
                    callbackResult(request.getCallback(), true);
                } else {
                    Log.e(TAG, "PageOperator is null when hideTabBarRedDot!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * The reply mirrors the boolean returned by pageOperator.showTabbar, rather than SUCCESS
     * regardless.
     */
    public void showTabBar(Request2 request, final boolean animation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "showTabBar failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "showTabBar failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    callbackResult(request.getCallback(), pageOperator.showTabbar(animation));
                } else {
                    Log.e(TAG, "PageOperator is null when showTabBar!");
                    callbackResult(request.getCallback(), false);
                }
            }
        });
    }

    /**
     * The reply mirrors hideTabbar's boolean result, as in showTabBar.
     */
    public void hideTabBar(Request2 request, final boolean animation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "hideTabBar failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "hideTabBar failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    callbackResult(request.getCallback(), pageOperator.hideTabbar(animation));
                } else {
                    callbackResult(request.getCallback(), false);
                    Log.e(TAG, "PageOperator is null when hideTabBar!");
                }
            }
        });
    }

    /**
     * index and text are passed to the tab bar view as given. The reply is SUCCESS once the view
     * call returns.
     */
    public void setTabBarBadge(Request2 request, final int index, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "setTabBarBadge failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "setTabBarBadge failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                     if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().setTabbarBadge(index, text);
                    callbackResult(request.getCallback(), true);
                } else {
                    callbackResult(request.getCallback(), false);
                    Log.e(TAG, "PageOperator is null when setTabBarBadge!");
                }
            }
        });
    }

    /**
     * Clears the badge at index with the same checks as setTabBarBadge.
     */
    public void removeTabBarBadge(Request2 request, final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "navigateTo failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "navigateTo failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().removeTabbarBadge(index);
                    callbackResult(request.getCallback(), true);
                } else {
                    callbackResult(request.getCallback(), false);
                    Log.e(TAG, "PageOperator is null when navigateTo!");
                }
            }
        });
    }

    /**
     * Colors are ints and borderStyle is passed through as given to the tab bar view.
     */
    public void setTabBarStyle(Request2 request, final int color, final int selectedColor,
                               final int backgroundColor, final String borderStyle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "setTabBarStyle failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "setTabBarStyle failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().setTabBarStyle(color, selectedColor,
                            backgroundColor, borderStyle);
                    callbackResult(request.getCallback(), true);
                } else {
                    callbackResult(request.getCallback(), false);
                    Log.e(TAG, "PageOperator is null when setTabBarStyle!");
                }
            }
        });
    }

    /**
     * pagePath is passed to the view as given, without the router-page or tab-bar checks the
     * routing messages apply.
     */
    public void setTabBarItem(Request2 request, final int index, final String text,
                              final String iconPath, final String selectedIconPath,
                              final String pagePath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    Log.e(TAG, "setTabBarItem failed when request is null.");
                    return;
                }

                if (request.getNativeInterface().getActivity().isDestroyed()) {
                    Log.e(TAG, "setTabBarItem failed after app destroyed.");
                    return;
                }

                if (pageOperator != null) {
                    if (pageOperator.getTabBarView() == null) {
                        callbackResult(request.getCallback(), false);
                        return;
                    }
                    pageOperator.getTabBarView().setTabBarItem(index, text,
                            iconPath, selectedIconPath, pagePath);
                    callbackResult(request.getCallback(), true);
                } else {
                    callbackResult(request.getCallback(), false);
                    Log.e(TAG, "PageOperator is null when setTabBarItem!");
                }
            }
        });
    }

    /**
     * Maps the flag to Response2.SUCCESS or Response2.ERROR on the given callback.
     */
    private void callbackResult(Callback2 callback, boolean success) {
        if (success) {
            callback.callback(Response2.SUCCESS);
        } else {
            callback.callback(Response2.ERROR);
        }
    }

    public void empty() {
    }


    /**
     * Request param keys: the target url, and the flag that lets reLaunch skip the router-page
     * check.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_RELAUNCH_404 = "_reLaunch404";
    private static final String TAG = "WebPageManager";

    /**
     * Distinct msg.what codes dispatched by PageHandler.handleMessage. Any other code is ignored.
     */
    private static final int MSG_NAVIGATE_TO = 1;
    private static final int MSG_RELAUNCH = 2;
    private static final int MSG_REDIRECT_TO = 3;
    private static final int MSG_SWITCH_TAB = 4;
    private static final int MSG_NAVIGATE_BACK = 5;

    /**
     * Callbacks for stack transitions, each given the ids and pages on both sides. onPageRemoved
     * gets the removed page id and a top page. WebPageManager itself holds no listener of this
     * type.
     */
    public interface PageChangeListener {
        void onPageReplaced(int fromId, int toId, WebPage fromPage, WebPage toPage);

        void onPageReLaunched(int fromId, int toId, WebPage fromPage, WebPage toPage);

        void onPageRedirected(int fromId, int toId, WebPage fromPage, WebPage toPage);

        void onPageSwitched(int fromId, int toId, WebPage fromPage, WebPage toPage);

        void onPageRemoved(int pageId, WebPage topPage);
    }

}
