/*
 * Ties one web-view app's activity to its V8 JavaScript thread and its page stack. The constructor
 * builds the view cache manager, the navigator and the bridge listener, while setAppInfo creates
 * the page manager, initHapContext the app context and setJsThread starts the JS thread.
 * createBaseProxy installs the __base and bridge objects, startLaunch opens the first page, and
 * loadAppJs then posts appReady with that page's id. The calls must come in that order:
 * setJsThread before createBaseProxy, and startLaunch before loadAppJs, or appReady is refused.
 * Activity callbacks fan out to the registered components, pause and resume the JS thread, and
 * post onAppHide and onAppShow lifecycle events as JSON, gated by shared flags.
 */
package org.brivirel.webviewapp.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Navigator;
import org.brivirel.component.lifecycle.ComponentHostCallbacks;
import org.brivirel.render.jsruntime.JsUtils;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.webviewapp.LaunchOptions;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.web.WebComponent;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.launch.LaunchReportHelper;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.WebViewContainerCacheManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses first go to consumeBackPress, inherited from the base class.
 */
public class WebHybridManager extends BackPressHybridManager {

    private static final String TAG = "WebHybridManager";
    private Activity activity;
    private WebViewContainerCacheManager viewManager ;
    private WebAppHost navigator;
    private ApplicationContext2 hapContext;
    private JsBridgeHandler jsBridge;
    private WebBridgeListener componentListener;
    private WebPageManager pageManager ;
    private WebJsThread jsThread;
    private AppInfo2 appInfo;
    private HybridView hybridView;
    /**
     * Filled and emptied only through componentListener; every activity lifecycle callback below
     * walks it in insertion order.
     */
    List<ComponentHostCallbacks> components = new ArrayList<>();
    /**
     * Set by startLaunch to the id the page manager returns; postAppReady refuses any negative
     * value, so -1 means no launch yet.
     */
    private int firstPageId = -1;
    /**
     * Null until startLaunch; notifyAppShow posts nothing while it is null, and resetState clears
     * it.
     */
    protected LaunchOptions launchOptions;

    /**
     * Options carried by the next onAppShow: first the launch options themselves, then a fresh
     * object for each new intent.
     */
    protected LaunchOptions showOptions;

    private boolean visible = false;
    /**
     * Set by onPageReady; notifyAppHide and notifyAppShow post nothing until it is true.
     */
    private boolean pageReady = false;
    /**
     * Set by the first notifyAppHide after the page is ready, so onAppShow is posted only when the
     * app comes back after a hide, never on the first resume.
     */
    private boolean hasHidden = false;
    private boolean topPageVisible = false;
    private boolean hiddenForever = false;
    private boolean pageCreateReported = false;
    /**
     * Set by onNewIntent and cleared by every posted onAppShow, so new-intent options go out at
     * most once.
     */
    private boolean pendingShowNotify = false;
    private int visitCount = 0;
    /**
     * A copy-on-write set: adding the same listener twice keeps one entry, and iteration runs over
     * a snapshot, so a listener may remove itself while being notified.
     */
    private Set<VisitPagesListener> visitListeners = new CopyOnWriteArraySet<>();
    /**
     * Registered by startLaunch; each notification raises the running count by one and reports it,
     * so the third page visit reports 3.
     */
    private VisitPagesListener visitCounter = new VisitPagesListener() {
        @Override
        public void onVisitPagesChanged() {
            visitCount++;
            postVisitPages(visitCount);
        }
    };

    /**
     * super gets a null second argument; the app context, page manager and JS thread are supplied
     * later by initHapContext, setAppInfo and setJsThread.
     */
    public WebHybridManager(Activity activity, String pkg) {
        super(activity, null);
        this.activity = activity;
        this.viewManager = new WebViewContainerCacheManager(this, pkg);
        this.navigator = new WebAppHost(this);
        setWebViewApp(true);
        this.componentListener = new WebBridgeListener() {
            @Override
            public void addComponentListener(ComponentHostCallbacks callbacks) {
                components.add(callbacks);
            }

            @Override
            public void removeComponentListener(ComponentHostCallbacks callbacks) {
                components.remove(callbacks);
            }

            // Resolves the resource against the folder of the top page. For a top page path of
            // pages/detail/index the folder is pages/detail; for a path without a slash it is the
            // empty string; with no top page or an empty path it stays null. Returns null only
            // when no page manager exists yet.
            @Override
            public Uri getCacheUri(String resourcePath) {
                Log.d(TAG,"getCache resourcePath=" + resourcePath);
                String pagePath = null;
                if(pageManager != null) {
                    WebPage wPage = pageManager.getTopPage();
                    if(wPage != null && !TextUtils.isEmpty(wPage.getPath())) {
                        int slash = wPage.getPath().lastIndexOf("/");
                        pagePath = slash >= 0 ? wPage.getPath().substring( 0, slash) : "";
                        Log.d(TAG,"getCache pagePath=" + pagePath);
                    }
                    return WebResourceHelper.getWebResourceUri(resourcePath,pageManager.getPackage(),pagePath);
                } else {
                    Log.d(TAG,"getCache mPageManager = null");
                }
                return null;

            }

            @Override
            public Uri getResourceUri(String resourcePath) {
                // Depends on initHapContext having created the app context.
                return hapContext.getResourceUri(resourcePath);
            }

            @Override
            public File createFileOnCache(String prefix, String suffix) throws IOException {
                // Returns null, after logging, when initHapContext has not run yet; an IOException
                // from the app context passes through to the caller.
                File temp = null;
                if(hapContext != null) {
                   temp = hapContext.createTempFile(prefix,suffix);
                }else{
                    Log.e(TAG, "createFileOnCache mApplicationContext is null.");
                }
                return temp;
            }
        };
    }

    /**
     * Every call replaces the page manager with a new one built for this app info, and the view
     * manager's preload setting is updated from the same info.
     */
    public void setAppInfo(AppInfo2 appInfo) {
        this.appInfo = appInfo;
        viewManager.updatePreloadable(this.appInfo);

        this.pageManager = new WebPageManager(this.getActivity(), this, appInfo);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public ApplicationContext2 getApplicationContext() {
        return hapContext;
    }

    /** The Android context of the app this manager serves. */
    public Context getContext() {
        return hapContext.getContext();
    }

    public WebBridgeListener getBridgeListener() {
        return componentListener;
    }

    /**
     * The engine is looked up by the app context's package, so initHapContext must have run first.
     */
    @Override
    public HapEngine getHapEngine() {
        String pkg = hapContext.getPackage();
        return HapEngine.getInstance(pkg);
    }

    public WebPageManager getPageManager(){
        return pageManager;
    }

    public WebViewContainerCacheManager getViewManager() {
        return viewManager;
    }

    /** The app context under the name the second web view container and the navigator use. */
    public ApplicationContext2 getAppContext() {
        return hapContext;
    }

    /** The view manager under the name the second web view container uses. */
    public WebViewContainerCacheManager getDispatcher() {
        return viewManager;
    }

    /** A route event is about to be posted: a JS thread paused in the background runs again. */
    public void prepareSendEvent() {
        if (jsThread != null) {
            jsThread.resumeJsThread();
        }
    }

    /**
     * After a page's full-screen (custom) view is gone, the window goes back to the web app's own
     * layout: status bar shown, content laid out behind it.
     */
    public void resetFullscreen() {
        if (activity == null) {
            return;
        }
        android.view.Window window = activity.getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setSystemUiVisibility replaces the whole flag set with these two, so any other system UI
        // flag set while in full screen is cleared as well.
        window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void onCustomViewHidden() {
        resetFullscreen();
    }

    @Override
    public HybridView getHybridView() {
        return hybridView;
    }

    public AppInfo2 getAppInfo(){
        return appInfo;
    }

    /** Whether the app runs in debug mode, as its manifest or the debug preferences (setDebugMode) say. */
    public boolean isDebug() {
        // && binds tighter than ||, so debugMode alone is enough; otherwise app info must exist
        // and report debug.
        return debugMode || appInfo != null && appInfo.isDebug();
    }

    /** Whether the first rendered page was reported already, so it is reported once. */
    public boolean isPageCreateReported() {
        return pageCreateReported;
    }

    public void setPageCreateReported(boolean reported) {
        pageCreateReported = reported;
    }

    public boolean isTopPageVisible() {
        return topPageVisible;
    }

    public void setTopPageVisible(boolean visible) {
        topPageVisible = visible;
    }

    public boolean isHiddenForever() {
        return hiddenForever;
    }
    public void setHiddenForever(boolean hidden) {
        this.hiddenForever = hidden;
    }

    public JsBridgeHandler getJsBridge() {
        return jsBridge;
    }

    /**
     * The thread is started at once with the current app info, so setAppInfo should come first; a
     * null thread throws here.
     */
    public void setJsThread(WebJsThread thread) {
        jsThread = thread;
        jsThread.startWithConfig(this, appInfo);
    }

    /**
     * Each call creates a new app context for pkg, replacing the previous one.
     */
    public void initHapContext(HybridView hybridView, String pkg) {
        this.hybridView = hybridView;
        this.hapContext = new org.brivirel.bridge.ApplicationContext(this.activity, pkg);
    }

    /**
     * The bridge handler is built with whatever JS thread is set at this moment, so setJsThread
     * must come first; jsBridge is replaced on every call.
     */
    public V8Object createBaseProxy(Context context, V8 v8) {
        V8Object baseProxy = BaseProxy.create(this, v8);
        jsBridge = new JsBridgeHandler(context, v8, jsThread);
        jsBridge.attach(this);
        return baseProxy;
    }

    /**
     * post json string to framework
     */
    public void postToJs(String json) {
        if (jsThread != null) {
            jsThread.postCallback(json);
        } else {
            Log.i(TAG, "JsThread is null, post callback failed.");
        }
    }

    public WebJsThread getJsThread() {
        return jsThread;
    }

    /**
     * Needs the JS thread set; appReady goes out only if startLaunch already produced a first page
     * id.
     */
    public void loadAppJs(String content) {
        jsThread.executeScriptWithName(content, "app.js");
        postAppReady();
    }

    /**
     * Exposed to scripts as the global __base, with a single Java method __invoke(target, payload)
     * that routes messages out of JavaScript.
     */
    private static class BaseProxy extends V8Object {
        WebHybridManager hybridManager ;

        static V8Object create(WebHybridManager hybridManager, V8 v8) {
            BaseProxy proxy = new BaseProxy(hybridManager,v8);
            v8.add("__base", proxy);
            proxy.registerJavaMethod(proxy.invoke, "__invoke");
            return proxy;
        }

        public BaseProxy(WebHybridManager hybridManager, V8 v8) {
            super(v8);
            this.hybridManager = hybridManager;
        }

        public JavaCallback invoke = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Calls with fewer than two arguments, or a null payload, return null without
                // doing anything. Only the native route returns a value to the script; the others
                // return null.
                Object ret = null;
                if (parameters.length() > 1) {
                    String to = parameters.getString(0);
                    Object params = parameters.get(1);
                    if (params != null) {
                        try {
                            // native with an object goes to the bridge handler; webview with a
                            // JSON string goes to a page; h5 with a JSON string goes to a web
                            // component. Any other target or payload type is only logged.
                            if (TextUtils.equals(to, "native") &&
                                    params instanceof V8Object) {
                                if (hybridManager.getJsBridge() != null) {
                                    ret = hybridManager.getJsBridge().invoke((V8Object) params);
                                } else {
                                    Log.e(TAG, "Hybrid Manager is null");
                                }
                            } else if (TextUtils.equals(to, "webview") && params instanceof String) {
                                JSONObject json = new JSONObject((String)params);
                                // A payload without pageId is posted with -1.
                                int pageId = json.optInt("pageId",-1);
                                WebPageManager pageManager = hybridManager.getPageManager();
                                if(pageManager != null) {
                                    pageManager.postMessage(pageId,(String)params);
                                }else{
                                    Log.e(TAG, "Hybrid Manager is null");
                                }
                            }else if (TextUtils.equals(to, "h5") && params instanceof String) {
                                JSONObject json = new JSONObject((String)params);
                                String componentId = json.optString("componentId");
                                // A missing pageId reads as 0 here.
                                int pageId = json.optInt("pageId");
                                WebPageManager pageManager = hybridManager.getPageManager();
                                if(pageManager != null) {

                                    NativeComponent component = pageManager.getPageComponent(pageId,componentId);
                                    // The callback runs only when the component found is a
                                    // WebComponent; any other type, or none, is logged.
                                    if(component instanceof WebComponent) {
                                        ((WebComponent)component).executeJsCallback((String)params);
                                    }else{
                                        Log.w(TAG, "@JSDK web component is null,can‘t post serjs to web component.");
                                    }
                                }else{
                                    Log.w(TAG, "@JSDK pageManager is null,can‘t post serjs to web component.");
                                }
                            } else {
                                Log.e(TAG, "Unknown target");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The native handle of an object payload is released after routing on
                            // every path, even when the routing threw, so nothing may use that
                            // object after invoke returns.
                            if (params instanceof V8Object) {
                                JsUtils.release((V8Value)params);
                            }
                        }
                    }
                }
                return ret;
            }
        };
    }

    /**
     * Sends an onVisitPagesChanged request with the package name and the count through the hybrid
     * SDK, with no callback. The activity must be a RuntimeActivity, or the cast throws.
     */
    private void postVisitPages(int count){
        Request request = new Request("onVisitPagesChanged");
        request.addParam("packageName",  ((RuntimeActivity) activity).getPackage());
        request.addParam("visit_pages",count);
        Hybrid.execute(activity.getApplicationContext(), request, null);
    }

    /**
     * Posts {type: appReady, data: {appConfig, launchOptions, pageUrl, appPath, pageId}} straight
     * to the JS thread. pageUrl defaults to the entry page path; a launch path of / is first
     * rewritten in place to that entry path, so with an entry path of pages/index the page URL
     * becomes pages/index.
     */
    private void postAppReady() {
        JSONObject eventObj = new JSONObject();
        if(firstPageId <0){
            Log.e(TAG, "invalid page ID, Return!");
            return;
        }
        Log.i(TAG,"postAppReady mFirstPageId = " + firstPageId);
        try {
            eventObj.put("type", "appReady");
            JSONObject dataObj = new JSONObject();
            eventObj.put("data", dataObj);
            dataObj.put("appConfig", appInfo.getJson());
            // getLaunchOptions applies the route mapping again in place before the options are
            // read.
            LaunchOptions options = this.getLaunchOptions();
            String path = appInfo.getEntryPagePath();
            if (options != null) {
                if ("/".equals(options.path)) {
                    options.path = path;
                }
                path = options.path;
                dataObj.put("launchOptions", options.toJson());
            } else {
                Log.e(TAG, "launchOptions is null, launch root path");
            }
            dataObj.put("pageUrl", path);
            dataObj.put("appPath", getAppPath());
            dataObj.put("pageId",firstPageId);
            jsThread.postCallback(eventObj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "postAppReady JSONException", e);
        }
    }
    /**
     * Returns the route mapping's target for path, or path itself when it is unmapped: with a
     * mapping from a to b, a becomes b and c stays c.
     */
    private String resolvePath(AppInfo2 appInfo, String path) {
        if(appInfo.getRouteMapping().get(path) != null){
            return appInfo.getRouteMapping().get(path);
        }
        return path;
    }
    /**
     * Absolute path of the app directory held by the engine registered for this app's package.
     */
    private String getAppPath(){
        return HapEngine.getInstance(appInfo.getPackage()).getApplicationContext().getAppDir().getAbsolutePath();
    }

    /**
     * Installs the global vconsole object with seven Java methods: log, debug, info, warn, error,
     * time and timeEnd.
     */
    public JsBridgeConsole createConsole(V8 v8) {
        JsBridgeConsole console = new JsBridgeConsole(v8, this);
        v8.add("vconsole", console);
        console.registerJavaMethod(console.log, "log");
        console.registerJavaMethod(console.debug, "debug");
        console.registerJavaMethod(console.info, "info");
        console.registerJavaMethod(console.warn, "warn");
        console.registerJavaMethod(console.error, "error");
        console.registerJavaMethod(console.time, "time");
        console.registerJavaMethod(console.timeEnd, "timeEnd");
        return console;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        // Below API 23 there are no runtime permissions, so true is returned; otherwise the check
        // is made for this process's own pid and uid.
        return Build.VERSION.SDK_INT < 23 || activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Components hear about creation before the launching intent is recorded for launch reporting.
     */
    public void handleCreate(){
        Log.i(TAG, "onCreate this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        for(ComponentHostCallbacks c : components){
            c.onActivityCreate();
        }
        LaunchReportHelper.getInstance().recordIntent(activity.getIntent());
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        super.onStart();
        for(ComponentHostCallbacks c : components) {
            c.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        // The JS thread is resumed before notifyAppShow so it can handle the posted event;
        // components are told last.
        super.onResume();
        LaunchReportHelper.getInstance().recordResume(activity);
        if(jsThread != null) {
            jsThread.resumeJsThread();
        }
        notifyAppShow();
        for(ComponentHostCallbacks c : components) {
            c.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        super.onPause();
        // onAppHide is posted before the JS thread is paused (with a 5000 ms argument), so the
        // event is queued before the pause.
        notifyAppHide();
        for(ComponentHostCallbacks c : components) {
            c.onActivityPause();
        }
        if(jsThread != null) {
            jsThread.pauseFor(5000L);
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        super.onStop();
        for(ComponentHostCallbacks c : components) {
            c.onActivityStop();
        }
    }

    /**
     * Clears the launch state and the visit listeners, releases the bridge, shuts down the JS
     * thread and destroys the pages. The jsThread and pageManager fields keep their references,
     * and firstPageId and pendingShowNotify keep their values.
     */
    public void resetState(){
        launchOptions = null;
        showOptions = null;
        pageReady = false;
        hasHidden = false;
        visitListeners.clear();
        if(jsBridge != null) {
            jsBridge.release();
        }
        if(jsThread != null) {
            jsThread.shutdown();
        }
        if(pageManager != null) {
            pageManager.destroy();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        super.onDestroy();
        resetState();
        viewManager.destroy();
        for(ComponentHostCallbacks c : components) {
            c.onActivityDestroy();
        }
    }

    /**
     * Tries three handlers in turn and stops at the first that consumes: the base class, then the
     * top page view's web view component, then the navigator. Returns true if any of them consumed
     * the press.
     */
    public boolean onBackPressedInternal() {
        Log.i(TAG, "onBackPressed this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        boolean consumed = consumeBackPress();
        if(!consumed && pageManager != null) {
            if (pageManager.getTopPage() != null) {
                PageView pv = pageManager.getTopPageView();
                if (pv != null) {
                    consumed = pv.isWebViewComponentBack();
                    if (!consumed) {
                        Log.w(TAG, "TopPageView has no WebView Component Back.");
                    }
                } else {
                    Log.w(TAG, "TopPageView is null.");
                }
            } else {
                Log.w(TAG, "topPage is null.");
            }
        }

        // The navigator is asked only when nothing earlier consumed the press.
        return consumed?true:navigator.handleBackPressed();
    }

    /**
     * Enables onAppHide, and through it the later onAppShow.
     */
    public void onPageReady(){
        Log.i(TAG, "pageReady this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        pageReady = true;
    }

    /**
     * Posts only after a launch, once the page is ready, after a previous hide, and with app info
     * present. The event is always posted bare unless a new intent left pendingShowNotify set and
     * its options come from a URL source; then those options are attached, with / replaced by the
     * entry path before the route mapping is applied.
     */
    public void notifyAppShow(){
        if ( hasLaunchOptions() && pageReady && hasHidden && appInfo != null) {
            try {
                JSONObject eventObj = new JSONObject();
                eventObj.put("type", "lifecycle");
                eventObj.put("lcType", "onAppShow");
                if(pendingShowNotify){
                    if(showOptions != null && showOptions.isUrlSource()) {
                        if ("/".equals(showOptions.path)) {
                            showOptions.path = appInfo.getEntryPagePath();
                        }
                        showOptions.path = resolvePath(appInfo,showOptions.path);
                        eventObj.put("showOptions", showOptions.toJson());
                        Log.i(TAG, "Notify Framework: "+ showOptions);
                    }else{
                        Log.i(TAG, "launchOptions shouldnt Notify Framework: "+ showOptions);
                    }
                }else{
                    Log.i(TAG, "No Need To Notify Framework");
                }
                // Cleared even when the options were not attached, so they are not retried on the
                // next show.
                pendingShowNotify = false;
                postToJs(eventObj.toString());
            } catch (JSONException e) {
                Log.e(TAG, "Error:" + e);
            }
        }else{
            Log.i(TAG,"skip notifyAppShow mPageReady = "+pageReady + " mHasHideEver = "+hasHidden);
        }
    }

    /**
     * Each hide posted while the page is ready arms the next onAppShow through hasHidden.
     */
    public void notifyAppHide(){
        if(pageReady) {
            try {
                JSONObject eventObj = new JSONObject();
                eventObj.put("type", "lifecycle");
                eventObj.put("lcType", "onAppHide");
                postToJs(eventObj.toString());
                Log.i(TAG,"notifyAppHide");
            } catch (JSONException e) {
                Log.e(TAG, "Error:" + e);
            }
            hasHidden = true;
        }else{
            Log.i(TAG,"skip notifyAppHide");
        }
    }

    /**
     * Registers the visit counter, points the page-change reporter at the web view, builds the
     * launch options, maps their path through the route mapping and launches the first page.
     * Without a page manager only the visit counter and the reporter are set up.
     */
    public void startLaunch() {
        Log.i(TAG, "start launch this = "+this.hashCode() + ", pkg = " + (appInfo == null?"null":appInfo.getPackage()));
        addVisitListener(visitCounter);
        try {
            PageChangeReporter.getInstance().setRootView(this.getHybridView().getWebView());
        } catch (AbstractMethodError e) {
            Log.d(TAG, "setRootView error", e);
        }
        //load when has page manager.
        if (this.pageManager != null) {
            Intent intent = this.getActivity().getIntent();
            if (intent == null) {
                Log.e(TAG, "launch with null intent");
                // With no intent the app is launched at the root path / under the page manager's
                // app id.
                launchOptions = new LaunchOptions(pageManager.getAppId(), "/");
            } else {
                launchOptions = new LaunchOptions(intent);
            }
            if (appInfo != null) {
                launchOptions.path = resolvePath(appInfo, launchOptions.path);
            }
            // Both fields point at the same object until onNewIntent replaces showOptions, so a
            // path rewrite through either field shows in both.
            showOptions = launchOptions;
            firstPageId = this.pageManager.launch(launchOptions.path);
        } else {
            Log.e(TAG, "launch when mPageManager is null , ignore.");
        }
    }

    public boolean hasLaunchOptions() {
        return launchOptions != null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void addVisitListener(VisitPagesListener listener) {
        visitListeners.add(listener);
    }

    public void removeVisitListener(VisitPagesListener listener) {
        visitListeners.remove(listener);
    }

    /**
     * Each listener is called once, in the set's order, over a snapshot taken when iteration
     * starts.
     */
    public void notifyVisitListeners() {
        Iterator<VisitPagesListener> it = visitListeners.iterator();
        while (it.hasNext()) {
            VisitPagesListener listener = it.next();
            listener.onVisitPagesChanged();
        }
    }

    /**
     * Called by notifyVisitListeners each time the visited pages change.
     */
    public interface VisitPagesListener {
        void onVisitPagesChanged();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showOptions = new LaunchOptions(intent);
        pendingShowNotify = true;
        if(appInfo != null){
            showOptions.path = resolvePath(appInfo,showOptions.path);
        }
        LaunchReportHelper.getInstance().recordIntent(intent);
    }

    /**
     * Applies the route mapping to the stored options in place on every call, then returns that
     * same object.
     */
    public LaunchOptions getLaunchOptions(){
        if(appInfo != null && launchOptions != null){
            launchOptions.path = resolvePath(appInfo,launchOptions.path);
        }
        return launchOptions;
    }

    // What the web-app activity manager calls besides the activity lifecycle.
    /** No component of a web app takes permission results (they have no such callback): logged. */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
    }

    /** The page manager as the web-app activity reads it, null before the app is launched. */
    public org.brivirel.webviewapp.d.WebAppPages getWebAppPages() {
        return pageManager == null ? null : new org.brivirel.webviewapp.d.WebAppPages(pageManager);
    }

    /** Whether an app was launched in this manager, so that its state must be reset first. */
    public boolean isAppLaunched() {
        return jsThread != null || pageManager != null;
    }

    /** The app's debug switch as the debug preferences hold it when the app is launched. */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * False by default; only setDebugMode changes it, and isDebug reads it.
     */
    private boolean debugMode;

    /** The features' host of a web app is its WebAppHost (the navigator), as the web features and containers cast it. */
    @Override
    public org.brivirel.bridge.ActivityHost getHost() {
        return navigator;
    }
}
