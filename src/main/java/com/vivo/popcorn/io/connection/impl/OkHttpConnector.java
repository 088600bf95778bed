/*
 * Opens HTTP connections for one app id, each time deriving a per-request client from a base
 * client so that timeouts, protocols, proxy, Cronet engine and event listener follow the app's
 * current RequestConfig. makeConnection builds a request from an HttpDataSpec, executes it,
 * follows 3xx redirects itself by looping with a new client and request, and wraps the final call
 * and response in an OkHttpConnection. Per-call reports get the Range header's bounds before they
 * go to the event listener and the report manager. setConnectionListener attaches to the
 * connection pool of the base client.
 */
package com.vivo.popcorn.io.connection.impl;

import android.text.TextUtils;

import com.vivo.h.a.a.OkUtil;
import com.vivo.h.a.OkResponse;
import com.vivo.h.a.OkRoute;
import com.vivo.h.a.b.f.UserAgentConfig;
import com.vivo.proxy.system.DnsOverrideIds;
import com.vivo.h.a.OkAuthenticator;
import com.vivo.h.a.OkCall;
import com.vivo.h.a.OkConnectionPool;
import com.vivo.h.a.OkClient;
import com.vivo.h.a.OkProtocol;
import com.vivo.h.a.OkRequest;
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

public class OkHttpConnector {
    private String appId;
    private OkClient client;
    OkHttpConnector(String appId) {
        this.appId = appId;
        // 60 s timeouts and a pool of up to 50 idle connections kept for 300 s
        OkClient.Builder builder = new OkClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        // Retries and redirect following are off in the base client; buildClient may turn them on
        // per request from the config.
        builder.retryOnConnectionFailure(false);
        builder.followSslRedirects(false);
        builder.connectionPool(new OkConnectionPool(50, 300L, TimeUnit.SECONDS));
        client = builder.build();
    }

    /**
     * Parses a header value such as "bytes=100-199": substring(6) drops the six-character "bytes="
     * prefix, leaving "100-199", so start is 100 and end is 199; "bytes=100-" splits into one part
     * and gives end -1. Both values go into the last entry of the report's requests_info array. A
     * parse or JSON error, such as a missing array, is logged and the report gets no range fields.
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
     * Builds a fresh client for one request from the base client, reading the app's RequestConfig
     * and event listener on each call, so config changes apply to the next request. The URL picks
     * the proxy and becomes the event listener's request id. The user agent is set through a
     * static UserAgentConfig call before the builder is made.
     */
    private OkClient buildClient(final String url) {
        final RequestConfig config = PlayerService.get(appId).settings().getRequestConfig();
        final EventListener2 listener = PlayerService.get(appId).listeners().eventListener();

        UserAgentConfig.setUserAgent(config.getUserAgent());
        OkClient.Builder builder = client.newBuilder();
        builder.eventListener(new OkHttpEventListener(url, listener));
        builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.connectTimeout(config.getConnTimeout(), TimeUnit.MILLISECONDS);
        // A Cronet engine is attached only after CronetManager.init; getEngine builds the engine
        // on its first call here.
        if (CronetManager.getInstance().isInitialized() &&
                CronetManager.getInstance().getEngine() != null) {
            builder.cronetEngine(CronetManager.getInstance().getEngine());
        }

        if (config.isKeepAlive()) {
            builder.writeTimeout(config.getMaxConnections(), TimeUnit.MILLISECONDS);
            builder.retryOnFailure(config.getRetryCount());
        }

        // With keep-alive, HTTP/2 is offered before HTTP/1.1; otherwise only HTTP/1.1 is allowed.
        List<OkProtocol> protocols = config.isKeepAlive()?
                OkUtil.immutableList(new OkProtocol[]{OkProtocol.HTTP_2, OkProtocol.HTTP_1_1}) :
                OkUtil.immutableList(new OkProtocol[]{OkProtocol.HTTP_1_1});
        builder.protocols(protocols);

        if (!config.isVerifySsl() && !ProxyInfoManager.getInstance().shouldUseProxy( url )) {
            builder.proxy(Proxy.NO_PROXY);
        }

        // For proxied URLs makeConnection already adds Proxy-Authorization to the request; the
        // authenticator below adds it again to the retried request when the proxy answers with a
        // challenge.
        if (ProxyInfoManager.getInstance().shouldUseProxy( url )) {
            builder.proxy( ProxyInfoManager.getInstance().getProxy() );
            // answers proxy challenges by repeating the request with proxy credentials
            builder.proxyAuthenticator(new OkAuthenticator() {
                @Override
                public OkRequest authenticate(OkRoute route, OkResponse response) {
                    OkRequest request = response.request();
                    return request.newBuilder()
                            .header("Proxy-Authorization", ProxyInfoManager.getInstance().getProxyAuthInfo(url))
                            .build();
                }
            });
        }
        // Client-level redirect following comes from the config; makeConnection still follows any
        // 3xx response that reaches it.
        builder.followRedirects(config.isAllowRedirect());
        return builder.build();
    }

    public void setConnectionListener(final ConnectionListener listener) {
        OkConnectionPool.ConnectionStatusListener poolListener = new OkConnectionPool.ConnectionStatusListener() {
            @Override
            public void onConnectionStatusChanged(Map<String, Integer> connectionStatus) {
                // A null listener is accepted; pool status maps are then dropped.
                if (listener != null) {
                    listener.onConnectionChanged(connectionStatus);
                }
            }
        };
        if (client.connectionPool() != null) {
            client.connectionPool().setConnectionListener(poolListener);
        }
    }

    /**
     * Only data sources whose current connection is an OkHttpConnection are affected; a null
     * source or other ResponseInfo types are ignored.
     */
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
        OkClient requestClient = buildClient(DnsOverrideIds.requestId(ip, host));
        requestClient.addDnsOverride(ip, host);
    }

    /**
     * Each loop pass builds a new client and request for the current URL and executes the call
     * synchronously. A 300, 301, 302, 303, 307 or 308 response with a Location header is closed
     * and the loop runs again against the resolved location; any other code, a missing Location or
     * reaching the redirect limit returns the last response, unclosed, inside an OkHttpConnection
     * that then owns it. On an exception the held response is closed and the exception is
     * rethrown.
     */
    public OkHttpConnection makeConnection(HttpDataSpec spec) throws Exception {
        PlayerLog.info("OkHttps", "makeConnection appId " + appId + ", " + "range:" + spec.range());
        final RequestConfig config = PlayerService.get(appId).settings().getRequestConfig();
        final EventListener2 listener = PlayerService.get(appId).listeners().eventListener();

        String url = ConnectionUtils.appendQuery(spec.url(), spec.params());
        OkResponse response = null;
        try {
            int redirectIndex = 0;
            while (true) {
                // Captured per pass, so the report callback and relative Location resolution use
                // this pass's URL even after url is reassigned.
                final String requestUrl = url;
                OkClient requestClient = buildClient(url);
                OkRequest.Builder requestBuilder = new OkRequest.Builder().url( url );
                if (ProxyInfoManager.getInstance().shouldUseProxy( spec.url() )) {
                    requestBuilder.addHeader("Proxy-Authorization", ProxyInfoManager.getInstance().getProxyAuthInfo(url));
                }

                // Headers with an empty name or value are skipped; values are logged only in debug
                // mode.
                for (ValuePair header : spec.headers()) {
                    String name = header.name();
                    String value = header.value();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        requestBuilder.addHeader(name, value);
                        if (PlaySDKConfig.getInstance().isDebug()) {
                            PlayerLog.info("OkHttps", " name = " + name + " value = " + value);
                        }
                    }
                }
                final OkRequest request = requestBuilder.build();
                // Tags each call report with the Range header bounds, sends it to the event
                // listener under this pass's URL, and queues it as a delayed download-info event
                // for this app.
                OkCall call = requestClient.newCall(request, new com.vivo.h.a.b.j.CallReportCallback() {
                    @Override
                    public void onReport(OkResponse response, JSONObject report) throws Exception {
                        applyRangeInfo(report, request.header("Range"));
                        listener.reportJson(requestUrl, report);
                        Map<String, String> reportMap = JsonParserUtils.toMap(report);
                        ReportManager.ReportInfo info = new ReportManager.ReportInfo(ReportConstants.REPORT_NAME_DOWNLOAD_INFO, reportMap);
                        ReportManager.get(appId).onSingleDelayEvent(info);
                    }
                }, config.isStrictMode(), false);

                // QUIC is requested only for hosts in CronetManager's list, and isQuicHost answers
                // false until the engine has been built.
                if (CronetManager.getInstance().isQuicHost(url)) {
                    call.setQuic(true);
                }

                if (config.isRangeEnabledFlag()) {
                    call.setRangeEnabled(true);
                    call.setDiskId(spec.diskId());
                }

                call.setExtra(spec.extra());
                response = call.execute(true);
                if (response != null) {
                    int code = response.code();
                    if (code == 300 ||
                            code == 301 ||
                            code == 302 ||
                            code == 303 ||
                            code == 307 ||
                            code == 308) {
                        String location = response.header("Location");
                        url = TextUtils.isEmpty(location) ? location : new URL(new URL(requestUrl), location).toString();
                        // follow at most 20 redirects
                        if (!TextUtils.isEmpty(url) && ++redirectIndex < 20) {
                            // The redirect response is closed and nulled so the catch block never
                            // closes it a second time.
                            Utils.closeQuietly(response);
                            response = null;
                            continue;
                        }
                    }
                }
                // A null response from execute also ends here and yields a connection whose
                // accessors return their defaults.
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
