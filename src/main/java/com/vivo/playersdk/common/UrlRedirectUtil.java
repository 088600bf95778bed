package com.vivo.playersdk.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the HTTP redirects of a play URL on a worker thread and hands the final URL to the
 * listener on the main thread; null when the URL could not be reached.
 */
public class UrlRedirectUtil {
    private static final String TAG = "UrlRedirectUtil";
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;

    public interface UrlRedirectListener {
        void onUrlRedirected(String url);
    }

    private final UrlRedirectListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UrlRedirectUtil(UrlRedirectListener listener) {
        this.listener = listener;
    }

    public void redirect(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = resolve(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUrlRedirected(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    static String resolve(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        String current = url;
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code >= 300 && code < 400 && !TextUtils.isEmpty(location)) {
                    current = new URL(new URL(current), location).toString();
                    continue;
                }
                return code < 400 ? current : null;
            }
        } catch (Exception e) {
            LogEx.w(TAG, "redirect failed: " + e.getMessage());
            return null;
        }
        return current;
    }
}
