package org.brivirel.webviewfeature.network.task;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One system.fetch request of a web-view app: execute sends it (url, method, header, data) and
 * answers through the request's callback with the status code, the response headers and the body;
 * the body is text, parsed as JSON when dataType is "json", or Base64 when responseType is
 * "arraybuffer". abort cancels it; an aborted request answers 100 (cancel).
 */
public class RequestTask implements FeatureRegistry.Feature2 {

    private static final String TAG = "RequestTask";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request2 request;
    private volatile Call call;
    private volatile boolean aborted;

    public RequestTask(Request2 request) {
        this.request = request;
    }

    @Override
    public String getName() {
        return "system.fetch";
    }

    @Override
    public void release() {
        abort();
    }

    public void abort() {
        aborted = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void execute() {
        if (aborted) {
            request.getCallback().callback(Response2.CANCEL);
            return;
        }
        JSONObject params = request.getParams();
        String url = params.optString("url");
        String method = params.optString("method", "GET").toUpperCase();
        if (TextUtils.isEmpty(url)) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "url is empty"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid url: " + url));
            return;
        }
        String contentType = "application/json";
        JSONObject header = params.optJSONObject("header");
        if (header != null) {
            Iterator<String> keys = header.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = header.optString(key);
                    if ("content-type".equalsIgnoreCase(key)) {
                        contentType = value;
                    }
                    builder.addHeader(key, value);
                }
            } catch (IllegalArgumentException e) {
                request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid header: " + e.getMessage()));
                return;
            }
        }
        RequestBody body = null;
        if (HttpMethod.permitsRequestBody(method)) {
            Object data = params.opt("data");
            String text = data == null ? "" : String.valueOf(data);
            body = RequestBody.create(MediaType.parse(contentType), text);
        } else if (HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(MediaType.parse(contentType), "");
        }
        try {
            builder.method(method, HttpMethod.permitsRequestBody(method) ? body : null);
        } catch (IllegalArgumentException e) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, e.getMessage()));
            return;
        }
        call = CLIENT.newCall(builder.build());
        if (aborted) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            JSONObject result = new JSONObject();
            result.put("statusCode", response.code());
            result.put("header", toJson(response.headers()));
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            if ("arraybuffer".equals(params.optString("responseType"))) {
                result.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            } else {
                String text = new String(bytes, "UTF-8");
                Object data = text;
                if ("json".equals(params.optString("dataType", "json"))) {
                    try {
                        data = new org.json.JSONTokener(text).nextValue();
                    } catch (JSONException e) {
                        data = text;
                    }
                }
                result.put("data", data);
            }
            request.getCallback().callback(new Response2(result));
        } catch (IOException e) {
            if (aborted) {
                request.getCallback().callback(Response2.CANCEL);
            } else {
                Log.w(TAG, "request fail: " + url, e);
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "request fail: " + e.getMessage()));
            }
        } catch (JSONException e) {
            request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, e.getMessage()));
        }
    }

    private static JSONObject toJson(Headers headers) throws JSONException {
        JSONObject json = new JSONObject();
        for (String name : headers.names()) {
            json.put(name, headers.get(name));
        }
        return json;
    }
}
