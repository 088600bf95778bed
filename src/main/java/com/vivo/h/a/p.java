package com.vivo.h.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * The event listener of this obfuscated OkHttp build (EventListener): each method does nothing
 * until overridden. v hands okhttp3's events on to it.
 */
public abstract class p {
    /** callStart */
    public void a(e_2 call) {
    }

    /** dnsStart */
    public void a(e_2 call, String domainName) {
    }

    /** dnsEnd */
    public void a(e_2 call, String domainName, List<InetAddress> inetAddressList) {
    }

    /** connectStart */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    /** secureConnectStart */
    public void b(e_2 call) {
    }

    /** secureConnectEnd */
    public void a(e_2 call, q handshake) {
    }

    /** connectEnd */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol) {
    }

    /** connectFailed */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol,
            IOException ioe) {
    }

    /** connectionAcquired */
    public void a(e_2 call, i connection) {
    }

    /** connectionReleased */
    public void b(e_2 call, i connection) {
    }

    /** requestHeadersStart */
    public void c(e_2 call) {
    }

    /** requestHeadersEnd */
    public void a(e_2 call, y request) {
    }

    /** requestBodyStart */
    public void d(e_2 call) {
    }

    /** requestBodyEnd */
    public void a(e_2 call, long byteCount) {
    }

    /** responseHeadersStart */
    public void e(e_2 call) {
    }

    /** responseHeadersEnd */
    public void a(e_2 call, aa response) {
    }

    /** responseBodyStart */
    public void f(e_2 call) {
    }

    /** responseBodyEnd */
    public void b(e_2 call, long byteCount) {
    }

    /** callEnd */
    public void g(e_2 call) {
    }

    /** callFailed */
    public void a(e_2 call, IOException ioe) {
    }
}
