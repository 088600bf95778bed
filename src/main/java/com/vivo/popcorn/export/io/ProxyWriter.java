/*
 * Passes settings for one path to the static OkHttpConnectorPool: write adds a DNS override that
 * maps a domain to an ip, and addListener sets the connection listener for that path.
 */
package com.vivo.popcorn.export.io;

import com.vivo.popcorn.export.listener.ConnectionListener;
import com.vivo.popcorn.io.connection.impl.OkHttpConnectorPool;

public class ProxyWriter {
    private String path;

    public ProxyWriter(String path) {
        this.path = path;
    }

    public void write(String domain, String ip) throws Exception {
        OkHttpConnectorPool.addDnsOverride(path, domain, ip);
    }

    public void addListener(ConnectionListener listener) {
        OkHttpConnectorPool.setConnectionListener(path, listener);
    }
}
