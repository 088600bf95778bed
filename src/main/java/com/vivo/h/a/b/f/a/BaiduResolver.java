/*
 * Resolves a host name to ip addresses through the configured http dns servers, using a signed v3
 * resolve query. resolve requires the account id, server list and secret key. requestIps then
 * tries each server in list order: buildSignedUrl forms the url, the inherited sendRequest fetches
 * it, and the dispatcher's Baidu parser reads the reply. The walk ends at the first server that
 * returns addresses. Server names and status codes are recorded on the callback throughout, so it
 * holds the full trail of attempts.
 */
package com.vivo.h.a.b.f.a;

import android.text.TextUtils;

import com.vivo.h.a.b.f.Dispatcher;
import com.vivo.h.a.b.f.HttpDnsConfig;
import com.vivo.h.a.b.f.HttpDnsConstants;
import com.vivo.h.a.b.f.HttpDnsResult;
import com.vivo.h.a.b.f.HybridMessage;
import com.vivo.h.a.b.f.SignResult;
import com.vivo.h.a.b.f.SignUtils;
import com.vivo.h.a.b.j.ResultCallback;
import com.vivo.proxy.system.MessageTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class BaiduResolver extends BaseResolver {
    /**
     * A null return covers both missing settings and a lookup that found nothing. The callback's
     * resolve info tells the two apart.
     */
    public String[] resolve(String host, ResultCallback callback) {
        if (HttpDnsConfig.getInstance().getAccountId().isEmpty()
                || HttpDnsConfig.getInstance().getServerList().size() == 0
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
     * Synchronized per instance. Example with servers s1 and s2: s1 returns a reply that parses to
     * an empty result, so s1 is recorded and the loop continues. s2 throws a JSONException, so
     * STATUS_JSON_ERROR is recorded. ipResult still holds s1's empty result, and the check after
     * the loop turns it into null.
     */
    public synchronized HttpDnsResult requestIps(String host, ResultCallback callback) {
        HttpDnsResult ipResult = null;
        Dispatcher dispatcher = new HybridMessage();
        ArrayList<String> hostServers = HttpDnsConfig.getInstance().getServerList();
        if (hostServers != null && hostServers.size() > 0) {
            ipResult = null;
            for (String server : hostServers) {
                try {
                    // Looking up the name of a dns server ends the whole loop, even when other
                    // servers remain, and the method returns null.
                    if (TextUtils.equals(host, server)) {
                        MessageTask.info("BaiduHttpDns",
                                "can not use http dns because the request domain equals to http dns server");
                        ipResult = null;
                        break;
                    }
                    callback.addResolveInfo(server);
                    // The server name doubles as the Host header value in sendRequest.
                    ipResult = dispatcher.parseBaiduResponse(sendRequest(
                            buildSignedUrl(server, host, callback), server, callback));
                    if (ipResult == null) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
                    }
                    if (ipResult != null && !ipResult.isEmpty()) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_SUCCESS);
                        // Only a non-empty result is flagged resolved before it is returned.
                        ipResult.resolved = true;
                        break;
                    }
                } catch (IOException e) {
                    MessageTask.error("BaiduHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_IO_ERROR);
                } catch (JSONException e) {
                    MessageTask.error("BaiduHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_JSON_ERROR);
                }
            }
        }
        // An empty result can come from the last server that parsed a reply, not only the final
        // one tried. It is logged and replaced with null so callers see no empty result.
        if (ipResult != null && ipResult.isEmpty()) {
            // 请求后发现返回结果ipResult为空，也记下错误日志
            callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
            MessageTask.info("BaiduHttpDns", "http dns result ip is empty");
            ipResult = null;
        }
        return ipResult;
    }

    /**
     * Both branches build the same query and differ only in the scheme prefix. Each carries the
     * account id, the host as dn, and the signature's timestamp and sign. Example with server s1,
     * account a and host h: PREFIX_HTTPS +
     * "s1/v3/resolve?account_id=a&dn=h&t=<timestamp>&sign=<sign>".
     */
    private String buildSignedUrl(String url, String host, ResultCallback callback) {
        SignResult signedInfo =
                SignUtils.signBaidu(HttpDnsConfig.getInstance().getSecretKey(), host);
        if (signedInfo != null && signedInfo.isValid()) {
            if (HttpDnsConfig.getInstance().isHttps()) {
                callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTPS);
                return HttpDnsConstants.PREFIX_HTTPS
                        + url
                        + "/v3/resolve?account_id="
                        + HttpDnsConfig.getInstance().getAccountId()
                        + "&dn="
                        + host
                        + "&t="
                        + signedInfo.getTimestamp()
                        + "&sign="
                        + signedInfo.getSign();
            } else {
                callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTP);
                return HttpDnsConstants.PREFIX_HTTP
                        + url
                        + "/v3/resolve?account_id="
                        + HttpDnsConfig.getInstance().getAccountId()
                        + "&dn="
                        + host
                        + "&t="
                        + signedInfo.getTimestamp()
                        + "&sign="
                        + signedInfo.getSign();
            }
        } else {
            // With no valid signature the empty string is handed on as the request url.
            MessageTask.warn("BaiduHttpDns", "sign failed");
            return "";
        }
    }

    /**
     * Delegates unchanged to BaseResolver's client.
     */
    @Override
    protected String sendRequest(String requestUrl, String host, ResultCallback callback) throws IOException {
        return super.sendRequest(requestUrl, host, callback);
    }
}
