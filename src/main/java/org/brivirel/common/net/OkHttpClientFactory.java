/*
 * Builds a preconfigured OkHttp client builder for a given Android context and returns it unbuilt,
 * so callers can add more settings. The builder gets a disk cache under the app's cache directory,
 * 30-second connect, read and write timeouts, an HttpClientInterceptor and a fresh Dispatcher. On
 * old Android versions, enableLegacyTls also installs a wrapped TLS socket factory and a matching
 * set of connection specs.
 */
package org.brivirel.common.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;

public class OkHttpClientFactory {
    public static OkHttpClient.Builder createHttpClientBuilder(Context context) {
        File cacheDirectory = new File(context.getCacheDir(), "http");
        // The size limit is 5 * 1024 * 1024 = 5,242,880 bytes, stored in the "http" subfolder.
        Cache cache = new Cache(cacheDirectory, 5 * 1024 * 1024);
        // A new Dispatcher on each call means clients from separate builders do not share the
        // dispatcher's queue or request limits.
        Dispatcher dispatcher = new Dispatcher();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .cache(cache)
                .addInterceptor(new HttpClientInterceptor())
                .dispatcher(dispatcher);
        enableLegacyTls(builder);
        return builder;
    }

    // Pre-KitKat-W devices need an explicit TLS socket factory to use modern TLS.
    private static void enableLegacyTls(OkHttpClient.Builder builder) {
        // SDK_INT 20 and above returns here, so only API 19 and below reach the custom TLS setup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return;
        }
        X509TrustManager trustManager = Util.platformTrustManager();
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext context = Platform.get().getSSLContext();
            // Null key managers and a null random source make the context use its defaults; only
            // the platform trust manager is given.
            context.init(null, new TrustManager[]{trustManager}, null);
            sslSocketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException gse) {
            Log.e("OkHttpClientBuilderFac", "create sslSocketFactory error", gse);
        }
        // If creating the factory failed, the builder keeps OkHttp's default specs and socket
        // factory.
        if (sslSocketFactory != null) {
            // MODERN_TLS is narrowed to the cipher suites this factory supports, and CLEARTEXT is
            // kept so that plain http URLs still connect.
            List<ConnectionSpec> connectionSpecList = Util.immutableList(new ConnectionSpec[]{
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .cipherSuites(sslSocketFactory.getSupportedCipherSuites())
                            .build(),
                    ConnectionSpec.CLEARTEXT
            });
            builder.connectionSpecs(connectionSpecList);
            // The trust manager passed here is the same one used to initialize the context, so
            // both sides trust the same certificates.
            builder.sslSocketFactory(new TLSSocketFactory(sslSocketFactory), trustManager);
        }
    }
}
