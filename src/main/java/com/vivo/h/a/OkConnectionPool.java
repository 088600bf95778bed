package com.vivo.h.a;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

/**
 * The connection pool of this obfuscated OkHttp build (ConnectionPool); it hands on to okhttp3.
 * This build also counts the connections in use per host and tells its listener of each change.
 */
public final class OkConnectionPool {
    final ConnectionPool pool;
    private final Map<String, Integer> connections = new HashMap<>();
    private ConnectionStatusListener listener;

    public OkConnectionPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
    }

    /** sets the listener told of every change in the connections in use */
    public synchronized void setConnectionListener(ConnectionStatusListener listener) {
        this.listener = listener;
    }

    /** a connection to host was taken (delta 1) or given back (delta -1) */
    void updateConnections(String host, int delta) {
        Map<String, Integer> status;
        ConnectionStatusListener current;
        synchronized (this) {
            Integer count = connections.get(host);
            int next = (count == null ? 0 : count) + delta;
            if (next > 0) {
                connections.put(host, next);
            } else {
                connections.remove(host);
            }
            status = new HashMap<>(connections);
            current = listener;
        }
        if (current != null) {
            current.onConnectionStatusChanged(status);
        }
    }

    /**
     * Told of the connections in use, host to count.
     */
    public interface ConnectionStatusListener {
        void onConnectionStatusChanged(Map<String, Integer> connectionStatus);
    }
}
