/*
 * Keeps a shared cache of hidden web views that preload HTML templates, keyed by template URL, so
 * a later page open can take one that is already rendered. prepare finds a template URL, in
 * priority order, from a direct URL, a configured key, or a regex match on the destination link.
 * It then either reloads a stale cached session or builds a new view through the configured
 * factory, parks it hidden in the current activity when there is one, registers bridge handlers
 * and loads it. The template's onTemplateLoadSuccess bridge call moves the session to READY.
 * acquire later removes the first ready session for a link, rebinds its context, detaches it and
 * makes it visible. Many exits and page events send a JSON report under event id "25".
 */
package com.vivo.i.nsr;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.turbo.util.ActivityTracker;
import com.vivo.turbo.util.JsonUtils;
import com.vivo.turbo.util.NetworkUtils2;
import com.vivo.turbo.util.NsrLog;
import com.vivo.turbo.util.NsrReporter;
import com.vivo.turbo.util.UrlUtils;
import com.vivo.i.fragment.DependentFragment;
import com.vivo.i.model.PreloadItem;
import com.vivo.ic.multiwebview.CallBack2;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.webkit.RenderProcessGoneDetail;
import com.vivo.ic.webkit.SslErrorHandler;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个全局的单例管理类，用来控制
 * 管理NS会话
 */
public class NsrManager<T extends CommonWebView> {

    /**
     * Sessions grouped per template URL. prepare, acquire and the render-process-gone handler all
     * use it, and updateCache and trimCache trim it.
     */
    private final NsrCache<T> cache;

    /**
     * The synchronized static method keeps two first callers from each building an instance and
     * cache.
     */
    public static synchronized <T extends CommonWebView> NsrManager getInstance() {
        if (instance == null) {
            instance = new NsrManager();
        }

        return instance;
    }

    /**
     * 提前加入预加载配置中指定key的模板
     */
    public void prepareWithKey(Activity activity, String nsrKey, boolean force, boolean fromPush) {
        // Each wrapper fills one of the three sources and passes empty strings for the others, so
        // prepare's priority chain picks the filled one.
        prepare(activity, "", nsrKey, "", force, fromPush);
    }

    /**
     * 提前加入跳转链接URL对应配置中指定key的模板
     */
    public void prepareWithOpenUrl(Activity activity, String url, boolean force, boolean fromPush) {
        prepare(activity, "", "", url, force, fromPush);
    }

    /**
     * 提前加入指定url的模板
     */
    public void prepareWithNsrUrl(Activity activity, String nsrUrl, boolean force, boolean fromPush) {
        prepare(activity, nsrUrl, "", "", force, fromPush);
    }

    /**
     * 提前加入模板
     * 按照nsrUrl->nsrKey->openUrl的优先顺序准备模板
     *
     * @param activity
     * @param nsrUrl   需要预加载的模板url
     * @param nsrKey   预加载配置中配置的模板对应的key
     * @param openUrl  跳转链接
     * @param force    是否强制加载模板
     * @param fromPush 是否为打开Push消息发起的模板预加载,
     *                 若是则探测保活配置，若未开始保活则不进行任何预加载操作
     *                 可用于执行NS预加载时进行上报
     */
    public void prepare(Activity activity, String nsrUrl, String nsrKey, String openUrl, boolean force, boolean fromPush) {
        // Starts as nsrUrl so a direct template URL wins; it is replaced only when nsrUrl is empty
        // and a key or link lookup runs.
        String url = nsrUrl;
        if (NsrConfiguration.getInstance().isDebug()) {
            NsrLog.log("TurboNsrManager", "nsr prepare request ：nsrUrl = " + nsrUrl + " nsrKey = " + nsrKey + " openUrl = " + openUrl);
        } else {
            NsrLog.log("TurboNsrManager", "nsr prepare request ");
        }

        if (!NsrConfiguration.getInstance().nsrEnabled) {
            // 禁用了nsr能力时直接return
            NsrLog.log("TurboNsrManager", "use nsr false return");
            // Each early exit reports with its own type code. Every report that has no real error
            // code carries the fixed status -10087.
            NsrReporter.report("25", buildReport(openUrl, nsrUrl, openUrl, 9, -10087, System.currentTimeMillis(), fromPush));
            return;
        }

        if (fromPush && !NsrConfiguration.getInstance().keepAlive) {
            // 从push发起的预加载请求, 未开启开关,则return
            NsrLog.log("TurboNsrManager", "nsr in push false return");
            NsrReporter.report("25", buildReport(openUrl, nsrUrl, openUrl, 8, -10087, System.currentTimeMillis(), fromPush));
            return;
        }

        // 内置网络检测
        if (!NetworkUtils2.isConnected(NsrConfiguration.getInstance().application)) {
            NsrLog.log("TurboNsrManager", "nsr net error return");
            NsrReporter.report("25", buildReport(openUrl, nsrUrl, openUrl, 6, -10087, System.currentTimeMillis(), fromPush));
            return;
        }

        if (!TextUtils.isEmpty(nsrUrl)) {
            NsrLog.log("TurboNsrManager", "nsr prepare use nsrUrl ");
        } else if (!TextUtils.isEmpty(nsrKey)) {
            // 根据预加载配置中的key查找模板url
            List<PreloadItem> items = NsrConfiguration.getInstance().listProvider.getPreloadList();
            // The first valid item whose name equals the key exactly wins; unlike resolveUrl, no
            // regex is applied here. With no match, url stays empty, because nsrUrl was empty to
            // reach this branch.
            for (PreloadItem item : items) {
                if (item == null) continue;
                if (!item.isValid()) continue;
                if (item.name.equals(nsrKey)) {
                    url = item.url;
                    break;
                }
            }

            // 根据nsrKey获取到的nsrUrl为空时进行上报
            if (TextUtils.isEmpty(url)) {
                // A miss is reported but does not return; the empty-url check below ends the call.
                NsrReporter.report("25", buildReport(openUrl, url, openUrl, 10, -10087, System.currentTimeMillis(), fromPush));
            }
            NsrLog.log("TurboNsrManager", "nsr prepare use nsrKey ");
        } else if (!TextUtils.isEmpty(openUrl)) {
            // 根据跳转链接匹配预加载配置
            url = resolveUrl(openUrl);

            // 根据openUrl获取到的nsrUrl为空时进行上报
            if (TextUtils.isEmpty(url)) {
                NsrReporter.report("25", buildReport(openUrl, url, openUrl, 10, -10087, System.currentTimeMillis(), fromPush));
            }
            NsrLog.log("TurboNsrManager", "nsr prepare use openUrl ");
        }

        if (TextUtils.isEmpty(url)) {
            NsrLog.log("TurboNsrManager", "nsr url empty return");
            return;
        }

        // Invalid URLs leave without a report, unlike most other exits.
        if (!UrlUtils.isValid(url)) {
            NsrLog.log("TurboNsrManager", "nsr url error return");
            return;
        }

        // 查找此url对应的已有的预加载内容
        ArrayList<NsrSession<T>> sessions = cache.get(url);
        // With force, another session may be added while the URL has fewer than maxPerType
        // sessions; without force, only when none exist. Example: with maxPerType 2 and one cached
        // session, yes is true with force and false without. A null or empty list always allows
        // creation.
        boolean yes = force ? sessions == null || sessions.isEmpty() || sessions.size() < NsrConfiguration.getInstance().maxPerType : sessions == null || sessions.isEmpty();
        if (!yes) {
            NsrReporter.report("25", buildReport(openUrl, url, openUrl, 7, -10087, System.currentTimeMillis(), fromPush));
            cache.printCache();
            // Any ready, unexpired session ends the call, so nothing is reloaded or created.
            for (NsrSession session : sessions) {
                if (session == null) continue;
                if (session.isReady() && !session.isExpired()) {
                    NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " already exists and ready ");
                    return;
                }
            }
            // 只检查第一个非空的会话
            for (NsrSession session : sessions) {
                if (session == null) continue;
                // Not ready and needsReload means PREPARE for more than 5 s, or INIT, ACTIVE or
                // DROP. The same session and view are reloaded; no new one is created.
                if (!session.isReady() && session.needsReload()) {
                    // 数据走到这里，说明已经有加载对应模板的data，并且 1. 数据处于非ready态 2.准备历时超过测定的时间则会触发data重载
                    // 操作会对这些数据重新执行load
                    NsrLog.log("TurboNsrManager", "nsr all not ready, need reload " + sessions.size());
                    load(session, fromPush);
                    return;
                }
                if (session.isReady() && session.isExpired()) {
                    // 数据走到这里，说明已经有对应模板的ready态data，但是已经超过测定的ready态data的保质期时间(24h),操作会对过期的数据重新执行load
                    NsrLog.log("TurboNsrManager", "nsr ready too long, need reload " + sessions.size());
                    load(session, fromPush);
                    return;
                }
                // Here the first session is still within its 5 s PREPARE window, so it is left to
                // finish.
                return;
            }
            // Reached only when every cached entry is null; no new session is created either.
            return;
        }

        if (!NsrConfiguration.getInstance().hasWebViewFactory()) {
            if (NsrConfiguration.getInstance().isDebug()) {
                NsrLog.log("TurboNsrManager", "用户未初始化 WebViewFactory 无法创建webview");
            }
            return;
        }

        // The view is built on a MutableContextWrapper around the application context, so acquire
        // can later swap in the consumer's context through updateContext without recreating the
        // view.
        Context context = new MutableContextWrapper(NsrConfiguration.getInstance().application);
        ViewGroup createdView = null;
        // Factory exceptions are swallowed; they end up as the null-view report below.
        try {
            createdView = NsrConfiguration.getInstance().webViewFactory.createView(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (createdView == null) {
            NsrReporter.report("25", buildReport(openUrl, url, openUrl, 11, -10087, System.currentTimeMillis(), fromPush));
            return;
        }

        // Only CommonWebView results become sessions; any other view is discarded without being
        // cached.
        if (createdView instanceof CommonWebView) {
            CommonWebView view = (CommonWebView) createdView;
            applyUserAgent(view, url);
            final NsrSession<T> session = new NsrSession(view, url, nsrKey, openUrl);
            // Cached before loading, so a later prepare for the same URL finds it in PREPARE and
            // does not build a duplicate.
            cache.put(url, session);
            cache.printCache();
            Activity activityCon;
            if(activity == null){
                // 没有activity上下文时，尝试从ActivityTracker取当前Activity
                activityCon = ActivityTracker.getInstance().getCurrent();
            } else{
                activityCon = activity;
            }
            // With no usable activity, the session is still cached and loaded, just not attached
            // to any view tree.
            if (activityCon != null && !activityCon.isFinishing()) {
                attach(session, activityCon);
            } else {
                NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " dependent ");
            }
            // Handlers are added before load starts, so the template's onTemplateLoadSuccess call
            // finds them.
            registerJs(session, fromPush);
            load(session, fromPush);
        }else{
           NsrLog.log("TurboNsrManager", "only commonwebview can creat nsr");
        }
    }

    /**
     * Replaces the whole user-agent string with the token provider's value. An empty token keeps
     * the default agent, and any provider failure is swallowed.
     */
    private static void applyUserAgent(WebView webView, String url) {
        if (webView == null) return;
        if (TextUtils.isEmpty(url)) return;
        try {
            String userAgent = NsrConfiguration.getInstance().tokenProvider.getToken(true);
            if (!TextUtils.isEmpty(userAgent)) {
                webView.getSettings().setUserAgentString(userAgent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 尝试为指定的url获取一个已经做好预加载，并且等待被消费的NS会话
     *
     * @param context
     * @param originUrl 跳转url
     * @return 预加载会话，若没有命中预加载则为空
     */
    public NsrSession<T> acquire(Context context, String originUrl) {
        // Returns null when preloading is disabled, for an empty or invalid link, when the link
        // matches no configured pattern, or when no session is READY.
        if (!NsrConfiguration.getInstance().nsrEnabled) {
            return null;
        }

        if (TextUtils.isEmpty(originUrl)) return null;
        if (!UrlUtils.isValid(originUrl)) return null;

        // The cache is keyed by template URL, not page link, so the link is mapped through the
        // same patterns prepare used.
        String url = resolveUrl(originUrl);
        if (url == null) return null;
        if (TextUtils.isEmpty(url)) return null;

        if (!UrlUtils.isValid(url)) return null;

        if (NsrConfiguration.getInstance().isDebug()) {
            NsrLog.log("TurboNsrManager", "get nsr start ：" + originUrl + " ----> " + url);
        } else {
            NsrLog.log("TurboNsrManager", "get nsr start ");
        }

        cache.printCache();

        NsrSession<T> session = null;
        ArrayList<NsrSession<T>> sessions = cache.get(url);
        if (null != sessions) {
            // Takes the first READY session and removes it from the cached list. The loop breaks
            // right after the remove, so it never continues over the changed list. Sessions in
            // INIT, PREPARE, ACTIVE or DROP stay cached.
            for (NsrSession<T> tmp : sessions) {
                if (tmp != null && tmp.isReady()) {
                    sessions.remove(tmp);
                    session = tmp;
                    break;
                }
            }
        }

        // 一旦获取到，由于该NsrSession已经脱离cache并且即将被用户使用，需要更新上下文并从父容器中移除
        if (session != null) {
            // The context is switched before the view leaves its hidden parent. show then undoes
            // the INVISIBLE set by attach.
            updateContext(session, context);
            detach("nsr get", session);
            session.show();
        }

        if (session != null) {
            NsrLog.log("TurboNsrManager", "get nsr " + session.hashCode() + " ok " + url + " status : " + session.getState());
        } else {
            NsrLog.log("TurboNsrManager", "get nsr null");
        }
        return session;
    }

    /**
     * Serializes one report as a JSON object, storing fromWakeup under the key fromPush. On a
     * JSONException it returns an empty string, which callers still report.
     */
    private String buildReport(String openUrl, String nsrUrl, String targetUrl, int type, int statusCode, long timestamp, boolean fromWakeup) {
        JSONObject reportDetail = new JSONObject();
        try {
            reportDetail.put("openUrl", openUrl);
            reportDetail.put("nsrUrl", nsrUrl);
            reportDetail.put("targetUrl", targetUrl);
            reportDetail.put("type", type);
            reportDetail.put("statusCode", statusCode);
            reportDetail.put("timestamp", timestamp);
            reportDetail.put("fromPush", fromWakeup);
            return reportDetail.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Moves the session to PREPARE, restarting its 5 s reload window. It then installs a fresh
     * client that reports page events and loads the template URL. Used for new sessions and for
     * reloading stale ones, so each call replaces the previous client.
     */
    private void load(NsrSession<T> session, boolean fromWakeup) {
        if (session == null) return;
        if (TextUtils.isEmpty(session.getNsrUrl())) return;
        NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " load");
        session.markPreparing();

        session.getView().setWebViewClient(new HtmlWebViewClient(NsrConfiguration.getInstance().application,
                session.getView().getBridge(), session.getView()) {

            @Override
            public void onPageFinished(com.vivo.ic.webkit.WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Page finish only reports; READY is set by the template's bridge call, not here.
                NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), url, 0, -10087, System.currentTimeMillis(), fromWakeup));
            }

            @Override
            public void onReceivedError(com.vivo.ic.webkit.WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), failingUrl, 2, errorCode, System.currentTimeMillis(), fromWakeup));
            }

            @Override
            public void onReceivedSslError(com.vivo.ic.webkit.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // The SSL callback carries no URL, so the view's current URL is reported, with the
                // primary SSL error as the status.
                NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), webView != null ? webView.getUrl() : "", 1, sslError != null ? sslError.getPrimaryError() : -10087, System.currentTimeMillis(), fromWakeup));
            }

            @Override
            public void onReceivedHttpError(com.vivo.ic.webkit.WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), webView != null ? webView.getUrl() : "", 3, webResourceResponse != null ? webResourceResponse.getStatusCode() : -10087, System.currentTimeMillis(), fromWakeup));
            }

            @Override
            public boolean onRenderProcessGone(com.vivo.ic.webkit.WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                // drop detaches and destroys the view and sets DROP, so acquire, which takes only
                // READY sessions, never hands it out. The template URL is then passed to
                // cache.remove.
                NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " onRenderProcessGone " + webView);
                NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), webView != null ? webView.getUrl() : "", 4, -10087, System.currentTimeMillis(), fromWakeup));
                //self close
                session.drop();
                cache.remove(session.getNsrUrl());
                return true;
            }

            @Override
            public void onConfigurationChanged() {
                // Configuration changes reach the base client only when prerendering is enabled.
                if (NsrConfiguration.getInstance().prerenderEnabled) {
                    super.onConfigurationChanged();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(com.vivo.ic.webkit.WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public String getImei() {
                return NsrConfiguration.getInstance().infoProvider.getBaseInfo();
            }

            @Override
            public String getOpenId() {
                return NsrConfiguration.getInstance().infoProvider.getAppVersion();
            }

            @Override
            public String getToken() {
                return NsrConfiguration.getInstance().infoProvider.getChannel();
            }

            @Override
            public String getUfsid() {
                return NsrConfiguration.getInstance().infoProvider.getModel();
            }

            @Override
            public String getOaid() {
                return NsrConfiguration.getInstance().infoProvider.getOsVersion();
            }

            @Override
            public String getAaid() {
                return NsrConfiguration.getInstance().infoProvider.getRegion();
            }

            @Override
            public String getVaid() {
                return NsrConfiguration.getInstance().infoProvider.getLanguage();
            }

            @Override
            public String getUserName() {
                return NsrConfiguration.getInstance().infoProvider.getNetwork();
            }

            @Override
            public String getValueForCookies(HashMap<String, String> param) {
                return NsrConfiguration.getInstance().infoProvider.buildInfo(param);
            }

            @Override
            public boolean isLogin() {
                return NsrConfiguration.getInstance().infoProvider.isDebugBuild();
            }

            @Override
            protected Map<String, String> getExtraCookies() {
                return NsrConfiguration.getInstance().infoProvider.getExtraInfo();
            }

            @Override
            protected boolean shouldStartApp(Intent intent) {
                return false;
            }
        });

        // The load starts only after the new client is set, so the first page's events reach it.
        session.loadNsrUrl();
    }

    /**
     * Exposes every configured binder under its key and skips entries with an empty key or null
     * binder. It then adds the onTemplateLoadSuccess and preloadTemplate bridge handlers.
     */
    private void registerJs(final NsrSession<T> session, final boolean fromWakeup) {
        if (session == null) {
            return;
        }

        NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " registerJs");

        HashMap<String, JsObjectBinder> jsInterfaces = session.getJsInterfaces();
        if (jsInterfaces == null) {
            return;
        }

        for (Map.Entry<String, JsObjectBinder> entry : jsInterfaces.entrySet()) {
            String key = entry.getKey();
            JsObjectBinder object = entry.getValue();
            if (!TextUtils.isEmpty(key) && object != null) {
                session.getView().addJavascriptInterface(object, key);
                NsrLog.log("TurboNsrManager", "addJavascriptInterface " + key + " -> " + object);
            }
        }

        session.getView().addJavaHandler("onTemplateLoadSuccess", new CallBack2() {
            @Override
            public void onCallBack(String data, String responseCallback, String handlerName) {
                NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " jsb onTemplateLoadSuccess " + session.getNsrUrl());
                // This is the only place a session becomes READY, which also starts its 24 h
                // expiry clock.
                session.markReady();
                cache.printCache();
                final String activeUrl = session.getActiveUrl();
                final String activeData = session.getActiveData();

                // An active URL exists only if activateTemplate ran earlier or the session was
                // activated before. activate while READY injects that data into the template and
                // moves the state to ACTIVE. Otherwise the session stays READY for acquire.
                if (!TextUtils.isEmpty(activeUrl)) {
                    session.activate(activeUrl, activeData, String.valueOf(System.currentTimeMillis()));
                } else {
                    NsrReporter.report("25", buildReport(session.getOpenUrl(), session.getNsrUrl(), session.getNsrUrl(), 5, -10087, System.currentTimeMillis(), fromWakeup));
                }
            }

            @Override
            public void onCallBack(String data, String responseCallback) {

            }
        });

        addPrepareFunction(session.getView());
    }

    /**
     * Public, and also applied to every preload view by registerJs, so host pages and templates
     * can both request further preloads by key.
     */
    public void addPrepareFunction(final CommonWebView view) {
        if (view == null) return;

        NsrLog.log("TurboNsrManager", "addNsrPrepareFunctionInWebView " + view);

        view.addJavaHandler("preloadTemplate", new CallBack2() {
            @Override
            public void onCallBack(final String dataStr, String responseCallback, String handlerName) {

                // The work is posted to the main thread, not run in the bridge callback. The request reads
                // "onlineKey" and calls a non-forced, non-push prepareWithKey. Bad JSON is
                // swallowed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(dataStr);
                            String nsrKey = JsonUtils.getString("onlineKey", data);
                            // The activity may be null; prepare then falls back to
                            // ActivityTracker's current activity.
                            Activity activity = view.getActivity();

                            if (!TextUtils.isEmpty(nsrKey)) {
                                NsrLog.log("TurboNsrManager", "nsr prepare in H5");
                                NsrManager.this.prepareWithKey(activity, nsrKey, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onCallBack(String data, String responseCallback) {

            }
        });
    }

    /**
     * Builds a javascript: URL that calls window.activeTemplate only if the page defines it. It
     * passes the encoded page link, the escaped data and the timestamp as single-quoted strings.
     * Example: data a'b is sent as a\'b, so the quote cannot end the JS string early.
     */
    protected void activateTemplate(NsrSession<T> session, String url, String data, String timestamp) {
        if (session == null) return;
        String encodedUrl;
        try {
            // URLEncoder turns quotes into percent escapes, keeping the link from breaking the JS
            // literal. If encoding fails, the raw URL is used.
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            encodedUrl = url;
        }
        if (TextUtils.isEmpty(encodedUrl)) return;
        if (data == null) {
            data = "";
        }
        // 转义data，避免破坏JS单引号字符串
        String escapedData = data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        String js = String.format("javascript:window.activeTemplate&&window.activeTemplate('%s','%s','%s')", encodedUrl, escapedData, timestamp);
        NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " active " + js);

        // The unescaped data is stored, so a later activation escapes it exactly once.
        session.setActive(url, data);
        session.getView().loadUrl(js);
    }

    /**
     * Adds the view full size as the bottom child (index 0) of the activity's content view, then
     * hides it so it renders behind the real UI. It records content and session in a headless
     * fragment tagged NsrContainer, reusing an existing one. commitAllowingStateLoss lets the add
     * go through even after the activity's state is saved.
     */
    protected void attach(NsrSession<T> session, Activity activity) {
        if (activity == null) return;
        if (session == null) return;
        if (activity.isFinishing()) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(session.getView(), 0, lp);

        final FragmentManager fm = activity.getFragmentManager();
        Fragment temp = fm.findFragmentByTag("NsrContainer");
        if (temp instanceof DependentFragment) {
            ((DependentFragment) temp).register(content, session);
        } else {
            final DependentFragment container = new DependentFragment();
            container.register(content, session);
            fm.beginTransaction()
                    .add(container, "NsrContainer")
                    .commitAllowingStateLoss();
        }
        session.hide();
        if (NsrConfiguration.getInstance().isDebug()) {
            NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " dependent " + activity + " url: " + session.getNsrUrl());
        } else {
            NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " dependent " + activity);
        }
    }

    /**
     * removeViewInLayout takes the view out without requesting a layout pass on the parent. An
     * unattached view is left alone.
     */
    public void detach(String from, NsrSession<T> session) {
        if (session == null) return;
        ViewGroup parent = getParentGroup(session);
        if (parent != null) {
            NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " undependent from " + from);
            parent.removeViewInLayout(session.getView());
        }
    }

    public ViewGroup getParentGroup(NsrSession<T> session) {
        if (session == null) return null;
        // Null when the view has no parent; any parent is cast to ViewGroup.
        return (ViewGroup) session.getView().getParent();
    }

    /**
     * Rebases the MutableContextWrapper created in prepare onto the consumer's context, then the
     * inner web view's wrapper if it has one. Later context lookups through the view then reach
     * the new context. A null context leaves both unchanged.
     */
    private void updateContext(NsrSession<T> session, Context context) {
        if (session == null) return;
        if (context == null) return;
        NsrLog.log("TurboNsrManager", "nsr " + session.hashCode() + " update context");

        MutableContextWrapper wrapper = (MutableContextWrapper) session.getView().getContext();
        wrapper.setBaseContext(context);

        T view = session.getView();
        if (view != null && view.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) view.getContext()).setBaseContext(context);
        }
        View webview = view.getWebView();
        if (webview != null && webview.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webview.getContext()).setBaseContext(context);
        }
    }

    protected void trimCache() {
        cache.clearAll();
    }

    /**
     * Hands the current preload list to cache.trimTo, then logs the cache.
     */
    protected void updateCache(List<PreloadItem> items) {
        NsrLog.log("TurboNsrManager", "nsr cache update");
        cache.trimTo(items);
        cache.printCache();
    }

    /**
     * 将目标URl跳转链接转为预加载链接
     *
     * @param originUrl 目标URL
     * @return 命中预加载的链接，空字符串表示不命中配置表
     */
    public String resolveUrl(String originUrl) {
        String url = "";
        if (TextUtils.isEmpty(originUrl)) return url;
        if (!NsrConfiguration.getInstance().nsrEnabled) return url;

        List<PreloadItem> urls = NsrConfiguration.getInstance().listProvider.getPreloadList();
        try {
            for (PreloadItem item : urls) {
                if (item == null) continue;
                if (!item.isValid()) continue;
                if (Pattern.matches(item.name, originUrl)) {
                    url = item.url;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private static NsrManager instance;

    /**
     * Public, so instances other than the shared one can exist, each with its own cache.
     * NsrSession always goes back through getInstance.
     */
    public NsrManager() {
        cache = new NsrCache<>();
    }

}
