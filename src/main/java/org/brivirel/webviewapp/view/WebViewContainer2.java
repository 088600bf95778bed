/*
 * Hosts one quick-app page inside a vivo WebView, pairing it with a native component overlay, a JS
 * bridge and a hidden loading layer. The constructor builds the overlay and loading layer and
 * installs the clients that serve app-package resources and route page console output. Page
 * scripts talk to native code through console messages whose prefix picks a handler. Title data
 * and console logs sent before the page reports "webviewjsReady" are queued and replayed in order
 * once it does. Resource interception needs the package name that loadUrl stores, and
 * releaseWebview tears everything down once, leaving the web view null.
 */
package org.brivirel.webviewapp.view;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.logsystem.LogSystemHelper;
import com.vivo.v5.webkit.ConsoleMessage;
import com.vivo.v5.webkit.WebChromeClient;
import com.vivo.v5.webkit.WebResourceRequest;
import com.vivo.v5.webkit.WebResourceResponse;
import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.JsBridge;
import org.brivirel.sysop.SysopProvider;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.NativeComponentManager;
import org.brivirel.webviewapp.component.web.WebViewApi;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.launch.LaunchReportHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewContainer2 implements PageHost {

    private static final String TAG = "WebViewContainer";

    /**
     * Console-message prefixes that page scripts use as a channel to native code; each prefix is
     * stripped before the rest is handled.
     */
    private static String timeLogPrefix = "time-log:";
    private static String toNativePrefix = "toNative:";
    private static String toV8Prefix = "toV8:";
    private static String webviewGlobalErrorPrefix = "webview-global-error:";

    private String packageName;
    private QaWebView webView;
    private WebHybridManager hybridManager;
    private NativeComponentManager componentManager;
    /**
     * Set only by the page's "webviewjsReady" message and cleared on release; while false,
     * outbound messages and logs are queued rather than evaluated.
     */
    private boolean pageReady = false;
    /**
     * Raw JavaScript expressions waiting for setNavigationTitle, replayed by flushPending in
     * arrival order.
     */
    private List<String> pendingMessages = new CopyOnWriteArrayList<String>();
    /**
     * Queued {method, data} pairs for sendMessage, capped at 1000 entries.
     */
    private List<String[]> pendingLogs = new CopyOnWriteArrayList<String[]>();
    private boolean destroyed = false;
    private AbsoluteLayout absoluteLayout;
    private LoadingCarrouseLayout loadingLayout;
    private RenderListener renderedListener;

    private View customView;
    /**
     * Becomes true once a URL containing "template.html" finishes loading; until then updateStyle
     * parks its scripts in the two pending fields below.
     */
    private boolean templateLoaded = false;
    /**
     * Set together with pendingPackJs by updateStyle and cleared together once the template
     * finishes.
     */
    private String pendingPushState = null;
    private String pendingPackJs = null;
    private JsBridge jsBridge = null;
    /**
     * System UI flags saved when video enters fullscreen, restored on exit; -1 until fullscreen
     * has first been entered.
     */
    private int savedSystemUiVisibility = -1;
    // when page finish render
    private boolean pageRendered = false;


    /**
     * The loading layer is added before initWebView so that it is the web view's first child,
     * ahead of any views the web view gains later.
     */
    public WebViewContainer2(WebHybridManager hybridManager, QaWebView webView) {
        this.webView = webView;
        this.hybridManager = hybridManager;
        addLoadingLayout(webView);
        initWebView();
    }

    /**
     * create&add loadingLayout
     *
     * @param mWebView
     */
    private void addLoadingLayout(QaWebView mWebView) {
        // init ui
        loadingLayout = new LoadingCarrouseLayout(mWebView.getContext());
        //addView
        ViewGroup.LayoutParams fullParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the web view but starts hidden; clearHistory shows it and the "pageRendered"
        // message hides it again.
        loadingLayout.setLayoutParams(fullParams);
        mWebView.addView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the native component overlay, applies web settings, installs the web and chrome
     * clients, syncs scrolling and exposes the JS bridge; it relies on hybridManager already being
     * set.
     */
    public void initWebView() {
        absoluteLayout = new AbsoluteLayout(hybridManager.getActivity());
        componentManager = new NativeComponentManager(webView, hybridManager, absoluteLayout);
        webView.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setDomStorageEnabled(true);
        webView.setLongClickable(false);
        webView.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setMixedContentMode(2);
        }
        // for media/video
        webView.setTextZoom(100);
        webView.setMediaPlaybackRequiresUserGesture(false);
        webView.setCustomVideoViewEnabled(false);
        webView.setLayoutAlgorithm();
        // Every resource load is first offered to getWebResourceResponseByUrl; a null from it
        // means the web view fetches the URL normally.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, final String url) {
                WebResourceResponse res = getWebResourceResponseByUrl(url);
                if (res != null) {
                    return res;
                } else {
                    Log.e(TAG, "shouldInterceptRequest : no Intercept..");
                }
                return super.shouldInterceptRequest(webView, url);
            }

            // Rewrites media URLs under the quick-app server prefix into a playable location;
            // other URLs go to the default handling.
            @Override
            public String interceptMediaUrl(WebView webView, String url) {
                Log.i(TAG, "interceptMediaUrl " + url);
                if (url.startsWith(WebResourceHelper.quickAppServerPrefix)) {
                    String urlPath = url.substring(WebResourceHelper.quickAppServerPrefix.length());
                    if (urlPath.startsWith(WebResourceHelper.internalPrefix)) {
                        try {
                            // Internal paths are URL-decoded and resolved through the app context;
                            // if decoding fails or the result is empty, control falls through to
                            // the package resource lookup below.
                            String fileAbsolutePath = URLDecoder.decode(urlPath, "UTF-8");
                            String fileResultPath = hybridManager.getAppContext().resolveInternalPath(fileAbsolutePath).toString();
                            if (!TextUtils.isEmpty(fileResultPath)) {
                                return fileResultPath;
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "interceptMediaUrl " + url);
                        }
                    }
                    // Looks the stripped path up in the package's resource manager, returning null
                    // when there is no such resource.
                    Uri uri = HapEngine.getInstance(packageName)
                            .getResourceManager()
                            .getResourceUri(urlPath);
                    return uri != null ? uri.toString() : null;
                }
                return super.interceptMediaUrl(webView, url);
            }

            // Variant of the request hook used for WebResourceRequest objects; it applies the same
            // lookup to the request's URL string.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                if (request != null) {
                    Uri url = request.getUrl();
                    // A null request or URL returns null, which lets the web view load the
                    // resource itself.
                    if (url == null) return null;
                    Log.d(TAG, "shouldInterceptRequest using WebResourceRequest = " + url);
                    WebResourceResponse res = getWebResourceResponseByUrl(url.toString());
                    if (res != null) {
                        return res;
                    } else {
                        Log.e(TAG, "shouldInterceptRequest by WebResourceRequest : no Intercept..");
                    }
                    return super.shouldInterceptRequest(view, url.toString());
                }
                return null;
            }

            // Runs deferred updateStyle work once the template page is loaded, so the script is
            // never evaluated against a page that is still loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(url) && url.contains("template.html")) {
                    if (pendingPackJs != null) {
                        Log.i(TAG, hashCode() + " onPageFinished evaluate pack js");
                        // The pushState call runs before the pack script so the page path is
                        // already set when that script executes; both are set together, so
                        // checking pendingPackJs covers both.
                        webView.evaluateJavascript(pendingPushState, null);
                        webView.evaluateJavascript(pendingPackJs, null);
                    }
                    templateLoaded = true;
                    pendingPushState = null;
                    pendingPackJs = null;
                }
            }

            // Reports a failed page creation (status "0" plus the error code and description); the
            // success report comes from "pageRendered".
            @Override
            public void onReceivedError(WebView webView, int errorCode, final String description, String failingUrl) {
                Map<String, String> params = new HashMap<>(4);
                params.put("appType", "chimera");
                RuntimeStatistics.getInstance().reportLaunchFunnel("createPage",
                        packageName, "0", "" + errorCode, description, params);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Dispatches page console output by prefix and always returns true, so no message
            // reaches the default console handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                // A "toNative:" body must be a JSON object whose "type" chooses the action; bad
                // JSON is logged and dropped.
                if (msg.startsWith(toNativePrefix)) {
                    String dataStr = msg.substring(toNativePrefix.length(), msg.length());
                    try {
                        JSONObject data = new JSONObject(dataStr);
                        String type = data.optString("type");
                        // The page's scripts are now ready: record the launch, open the gate and
                        // replay everything queued so far.
                        if (TextUtils.equals(type, "webviewjsReady")) {
                            RuntimeStatistics.getInstance().recordWebFrontendLaunched(packageName);
                            pageReady = true;
                            flushPending();
                        } else if (TextUtils.equals(type, "component")) {
                            componentManager.handleAction(data);
                        } else if (TextUtils.equals(type, "pageRendered")) {
                            // The launch funnel is reported once per hybrid manager, guarded by
                            // its page-created flag, even if several renders are reported.
                            if (hybridManager != null && !hybridManager.isPageCreateReported()) {
                                Map<String, String> params = new HashMap<String, String>(4);
                                params.put("appType", "chimera");
                                RuntimeStatistics.getInstance().reportLaunchFunnel("createPage",
                                        packageName, "1", "0", "", params);
                                hybridManager.setPageCreateReported(true);
                            }
                            pageRendered = true;
                            if (renderedListener != null) {
                                renderedListener.onRendered(WebViewContainer2.this);
                            }
                            // Hides the loading layer that clearHistory may have shown.
                            loadingLayout.setVisibility(View.GONE);
                            AppInfo2 appInfo = hybridManager.getAppInfo();
                            LaunchReportHelper.getInstance().recordPageRendered(hybridManager.getActivity(), webView.getUrl(), appInfo);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onConsoleMessage JSONException e = " + e);
                    }
                } else if (msg.startsWith(toV8Prefix)) {
                    String dataStr = msg.substring(toV8Prefix.length(), msg.length());
                    if (TextUtils.isEmpty(dataStr)) {
                        Log.e(TAG, "onConsoleMessage dataStr is empty , RETURN.");
                        return true;
                    }
                    hybridManager.postToJs(dataStr);
                } else if (msg.startsWith(timeLogPrefix)) {
                    String timeKey = msg.substring(timeLogPrefix.length(), msg.length());
                    if ("mounted".equals(timeKey)) {
                        RuntimeStatistics.getInstance().recordWebMounted(packageName);
                        hybridManager.getDispatcher().onMounted();
                    }
                } else {
                    // Global script errors go to the exception reporter, and every message without
                    // a known routing prefix, errors included, is also handed to the page change
                    // reporter.
                    if (msg.startsWith(webviewGlobalErrorPrefix)) {
                        String error = msg.substring(webviewGlobalErrorPrefix.length());
                        Log.d(TAG, "transferException " + error);
                        reportException(error);
                    }
                    // other msg log
                    PageChangeReporter.getInstance().report(1, msg);
                }
                return true;
            }

            // start video
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The video view is placed on the web root view with a black background;
                // fullscreen is entered only when that root exists, so customView stays null
                // otherwise and onHideCustomView does nothing.
                if (view != null) {
                    if (hybridManager == null) {
                        Log.e(TAG, "onShowCustomView error: WebHybridManager is null.");
                        return;
                    }
                    view.setBackgroundColor(webView.getResources().getColor(android.R.color.black));
                    WebRootView webRootView = ((WebAppHost) hybridManager.getHost()).getWebRootView();
                    if (webRootView != null) {
                        webRootView.addView(view);
                        customView = view;
                        enterFullscreen();
                    }
                } else {
                    Log.e(TAG, "onShowCustomView error: view is null.");
                }
            }

            @Override
            public void onHideCustomView() {
                if (customView != null) {
                    if (hybridManager == null) {
                        Log.e(TAG, "onHideCustomView error: WebHybridManager is null.");
                        return;
                    }
                    WebRootView webRootView = ((WebAppHost) hybridManager.getHost()).getWebRootView();
                    if (webRootView != null) {
                        webRootView.removeView(customView);
                    }
                    customView = null;
                    hybridManager.onCustomViewHidden();
                    exitFullscreen();
                }
            }

            private void enterFullscreen() {
                // The current flags are saved before fullscreen, hide-navigation and
                // immersive-sticky are OR-ed in, so exitFullscreen can restore them exactly.
                savedSystemUiVisibility = webView.getSystemUiVisibility();
                webView.setSystemUiVisibility(
                        webView.getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            private void exitFullscreen() {
                // Only reached after enterFullscreen has stored a value, because both depend on
                // customView being set.
                webView.setSystemUiVisibility(savedSystemUiVisibility);
            }

        });

        // keep the native component layer scrolled along with the web view
        webView.setOnScrollChangedListener(
                new WebViewApi.ScrollListener() {
                    // The overlay holding native components is scrolled by the same offsets as the
                    // page so that components stay aligned with the content; it is null after
                    // release.
                    @Override
                    public void onScrollChanged(int x, int y) {
                        if (absoluteLayout != null) absoluteLayout.scrollTo(x, y);
                    }
                });

        // jsBridge
        SysopProvider sysopProvider =
                (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        // A bridge from the "sysop" provider is preferred; JsSdkBridge is the fallback when there
        // is no provider or it returns null.
        if (sysopProvider != null) {
            jsBridge = sysopProvider.createJsBridge(hybridManager);
        }
        if (jsBridge == null) {
            Log.w(TAG, "provider.getJsBridge is null");
            jsBridge = new JsSdkBridge(hybridManager);
        }
        // Page scripts reach the bridge as window.JSSdkBridge; releaseWebview removes the same
        // name.
        webView.addJavascriptInterface(jsBridge, "JSSdkBridge");
    }

    /**
     * Sends a page script error to the log system, tagged with the current page path, package name
     * and version; it does nothing without app info, a page manager or a current page, and
     * exceptions are logged and swallowed.
     */
    private void reportException(String exceptionStr) {
        try {
            if (hybridManager != null
                    && hybridManager.getAppInfo() != null
                    && hybridManager.getPageManager() != null) {
                WebPage webPage = hybridManager.getPageManager().getCurrentPage();
                if (webPage == null) {
                    Log.e(TAG, "currentPage is null; transferException : " + exceptionStr);
                    return;
                }
                ExceptionContext exceptionParam = new ExceptionContext(
                        webPage.getPath(),
                        hybridManager.getAppInfo().getPackageName(),
                        hybridManager.getAppInfo().getRpkVersionName(),
                        hybridManager.getAppInfo().getRpkVersion(),
                        false,
                        "chimera");
                LogSystemHelper.reportRawStack(hybridManager.getActivity(), exceptionStr, exceptionParam);
            }
        } catch (Exception e) {
            Log.e(TAG, "transferException " + e);
        }
    }

    @Override
    public QaWebView getWebview() {
        return webView;
    }

    /**
     * Since pageReady is already true here, the calls below evaluate directly instead of queueing
     * again.
     */
    private void flushPending() {
        if (webView == null || !pageReady) {
            Log.d(TAG, "mWebView is null");
            return;
        }
        // Titles are replayed before logs, each list in its original order; CopyOnWriteArrayList
        // lets the loop iterate over a snapshot.
        for (String data : pendingMessages) {
            setNavigationTitle(data);
        }
        pendingMessages.clear();

        // Entries that are not exactly {method, data} are skipped with an error log.
        for (String[] logParam : pendingLogs) {
            if (logParam == null || logParam.length != 2) {
                Log.e(TAG, "handle pending log error.");
                continue;
            }
            sendMessage(logParam[0], logParam[1]);
        }
        pendingLogs.clear();
    }

    @Override
    public int getPageId() {
        if (webView != null) {
            return webView.getMeasuredWidth();
        }
        Log.e(TAG, "getWidth fail : no webview");
        return 0;
    }

    @Override
    public int getRenderStatus() {
        if (webView != null) {
            return webView.getMeasuredHeight();
        }
        Log.e(TAG, "getHeight fail : no webview");
        return 0;
    }

    @Override
    public void addToContainer(ViewGroup root, ViewGroup.LayoutParams layoutParams) {
        Log.d(TAG, "attachTo, currentThread = " + Thread.currentThread().getName());
        // Refuses to attach after release (webView null) or when the web view is already a child
        // of this root.
        if (webView == null || root.indexOfChild(webView) >= 0) {
            Log.e(TAG, "It's UNABLE to attach more than 1 WebView, return.");
            return;
        }

        // The web view and overlay share the same layout params, and the overlay is brought to the
        // front so native components draw above the page.
        root.addView(webView, layoutParams);
        root.addView(absoluteLayout, layoutParams);
        root.bringChildToFront(absoluteLayout);
    }

    @Override
    public void loadUrl(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setNavigationTitle(String data) {
        // Before the page is ready the data is queued and delivered later by flushPending.
        if (webView == null || !pageReady) {
            Log.e(TAG, "trying to postMessage but the webview is null or page is not ready. mPageReady = " + pageReady);
            pendingMessages.add(data);
            return;
        }

        RuntimeStatistics.getInstance().recordWebDataPrepared(packageName);
        // data is inserted as a JavaScript expression, not a string, so it must be valid script;
        // for example {"a":1} becomes javascript:window.__callback(JSON.stringify({"a":1})).
        String callbackData = "javascript:window.__callback(JSON.stringify(" + data + "))";
        webView.evaluateJavascript(callbackData, null);
    }

    @Override
    public void sendMessage(String method, String data) {
        // Before the page is ready logs are queued; the 1000th entry fills the queue, the next
        // call logs a single warning and later calls drop their entries without a message.
        if (webView == null || !pageReady) {
            String[] logParam = new String[]{method, data};
            if (pendingLogs.size() < 1000) {
                Log.e(TAG, "trying to postLog but the webview is null or page is not ready. mPageReady = " + pageReady);
                pendingLogs.add(logParam);

            } else if (pendingLogs.size() == 1000) {
                Log.e(TAG, "postLog fail too many log : ignore others ");
            }
            return;
        }
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(data)) {
            Log.e(TAG, "postLog fail level or log is empty.");
            return;
        }
        // escape so the log text stays literal inside the JS template string
        String escapedData = data.replace("\\", "\\\\").replace("`", "\\`").replace("${", "\\${");
        String appendingData = "javascript:console." + method + "(`" + escapedData + "`)";
        webView.evaluateJavascript(appendingData, null);
    }

    @Override
    public void resumeWebview() {
        if (webView != null) {
            webView.onResume();
        } else {
            Log.d(TAG, "resumeWebview fail : no webview");
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        } else {
            Log.d(TAG, "pauseWebview fail : no webview");
        }
    }

    @Override
    public void releaseWebview() {
        Log.i(TAG, "webview destroying");
        // The destroyed flag makes repeated calls harmless, and the null check covers a web view
        // that was never set.
        if (webView == null || destroyed) {
            return;
        }
        // for release from Container
        webView.setOnScrollChangedListener(null);
        // Both the web view and the overlay are removed from whatever parent addToContainer gave
        // them.
        ViewParent webViewParent = webView.getParent();
        if (webViewParent instanceof ViewGroup) {
            ((ViewGroup) webViewParent).removeView(webView);
        }
        ViewParent absoluteParent = absoluteLayout.getParent();
        if (absoluteParent instanceof ViewGroup) {
            ((ViewGroup) absoluteParent).removeView(absoluteLayout);
        }
        // The overlay is emptied and dropped before the component manager is destroyed; the scroll
        // listener was detached earlier so no scroll callback reaches it afterwards.
        absoluteLayout.removeAllViews();
        absoluteLayout = null;
        componentManager.destroy();
        // for WebView destroy
        webView.clearHistory();
        // Clears cached data, search matches and form data, then navigates to about:blank before
        // the clients are removed and the web view is destroyed.
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearFormData();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        // for jsBridge
        webView.removeJavascriptInterface("JSSdkBridge");
        // After destroy the reference is nulled, so every method that checks webView becomes a
        // no-op or queues.
        webView.destroy();
        webView = null;
        pageReady = false;
        packageName = null;
        pendingMessages.clear();
        // The bridge is released last, after its interface has been removed from the web view.
        destroyed = true;
        if (jsBridge != null) {
            jsBridge.release();
        } else {
            Log.e(TAG, "destroy mJsBridge is not instance JsSdkBridge");
        }
        Log.i(TAG, "webview destroyed");
    }

    @Override
    public NativeComponent getNativeComponent(final String ref) {
        return componentManager.getComponent(ref);
    }

    @Override
    public AbsoluteLayout getAbsoluteLayout() {
        return absoluteLayout;
    }

    @Override
    public void clearHistory() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void evaluateJs(final String url) {
        if (webView != null) {
            if (hybridManager.isDebug()) {
                // In debug mode "?debug" is appended to the URL verbatim, so a URL that already
                // has a query string gets a second "?".
                webView.loadUrl(url + "?debug");
            } else {
                webView.loadUrl(url);
            }
            RuntimeStatistics.getInstance().recordWebNativeLaunched(packageName);
        }
    }

    @Override
    public void updateStyle(String path, String packJs) {
        if (webView != null) {
            // Evaluated immediately when the template is ready; otherwise stored and run by
            // onPageFinished, where a later call before loading overwrites an earlier one.
            if (templateLoaded) {
                Log.e(TAG, hashCode() + " evaluate pack js when template is loaded");
                webView.evaluateJavascript("history.pushState({}, '', '" + path + "')", null);
                webView.evaluateJavascript(packJs, null);
            } else {
                pendingPushState = "history.pushState({}, '', '" + path + "')";
                pendingPackJs = packJs;
            }
        }
    }

    /**
     * Serves supported-scheme URLs from the app package through WebResourceHelper; it returns null
     * for other schemes, before loadUrl has set a package name, or after release.
     */
    private WebResourceResponse getWebResourceResponseByUrl(String url) {
        if (!TextUtils.isEmpty(packageName) && webView != null) {
            if (WebResourceHelper.isSupportedScheme(url)) {
                return (WebResourceResponse) WebResourceHelper.openResourceStream(url, packageName,
                        hybridManager.getAppContext());
            } else {
                Log.d(TAG, url + ", interceptUrl" + " = " + false);
            }
        } else {
            Log.e(TAG, "getWebResourceResponseByUrl mPackage = " + packageName + ", mWebView = " + webView);
        }
        return null;
    }

    @Override
    public void addRenderListener(RenderListener renderedListener) {
        this.renderedListener = renderedListener;
    }

    @Override
    public boolean isRendered() {
        // Becomes true on the first "pageRendered" console message and is never reset.
        return pageRendered;
    }


    @Override
    public String toString() {
        return "WebViewContainer: " + (webView == null ? "" : webView.getUrl());
    }

}
