package com.vivo.proxy.system;

/**
 * Names a DNS override (host pinned to an ip) as the id its requests are reported under.
 */
public class DnsOverrideIds {
    public static String requestId(String ip, String host) {
        return "http://" + host + "/?ip=" + ip;
    }
}
