package com.vivo.pointsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.Task;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts the params as a form with OkHttp. An answer whose JSON "code" is 0 is parsed and passed
 * to onSuccess; anything else goes to onFailure. Callbacks run on the main thread.
 */
public class RequestSender<T> implements HttpRequest {
    private static final String TAG = "RequestSender";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    public RequestSender(Context context) {
        this.context = context;
    }

    @Override
    public void send(String url, Map<String, String> params, JsonParser parser,
                     RequestCallback callback, int retryCount) {
        request(url, params, parser, callback, retryCount, 0);
    }

    @Override
    public void request(final String url, Map<String, String> params, final JsonParser parser,
                        final RequestCallback callback, final int retryCount, int timeoutMillis) {
        if (context == null || TextUtils.isEmpty(url)) {
            deliver(callback, new HttpResponse<T>(-1, "no context or url", null, null), false);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        OkHttpClient client = timeoutMillis > 0
                ? CLIENT.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build()
                : CLIENT;
        final Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            deliver(callback, new HttpResponse<T>(-1, String.valueOf(e), null, null), false);
            return;
        }
        enqueue(client, request, parser, callback, retryCount);
    }

    private void enqueue(final OkHttpClient client, final Request request, final JsonParser parser,
                         final RequestCallback callback, final int retriesLeft) {
        final String url = request.url().toString();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn(TAG, "request failed: " + url + ", retries left: " + retriesLeft, e);
                if (retriesLeft > 0) {
                    enqueue(client, request, parser, callback, retriesLeft - 1);
                    return;
                }
                deliver(callback, new HttpResponse<T>(-1, String.valueOf(e), null, null), false);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                String raw = null;
                try {
                    raw = response.body() == null ? null : response.body().string();
                    if (!response.isSuccessful() || TextUtils.isEmpty(raw)) {
                        deliver(callback, new HttpResponse<T>(-2, "http " + response.code(), raw, null), false);
                        return;
                    }
                    JSONObject json = new JSONObject(raw);
                    int code = json.optInt("code", -2);
                    String msg = json.optString("msg");
                    if (code != 0) {
                        deliver(callback, new HttpResponse<T>(code, msg, raw, null), false);
                        return;
                    }
                    T body = parser == null ? null : (T) parser.parse(json);
                    deliver(callback, new HttpResponse<T>(code, msg, raw, body), true);
                } catch (Exception e) {
                    Logger.warn(TAG, "read response failed: " + url, e);
                    deliver(callback, new HttpResponse<T>(-2, String.valueOf(e), raw, null), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(final RequestCallback callback, final HttpResponse<T> response, final boolean success) {
        if (callback == null) {
            return;
        }
        PointExecutor.runOnMainThread(new Task() {
            @Override
            public void execute() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }
}
