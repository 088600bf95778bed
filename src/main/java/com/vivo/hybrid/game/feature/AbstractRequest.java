package com.vivo.hybrid.game.feature;

import android.text.TextUtils;

import com.vivo.hybrid.game.feature.network.utils.GameResponseCallbackImpl;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch base of the request and upload features. The "fetch" action sends "url" with "method"
 * (GET by default, POST with files), "header" and "data", or with "files" as a multipart form, on the shared
 * client; the request's callback gets statusCode, header and data once the answer comes.
 */
public abstract class AbstractRequest extends CallbackHybridFeature {
    private static final String TAG = "AbstractRequest";

    protected static final String ACTION_FETCH = "fetch";

    private static final String KEY_URL = "url";
    private static final String KEY_METHOD = "method";
    private static final String KEY_HEADER = "header";
    private static final String KEY_DATA = "data";
    private static final String KEY_FILES = "files";
    private static final String KEY_RESPONSE_TYPE = "responseType";
    private static final String KEY_FILE_URI = "uri";
    private static final String KEY_FILE_NAME = "name";
    private static final String KEY_FILE_FILENAME = "filename";
    private static final String KEY_FILE_TYPE = "type";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    private static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    @Override
    protected Response invokeInner(Request request)
            throws JSONException, UnsupportedEncodingException, SerializeException {
        if (ACTION_FETCH.equals(request.getAction())) {
            return fetch(request);
        }
        return Response.ERROR;
    }

    /** Enqueues the call and returns null: the answer goes to the request's callback. */
    private Response fetch(final Request request) throws JSONException, UnsupportedEncodingException {
        JSONObject params = new JSONObject(request.getRawParams());
        String url = params.optString(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT, "no param: url");
        }
        String method = params.optString(KEY_METHOD, params.has(KEY_FILES) ? "POST" : "GET")
                .toUpperCase(Locale.ROOT);
        Headers headers = getHeaders(params.optJSONObject(KEY_HEADER));
        Object data = params.opt(KEY_DATA);
        RequestBody body = null;
        if (params.has(KEY_FILES)) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (data instanceof JSONObject) {
                JSONObject form = (JSONObject) data;
                for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    builder.addFormDataPart(key, form.optString(key));
                }
            }
            JSONArray files = params.getJSONArray(KEY_FILES);
            for (int i = 0; i < files.length(); i++) {
                JSONObject fileParams = files.getJSONObject(i);
                String uri = fileParams.optString(KEY_FILE_URI);
                File file = TextUtils.isEmpty(uri) ? null
                        : request.getApplicationContext().getUnderlyingFile(uri);
                if (file == null || !file.isFile()) {
                    return new Response(Response.CODE_ILLEGAL_ARGUMENT, "file not found: " + uri);
                }
                String type = fileParams.optString(KEY_FILE_TYPE);
                if (TextUtils.isEmpty(type)) {
                    type = URLConnection.guessContentTypeFromName(file.getName());
                }
                builder.addFormDataPart(fileParams.optString(KEY_FILE_NAME, "file"),
                        fileParams.optString(KEY_FILE_FILENAME, file.getName()),
                        RequestBody.create(MediaType.parse(TextUtils.isEmpty(type)
                                ? CONTENT_TYPE_OCTET_STREAM : type), file));
            }
            body = builder.build();
        } else if (HttpMethod.permitsRequestBody(method)) {
            body = getDataBody(data, headers.get(CONTENT_TYPE));
        } else if (data instanceof JSONObject) {
            // A method without a body carries an object's fields in the query.
            url = appendQuery(url, (JSONObject) data);
        }
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(null, new byte[0]);
        }
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(url)
                .headers(headers)
                .method(method, body)
                .build();
        GameResponseCallbackImpl callback =
                new GameResponseCallbackImpl(params.optString(KEY_RESPONSE_TYPE)) {
                    @Override
                    protected void onCallbackResponse(Response response) {
                        request.getCallback().callback(response);
                    }
                };
        callback.setRequest(request);
        LogUtils.logInfo(TAG, "fetch " + method + " " + url);
        InspectorHttpConfig.get().getOkHttpClient().newCall(httpRequest).enqueue(callback);
        HttpConfig.get().reportNetwork(TAG, url);
        return null;
    }

    private Headers getHeaders(JSONObject header) throws JSONException {
        Headers.Builder builder = new Headers.Builder();
        if (header != null) {
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = header.get(key);
                if (value instanceof JSONArray) {
                    JSONArray values = (JSONArray) value;
                    for (int i = 0; i < values.length(); i++) {
                        builder.add(key, values.getString(i));
                    }
                } else {
                    builder.add(key, String.valueOf(value));
                }
            }
        }
        return builder.build();
    }

    /** An object is sent as a form unless the header asks for JSON; anything else as text. */
    private RequestBody getDataBody(Object data, String contentType) {
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        if (data instanceof JSONObject
                && (contentType == null || !contentType.toLowerCase(Locale.ROOT).contains(CONTENT_TYPE_JSON))) {
            JSONObject form = (JSONObject) data;
            FormBody.Builder builder = new FormBody.Builder();
            for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.add(key, form.optString(key));
            }
            return builder.build();
        }
        return RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType)
                ? CONTENT_TYPE_TEXT_PLAIN : contentType), data.toString());
    }

    private String appendQuery(String url, JSONObject data) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(data.optString(key), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }
}
