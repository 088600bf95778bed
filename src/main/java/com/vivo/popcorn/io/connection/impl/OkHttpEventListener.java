/*
 * Forwards the HTTP client's per-call lifecycle events to the app's EventListener2, tagged with a
 * request id, each with the milliseconds since the call started. callStart records the start time
 * and reports the Range header if present; every later event maps to one fixed listener method,
 * for example dnsStart to reportStart, connectionAcquired to reportSeek and callEnd to
 * reportComplete. buildClient creates one instance per client with the request URL as the id.
 * Events are dropped when the listener is null, and the TLS start and end events report nothing.
 */
package com.vivo.popcorn.io.connection.impl;

import android.text.TextUtils;

import com.vivo.h.a.OkResponse;
import com.vivo.h.a.OkCall;
import com.vivo.h.a.OkConnection;
import com.vivo.h.a.OkEventListener;
import com.vivo.h.a.OkHandshake;
import com.vivo.h.a.OkProtocol;
import com.vivo.h.a.OkRequest;
import com.vivo.popcorn.export.listener.EventListener2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

class OkHttpEventListener extends OkEventListener {
    private final String requestId;
    private final EventListener2 listener;
    /**
     * Set by callStart and read by every later event, so all timings count from the most recent
     * callStart on this instance.
     */
    private long startNanos;
    public OkHttpEventListener(String requestId, EventListener2 listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    /**
     * Integer division truncates: 2,500,000 ns gives 2 ms. Before callStart(call) has run, startNanos is
     * 0, so the result counts from the nanoTime origin instead.
     */
    private long elapsedMillis() {
        return (System.nanoTime() - startNanos) / 1000000L;
    }

    @Override
    public void callStart(OkCall call) {
        super.callStart(call);
        // A Range value such as "bytes=0-1023" is sent to reportMessage unchanged, before the
        // clock starts.
        String range = call.request().header("Range");
        if (!TextUtils.isEmpty( range )) {
            if (listener != null) {
                listener.reportMessage(requestId, range);
            }
        }
        // Set after the super call and the Range report, so that work is not counted in later
        // timings.
        startNanos = System.nanoTime();
    }

    @Override
    public void requestBodyEnd(OkCall call, long timeout) {
        super.requestBodyEnd(call, timeout);
        if (listener != null) {
            // Reported through reportTimeout; the timeout argument is not passed on, only the
            // elapsed time.
            listener.reportTimeout(requestId, elapsedMillis());
        }
    }

    @Override
    public void responseHeadersEnd(OkCall call, OkResponse response) {
        super.responseHeadersEnd(call, response);
        if (listener != null) {
            listener.reportProgress(requestId, elapsedMillis());
        }
    }

    @Override
    public void connectionAcquired(OkCall call, OkConnection connection) {
        super.connectionAcquired(call, connection);
        if (listener != null) {
            listener.reportSeek(requestId, elapsedMillis());
        }
    }

    /**
     * Only delegates to the base, so the TLS handshake end is not reported; secureConnectStart
     * below does the same.
     */
    @Override
    public void secureConnectEnd(OkCall call, OkHandshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void requestHeadersEnd(OkCall call, OkRequest request) {
        super.requestHeadersEnd(call, request);
        if (listener != null) {
            listener.reportRetry(requestId, elapsedMillis());
        }
    }

    @Override
    public void callFailed(OkCall call, IOException e) {
        super.callFailed(call, e);
        if (listener != null) {
            // The failure goes out with its IOException through reportPauseError.
            listener.reportPauseError(requestId, elapsedMillis(), e);
        }
    }

    @Override
    public void dnsStart(OkCall call, String host) {
        super.dnsStart(call, host);
        if (listener != null) {
            // DNS start and end map to reportStart and reportPause.
            listener.reportStart(requestId, elapsedMillis());
        }
    }

    @Override
    public void dnsEnd(OkCall call, String host, List<InetAddress> addresses) {
        super.dnsEnd(call, host, addresses);
        if (listener != null) {
            listener.reportPause(requestId, elapsedMillis());
        }
    }

    @Override
    public void connectStart(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (listener != null) {
            // Socket connect start and end map to reportResume and reportStop; a failed connect
            // goes to reportStartError with its error.
            listener.reportResume(requestId, elapsedMillis());
        }
    }

    @Override
    public void connectEnd(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy, OkProtocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (listener != null) {
            listener.reportStop(requestId, elapsedMillis());
        }
    }

    @Override
    public void connectFailed(OkCall call, InetSocketAddress inetSocketAddress, Proxy proxy, OkProtocol protocol, IOException ioError) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioError);
        if (listener != null) {
            listener.reportStartError(requestId, elapsedMillis(), ioError);
        }
    }

    @Override
    public void secureConnectStart(OkCall call) {
        super.secureConnectStart(call);
    }


    @Override
    public void responseBodyEnd(OkCall call, long bytes) {
        super.responseBodyEnd(call, bytes);
        if (listener != null) {
            listener.reportSkip(requestId, elapsedMillis());
        }
    }

    @Override
    public void connectionReleased(OkCall call, OkConnection connection) {
        super.connectionReleased(call, connection);
        if (listener != null) {
            // Connection release maps to reportBuffer.
            listener.reportBuffer(requestId, elapsedMillis());
        }
    }

    @Override
    public void requestHeadersStart(OkCall call) {
        super.requestHeadersStart(call);
        if (listener != null) {
            listener.reportFinish(requestId, elapsedMillis());
        }
    }

    @Override
    public void requestBodyStart(OkCall call) {
        super.requestBodyStart(call);
        if (listener != null) {
            listener.reportSwitch(requestId, elapsedMillis());
        }
    }

    @Override
    public void responseHeadersStart(OkCall call) {
        super.responseHeadersStart(call);
        if (listener != null) {
            listener.reportCancel(requestId, elapsedMillis());
        }
    }

    @Override
    public void responseBodyStart(OkCall call) {
        super.responseBodyStart(call);
        if (listener != null) {
            listener.reportQuality(requestId, elapsedMillis());
        }
    }

    @Override
    public void callEnd(OkCall call) {
        super.callEnd(call);
        if (listener != null) {
            listener.reportComplete(requestId, elapsedMillis());
        }
    }
}
