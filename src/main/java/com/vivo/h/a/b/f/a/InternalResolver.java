/*
 * Resolves a host name to ip addresses by posting a signed JSON query to each configured server's
 * index path. resolve requires only the server list and secret key. requestIps then tries the
 * servers in order: buildIndexUrl forms the url, postSignedQuery signs the host and sends the
 * body, and the dispatcher parses the reply. This class keeps its own lazily built client. Its
 * hostname check also accepts a server reached by ip address when the certificate matches a fixed
 * service domain.
 */
package com.vivo.h.a.b.f.a;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.h.a.OkResponse;
import com.vivo.h.a.b.f.Dispatcher;
import com.vivo.h.a.b.f.HttpDnsConfig;
import com.vivo.h.a.b.f.HttpDnsConstants;
import com.vivo.h.a.b.f.HttpDnsResult;
import com.vivo.h.a.b.f.HybridMessage;
import com.vivo.h.a.b.f.SignResult;
import com.vivo.h.a.b.f.SignUtils;
import com.vivo.h.a.b.j.ResultCallback;
import com.vivo.proxy.system.ContextHolder;
import com.vivo.proxy.system.MessageTask;
import com.vivo.h.a.OkMediaType;
import com.vivo.h.a.OkClient;
import com.vivo.h.a.OkRequest;
import com.vivo.h.a.OkRequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalResolver {

    /**
     * Separate from the client in BaseResolver. It is built on the first post with 3 second
     * timeouts and then reused by every instance.
     */
    private static OkClient httpClient;

    /**
     * Returns null for missing settings or a lookup with no addresses. The account id is not
     * checked here.
     */
    public String[] resolve(String host, ResultCallback callback) {
        if (HttpDnsConfig.getInstance().getServerList().size() == 0
                || HttpDnsConfig.getInstance().getSecretKey().isEmpty()) {
            callback.addResolveInfo(HttpDnsConstants.STATUS_PARAMS_EMPTY);
            return null;
        }
        HttpDnsResult ipResult = requestIps(host, callback);
        String[] ips = null;
        if (ipResult != null && !ipResult.isEmpty()) {
            ips = ipResult.getIps();
        }
        return ips;
    }

    /**
     * Servers are tried in list order until one yields addresses. A failed post records
     * STATUS_IO_ERROR or STATUS_JSON_ERROR and the loop continues with the next server.
     */
    public synchronized HttpDnsResult requestIps(String host, ResultCallback callback) {
        HttpDnsResult ipResult = null;
        Dispatcher dispatcher = new HybridMessage();
        ArrayList<String> hostServers = HttpDnsConfig.getInstance().getServerList();
        if (hostServers != null && hostServers.size() > 0) {
            ipResult = null;
            for (String server : hostServers) {
                try {
                    // Asking for a dns server's own name stops the loop at once and yields null,
                    // even if other servers remain.
                    if (TextUtils.equals(host, server)) {
                        MessageTask.info("InternalHttpDns",
                                "can not use http dns because the request domain equals to http dns server");
                        ipResult = null;
                        break;
                    }
                    callback.addResolveInfo(server);
                    // The looked-up host is signed and sent in the body. The server name only
                    // decides the Host header.
                    ipResult = dispatcher.parseInternalResponse(
                            postSignedQuery(buildIndexUrl(server, host, callback), host,
                                    server, callback));
                    if (ipResult == null) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
                    }
                    if (ipResult != null && !ipResult.isEmpty()) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_SUCCESS);
                        break;
                    }
                } catch (IOException e) {
                    MessageTask.error("InternalHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_IO_ERROR);
                } catch (JSONException e) {
                    MessageTask.error("InternalHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_JSON_ERROR);
                }
            }
        }
        // ipResult keeps the last parsed value when later servers fail, so an empty reply from an
        // earlier server can land here. It is logged and replaced with null.
        if (ipResult != null && ipResult.isEmpty()) {
            // 请求后发现返回结果ipResult为空，也记下错误日志
            callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
            MessageTask.warn("InternalHttpDns", "http dns result ip is empty");
            ipResult = null;
        }
        return ipResult;
    }

    /**
     * Only the scheme depends on configuration, and the host travels in the POST body rather than
     * the url. Example: server s1 over https gives PREFIX_HTTPS + "s1/index".
     */
    private String buildIndexUrl(String url, String host, ResultCallback callback) {
        if (HttpDnsConfig.getInstance().isHttps()) {
            callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTPS);
            return HttpDnsConstants.PREFIX_HTTPS
                    + url
                    + "/index";
        } else {
            callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTP);
            return HttpDnsConstants.PREFIX_HTTP
                    + url
                    + "/index";
        }
    }

    /**
     * Returns the response body. It returns the empty string, without sending anything, when
     * signing fails or no application context is available. That empty string is then handed to
     * the parser.
     */
    private String postSignedQuery(String indexUrl, String host, String originHost,
                                   ResultCallback callback)
            throws IOException {
        SignResult signedInfo =
                SignUtils.signInternal(HttpDnsConfig.getInstance().getSecretKey(), host);
        if (signedInfo == null || !signedInfo.isValid()) {
            MessageTask.warn("InternalHttpDns", "sign failed");
            return "";
        }
        // Defaults the Host header to the configured server name.
        String actualHost = originHost;
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }
        // A server given as an ip address still needs the service domain in the Host header
        if (com.vivo.h.a.a.OkUtil.verifyAsIpAddress(originHost)) {
            actualHost = "httpdns.service.example";
        }
        if (httpClient == null) {
            httpClient = new OkClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .hostnameVerifier(new HostnameVerifier() {
                        // Only the configured http dns servers with a matching certificate pass hostname verification
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Names outside the server list are rejected before any certificate
                            // check.
                            if (!isAllowedHost(hostname)) {
                                return false;
                            }
                            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            if (defaultVerifier.verify(hostname, session)) {
                                return true;
                            }
                            // Fallback for a server reached by ip address: the certificate may
                            // instead match the fixed service domain that the Host header carries
                            // for such servers.
                            return com.vivo.h.a.a.OkUtil.verifyAsIpAddress(hostname)
                                    && defaultVerifier.verify("httpdns.service.example", session);
                        }
                    })
                    .build();
        }

        try {
            // Besides the host, the body carries the signature's timestamp and sign, and the app's
            // package name as the from field.
            JSONObject jo = new JSONObject();
            jo.put("query", 4);
            jo.put("host", host);
            jo.put("timestamp", signedInfo.getTimestamp());
            jo.put("sign", signedInfo.getSign());
            jo.put("from", context.getPackageName());
            OkRequestBody requestBody = OkRequestBody.create(OkMediaType
                    .parse("application/json"), jo.toString());
            OkRequest request = new OkRequest.Builder()
                    .url(indexUrl)
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.9")
                    .addHeader("Host", actualHost)
                    .post(requestBody)
                    .build();
            OkResponse response = httpClient.newCall(request).execute();
            // The status code is recorded before the body is read. Any exception in this block,
            // runtime ones included, is rethrown as an IOException.
            callback.addRequestInfo(response.code());
            return response.body().string();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * With a missing or empty server list, every TLS hostname is refused.
     */
    private boolean isAllowedHost(String host) {
        ArrayList<String> hostServers = HttpDnsConfig.getInstance().getServerList();
        if (hostServers != null && hostServers.size() > 0) {
            return hostServers.contains(host);
        }
        return false;
    }
}
