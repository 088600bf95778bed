package com.vivo.popcorn.io.connection.impl;

import android.text.TextUtils;

import com.vivo.h.a.a.c_2;
import com.vivo.h.a.aa;
import com.vivo.h.a.ac;
import com.vivo.h.a.b.f.m;
import com.vivo.proxy.system.l;
import com.vivo.h.a.b_2;
import com.vivo.h.a.e_2;
import com.vivo.h.a.j;
import com.vivo.h.a.v;
import com.vivo.h.a.w;
import com.vivo.h.a.y;
import com.vivo.mediabase.proxy.ProxyInfoManager;
import com.vivo.mediabase.report.ReportConstants;
import com.vivo.mediabase.report.ReportManager;
import com.vivo.mediabase.utils.JsonParserUtils;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.export.PlayerService;
import com.vivo.popcorn.export.listener.ConnectionListener;
import com.vivo.popcorn.export.listener.EventListener2;
import com.vivo.popcorn.export.settings.RequestConfig;
import com.vivo.popcorn.io.ResponseInfo;
import com.vivo.popcorn.io.ValuePair;
import com.vivo.popcorn.io.connection.ConnectionUtils;
import com.vivo.popcorn.io.cronet.CronetManager;
import com.vivo.popcorn.io.http.HttpDataSource;
import com.vivo.popcorn.io.http.HttpDataSpec;

import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per appId, created by OkHttpConnectorPool. The base client built here is copied for
 * every request and overridden with that app's current RequestConfig.
 */
public class OkHttpConnector {
    private String appId;
    private v client;
    OkHttpConnector(String appId) {
        this.appId = appId;
        // 60 s timeouts and a pool of up to 50 idle connections kept for 300 s
        v.a_2 builder = new v.a_2();
        builder.a(60000L, TimeUnit.MILLISECONDS);
        builder.b(60000L, TimeUnit.MILLISECONDS);
        builder.b(false);
        builder.a(false);
        builder.a(new j(50, 300L, TimeUnit.SECONDS));
        client = builder.a();
    }

    /**
     * Copies a Range header into the last entry of the report's requests_info. substring(6) skips
     * the "bytes=" prefix, so "bytes=100-199" gives 100 and 199, and "bytes=100-" gives 100 and
     * -1. A parse failure is only logged, so reporting goes on.
     */
    private static void applyRangeInfo(JSONObject json, String range) {
        if (json != null && !TextUtils.isEmpty( range )) {
            try {
                String rangeStr = range.substring(6);
                String[] rangeParts = rangeStr.split("-");
                if (rangeParts.length >= 1) {
                    long start = Long.parseLong( rangeParts[0] );
                    long end = -1;
                    if (rangeParts.length >= 2) {
                        end = Long.parseLong( rangeParts[1] );
                    }
                    JSONArray requestInfoArray = json.getJSONArray("requests_info");
                    if (requestInfoArray != null && requestInfoArray.length() > 0) {
                        requestInfoArray.getJSONObject(requestInfoArray.length() - 1).put("range_start", start);
                        requestInfoArray.getJSONObject(requestInfoArray.length() - 1).put("range_end", end);
                    }
                }
            } catch (Exception e) {
                PlayerLog.warnWithThrowable("OkHttps", e.getMessage(), e);
            }
        }
    }

    /**
     * Config and listener are read again on every call, so settings changed for an app apply to
     * the next request. Each client also gets its own OkHttpEventListener.
     */
    private v buildClient(final String url) {
        final RequestConfig config = PlayerService.get(appId).settings().getRequestConfig();
        final EventListener2 listener = PlayerService.get(appId).listeners().eventListener();

        m.a(config.getUserAgent());
        v.a_2 builder = client.y();
        builder.a(new OkHttpEventListener(url, listener));
        builder.b(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.a(config.getConnTimeout(), TimeUnit.MILLISECONDS);
        // The Cronet engine is attached only after CronetManager.init. The first getEngine call
        // here builds it.
        if (CronetManager.getInstance().isInitialized() &&
                CronetManager.getInstance().getEngine() != null) {
            builder.a(CronetManager.getInstance().getEngine());
        }

        // The retry count and the extra timed setting apply only with keep-alive.
        if (config.isKeepAlive()) {
            builder.c(config.getMaxConnections(), TimeUnit.MILLISECONDS);
            builder.a(config.getRetryCount());
        }

        // HTTP/2 is offered only with keep-alive; otherwise only HTTP/1.1.
        List<w> protocols = config.isKeepAlive()?
                c_2.a(new w[]{w.HTTP_2, w.HTTP_1_1}) :
                c_2.a(new w[]{w.HTTP_1_1});
        builder.a(protocols);

        // Proxy.NO_PROXY is set only when SSL verification is off and ProxyInfoManager has no
        // proxy for this URL.
        if (!config.isVerifySsl() && !ProxyInfoManager.getInstance().shouldUseProxy( url )) {
            builder.a(Proxy.NO_PROXY);
        }

        if (ProxyInfoManager.getInstance().shouldUseProxy( url )) {
            builder.a( ProxyInfoManager.getInstance().getProxy() );
            // answers proxy challenges by repeating the request with proxy credentials
            builder.a(new b_2() {
                @Override
                public y a(ac route, aa response) {
                    y request = response.a();
                    return request.e()
                            .a("Proxy-Authorization", ProxyInfoManager.getInstance().getProxyAuthInfo(url))
                            .b();
                }
            });
        }
        builder.c(config.isAllowRedirect());
        return builder.a();
    }

    public void setConnectionListener(final ConnectionListener listener) {
        j.a_2 poolListener = new j.a_2() {
            @Override
            public void a(Map<String, Integer> connectionStatus) {
                if (listener != null) {
                    listener.onConnectionChanged(connectionStatus);
                }
            }
        };
        if (client.p() != null) {
            client.p().a(poolListener);
        }
    }

    public void setKeepAlive(HttpDataSource dataSource, boolean keepAlive) {
        if (dataSource == null) {
            return;
        }
        ResponseInfo responseInfo = dataSource.connection();
        if (OkHttpConnection.class.isInstance(responseInfo)) {
            ((OkHttpConnection) responseInfo).setKeepAlive(keepAlive);
        }
    }

    public void addDnsOverride(String host, String ip) throws Exception {
        v requestClient = buildClient(l.a(ip, host));
        requestClient.a(ip, host);
    }

    /**
     * Follows redirects here. Each hop gets a new client and request carrying the same spec
     * headers. The caller owns the returned connection and must close it. On an exception the last
     * response is closed and the exception is rethrown.
     */
    public OkHttpConnection makeConnection(HttpDataSpec spec) throws Exception {
        PlayerLog.info("OkHttps", "makeConnection appId " + appId + ", " + "range:" + spec.range());
        final RequestConfig config = PlayerService.get(appId).settings().getRequestConfig();
        final EventListener2 listener = PlayerService.get(appId).listeners().eventListener();

        String url = ConnectionUtils.appendQuery(spec.url(), spec.params());
        aa response = null;
        try {
            int redirectIndex = 0;
            while (true) {
                // A fixed copy, because url is replaced on a redirect and the report callback must
                // credit the URL this hop requested.
                final String requestUrl = url;
                v requestClient = buildClient(url);
                y.a_2 requestBuilder = new y.a_2().a( url );
                // The proxy decision uses the original spec URL, not the current hop.
                if (ProxyInfoManager.getInstance().shouldUseProxy( spec.url() )) {
                    requestBuilder.b("Proxy-Authorization", ProxyInfoManager.getInstance().getProxyAuthInfo(url));
                }

                for (ValuePair header : spec.headers()) {
                    String name = header.name();
                    String value = header.value();
                    // Headers with an empty name or value are dropped.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        requestBuilder.b(name, value);
                        if (PlaySDKConfig.getInstance().isDebug()) {
                            PlayerLog.info("OkHttps", " name = " + name + " value = " + value);
                        }
                    }
                }
                final y request = requestBuilder.b();
                e_2 call = requestClient.a(request, new com.vivo.h.a.b.j.e_2() {
                    @Override
                    public void a(aa response, JSONObject report) throws Exception {
                        // The Range comes from this hop's request, so each report has its own
                        // range.
                        applyRangeInfo(report, request.a("Range"));
                        listener.reportJson(requestUrl, report);
                        Map<String, String> reportMap = JsonParserUtils.toMap(report);
                        ReportManager.ReportInfo info = new ReportManager.ReportInfo(ReportConstants.REPORT_NAME_DOWNLOAD_INFO, reportMap);
                        ReportManager.get(appId).onSingleDelayEvent(info);
                    }
                }, config.isStrictMode(), false);

                // QUIC is flagged only for hosts in CronetManager's list, and only once its engine
                // exists.
                if (CronetManager.getInstance().isQuicHost(url)) {
                    call.c(true);
                }

                if (config.isRangeEnabledFlag()) {
                    call.d(true);
                    call.a(spec.diskId());
                }

                call.a(spec.extra());
                response = call.a(true);
                if (response != null) {
                    int code = response.c();
                    // 304 is not in this list, so it is returned like any other response.
                    if (code == 300 ||
                            code == 301 ||
                            code == 302 ||
                            code == 303 ||
                            code == 307 ||
                            code == 308) {
                        // The counter is pre-incremented, so the response carrying the 20th
                        // redirect is returned as is. A redirect with no Location is also returned
                        // unchanged.
                        String location = response.a("Location");
                        url = TextUtils.isEmpty(location) ? location : new URL(new URL(requestUrl), location).toString();
                        // follow at most 20 redirects
                        if (!TextUtils.isEmpty(url) && ++redirectIndex < 20) {
                            Utils.closeQuietly(response);
                            response = null;
                            continue;
                        }
                    }
                }
                return new OkHttpConnection(call, response);
            }
        } catch (Exception e) {
            PlayerLog.warnWithThrowable("OkHttps", e.getMessage(), e);
            if (response != null) {
                Utils.closeQuietly(response);
            }
            throw e;
        }
    }
}
