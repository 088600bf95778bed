package com.vivo.httpdns.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.h.a.b.f.a.AliResolver;
import com.vivo.h.a.b.f.a.BaiduResolver;
import com.vivo.h.a.b.f.a.InternalResolver;
import com.vivo.h.a.b.f.a.TencentResolver;
import com.vivo.h.a.b.j.ResultCallback;
import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.Callback;
import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.DegradationFilter;
import com.vivo.httpdns.event.DnsEvent;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.test.ApiInterface;
import com.vivo.proxy.system.ContextHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves hosts for HttpDnsService: a custom service first, then the internal, Ali, Tencent and
 * Baidu resolvers in turn (each with the servers of HttpDnsConfig), stopping at the first that
 * finds addresses. A host the degradation filter names is not resolved here. Each lookup is
 * handed to the collector as an event.
 */
public final class HttpDnsManager {
    private static final String TAG = "HttpDnsManager";
    private static final HttpDnsManager INSTANCE = new HttpDnsManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ConfigOptions configOptions;
    private volatile ApiInterface apiInterface;
    private volatile BaseCollector collector;
    private volatile DegradationFilter degradationFilter;
    private volatile boolean initialized;

    private final InternalResolver internalResolver = new InternalResolver();
    private final AliResolver aliResolver = new AliResolver();
    private final TencentResolver tencentResolver = new TencentResolver();
    private final BaiduResolver baiduResolver = new BaiduResolver();

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, ConfigOptions options) {
        if (context == null) {
            return false;
        }
        ContextHolder.setContext(context);
        configOptions = options;
        initialized = true;
        return true;
    }

    public void updateConfigOptions(ConfigOptions options) {
        configOptions = options;
    }

    public void setApiInterface(ApiInterface api) {
        apiInterface = api;
    }

    public void setCollector(BaseCollector baseCollector) {
        collector = baseCollector;
    }

    public void setDegradationFilter(DegradationFilter filter) {
        degradationFilter = filter;
    }

    /**
     * The addresses of the host, or null when HTTP DNS is not set up, is skipped for the host, or
     * finds none.
     */
    public String[] getIpsByHostSync(String hostName) {
        if (!initialized || TextUtils.isEmpty(hostName)) {
            return null;
        }
        DegradationFilter filter = degradationFilter;
        if (filter != null && filter.shouldDegradeHttpDNS(hostName)) {
            HttpDnsLogger.debug(TAG, "degrade http dns for " + hostName);
            return null;
        }
        long start = SystemClock.elapsedRealtime();
        ResultCallback trail = new ResultCallback();
        String[] ips = null;
        ApiInterface api = apiInterface;
        if (api != null) {
            ips = api.getIpsByHost(hostName);
        }
        if (isEmpty(ips)) {
            ips = internalResolver.resolve(hostName, trail);
        }
        if (isEmpty(ips)) {
            ips = aliResolver.resolve(hostName, trail);
        }
        if (isEmpty(ips)) {
            ips = tencentResolver.resolve(hostName, trail);
        }
        if (isEmpty(ips)) {
            ips = baiduResolver.resolve(hostName, trail);
        }
        if (isEmpty(ips)) {
            ips = null;
        }
        BaseCollector current = collector;
        if (current != null) {
            current.dealEvent(new DnsEvent(hostName, ips, SystemClock.elapsedRealtime() - start,
                    trail.getResolveInfo(), trail.getRequestInfo()));
        }
        return ips;
    }

    public void getIpsByHostAsync(final String hostName, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String[] ips = getIpsByHostSync(hostName);
                if (callback != null) {
                    callback.onResult(hostName, ips);
                }
            }
        });
    }

    private static boolean isEmpty(String[] ips) {
        return ips == null || ips.length == 0;
    }
}
