/*
 * Resolves host names for OkHttp, trying the HTTP DNS service first for selected hosts and falling
 * back to the system resolver. The shared instance, restricted to the fixed host set, is the
 * resolver of NetDataLoader's client. init supplies the application context, and only after that
 * can the httpDnsSwitch config flag turn HTTP DNS off. Every failure, empty answer or disabled
 * switch ends in Dns.SYSTEM, so a lookup fails only when system DNS fails as well.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.httpdns.HttpDnsService;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.ProcessUtils2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Dns;
import vivo.util.LogUtils;

public class HttpDnsResolver implements Dns {

    /**
     * Compared against the lowercased host, so entries must be written in lowercase to match.
     */
    private static final Set<String> httpDnsHosts = new HashSet<>();

    static {
        httpDnsHosts.add("rpk-server.example");
        httpDnsHosts.add("download-mirror.example");
        httpDnsHosts.add("game-server.example");
        httpDnsHosts.add("static-assets.example");
        httpDnsHosts.add("file-store.example");
    }

    private Context appContext;
    private boolean whitelistOnly;

    public HttpDnsResolver(boolean whitelistOnly) {
        this.whitelistOnly = whitelistOnly;
    }

    public void init(Context context) {
        // Until this runs, the config switch is never read and HTTP DNS stays enabled for listed
        // hosts.
        this.appContext = context.getApplicationContext();
    }

    private static final class SingletonHolder {
        static final HttpDnsResolver instance = new HttpDnsResolver(true);
    }

    public static HttpDnsResolver getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * An empty or null host never uses HTTP DNS; with whitelistOnly false, every other host does.
     */
    private boolean shouldUseHttpDns(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (!whitelistOnly) {
            return true;
        }
        return httpDnsHosts.contains(host.toLowerCase());
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        boolean bizDnsSwitch = true;
        if (appContext != null) {
            bizDnsSwitch = ConfigManager2
                    .getInstance(appContext)
                    .getBoolean("httpDnsSwitch", true);
        }
        if (shouldUseHttpDns(host) && bizDnsSwitch) {
            try {
                // Only the first returned IP is used; getAllByName on a literal address returns it
                // without another lookup.
                String[] ips = HttpDnsService.getIpsByHostSync(host);
                if (ips != null && ips.length > 0) {
                    List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ips[0]));
                    LogUtils.debug("OkHttpDns", "inetAddresses:" + inetAddresses);
                    return inetAddresses;
                } else {
                    LogUtils.debug("OkHttpDns", "HttpDnsService getIpsByHostSync failed:" + ProcessUtils2.getCurrentProcessName());
                }
            } catch (Exception ex) {
                // no-op
            }
        }
        return Dns.SYSTEM.lookup(host);
    }
}
