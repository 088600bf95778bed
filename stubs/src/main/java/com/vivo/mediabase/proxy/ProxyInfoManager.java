// Stand-in for com.vivo.mediabase.proxy.ProxyInfoManager of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase.proxy;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;

/**
 * The HTTP proxy the media SDKs send their requests through, set from rules: "host", "port",
 * optional "user" and "password", and optional "domains" (comma separated host suffixes the proxy
 * is limited to). No rules, or no host, means no proxy.
 */
public class ProxyInfoManager {
    private static final ProxyInfoManager INSTANCE = new ProxyInfoManager();
    private String host;
    private int port;
    private String user;
    private String password;
    private String[] domains;

    public static ProxyInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setProxy(Map<String, String> rules) {
        host = null;
        port = 0;
        user = null;
        password = null;
        domains = null;
        if (rules == null || TextUtils.isEmpty(rules.get("host"))) {
            return;
        }
        try {
            port = Integer.parseInt(rules.get("port"));
        } catch (NumberFormatException e) {
            return;
        }
        host = rules.get("host");
        user = rules.get("user");
        password = rules.get("password");
        String list = rules.get("domains");
        if (!TextUtils.isEmpty(list)) {
            domains = list.split(",");
        }
    }

    public synchronized boolean shouldUseProxy(String url) {
        if (host == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (domains == null) {
            return true;
        }
        String urlHost = Uri.parse(url).getHost();
        if (urlHost == null) {
            return false;
        }
        for (String domain : domains) {
            if (!TextUtils.isEmpty(domain) && urlHost.endsWith(domain.trim())) {
                return true;
            }
        }
        return false;
    }

    public synchronized Proxy getProxy() {
        if (host == null) {
            return Proxy.NO_PROXY;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * The Proxy-Authorization value ("Basic ...") for a URL that goes through the proxy, else
     * null.
     */
    public synchronized String getProxyAuthInfo(String url) {
        if (!shouldUseProxy(url) || TextUtils.isEmpty(user)) {
            return null;
        }
        String credentials = user + ":" + (password == null ? "" : password);
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }
}
