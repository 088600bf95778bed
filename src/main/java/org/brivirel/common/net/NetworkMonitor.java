/*
 * Declares the callbacks a network monitor receives over the life of an OkHttp call, from call
 * start through DNS lookup, connecting, TLS handshake, request and response headers and bodies, to
 * the call ending or failing. Every method takes the okhttp3.Call as its first argument, so an
 * implementation can tie separate events to the same call.
 */
package org.brivirel.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public interface NetworkMonitor extends NetworkMonitorProvider {
    void callStart(okhttp3.Call call);

    void requestBodyLength(okhttp3.Call call, long length);

    void callFailed(okhttp3.Call call, IOException ioe);

    void dnsStart(okhttp3.Call call, String domainName);

    void dnsEnd(okhttp3.Call call, String domainName, List<InetAddress> inetAddressList);

    void connectStart(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy);

    void connectEnd(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol);

    /**
     * Both failure callbacks carry the IOException that ended the step, and connectFailed also
     * carries the address, proxy and protocol that were being tried.
     */
    void connectFailed(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe);

    void connectionAcquired(okhttp3.Call call, Connection connection);

    void secureConnectEnd(okhttp3.Call call, Handshake handshake);

    void requestHeadersEnd(okhttp3.Call call, Request request);

    void responseHeadersEnd(okhttp3.Call call, Response response);

    void callEnd(okhttp3.Call call);

    void responseBodyLength(okhttp3.Call call, long length);

    void connectionReleased(okhttp3.Call call, Connection connection);

    void requestHeadersStart(okhttp3.Call call);

    void requestBodyStart(okhttp3.Call call);

    void responseHeadersStart(okhttp3.Call call);

    void responseBodyStart(okhttp3.Call call);

    void responseBodyEnd(okhttp3.Call call);
}
