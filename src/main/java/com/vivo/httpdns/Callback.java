package com.vivo.httpdns;

/**
 * Result of an asynchronous lookup: the addresses of the host, or null when none was found.
 */
public interface Callback {
    void onResult(String hostName, String[] ips);
}
