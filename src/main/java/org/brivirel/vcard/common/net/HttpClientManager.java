/*
 * Builds one lazily created OkHttpClient for the process and configures it with three pieces: an
 * application interceptor that fills in a missing User-Agent, an event listener that feeds
 * per-request timing, traffic, status and error data into NetworkStatistics, and a swappable
 * network interceptor. The listener is left out when the app's package name matches one fixed
 * value. Requests pass the User-Agent interceptor first, so whatever is plugged in through
 * setExtraInterceptor already sees the added header. That plug-in can be swapped at any time
 * without rebuilding the client.
 */
package org.brivirel.vcard.common.net;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Date;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.vcard.runtime.ApplicationDelegate;

public class HttpClientManager {
    /**
     * Set once the date check has run on an affected API level; volatile so the unsynchronized
     * first check in ensureDateFormatSafe sees the write made inside the lock.
     */
    private static volatile boolean dateChecked;
    private final OkHttpClient client;
    /**
     * Assigned inside buildClient, which runs from the constructor, so it is non-null by the time
     * getInstance returns.
     */
    private DelegatingInterceptor networkInterceptor;

    private HttpClientManager(Context context) {
        client = buildClient(context);
    }

    public static HttpClientManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Replaces any earlier plug-in rather than chaining; passing null restores plain pass-through
     * for requests that reach the network stage afterwards.
     */
    public void setExtraInterceptor(Interceptor interceptor) {
        networkInterceptor.setDelegate(interceptor);
    }

    private OkHttpClient buildClient(Context context) {
        OkHttpClient.Builder builder = HttpClientBuilderFactory.createBuilder(context);
        builder.addInterceptor(new UserAgentInterceptor());

        // Statistics are gathered only when the running package differs from this one fixed name;
        // otherwise the client has no event listener at all.
        if(!"com.vivo.hybrid".equals(context.getPackageName())) {
            builder.eventListener(new EventListener() {
                @Override
                public void requestHeadersStart(Call call) {
                    // Start and end times are both keyed by the request tag and the request's
                    // hashCode, with true marking the start here and false marking the end in
                    // responseBodyEnd.
                    NetworkStatistics.getInstance().recordRequestTime(call.request().tag(), call.request().hashCode(),
                            System.currentTimeMillis(), true);
                }

                @Override
                public void requestHeadersEnd(Call call, Request request) {
                    // Request header bytes are counted with true; request body, response headers
                    // and response body all use false.
                    NetworkStatistics.getInstance().addTraffic(request.tag(), request.headers().byteCount(), true);
                }

                @Override
                public void requestBodyEnd(Call call, long length) {
                    NetworkStatistics.getInstance().addTraffic(call.request().tag(), length, false);
                }

                @Override
                public void responseHeadersEnd(Call call, Response response) {
                    NetworkStatistics.getInstance().addTraffic(call.request().tag(), response.headers().byteCount(), false);
                    NetworkStatistics.getInstance().recordStatusCode(call.request().tag(), String.valueOf(response.code()), call.request().hashCode());
                    // Any code of 400 or above is also logged as an error with no message: a 404
                    // records status "404" plus an error, while a 302 records only the status.
                    if (response.code() >= 400) {
                        // 可在此处过滤掉部分code
                        NetworkStatistics.getInstance().recordError(call.request().tag(), call.request().url().toString(), String.valueOf(response.code()), null);
                    }
                }

                @Override
                public void responseBodyEnd(Call call, long length) {
                    NetworkStatistics.getInstance().addTraffic(call.request().tag(), length, false);
                    NetworkStatistics.getInstance().recordRequestTime(call.request().tag(), call.request().hashCode(),
                            System.currentTimeMillis(), false);
                }

                @Override
                public void callFailed(Call call, IOException ioe) {
                    // Both failure hooks classify by exact message: "Canceled" yields code 1002,
                    // anything else, including a null message, yields 1001; the status and error
                    // entries always carry the same code.
                    if ("Canceled".equals(ioe.getMessage())) {
                        NetworkStatistics.getInstance().recordStatusCode(call.request().tag(), "1002", call.request().hashCode());
                        NetworkStatistics.getInstance().recordError(call.request().tag(), call.request().url().toString(), "1002", ioe.getMessage());
                    } else {
                        NetworkStatistics.getInstance().recordStatusCode(call.request().tag(), "1001", call.request().hashCode());
                        NetworkStatistics.getInstance().recordError(call.request().tag(), call.request().url().toString(), "1001", ioe.getMessage());
                    }
                }

                @Override
                public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException ioe) {
                    // Same classification as callFailed, applied to a failed attempt to connect to
                    // one address.
                    if ("Canceled".equals(ioe.getMessage())) {
                        NetworkStatistics.getInstance().recordStatusCode(call.request().tag(), "1002", call.request().hashCode());
                        NetworkStatistics.getInstance().recordError(call.request().tag(), call.request().url().toString(), "1002", ioe.getMessage());
                    } else {
                        NetworkStatistics.getInstance().recordStatusCode(call.request().tag(), "1001", call.request().hashCode());
                        NetworkStatistics.getInstance().recordError(call.request().tag(), call.request().url().toString(), "1001", ioe.getMessage());
                    }
                }
            });
        }

        // Added last and as a network interceptor, so the plug-in runs after the User-Agent
        // interceptor, once per network attempt.
        builder.addNetworkInterceptor(networkInterceptor = new DelegatingInterceptor());
        return builder.build();
    }

    private static void ensureDateFormatSafe() {
        // Only API levels O and O_MR1 do anything; on every other level this returns at once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES
                .O_MR1) {
            if (!dateChecked) {
                synchronized (HttpClientManager.class) {
                    if (!dateChecked) {
                        try {
                            // Only the call matters; the resulting string is discarded. Any
                            // Exception or Error is logged and swallowed, and dateChecked is set
                            // either way, so this runs at most once per process.
                            new Date().toString();
                        } catch (final Exception | Error e) {
                            LogUtils.error("HttpConfig", "execute Date()" + ".toString() " +
                                    "failed.", e);
                        }
                        dateChecked = true;
                    }
                }
            }
        }
    }

    /**
     * Loaded on the first getInstance call, so the client is built then, using the context from
     * ApplicationDelegate, which must already be available at that point.
     */
    private static class InstanceHolder {
        static final HttpClientManager INSTANCE = new HttpClientManager(ApplicationDelegate
                .getInstance().getContext());
    }

    private static class UserAgentInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Runs before each request moves on, so the date check happens ahead of the very first
            // request.
            ensureDateFormatSafe();
            try {
                // An existing User-Agent header is left untouched; only requests without one get
                // the value from NetworkInitializer.
                if (chain.request().header("User-Agent") == null) {
                    Request request = chain.request()
                            .newBuilder()
                            .addHeader("User-Agent", NetworkInitializer.getUserAgent())
                            .build();
                    return chain.proceed(request);
                }
                return chain.proceed(chain.request());
            } catch (RuntimeException r) {
                throw new IOException(r);
            } catch (AssertionError e) {
                throw new IOException(e);
            }
        }
    }

    private static class DelegatingInterceptor implements Interceptor {
        private Interceptor delegate;

        public void setDelegate(Interceptor interceptor) {
            delegate = interceptor;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Reads the field once so the null check and the call use the same delegate even if
            // setDelegate runs meanwhile.
            Interceptor interceptor = delegate;
            if (interceptor == null) {
                return chain.proceed(chain.request());
            }
            return interceptor.intercept(chain);
        }
    }

}
