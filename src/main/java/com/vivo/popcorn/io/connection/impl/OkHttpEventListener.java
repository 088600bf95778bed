package com.vivo.popcorn.io.connection.impl;

import android.text.TextUtils;

import com.vivo.h.a.aa;
import com.vivo.h.a.e_2;
import com.vivo.h.a.i;
import com.vivo.h.a.p;
import com.vivo.h.a.q;
import com.vivo.h.a.w;
import com.vivo.h.a.y;
import com.vivo.popcorn.export.listener.EventListener2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Passes lifecycle callbacks to EventListener2, tagged with the URL given as requestId, mostly
 * with milliseconds since the call started. A new instance is made for each built client, so
 * startNanos belongs to one request hop. A null listener just silences reporting.
 */
class OkHttpEventListener extends p {
    private final String requestId;
    private final EventListener2 listener;
    private long startNanos;
    public OkHttpEventListener(String requestId, EventListener2 listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    /**
     * Integer division truncates: 2,500,000 ns gives 2 ms. Before a(call) has run, startNanos is
     * 0, so the result counts from the nanoTime origin instead.
     */
    private long elapsedMillis() {
        return (System.nanoTime() - startNanos) / 1000000L;
    }

    /**
     * The Range is reported first and the clock starts after it. A missing or empty Range sends no
     * message.
     */
    @Override
    public void a(e_2 call) {
        super.a(call);
        String range = call.a().a("Range");
        if (!TextUtils.isEmpty( range )) {
            if (listener != null) {
                listener.reportMessage(requestId, range);
            }
        }
        startNanos = System.nanoTime();
    }

    @Override
    public void a(e_2 call, long timeout) {
        super.a(call, timeout);
        if (listener != null) {
            listener.reportTimeout(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, aa response) {
        super.a(call, response);
        if (listener != null) {
            listener.reportProgress(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, i connection) {
        super.a(call, connection);
        if (listener != null) {
            listener.reportSeek(requestId, elapsedMillis());
        }
    }

    /**
     * Passed to super only; nothing is reported.
     */
    @Override
    public void a(e_2 call, q handshake) {
        super.a(call, handshake);
    }

    @Override
    public void a(e_2 call, y request) {
        super.a(call, request);
        if (listener != null) {
            listener.reportRetry(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, IOException e) {
        super.a(call, e);
        if (listener != null) {
            listener.reportPauseError(requestId, elapsedMillis(), e);
        }
    }

    @Override
    public void a(e_2 call, String host) {
        super.a(call, host);
        if (listener != null) {
            listener.reportStart(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, String host, List<InetAddress> addresses) {
        super.a(call, host, addresses);
        if (listener != null) {
            listener.reportPause(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.a(call, inetSocketAddress, proxy);
        if (listener != null) {
            listener.reportResume(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol) {
        super.a(call, inetSocketAddress, proxy, protocol);
        if (listener != null) {
            listener.reportStop(requestId, elapsedMillis());
        }
    }

    @Override
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol, IOException ioError) {
        super.a(call, inetSocketAddress, proxy, protocol, ioError);
        if (listener != null) {
            listener.reportStartError(requestId, elapsedMillis(), ioError);
        }
    }

    /**
     * Passed to super only; nothing is reported.
     */
    @Override
    public void b(e_2 call) {
        super.b(call);
    }


    @Override
    public void b(e_2 call, long bytes) {
        super.b(call, bytes);
        if (listener != null) {
            listener.reportSkip(requestId, elapsedMillis());
        }
    }

    @Override
    public void b(e_2 call, i connection) {
        super.b(call, connection);
        if (listener != null) {
            listener.reportBuffer(requestId, elapsedMillis());
        }
    }

    @Override
    public void c(e_2 call) {
        super.c(call);
        if (listener != null) {
            listener.reportFinish(requestId, elapsedMillis());
        }
    }

    @Override
    public void d(e_2 call) {
        super.d(call);
        if (listener != null) {
            listener.reportSwitch(requestId, elapsedMillis());
        }
    }

    @Override
    public void e(e_2 call) {
        super.e(call);
        if (listener != null) {
            listener.reportCancel(requestId, elapsedMillis());
        }
    }

    @Override
    public void f(e_2 call) {
        super.f(call);
        if (listener != null) {
            listener.reportQuality(requestId, elapsedMillis());
        }
    }

    @Override
    public void g(e_2 call) {
        super.g(call);
        if (listener != null) {
            listener.reportComplete(requestId, elapsedMillis());
        }
    }
}
