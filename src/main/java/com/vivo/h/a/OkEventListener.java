package com.vivo.h.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * The event listener of this obfuscated OkHttp build (EventListener): each method does nothing
 * until overridden. OkClient hands okhttp3's events on to it.
 */
public abstract class OkEventListener {
    /** callStart */
    public void callStart(OkCall call) {
    }

    /** dnsStart */
    public void dnsStart(OkCall call, String domainName) {
    }

    /** dnsEnd */
    public void dnsEnd(OkCall call, String domainName, List<InetAddress> inetAddressList) {
    }

    /** connectStart */
    public void connectStart(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    /** secureConnectStart */
    public void secureConnectStart(OkCall call) {
    }

    /** secureConnectEnd */
    public void secureConnectEnd(OkCall call, OkHandshake handshake) {
    }

    /** connectEnd */
    public void connectEnd(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy, OkProtocol protocol) {
    }

    /** connectFailed */
    public void connectFailed(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy, OkProtocol protocol,
            IOException ioe) {
    }

    /** connectionAcquired */
    public void connectionAcquired(OkCall call, OkConnection connection) {
    }

    /** connectionReleased */
    public void connectionReleased(OkCall call, OkConnection connection) {
    }

    /** requestHeadersStart */
    public void requestHeadersStart(OkCall call) {
    }

    /** requestHeadersEnd */
    public void requestHeadersEnd(OkCall call, OkRequest request) {
    }

    /** requestBodyStart */
    public void requestBodyStart(OkCall call) {
    }

    /** requestBodyEnd */
    public void requestBodyEnd(OkCall call, long byteCount) {
    }

    /** responseHeadersStart */
    public void responseHeadersStart(OkCall call) {
    }

    /** responseHeadersEnd */
    public void responseHeadersEnd(OkCall call, OkResponse response) {
    }

    /** responseBodyStart */
    public void responseBodyStart(OkCall call) {
    }

    /** responseBodyEnd */
    public void responseBodyEnd(OkCall call, long byteCount) {
    }

    /** callEnd */
    public void callEnd(OkCall call) {
    }

    /** callFailed */
    public void callFailed(OkCall call, IOException ioe) {
    }
}
