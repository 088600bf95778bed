/*
 * Hosts a web page for a hybrid app inside a QaWebView, together with a transparent overlay for
 * native components and a JavaScript bridge. The page talks back by writing prefixed strings to
 * the browser console, which the chrome client parses into ready, render, component, relay, timing
 * and error events. Messages and console logs sent before the page reports "webviewjsReady" are
 * queued and replayed in order once it does. Script bundles pushed before the template page
 * finishes loading are held and evaluated from onPageFinished. Resource requests with a supported
 * scheme are served from the app package, and releaseWebview tears everything down once, after
 * which the null WebView makes most methods return early.
 */
package org.brivirel.webviewapp.view;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.JsBridge;
import org.brivirel.sysop.SysopProvider;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.NativeComponentManager;
import org.brivirel.webviewapp.component.web.WebViewApi;
import org.brivirel.webviewapp.launch.LaunchReportHelper;
import org.brivirel.webviewapp.page.WebPage;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.logsystem.LogSystemHelper;

/**
 * Each instance owns one QaWebView and its overlay layout until releaseWebview is called.
 */
public class WebViewContainer implements PageHost {

    /**
     * These prefixes mark the console channels parsed in onConsoleMessage, checked in the order
     * toNative, toV8, time-log, then everything else; the payload is the text after the prefix, so
     * "toNative:" strips 9 characters and "webview-global-error:" strips 21.
     */
    private static String timeLogPrefix = "time-log:";
    private static String toV8Prefix = "toV8:";
    private static String toNativePrefix = "toNative:";
    private static String webviewGlobalErrorPrefix = "webview-global-error:";
    private NativeComponentManager componentManager;
    private WebHybridManager hybridManager;
    /**
     * Set only when the page reports webviewjsReady and reset on release; while it is false,
     * setNavigationTitle and sendMessage queue their input instead of evaluating it.
     */
    private boolean pageReady = false;
    /**
     * CopyOnWriteArrayList lets flushPending iterate a snapshot while other calls append, without
     * a ConcurrentModificationException.
     */
    private List<String> pendingMessages = new CopyOnWriteArrayList<String>();
    /**
     * Each entry is a {level, message} pair, capped at 1000 entries by sendMessage.
     */
    private List<String[]> pendingLogs = new CopyOnWriteArrayList<>();
    private boolean destroyed = false;
    /**
     * With pendingPushState and pendingPackJs, this holds script until template.html finishes
     * loading; only the latest pair is kept because updateStyle overwrites both.
     */
    private boolean templateLoaded = false;
    private String pendingPushState = null;
    private String pendingPackJs = null;
    private QaWebView webView;
    private String packageName;
    /**
     * Overlay for native components, added with the same layout params as the WebView and scrolled
     * in step with it.
     */
    private AbsoluteLayout layout;
    private View customView;
    private JsBridge jsBridge = null;
    /**
     * Stays -1 until fullscreen is first entered; otherwise it holds the flags to restore on exit.
     */
    private int savedSystemUiVisibility = -1;
    private RenderListener renderListener;
    private boolean rendered = false;
    private LoadingCarrouseLayout loadingLayout;

    public WebViewContainer(WebHybridManager hybridManager, QaWebView webView) {
        this.webView = webView;
        this.hybridManager = hybridManager;
        // The loading overlay is added as a hidden child of the WebView before initWebView runs,
        // so it already exists when clearHistory shows it or pageRendered hides it.
        initLoadingLayout(webView);
        initWebView();
    }

    private void initLoadingLayout(QaWebView webView) {
        loadingLayout = new LoadingCarrouseLayout(webView.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(layoutParams);
        webView.addView(loadingLayout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the overlay layout and component manager, reapplies settings, installs
     * the clients and scroll sync, and registers the bridge.
     */
    public void initWebView() {
        layout = new AbsoluteLayout(hybridManager.getActivity());
        componentManager = new NativeComponentManager(webView, hybridManager, layout);

        webView.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();

        webView.setDomStorageEnabled(true);
        webView.setLongClickable(false);

        webView.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fixing text zoom at 100 percent keeps page text from following the system font-size
        // setting.
        webView.setTextZoom(100);
        webView.setMediaPlaybackRequiresUserGesture(false);
        webView.setCustomVideoViewEnabled(false);
        webView.setLayoutAlgorithm();

        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // A non-null response is served from the package; falling through to super
                        // lets the WebView fetch the URL itself.
                        WebResourceResponse res = getInterceptedResponse(url);
                        if (res != null) {
                            return res;
                        } else {
                            Log.e("WebViewContainer","shouldInterceptRequest : no Intercept..");
                            return super.shouldInterceptRequest(view, url);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public WebResourceResponse shouldInterceptRequest(
                            WebView view, WebResourceRequest request) {
                        // On Lollipop and later the WebView calls this overload; it reuses the
                        // same lookup on the request URL, and a null request or URL returns null,
                        // which also means normal loading.
                        if (request != null) {
                            Uri url = request.getUrl();
                            if (url == null) {
                                return null;
                            } else {
                                Log.d("WebViewContainer", "shouldInterceptRequest using WebResourceRequest = " + url);
                                WebResourceResponse res = getInterceptedResponse(url.toString());
                                if (res != null) {
                                    return res;
                                } else {
                                    Log.e("WebViewContainer","shouldInterceptRequest by WebResourceRequest : no Intercept..");
                                    return super.shouldInterceptRequest(view, url.toString());
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Only a load whose URL contains template.html releases held script, and
                        // the push state runs before the pack script so the script sees the target
                        // URL in location. The fields are reset and templateLoaded set even when
                        // nothing was pending, so later updateStyle calls evaluate at once.
                        if (!TextUtils.isEmpty(url) && url.contains("template.html")) {
                            if (pendingPackJs != null) {
                                Log.i("WebViewContainer",
                                        hashCode() + " onPageFinished evaluate pack js");
                                webView.evaluateJavascript(pendingPushState, null);
                                webView.evaluateJavascript(pendingPackJs, null);
                            }
                            templateLoaded = true;
                            pendingPushState = null;
                            pendingPackJs = null;
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Reports a failed createPage funnel step with status "0" and the error
                        // code as text; for example, errorCode -2 becomes "-2".
                        Map<String, String> params = new HashMap<>(4);
                        params.put("appType", "chimera");
                        RuntimeStatistics.getInstance().reportLaunchFunnel("createPage", packageName, "0", errorCode+"", description, params);

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });

        webView.setWebChromeClient(
                new WebChromeClient() {

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        String msg = consoleMessage.message();
                        if (msg.startsWith(toNativePrefix)) {
                            // For example, "toNative:{"type":"component",...}" loses its
                            // 9-character prefix, is parsed as JSON and handed to
                            // componentManager; a payload that is not valid JSON is only logged.
                            String inputStr = msg.substring(toNativePrefix.length(), msg.length());

                            try {
                                JSONObject data = new JSONObject(inputStr);

                                String type = data.optString("type");
                                // Marks the page ready and replays everything queued by
                                // setNavigationTitle and sendMessage.
                                if (TextUtils.equals(type, "webviewjsReady")) {
                                    RuntimeStatistics.getInstance()
                                            .recordWebFrontendLaunched(packageName);
                                    pageReady = true;
                                    flushPending();
                                } else if (TextUtils.equals(type, "component")) {
                                    componentManager.handleAction(data);
                                } else if (TextUtils.equals(type, "pageRendered")) {
                                    // The hidden-forever flag on the manager acts as a one-shot
                                    // guard, so the success funnel step is reported only once per
                                    // manager. Later renders still set rendered, notify the
                                    // listener, hide the loading overlay and record the launch.
                                    if (hybridManager != null && !hybridManager.isHiddenForever()) {
                                        Map<String, String> params = new HashMap<>(4);
                                        params.put("appType", "chimera");
                                        RuntimeStatistics.getInstance().reportLaunchFunnel("createPage", packageName, "1", "0", "", params);
                                        hybridManager.setHiddenForever(true);
                                    }
                                    rendered = true;
                                    if (renderListener != null) {
                                        renderListener.onRendered(WebViewContainer.this);
                                    }
                                    loadingLayout.setVisibility(View.GONE);
                                    LaunchReportHelper.getInstance()
                                            .recordPageRendered(hybridManager.getActivity(),
                                                    webView.getUrl(), hybridManager.getAppInfo());
                                }
                            } catch (JSONException e) {
                                Log.e("WebViewContainer", "onConsoleMessage JSONException e = " + e);
                            }
                        } else if (msg.startsWith(toV8Prefix)) {
                            // The payload after "toV8:" is relayed unchanged to postToJs; an empty
                            // payload is dropped, and true is still returned.
                            String dataStr = msg.substring(toV8Prefix.length(), msg.length());
                            if (TextUtils.isEmpty(dataStr)) {
                                Log.e("WebViewContainer", "onConsoleMessage dataStr is empty , RETURN.");
                                return true;
                            }
                            hybridManager.postToJs(dataStr);
                        } else if (msg.startsWith(timeLogPrefix)) {
                            String dataStr = msg.substring(timeLogPrefix.length(), msg.length());
                            // Only the exact payload "mounted" is acted on; any other timing
                            // payload is ignored.
                            if ("mounted".equals(dataStr)) {
                                RuntimeStatistics.getInstance().recordWebMounted(packageName);
                                hybridManager.getViewManager().onMounted();
                            }
                        } else {
                            // Global-error payloads are reported as raw stacks, and then, like
                            // every other unprefixed message, passed whole to PageChangeReporter
                            // with type 1.
                            if (msg.startsWith(webviewGlobalErrorPrefix)) {
                                String transferException = msg.substring(webviewGlobalErrorPrefix.length());
                                Log.d("WebViewContainer", "transferException " + transferException);
                                reportException(transferException);
                            }
                            PageChangeReporter.getInstance().report(1, msg);
                        }
                        // Must return true, so as to prevent the default console message print out.
                        return true;
                    }

                    @Override
                    public void onShowCustomView(View view,
                            WebChromeClient.CustomViewCallback callback) {
                        // The custom view, such as a fullscreen video, gets a black background and
                        // is added to the root view. It is kept in customView so onHideCustomView
                        // can remove it, and fullscreen is entered only when a root view exists.
                        if (view != null) {
                            if (null == hybridManager) {
                                Log.e("WebViewContainer", "onShowCustomView error: WebHybridManager is null.");
                                return;
                            }
                            view.setBackgroundColor(webView.getResources().getColor(android.R.color.black));
                            final WebRootView rootView = ((WebAppHost) hybridManager.getNavigator())
                                    .getRootView();
                            if (rootView != null) {
                                rootView.addView(view);
                                customView = view;

                                enterFullscreen();
                            }
                        } else {
                            Log.e("WebViewContainer", "onShowCustomView error: view is null.");
                        }
                    }

                    @Override
                    public void onHideCustomView() {
                        // Acts only while a custom view is shown; customView is cleared before the
                        // flags are restored, so a repeated hide does nothing.
                        if (customView != null) {
                            if (null == hybridManager) {
                                Log.e("WebViewContainer", "onHideCustomView error: WebHybridManager is null.");
                                return;
                            }
                            final WebRootView rootView = ((WebAppHost) hybridManager.getNavigator())
                                    .getRootView();
                            if (rootView != null) {
                                rootView.removeView(customView);
                            }
                            customView = null;

                            hybridManager.resetFullscreen();
                            exitFullscreen();
                        }
                    }

                    // Saves the current flags before OR-ing in hide-navigation, fullscreen and
                    // immersive-sticky, so exitFullscreen restores exactly the earlier state.
                    private void enterFullscreen() {
                        // enter full screen
                        savedSystemUiVisibility = webView.getSystemUiVisibility();
                        webView.setSystemUiVisibility(
                                webView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    }

                    private void exitFullscreen() {
                        // exit full screen
                        webView.setSystemUiVisibility(savedSystemUiVisibility);
                    }
                });

        webView.setOnScrollChangedListener(
                new WebViewApi.ScrollListener() {
                    @Override
                    public void onScrollChanged(int x, int y) {
                        // Mirrors the WebView scroll offset onto the overlay so native components
                        // stay aligned with page content; the null check covers the overlay
                        // cleared by releaseWebview.
                        if (layout != null) {
                            layout.scrollTo(x, y);
                        }
                    }
                });

        // 通过 provider 机制来获取 js bridge
        SysopProvider provider =
                (SysopProvider) (ProviderManager.getDefault().getProvider("sysop"));
        // A bridge from the "sysop" provider is preferred, and JsSdkBridge is the fallback when
        // the provider is missing or returns null, so jsBridge is non-null after this.
        if (provider != null) {
            jsBridge = provider.createJsBridge(hybridManager);
        }
        if (jsBridge == null) {
            Log.w("WebViewContainer", "provider.getJsBridge is null");
            jsBridge = new JsSdkBridge(hybridManager);
        }
        // Page script reaches the bridge as JSSdkBridge; releaseWebview removes the interface
        // under the same name.
        webView.addJavascriptInterface(
                jsBridge,
                "JSSdkBridge");
    }

    /**
     * Reports only when the manager, app info, page manager and current page are all present. The
     * catch keeps any failure here from escaping the console callback.
     */
    private void reportException(String exceptionMessageTransfer) {
        try {
            ExceptionContext exceptionContext;
            if (null != hybridManager && null != hybridManager.getAppInfo() &&
                    null != hybridManager.getPageManager()) {
                WebPage currentPage = hybridManager.getPageManager().getCurrentPage();
                if (null == currentPage) {
                    Log.e("WebViewContainer", "currentPage is null; transferException : " + exceptionMessageTransfer);
                    return;
                }
                exceptionContext = new ExceptionContext(
                        currentPage.getPath(),
                        hybridManager.getAppInfo().getPackageName(),
                        hybridManager.getAppInfo().getRpkVersionName(),
                        hybridManager.getAppInfo().getRpkVersion(),
                        false, "chimera");
                LogSystemHelper.reportRawStack(hybridManager.getActivity(), exceptionMessageTransfer, exceptionContext);
            }
        } catch (Exception e) {
            Log.e("WebViewContainer", "transferException " + e);
        }
    }
    @Override
    public QaWebView getWebview() {
        return webView;
    }

    /**
     * Runs only once the page is ready. Queued messages are replayed before queued logs, each in
     * arrival order, and because pageReady is now true they go straight to evaluateJavascript.
     * Tuples that are null or not of length two are skipped.
     */
    private void flushPending() {
        if (webView == null || !pageReady) {
            Log.d("WebViewContainer", "mWebView is null");
            return;
        }
        for (String msg : pendingMessages) {
            setNavigationTitle(msg);
        }
        pendingMessages.clear();

        for(String[] logTuple : pendingLogs) {
            if (logTuple == null || logTuple.length != 2) {
                Log.e("WebViewContainer", "handle pending log error.");
                continue;
            }
            sendMessage(logTuple[0], logTuple[1]);
        }
        pendingLogs.clear();
    }

    @Override
    public int getPageId() {
        if (null != webView) {
            return webView.getMeasuredWidth();
        } else {
            Log.e("WebViewContainer", "getWidth fail : no webview");
        }
        return 0;
    }

    @Override
    public int getRenderStatus() {
        if (null != webView) {
            return webView.getMeasuredHeight();
        } else {
            Log.e("WebViewContainer", "getHeight fail : no webview");
        }
        return 0;
    }

    @Override
    public void addToContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        Log.d("WebViewContainer", "attachTo, currentThread = " + Thread.currentThread().getName());
        // Attaches only if the WebView is not already a child of this container. The overlay is
        // added after it and brought to the front so native components draw above the page.
        if (null != webView && container.indexOfChild(webView) < 0) {
            container.addView(webView, layoutParams);
            container.addView(layout, layoutParams);
            container.bringChildToFront(layout);
        } else {
            Log.e("WebViewContainer", "It's UNABLE to attach more than 1 WebView, return.");
        }
    }

    @Override
    public void loadUrl(String packageName) {
        this.packageName = packageName;
    }

    /**
     * msg is pasted as a raw JavaScript expression; for example, {"a":1} becomes
     * javascript:window.__callback(JSON.stringify({"a":1})). Before the page is ready, msg is
     * queued for flushPending instead.
     */
    @Override
    public void setNavigationTitle(String msg) {
        if(null == webView || !pageReady){
            Log.e("WebViewContainer", "trying to postMessage but the webview is null or page is not ready. mPageReady = " + pageReady);
            pendingMessages.add(msg);
            return;
        }
        RuntimeStatistics.getInstance().recordWebDataPrepared(packageName);
        String toJs = "javascript:window.__callback(JSON.stringify(" + msg + "))";
        webView.evaluateJavascript(toJs, null);
    }
    @Override
    public void sendMessage(String level, String message) {
        // Up to 1000 entries are queued; once the size reaches 1000, each further call is dropped
        // with an error log. The emptiness check below runs only when evaluating, so empty entries
        // are queued and then skipped at replay.
        if(null == webView || !pageReady){
            String[] logTuple = {level, message};
            if(pendingLogs.size() < 1000){
                Log.e("WebViewContainer", "trying to postLog but the webview is null or page is not ready. mPageReady = " + pageReady);
                 pendingLogs.add(logTuple);
            }else if(pendingLogs.size() == 1000){
                Log.e("WebViewContainer", "postLog fail too many log : ignore others ");
            }
            return;
        }

        if(TextUtils.isEmpty(level) || TextUtils.isEmpty(message)){
            Log.e("WebViewContainer", "postLog fail level or log is empty.");
            return;
        }

        // JSONObject.quote turns the message into an escaped string literal; level warn and
        // message a"b yield javascript:console.warn("a\"b").
        String toJs = "javascript:console." + level + "(" + JSONObject.quote(message) + ")";
        webView.evaluateJavascript(toJs, null);
    }

    @Override
    public void resumeWebview() {
        if (null != webView) {
            webView.onResume();
        } else {
            Log.d("WebViewContainer", "resumeWebview fail : no webview");
        }
    }

    @Override
    public void onPause() {
        if (null != webView) {
            webView.onPause();
        } else {
            Log.d("WebViewContainer", "pauseWebview fail : no webview");
        }
    }

    @Override
    public void releaseWebview() {
        Log.i("WebViewContainer", "webview destroying");
        // The destroyed flag makes a second call a no-op.
        if (null == webView || destroyed) {
            return;
        }
        // The scroll listener is detached first, so no scroll callback reaches the overlay while
        // it is being cleared.
        webView.setOnScrollChangedListener(null);
        ViewParent webViewParent = webView.getParent();
        if (webViewParent instanceof ViewGroup) {
            ((ViewGroup) webViewParent).removeView(webView);
        }

        ViewParent layoutParent = layout.getParent();
        if (layoutParent instanceof ViewGroup) {
            ((ViewGroup) layoutParent).removeView(layout);
        }
        layout.removeAllViews();
        layout = null;
        // Native components are destroyed after their overlay is detached and emptied.
        componentManager.destroy();

        webView.clearHistory();
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearFormData();
        // The cache, history and form data are cleared and about:blank replaces the current page
        // before the WebView is destroyed.
        webView.loadUrl("about:blank");
        webView.removeAllViews();

        // The clients are removed so no callback reaches this container after destroy.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);

        webView.removeJavascriptInterface("JSSdkBridge");
        webView.destroy();
        webView = null;

        // The reset fields make later calls to setNavigationTitle queue again and leave
        // getInterceptedResponse returning null.
        pageReady = false;
        packageName = null;
        pendingMessages.clear();
        destroyed = true;
        if (jsBridge != null) {
            jsBridge.release();
        } else {
            Log.e("WebViewContainer", "destroy mJsBridge is not instance JsSdkBridge");
        }
        Log.i("WebViewContainer", "webview destroyed");
    }

    @Override
    public NativeComponent getNativeComponent(String componentId) {
        return componentManager.getComponent(componentId);
    }

    @Override
    public AbsoluteLayout getAbsoluteLayout() {
        return layout;
    }

    @Override
    public void clearHistory() {
        // Shows the loading overlay that the pageRendered console event hides again.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void evaluateJs(String url) {
        if (null == webView) {
            return;
        }
        if (hybridManager.isTopPageVisible()) {
            webView.loadUrl(url + "?debug");
        } else {
            webView.loadUrl(url);
        }
        RuntimeStatistics.getInstance().recordWebNativeLaunched(packageName);
    }

    @Override
    public void updateStyle(String url, String packJs) {
        if (null == webView) {
            return;
        }
        // The push state always runs before packJs, with the URL quoted by JSONObject.quote.
        // Before the template loads, only the latest call is held.
        if (templateLoaded) {
            Log.e("WebViewContainer",
                    hashCode() + " evaluate pack js when template is loaded");
            webView.evaluateJavascript("history.pushState({}, '', " + JSONObject.quote(url) + ")", null);
            webView.evaluateJavascript(packJs, null);
        } else {
            pendingPushState = "history.pushState({}, '', " + JSONObject.quote(url) + ")";
            pendingPackJs = packJs;
        }
    }

    private WebResourceResponse getInterceptedResponse(String url) {
        // packageName must first be set through loadUrl, or no request is intercepted. Unsupported
        // schemes also return null so the WebView loads them normally, and the helper's result is
        // cast to WebResourceResponse.
        if (TextUtils.isEmpty(packageName) || webView == null) {
            Log.e("WebViewContainer", "getWebResourceResponseByUrl mPackage = " + packageName + ", mWebView = " + webView);
            return null;
        }
        if (WebResourceHelper.isSupportedScheme(url)) {
            return (WebResourceResponse) WebResourceHelper.openResourceStream(url, packageName, hybridManager.getApplicationContext());
        } else {
            Log.d("WebViewContainer", url + ", interceptUrl = false");
            return null;
        }
    }

    @Override
    public void addRenderListener(RenderListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        renderListener = listener;
    }

    @Override
    public boolean isRendered() {
        return rendered;
    }

    @Override
    public String toString() {
        return "WebViewContainer: " + (null == webView ? "" : webView.getUrl());
    }
}
