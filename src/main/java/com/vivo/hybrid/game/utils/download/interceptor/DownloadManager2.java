package com.vivo.hybrid.game.utils.download.interceptor;

import android.text.TextUtils;

import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.CacheStrategy;
import okio.Okio;

/**
 * The HTTP response cache of game downloads over DiskCacheManager's DiskLruCache: value 0 of an
 * entry holds the response's status line and headers, value 1 its body (the downloaded file).
 */
public class DownloadManager2 {
    private static final String TAG = "IOkHttpCache";

    private int requestCount;
    private int networkCount;
    private int hitCount;

    /** The entry key of a url: the file name a download of it is saved under. */
    public static String key(String url) {
        String name = url;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(url.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            name = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(TAG, "md5 missing", e);
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            String extension = path.substring(dot + 1);
            if (extension.matches("[A-Za-z0-9]{1,8}")) {
                name = name + "." + extension;
            }
        }
        return name;
    }

    /** A game used a file of its own (uploaded it, showed it): the storage LRU is told it was read. */
    public void recordFile(String uri, long size, boolean isDirectory) {
        if (!isDirectory) {
            DiskCacheManager.getInstance().getMemoryLruCache().onFileRead(uri, size, false);
        }
    }

    /** The stored response of the request, or null when none is stored. */
    public Response get(Request request) {
        DiskLruCache cache = DiskCacheManager.getInstance().getDiskLruCache();
        if (cache == null || !"GET".equals(request.method())) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = cache.get(key(request.url().toString()));
        if (snapshot == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(snapshot.getInputStream(0), StandardCharsets.UTF_8))) {
            String url = reader.readLine();
            if (!request.url().toString().equals(url)) {
                return null;
            }
            int code = Integer.parseInt(reader.readLine());
            String message = reader.readLine();
            long sentAt = Long.parseLong(reader.readLine());
            long receivedAt = Long.parseLong(reader.readLine());
            Headers.Builder headers = new Headers.Builder();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.add(line.substring(0, colon), line.substring(colon + 1));
                }
            }
            Headers responseHeaders = headers.build();
            String contentType = responseHeaders.get("Content-Type");
            InputStream body = snapshot.getInputStream(1);
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(code)
                    .message(message == null ? "" : message)
                    .headers(responseHeaders)
                    .body(ResponseBody.create(TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType),
                            snapshot.getLength(1), Okio.buffer(Okio.source(body))))
                    .sentRequestAtMillis(sentAt)
                    .receivedResponseAtMillis(receivedAt)
                    .build();
        } catch (IOException | RuntimeException e) {
            LogUtils.logError(TAG, "read cache entry failed", e);
            return null;
        }
    }

    public synchronized void track(CacheStrategy strategy) {
        requestCount++;
        if (strategy.networkRequest != null) {
            networkCount++;
        } else if (strategy.cacheResponse != null) {
            hitCount++;
        }
    }

    public synchronized void onConditionalHit() {
        hitCount++;
    }

    public synchronized int requestCount() {
        return requestCount;
    }

    public synchronized int networkCount() {
        return networkCount;
    }

    public synchronized int hitCount() {
        return hitCount;
    }

    /** Stores the headers of the network's answer (a 304) with the cached body. */
    public void update(Response cached, Response network) {
        DiskLruCache cache = DiskCacheManager.getInstance().getDiskLruCache();
        if (cache == null) {
            return;
        }
        String key = key(cached.request().url().toString());
        DiskLruCache.DiskLruCacheEditor editor = cache.edit(key);
        if (editor == null) {
            return;
        }
        try {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            new ResponseCacheWriter(network).setEditor(editor);
            try (InputStream in = snapshot == null ? null : snapshot.getInputStream(1);
                 OutputStream out = editor.newOutputStream(1)) {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            editor.commit();
        } catch (IOException e) {
            LogUtils.logError(TAG, "update cache entry failed", e);
            try {
                editor.abort();
            } catch (IOException ignored) {
                // nothing was committed
            }
        }
    }

    /** Writes a response's url, status line and headers into value 0 of the entry being edited. */
    public static class ResponseCacheWriter {
        private final Response response;

        public ResponseCacheWriter(Response response) {
            this.response = response;
        }

        public void setEditor(DiskLruCache.DiskLruCacheEditor editor) throws IOException {
            try (Writer writer = new OutputStreamWriter(editor.newOutputStream(0), StandardCharsets.UTF_8)) {
                writer.write(response.request().url().toString() + "\n");
                writer.write(response.code() + "\n");
                writer.write(response.message().replace('\n', ' ') + "\n");
                writer.write(response.sentRequestAtMillis() + "\n");
                writer.write(response.receivedResponseAtMillis() + "\n");
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    writer.write(headers.name(i) + ":" + headers.value(i) + "\n");
                }
                writer.write("\n");
            }
        }
    }
}
