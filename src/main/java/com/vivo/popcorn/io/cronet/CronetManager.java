/*
 * Holds one process-wide Cronet engine and a list of QUIC host names. init stores the application
 * context; getEngine then builds the engine on first request with Brotli, HTTP/2, QUIC and a disk
 * HTTP cache under the external cache directory, adding a QUIC hint on port 443 for each host set
 * so far. isQuicHost matches a URL's host against the list but answers false until the engine has
 * been built.
 */
package com.vivo.popcorn.io.cronet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.chromium.net.CronetEngine;

public class CronetManager {
    private static CronetManager sInstance;
    private Context context;
    private CronetEngine engine;
    private List<String> quicHosts;
    private boolean initialized = false;

    private CronetManager() {

    }

    public static CronetManager getInstance() {
        if (sInstance == null) {
            synchronized (CronetManager.class) {
                if (sInstance == null) {
                    sInstance = new CronetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * QUIC hints are read only here, so hosts set after the engine is built change isQuicHost
     * answers but not the engine's hints.
     */
    private void buildEngine() {
        File diskPath = new File(context.getExternalCacheDir(), "cronet");
        if (!diskPath.exists()) {
            diskPath.mkdir();
        }

        // The disk cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        CronetEngine.Builder builder = new CronetEngine.Builder(context)
                .enableBrotli( true )
                .enableHttp2( true )
                .enableQuic( true )
                .setStoragePath( diskPath.getAbsolutePath() )
                .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, 10 * 1024 * 1024);
        if (quicHosts != null && quicHosts.size() > 0) {
            for (int i = 0; i < quicHosts.size(); i++) {
                String quicHost = quicHosts.get(i);
                if (!TextUtils.isEmpty(quicHost)) {
                    builder.addQuicHint(quicHost, 443, 443);
                }
            }
        }

        engine = builder.build();
    }

    /**
     * Marks the manager initialized without building the engine; getEngine returns null until this
     * has run.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized CronetEngine getEngine() {
        if (context == null) {
            return null;
        }

        if (engine == null) {
            buildEngine();
        }

        return engine;
    }

    public synchronized void setQuicHosts(List<String> hosts) {
        quicHosts = hosts;
    }

    public synchronized boolean isQuicHost(String url) {
        if (quicHosts == null || quicHosts.isEmpty() || engine == null) {
            return false;
        }

        String host = "";
        try {
            host = Uri.parse( url ).getHost();
        } catch (Exception e) {
        }

        // A null or empty host, including the empty value left when parsing throws, returns false.
        if (TextUtils.isEmpty( host )) {
            return false;
        }

        // Exact match of a list entry against the parsed host, so the scheme, port and path play
        // no part in the comparison.
        return quicHosts.contains( host );
    }
}
