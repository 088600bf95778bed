/*
 * Holds one configuration object per app package, backed by a ServerConfigStore named after that
 * package. It reports whether the proxy is enabled and gives a real app id, both read from the
 * store and cached in fields. reportOnce starts a single device-info upload per object, and the
 * reply handler writes results back through putInt and putString.
 */
package com.vivo.popcorn.config;

import android.text.TextUtils;

import com.vivo.popcorn.base.store.ConfigManager2;
import com.vivo.popcorn.base.store.ServerConfigStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class ProxyConfig {

    /**
     * Keyed by package name after a null or empty name is replaced by the default package, so all
     * such callers share one object.
     */
    private static final Map<String, ProxyConfig> instances = new ConcurrentHashMap<String, ProxyConfig>();
    private String appPackage;

    private boolean reported = false;
    private String realAppId = null;
    private int proxyState = -1;

    public static ProxyConfig get(String appPackage) {
        if (TextUtils.isEmpty(appPackage)) {
            appPackage = "com.vivo.popcorn";
        }
        // Double-checked: the lock-free lookup serves the common case, and the recheck under the
        // class lock stops two racing callers from creating different objects for one package.
        ProxyConfig config = instances.get(appPackage);
        if (config == null) {
            synchronized (ProxyConfig.class) {
                config = instances.get(appPackage);
                if (config == null) {
                    config = new ProxyConfig(appPackage);
                    instances.put(appPackage, config);
                }
            }
        }
        return config;
    }

    private ProxyConfig(String appPackage) {
        this.appPackage = appPackage;
    }

    ServerConfigStore getServerConfig() {
        return ConfigManager2.getInstance().getConfigStore("PopCorn_ServerConfigs_" + appPackage);
    }

    public void reportOnce(String appId) {
        // The flag lives only in memory, so reporting happens at most once per object and is not
        // persisted.
        if (reported) {
            return;
        }
        reported = true;
        ServerConfigFetcher.sendDeviceInfo(appId);
    }

    public boolean isProxyEnabled() {
        return getProxyState() == 1;
    }

    public String getRealAppId() {
        // Read from the store while the cached value is null or empty, with "playersdk" as the
        // default; a non-empty value is then kept without rereading.
        if (TextUtils.isEmpty(realAppId)) {
            realAppId = getServerConfig().getString("sRealAppId", "playersdk");
        }
        return realAppId;
    }


    public void putString(String key, String value) {
        // A null key or value is ignored and never reaches the store.
        if (key == null || value == null) {
            return ;
        }

        getServerConfig().putString(key, value);
    }

    public void putInt(String key, int value) {
        if (key == null) {
            return ;
        }
        getServerConfig().putInt(key, value);
    }

    private int getProxyState() {
        // -1 means not yet read. The stored value defaults to 1, which isProxyEnabled treats as
        // enabled. After the first read, later putInt calls do not change what this object
        // reports.
        if (proxyState == -1) {
            proxyState = getServerConfig().getInt("nProxyState", 1);
        }
        return proxyState;
    }

}
