/*
 * Forwards event reports and OkHttp call-lifecycle events to two providers that it looks up by
 * name from ProviderManager. The lookup happens once, in the private constructor, and that
 * constructor runs only when the holder class first initializes on the first getInstance call.
 * Every forwarding method reads its provider field and passes its arguments on unchanged, or does
 * nothing when that provider is null. Because the fields are set only once, a provider that is
 * registered after the first getInstance call is never seen.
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

import org.brivirel.runtime.ProviderManager;

public class NetworkReporter {
    /**
     * Set once in the constructor; while it is null, reportEvent and reportEventWithLevel drop
     * their reports.
     */
    private org.brivirel.common.net.NetworkReport reportProvider;
    /**
     * Set once in the constructor; while it is null, each lifecycle method below does nothing.
     */
    private org.brivirel.common.net.NetworkMonitor monitorProvider;

    private NetworkReporter() {
        // If a provider registered under this name does not implement the interface, the cast
        // throws, and the holder's static initializer then fails for every later getInstance call.
        reportProvider = (NetworkReport) ProviderManager.getDefault().getProvider("NetworkReport");
        monitorProvider = (NetworkMonitor) ProviderManager.getDefault().getProvider("NetworkMonitor");
    }

    /**
     * The JVM initializes InstanceHolder lazily and only once, so the first call builds the single
     * instance, even when several threads call at the same time.
     */
    public static NetworkReporter getInstance() {
        return NetworkReporter.InstanceHolder.instance;
    }

    public void reportEvent(String event, String msg) {
        // Reports at a fixed level of 2.
        this.reportEventWithLevel(event, msg, 2);
    }

    public void reportEventWithLevel(String event, String msg, int level) {
        if (this.reportProvider != null) {
            this.reportProvider.reportEvent(event, msg, level);
        }
    }

    /**
     * This method and every lifecycle method after it follow the same pattern: forward to the
     * monitor when it is present, with no return value and no exception added by this class.
     */
    public void callStart(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.callStart(call);
        }
    }

    public void dnsStart(okhttp3.Call call, String domainName) {
        if (this.monitorProvider != null) {
            this.monitorProvider.dnsStart(call, domainName);
        }
    }

    public void dnsEnd(okhttp3.Call call, String domainName, List<InetAddress> inetAddressList) {
        if (this.monitorProvider != null) {
            this.monitorProvider.dnsEnd(call, domainName, inetAddressList);
        }
    }

    public void connectStart(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (this.monitorProvider != null) {
            this.monitorProvider.connectStart(call, inetSocketAddress, proxy);
        }
    }

    public void callEnd(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.callEnd(call);
        }
    }

    public void secureConnectEnd(okhttp3.Call call, Handshake handshake) {
        if (this.monitorProvider != null) {
            this.monitorProvider.secureConnectEnd(call, handshake);
        }
    }

    public void connectEnd(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (this.monitorProvider != null) {
            this.monitorProvider.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    /**
     * The IOException is passed on and is not rethrown, so the caller's own error handling stays
     * the same.
     */
    public void connectFailed(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (this.monitorProvider != null) {
            this.monitorProvider.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    public void connectionAcquired(okhttp3.Call call, Connection connection) {
        if (this.monitorProvider != null) {
            this.monitorProvider.connectionAcquired(call, connection);
        }
    }

    public void connectionReleased(okhttp3.Call call, Connection connection) {
        if (this.monitorProvider != null) {
            this.monitorProvider.connectionReleased(call, connection);
        }
    }

    public void requestHeadersStart(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.requestHeadersStart(call);
        }
    }

    public void requestHeadersEnd(okhttp3.Call call, Request request) {
        if (this.monitorProvider != null) {
            this.monitorProvider.requestHeadersEnd(call, request);
        }
    }

    public void requestBodyStart(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.requestBodyStart(call);
        }
    }

    public void requestBodyLength(okhttp3.Call call, long length) {
        if (this.monitorProvider != null) {
            this.monitorProvider.requestBodyLength(call, length);
        }
    }

    public void responseHeadersStart(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.responseHeadersStart(call);
        }
    }

    public void responseHeadersEnd(okhttp3.Call call, Response response) {
        if (this.monitorProvider != null) {
            this.monitorProvider.responseHeadersEnd(call, response);
        }
    }

    public void responseBodyStart(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.responseBodyStart(call);
        }
    }

    public void responseBodyLength(okhttp3.Call call, long length) {
        if (this.monitorProvider != null) {
            this.monitorProvider.responseBodyLength(call, length);
        }
    }

    public void responseBodyEnd(okhttp3.Call call) {
        if (this.monitorProvider != null) {
            this.monitorProvider.responseBodyEnd(call);
        }
    }

    public void callFailed(okhttp3.Call call, IOException ioe) {
        if (this.monitorProvider != null) {
            this.monitorProvider.callFailed(call, ioe);
        }
    }

    /**
     * Holds the single instance, so that creating it waits until getInstance first loads this
     * class.
     */
    private static class InstanceHolder {
        static final NetworkReporter instance = new NetworkReporter();
        private InstanceHolder() {

        }
    }
}
