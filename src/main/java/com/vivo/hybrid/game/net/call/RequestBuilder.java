package com.vivo.hybrid.game.net.call;

import android.content.Context;

import com.vivo.hybrid.game.net.http.FormPostRequestCreator;
import com.vivo.hybrid.game.net.http.GetRequestCreator;
import com.vivo.hybrid.game.net.http.MediaTypePostRequestCreator;
import com.vivo.hybrid.game.net.http.MultipartPostRequestCreator;
import com.vivo.hybrid.game.net.http.RequestCreator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * Reusable builder: each build method reads the current field values, so later setter calls affect
 * only later builds.
 */
public final class RequestBuilder {
    private Context context;
    private Map<String, String> headers = new HashMap<>();
    private JSONObject jsonBody;
    /**
     * Defaults: no retries; verify, encrypt and retryOnFail on; cache and gzip off.
     */
    private int retryCount = 0;
    private boolean cache = false;
    private boolean verify = true;
    private boolean gzip = false;
    private boolean encrypt = true;
    private boolean retryOnFail = true;
    private String fieldName;
    private String fileName;
    private File file;
    private HashMap<String, String> formData;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * Merges into the existing headers. A repeated key keeps the last value, and null is ignored.
     */
    public RequestBuilder addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Only buildRaw reads the JSON body.
     */
    public RequestBuilder setJsonBody(JSONObject json) {
        this.jsonBody = json;
        return this;
    }

    public RequestBuilder setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public RequestBuilder setVerify(boolean verify) {
        this.verify = verify;
        return this;
    }

    public RequestBuilder setRetryOnFail(boolean retry) {
        this.retryOnFail = retry;
        return this;
    }

    public RequestBuilder setGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    public RequestBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public RequestBuilder setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * Only buildUpload reads these three values.
     */
    public RequestBuilder setFile(String fieldName, String fileName, File file) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.file = file;
        return this;
    }

    /**
     * Keeps the given map itself, not a copy, and only buildRaw reads it.
     */
    public RequestBuilder setFormData(HashMap<String, String> params) {
        this.formData = params;
        return this;
    }

    public RequestFactory buildGet(String url) {
        GetRequestCreator creator = new GetRequestCreator(context, url, headers);
        creator.setMaxRetries(retryCount);
        creator.setEncryptEnabled(cache);
        creator.setNetworkAllowed(verify);
        creator.setSignEnabled(gzip);
        creator.setUrlEncode(encrypt);
        creator.setEnabled(retryOnFail);
        return build(creator);
    }

    public RequestFactory buildPost(String url) {
        FormPostRequestCreator creator = new FormPostRequestCreator(context, url, headers);
        creator.setMaxRetries(retryCount);
        creator.setEncryptEnabled(cache);
        creator.setNetworkAllowed(verify);
        creator.setSignEnabled(gzip);
        creator.setUrlEncode(encrypt);
        creator.setEnabled(retryOnFail);
        return build(creator);
    }

    public RequestFactory buildUpload(String url) {
        MultipartPostRequestCreator creator = new MultipartPostRequestCreator(context, url, headers);
        creator.setMaxRetries(retryCount);
        creator.setEncryptEnabled(cache);
        creator.setNetworkAllowed(verify);
        creator.setSignEnabled(gzip);
        creator.setUrlEncode(encrypt);
        creator.setEnabled(retryOnFail);
        creator.setFilePart(fieldName, fileName, file);
        return build(creator);
    }

    public RequestFactory buildRaw(String url, MediaType mediaType) {
        MediaTypePostRequestCreator creator = new MediaTypePostRequestCreator(context, url, headers, jsonBody, mediaType);
        creator.setMaxRetries(retryCount);
        creator.setEncryptEnabled(cache);
        creator.setNetworkAllowed(verify);
        creator.setSignEnabled(gzip);
        creator.setUrlEncode(encrypt);
        creator.setEnabled(retryOnFail);
        creator.setHeaders(formData);
        return build(creator);
    }

    /**
     * Applies none of the builder's flags; the creator is used exactly as given.
     */
    public RequestFactory build(RequestCreator creator) {
        return new RequestFactory(context, creator);
    }
}
