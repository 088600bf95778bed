/*
 * Resolves a host name to ip addresses through the configured http dns servers using an account id
 * and token, sending GET requests through the inherited client. resolve checks the account id,
 * secret key, server list and token. requestIps then builds each url with buildUrl, sends it,
 * decrypts the body when https is off, and parses it together with the host name. Over http the
 * looked-up host is encrypted into the url and the reply is decrypted with the secret key. Over
 * https both stay plain and the token is sent instead.
 */
package com.vivo.h.a.b.f.a;

import android.text.TextUtils;

import com.vivo.h.a.b.f.Dispatcher;
import com.vivo.h.a.b.f.HttpDnsConfig;
import com.vivo.h.a.b.f.HttpDnsConstants;
import com.vivo.h.a.b.f.HttpDnsResult;
import com.vivo.h.a.b.f.HybridMessage;
import com.vivo.h.a.b.j.ResultCallback;
import com.vivo.proxy.system.CryptoUtils;
import com.vivo.proxy.system.MessageTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class TencentResolver extends BaseResolver {
    /**
     * Null means either missing settings or no server returned addresses. Only the callback's
     * resolve info tells the two apart.
     */
    public String[] resolve(String host, ResultCallback callback) {
        if (HttpDnsConfig.getInstance().getAccountId().isEmpty()
                || HttpDnsConfig.getInstance().getSecretKey().isEmpty()
                || HttpDnsConfig.getInstance().getServerList().size() == 0
                || HttpDnsConfig.getInstance().getToken().isEmpty()) {
            MessageTask.info("TencentHttpDns", "tencent http dns request parameters is null");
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
     * Synchronized per instance; servers are tried in list order until one yields a non-empty
     * result. IO and JSON failures are recorded and the loop moves on.
     */
    public synchronized HttpDnsResult requestIps(String host, ResultCallback callback) {
        HttpDnsResult ipResult = null;
        Dispatcher dispatcher = new HybridMessage();
        ArrayList<String> hostServers = HttpDnsConfig.getInstance().getServerList();
        if (hostServers != null && hostServers.size() > 0) {
            ipResult = null;
            for (String server : hostServers) {
                try {
                    // A request for a dns server's own name stops the loop at once and yields
                    // null.
                    if (TextUtils.equals(host, server)) {
                        MessageTask.info("TencentHttpDns",
                                "can not use http dns because the request domain equals to http dns server");
                        ipResult = null;
                        break;
                    }
                    callback.addResolveInfo(server);
                    String responseData = sendRequest(buildUrl(server, host, callback), server, callback);
                    // Without https the response comes back encrypted with the secret key
                    if (!HttpDnsConfig.getInstance().isHttps()) {
                        responseData = CryptoUtils.decrypt(
                                responseData, HttpDnsConfig.getInstance().getSecretKey());
                    }
                    // The parser receives the looked-up host along with the body.
                    ipResult = dispatcher.parseTencentResponse(host, responseData);
                    if (ipResult == null) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
                    }
                    if (ipResult != null && !ipResult.isEmpty()) {
                        callback.addResolveInfo(HttpDnsConstants.STATUS_SUCCESS);
                        break;
                    }
                } catch (IOException e) {
                    MessageTask.error("TencentHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_IO_ERROR);
                } catch (JSONException e) {
                    MessageTask.error("TencentHttpDns", e);
                    callback.addResolveInfo(HttpDnsConstants.STATUS_JSON_ERROR);
                }
            }
        }
        // Failing servers leave ipResult as it was, so an empty reply from an earlier server ends
        // up here and becomes null.
        if (ipResult != null && ipResult.isEmpty()) {
            // 请求后发现返回结果ipResult为空，也记下错误日志
            callback.addResolveInfo(HttpDnsConstants.STATUS_RESULT_EMPTY);
            MessageTask.warn("TencentHttpDns", "http dns result ip is empty");
            ipResult = null;
        }
        return ipResult;
    }

    /**
     * Example with server s1, host h, account a and token k. Over https it gives PREFIX_HTTPS +
     * "s1/d?dn=h&id=a&token=k". Over http it gives PREFIX_HTTP + "s1/d?dn=" + the encrypted h +
     * "&id=a", with no token. This choice and the decryption in requestIps both read isHttps.
     */
    private String buildUrl(String url, String host, ResultCallback callback) {
        if (HttpDnsConfig.getInstance().isHttps()) {
            callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTPS);
            return HttpDnsConstants.PREFIX_HTTPS + url + "/d?dn=" + host + "&id="
                    + HttpDnsConfig.getInstance().getAccountId() + "&token=" + HttpDnsConfig.getInstance().getToken();
        } else {
            callback.addRequestInfo(HttpDnsConstants.PREFIX_HTTP);
            String encodedHost = CryptoUtils.encrypt(host, HttpDnsConfig.getInstance().getSecretKey());
            return HttpDnsConstants.PREFIX_HTTP + url + "/d?dn=" + encodedHost + "&id="
                    + HttpDnsConfig.getInstance().getAccountId();
        }
    }

    /**
     * Delegates unchanged to BaseResolver, which sends the server name as the Host header.
     */
    @Override
    protected String sendRequest(String requestUrl, String host, ResultCallback callback) throws IOException {
        return super.sendRequest(requestUrl, host, callback);
    }

}
