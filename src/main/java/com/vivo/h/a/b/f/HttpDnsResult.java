package com.vivo.h.a.b.f;

/**
 * The addresses a server gave for one host, with their time to live in seconds.
 */
public class HttpDnsResult {
    public final String host;
    private final String[] ips;
    public final long ttl;
    /** Set by a resolver once the result is accepted. */
    public boolean resolved;

    public HttpDnsResult(String host, String[] ips, long ttl) {
        this.host = host;
        this.ips = ips == null ? new String[0] : ips;
        this.ttl = ttl;
    }

    public String[] getIps() {
        return ips;
    }

    public boolean isEmpty() {
        return ips.length == 0;
    }
}
