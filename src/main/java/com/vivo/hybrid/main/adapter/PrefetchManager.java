/*
 * Prefetches HTTP responses that a quick app declares in its manifest "prefetchData" array when
 * one of its pages is routed to, so a later request for the same URL can be answered from that
 * result. prefetch checks cloud settings loaded by loadSettings, then on a background executor
 * matches the page name against manifest entries, fills ${key} query placeholders from launch
 * params and calls doPreFetch, which stores a PrefetchEntry keyed by URL and enqueues the call.
 * serveFromPrefetch looks up that URL: while the call is in flight it attaches the caller's
 * callback for the network callback to deliver, and once finished it replays the stored success or
 * failure at once. The cache map and entry fields are shared by these paths and by clear, and are
 * guarded by this instance's monitor; consumed or cleared entries leave through removeAndReport,
 * which sends one statistics event per entry.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.bridge.RouteRequest;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.net.SharedHttpClient;
import org.brivirel.common.net.RequestTag;
import org.brivirel.model.RoutePage;
import org.brivirel.runtime.b.PrefetchProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchManager extends PrefetchProvider {
    private static final String TAG = "VivoPrefetch";
    /**
     * Event key passed to StatisticsReporter for each removed entry.
     */
    private static final String REPORT_KEY = "00170|022";
    private final Context appContext;
    /**
     * Set only by loadSettings; initialized becomes true only when a "preFetchSetting" object was
     * found, so loadSettings keeps retrying until then.
     */
    private boolean enabled;
    private List<String> blacklist;
    private boolean initialized = false;
    /**
     * Created lazily by serveFromPrefetch or doPreFetch; keys are the final URL strings after
     * placeholder substitution and any transform, so a lookup hits only with an identical string.
     */
    private ConcurrentHashMap<String, PrefetchEntry> cache;

    public PrefetchManager(Context context) {
        enabled = false;
        appContext = context.getApplicationContext();
    }

    @Override
    public synchronized boolean serveFromPrefetch(Request request, Callback callback) {
        long startTime = System.currentTimeMillis();
        String url = request.url().toString();
        Logger.info(TAG, "fetchCache: " + url);

        if (cache == null) {
            cache = new ConcurrentHashMap<>();
        }

        // Still in flight: the doPreFetch callback will deliver to this callback and remove the
        // entry; ready=false records that the result was not available at hit time.
        if (isRunning(url)) {
            PrefetchEntry prefetchEntry = cache.get(url);
            prefetchEntry.callback = callback;
            prefetchEntry.ready = false;
            prefetchEntry.hitTime = System.currentTimeMillis();
            Logger.info(TAG, "fetchCache: request is running: " + url);
            return true;
        }

        // Finished entry: ready=true marks that the result already existed when the consumer
        // arrived.
        if (cache.containsKey(url)) {
            PrefetchEntry prefetchEntry = cache.get(url);
            prefetchEntry.ready = true;
            if (!prefetchEntry.succeeded) {
                Logger.info(TAG, "fetchCache, already fail: " + (System.currentTimeMillis() - startTime) + " " + url);
                // Replays the stored failure with the original call and exception, then removes
                // the entry so the result is used only once.
                callback.onFailure(prefetchEntry.call, prefetchEntry.error);
                prefetchEntry.hitTime = prefetchEntry.endTime = System.currentTimeMillis();
                removeAndReport(url);
                return true;
            }
            try {
                Logger.info(TAG, "fetchCache, already ok: " + (System.currentTimeMillis() - startTime) + " " + url);
                // onResponse may throw IOException; that path falls through to the removal below
                // and returns false, so the caller fetches the URL itself.
                callback.onResponse(prefetchEntry.call, prefetchEntry.response);
                prefetchEntry.hitTime = prefetchEntry.endTime = System.currentTimeMillis();
                removeAndReport(url);
                return true;
            } catch (IOException e) {
                Logger.error(TAG, "fetchCache error: ", e);
            }
        } else {
            Logger.error(TAG, "try fetch cache but no pre cache request has been sent: " + url);
        }
        // Reached when no entry existed or the replay threw; removeAndReport does nothing if the
        // URL has no entry.
        removeAndReport(url);
        return false;
    }

    @Override
    public void prefetch(RouteRequest request, String sourcePackage, org.brivirel.model.BaseAppInfo appInfo) {
        if (!(request instanceof RouteRequest.PageRoute)) {
            Logger.warn(TAG, "wrong type of request");
            return;
        }
        if (appInfo == null) {
            Logger.warn(TAG, "appinfo is null");
            return;
        }
        RouteRequest.PageRoute appUrl = (RouteRequest.PageRoute) request;

        // Fast rejection only once settings are loaded; before that, the decision waits until
        // loadSettings has run on the background thread.
        if (initialized && !isPrefetchAllowed(request.packageName())) {
            return;
        }

        PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                loadSettings();

                // Checked again after loading: if the config held no "preFetchSetting",
                // initialized stays false and nothing is prefetched.
                if (!initialized || !isPrefetchAllowed(request.packageName())) {
                    return;
                }

                // The page name comes from the app's router by page path; without it no manifest
                // entry can match, so the route is skipped.
                String pageName = null;
                String path = appUrl.pagePath();
                if (appInfo.getRouter() != null) {
                    RoutePage pageInfom = appInfo.getRouter().getPage(path);
                    if (pageInfom != null) {
                        pageName = pageInfom.getName();
                    }
                }
                if (TextUtils.isEmpty(pageName)) {
                    Logger.warn(TAG, "fail to get page name");
                    return;
                }
                Map<String, String> appParams = appUrl.params();
                String packageName = appUrl.packageName();
                JSONArray manifestSettings = appInfo.getJson().optJSONArray("prefetchData");
                if (manifestSettings != null) {
                    prefetchFromManifest(manifestSettings, packageName, pageName, appParams, sourcePackage);
                }
            }
        });
    }

    /**
     * False when the global switch is off or the package is listed; a null blacklist allows every
     * package.
     */
    private boolean isPrefetchAllowed(String packageNameInUrl) {
        if (!enabled) {
            Logger.info(TAG, "refuse for cloud setting, global switch is off");
            return false;
        }
        if (blacklist != null && blacklist.contains(packageNameInUrl)) {
            Logger.info(TAG, "refuse for cloud setting, the quick app is in the blacklist: " + packageNameInUrl);
            return false;
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        if (cache == null) {
            return;
        }
        for (Map.Entry<String, PrefetchEntry> entry : cache.entrySet()) {
            String url = entry.getKey();
            Response response = entry.getValue().response;
            removeAndReport(url);
            if (response != null) {
                response.close();
            }
        }
        cache.clear();
    }

    /**
     * Not synchronized and called from the background task. The enable flag defaults to false; a
     * blacklist element that fails getString is logged and skipped, and the rest are kept.
     */
    public void loadSettings() {
        if (initialized) {
            return;
        }
        JSONObject setting = ConfigManager2.getInstance(appContext).getJSONObject("preFetchSetting");
        if (setting != null) {
            enabled = setting.optBoolean("enable", false);
            JSONArray blacklistJSONArray = setting.optJSONArray("blackList");
            if (blacklistJSONArray != null) {
                List<String> blacklist = new ArrayList<>();
                for (int i = 0; i < blacklistJSONArray.length(); ++i) {
                    try {
                        blacklist.add(blacklistJSONArray.getString(i));
                    } catch (JSONException e) {
                        Logger.error(TAG, "init error", e);
                    }
                }
                // Replaced only when "blackList" is present; otherwise any earlier list stays.
                this.blacklist = blacklist;
            }
            initialized = true;
            Logger.info(TAG, "init ok: " + setting);
        } else {
            // No setting object: prefetch is off and initialized stays false, so the next prefetch
            // call reads the config again.
            enabled = false;
            blacklist = null;
        }
    }

    /**
     * Every element must carry pageName and url; each element whose pageName equals the current
     * page starts its own prefetch, so several URLs can be fetched for one page. manifestPre is
     * the source package the route came from.
     */
    private void prefetchFromManifest(JSONArray arr, String packageName, String pageName, Map<String, String> params, String manifestPre) {
        for (int i = 0; i < arr.length(); ++i) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                String targetPageName = obj.optString("pageName");
                String targetUrl = obj.optString("url");
                if (TextUtils.isEmpty(targetPageName) || TextUtils.isEmpty(targetUrl)) {
                    Logger.warn(TAG, "Illegal configuration: pageName and url must be provided");
                    continue;
                }
                if (TextUtils.equals(targetPageName, pageName)) {
                    JSONArray allowedPreList = obj.optJSONArray("sourcePkg");
                    // A missing or empty sourcePkg admits any source. Example: sourcePkg ["a","b"]
                    // with source "c" skips the element; source "b" proceeds.
                    if (allowedPreList != null && allowedPreList.length() > 0) {
                        boolean allowedTag = false;
                        for (int j = 0; j < allowedPreList.length(); ++j) {
                            if (TextUtils.equals(allowedPreList.getString(j), manifestPre)) {
                                allowedTag = true;
                                break;
                            }
                        }
                        if (allowedTag == false) {
                            Logger.info(TAG, "this source is prevented ");
                            continue;
                        }
                    }
                    // May return null on a malformed URL or a missing launch parameter.
                    String url = buildRequestUrl(targetUrl, params);
                    // For one hard-coded package the URL is encrypted before fetching, and the
                    // cache key is the encrypted string.
                    if (!TextUtils.isEmpty(url) && TextUtils.equals(packageName, "com.vivo.shop")) {
                        Logger.info(TAG, "vshop origin url = " + url);
                        url = transformVshopUrl(url);
                    }
                    // A null or empty url is ignored by doPreFetch.
                    doPreFetch(url, packageName, pageName);
                }
            } catch (JSONException e) {
                Logger.error(TAG, "parseManifest fail: ", e);
            }
        }
    }

    /**
     * 验证是否合法并且替换placeholder
     */
    private String buildRequestUrl(String storedUrl, Map<String, String> launchParams) {
        // OkHttp's Request.Builder.url throws IllegalArgumentException for an unparsable URL,
        // which is turned into null here.
        Request request;
        try {
            request = new Request.Builder().url(storedUrl).build();
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "Illegal format of prefetch URL: " + storedUrl);
            return null;
        }
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        Set<String> params = url.queryParameterNames();
        // No query: returns the URL as OkHttp normalizes it.
        if (params.isEmpty()) {
            return builder.build().toString();
        }

        for (String paramName : params) {
            String paramValue = url.queryParameter(paramName);
            if (paramValue == null || !paramValue.startsWith("${") || !paramValue.endsWith("}")) {
                continue;
            }
            // Strips "${" and "}"; "${}" leaves an empty key, which is rejected.
            String placeholderKey = paramValue.substring(2, paramValue.length() - 1);
            if (TextUtils.isEmpty(placeholderKey)) {
                Logger.warn(TAG, "Illegal format of prefetch URL: " + storedUrl);
                return null;
            }
            if (launchParams == null || !launchParams.containsKey(placeholderKey)) {
                Logger.info(TAG, "buildNetRequestUrl fail because launch param dose not contain " + placeholderKey);
                return null;
            }
            // setQueryParameter replaces every value of that name with the launch value.
            builder.setQueryParameter(paramName, launchParams.get(placeholderKey));
        }
        return builder.build().toString();
    }

    /**
     * Deduplicates by URL while an entry exists. The entry is stored before enqueue so that a
     * serveFromPrefetch arriving before the reply sees it in flight and waits.
     */
    private synchronized void doPreFetch(String url, String packageName, String pageName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
        }
        if (cache.containsKey(url)) {
            Logger.info(TAG, "do not preFetch because it has been sent: " + url);
            return;
        }
        Logger.info(TAG, "doPreFetch: " + url);
        RequestTag tag = new RequestTag(packageName);
        tag.setAction("fetch");

        // The RequestTag is attached under its class key, carrying the package and the action
        // "fetch".
        Request request = new Request.Builder().url(url).tag(RequestTag.class, tag).build();
        PrefetchEntry entry = new PrefetchEntry(packageName, pageName, url);
        entry.inFlight = true;
        entry.startTime = System.currentTimeMillis();
        cache.put(url, entry);

        SharedHttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (PrefetchManager.this) {
                    // The entry may have been flushed by clear() in the meantime. In that case the
                    // result is not kept.
                    if (cache.containsKey(url)) {
                        PrefetchEntry e2 = cache.get(url);
                        e2.inFlight = false;
                        e2.succeeded = false;
                        e2.error = e;
                        e2.call = call;
                        // With no waiting consumer the failure stays cached for a later
                        // serveFromPrefetch to replay.
                        if (e2.callback != null) {
                            Logger.info(TAG, "fetchCache, wait until prefetch fail: " + url);
                            e2.callback.onFailure(call, e);
                            e2.endTime = System.currentTimeMillis();
                            removeAndReport(url);
                        }
                    } else {
                        Logger.warn(TAG, "mData not contain url when doPreFetch onFailure: ");
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (PrefetchManager.this) {
                    // The response is kept open for a later consumer; if none comes, clear closes
                    // it.
                    if (cache.containsKey(url)) {
                        PrefetchEntry e2 = cache.get(url);
                        e2.inFlight = false;
                        e2.succeeded = true;
                        e2.response = response;
                        e2.call = call;

                        if (e2.callback != null) {
                            Logger.info(TAG, "fetchCache, wait until prefetch ok: " + url);
                            try {
                                e2.callback.onResponse(call, response);
                            } finally {
                                e2.endTime = System.currentTimeMillis();
                                removeAndReport(url);
                            }
                        }
                    } else {
                        Logger.warn(TAG, "mData not contain url when doPreFetch onResponse: ");
                        // No entry will ever hand this response out, so it is closed here.
                        response.close();
                    }
                }

            }
        });
    }

    private boolean isRunning(String url) {
        return cache != null && cache.containsKey(url) && cache.get(url).inFlight;
    }

    /**
     * State of one prefetch; all times are System.currentTimeMillis values and stay 0 until set.
     */
    private static class PrefetchEntry {
        private final String packageName;
        private final String pageName;
        private final String url;
        private boolean inFlight;
        private boolean succeeded;
        private boolean ready;
        private Call call;
        private Response response;
        private Callback callback;
        private IOException error;
        private long startTime;
        /**
         * hitTime stays 0 when no consumer ever asked for the URL, e.g. when the entry was removed
         * by clear.
         */
        private long hitTime;
        private long endTime;

        public PrefetchEntry(String packageName, String pageName, String url) {
            this.packageName = packageName;
            this.pageName = pageName;
            this.url = url;
        }

        /**
         * time_early = hitTime - startTime and time_later = endTime - hitTime, both clamped at 0.
         * Example: start 1000, hit 1300, end 1450 gives 300 and 150; an unconsumed entry reports
         * is_hit=false with hitTime 0.
         */
        Map<String, String> toReportMap() {
            Map<String, String> params = new HashMap<>();
            params.put("rpk_package", packageName);
            params.put("pageName", pageName);
            params.put("url", url);
            params.put("is_ready", String.valueOf(ready));
            params.put("time_early", String.valueOf(Math.max(0, hitTime - startTime)));
            params.put("time_later", String.valueOf(Math.max(0, endTime - hitTime)));
            params.put("is_hit", String.valueOf(hitTime > 0));
            return params;
        }
    }

    /**
     * Removal makes reporting happen at most once per entry; a second call for the same URL finds
     * nothing.
     */
    private void removeAndReport(String url) {
        if (cache == null) {
            return;
        }
        PrefetchEntry entry = cache.remove(url);
        if (null != entry) {
            Map<String, String> params = entry.toReportMap();
            StatisticsReporter.reportEvent(appContext, REPORT_KEY, params, true);
        }
    }

    /**
     * URLs longer than 2048 characters yield null, which doPreFetch skips; shorter ones are
     * encrypted by SecuritySdkManager.
     */
    private String transformVshopUrl(String vshopUrl) {
        if (vshopUrl.length() > 2048) {
            return null;
        }
        return SecuritySdkManager.aesEncryptUrl(vshopUrl);
    }
}
