/*
 * Keeps one OkHttpConnector per app id, created on first use and never removed, and routes each
 * static entry point to the connector for the given app id. openConnection takes the app id from
 * the spec and returns null for a null spec.
 */
package com.vivo.popcorn.io.connection.impl;

import com.vivo.popcorn.export.listener.ConnectionListener;
import com.vivo.popcorn.io.http.HttpDataSource;
import com.vivo.popcorn.io.http.HttpDataSpec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OkHttpConnectorPool {
    private static Map<String, OkHttpConnector> connectors =
            Collections.synchronizedMap(new HashMap<String, OkHttpConnector>());
    private OkHttpConnectorPool() {
    }

    /**
     * Double-checked creation: the second lookup under the class lock stops two threads from both
     * creating a connector for the same new app id, and the synchronized map keeps the unlocked
     * first read consistent.
     */
    private static OkHttpConnector getConnector(String appId) {
        OkHttpConnector connector = connectors.get(appId);
        if (connector == null) {
            synchronized (OkHttpConnectorPool.class) {
                connector = connectors.get(appId);
                if (connector == null) {
                    connector = new OkHttpConnector(appId);
                    connectors.put(appId, connector);
                }
            }
        }
        return connector;
    }

    public static OkHttpConnection openConnection(HttpDataSpec spec) throws Exception {
        if (spec == null) {
            return null;
        }
        return getConnector(spec.appId()).makeConnection(spec);
    }

    public static void setConnectionListener(String appId, ConnectionListener listener) {
        getConnector(appId).setConnectionListener(listener);
    }

    public static void setKeepAlive(String appId, HttpDataSource dataSource, boolean keepAlive) {
        getConnector(appId).setKeepAlive(dataSource, keepAlive);
    }

    public static void addDnsOverride(String appId, String host, String ip) throws Exception {
        getConnector(appId).addDnsOverride(host, ip);
    }
}
