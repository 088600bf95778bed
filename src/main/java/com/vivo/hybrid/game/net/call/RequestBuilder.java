/*
 * Collects request settings through chained setters and turns them into a Deferred-backed Task.
 * One group of setters feeds a RequestCreator through buildGet, buildPost, buildUpload or
 * buildRaw, and RequestFactory wraps that creator. The second group adds aliases plus URL, method,
 * parser, transformer and callback. request() checks login, picks the creator type, chooses a
 * parser, then maps and subscribes the task and finally calls cancel(), which sends the request.
 * Reusing a builder keeps earlier headers, including the openid and token that request() adds.
 */
package com.vivo.hybrid.game.net.call;

import android.content.Context;

import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.net.http.DefaultResponseParser;
import com.vivo.hybrid.game.net.http.FormPostRequestCreator;
import com.vivo.hybrid.game.net.http.GetRequestCreator;
import com.vivo.hybrid.game.net.http.MediaTypePostRequestCreator;
import com.vivo.hybrid.game.net.http.MultipartPostRequestCreator;
import com.vivo.hybrid.game.net.http.RequestCreator;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.hybrid.game.net.result.Deferred;
import com.vivo.hybrid.game.net.result.Task;
import com.vivo.hybrid.game.net.result.Transformer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;

public final class RequestBuilder {
    private Context context;
    /**
     * Every params alias writes here, and so do request()'s login headers; this map is passed to
     * each creator's constructor.
     */
    private Map<String, String> headers = new HashMap<>();
    private JSONObject jsonBody;
    /**
     * Passed to setMaxRetries; stays 0 unless set.
     */
    private int retryCount = 0;
    private boolean cache = false;
    /**
     * verify goes to setNetworkAllowed, encrypt to setUrlEncode and retryOnFail to setEnabled.
     * These three default to true, while cache and gzip start false.
     */
    private boolean verify = true;
    private boolean gzip = false;
    private boolean encrypt = true;
    private boolean retryOnFail = true;
    private String fieldName;
    private String fileName;
    private File file;
    /**
     * Read only by buildRaw, which hands it to the creator's setHeaders.
     */
    private HashMap<String, String> formData;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder addHeaders(Map<String, String> headers) {
        if (headers != null) {
            // Entries merge, so a later map overwrites earlier values under the same key; a null
            // map is ignored.
            this.headers.putAll(headers);
        }
        return this;
    }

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

    public RequestBuilder setFile(String fieldName, String fileName, File file) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.file = file;
        return this;
    }

    public RequestBuilder setFormData(HashMap<String, String> params) {
        this.formData = params;
        return this;
    }

    /**
     * Each build method copies the current flag values into a new creator, so flags changed
     * afterwards do not reach a factory already built.
     */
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

    public RequestFactory build(RequestCreator creator) {
        return new RequestFactory(context, creator);
    }

    /**
     * The request as the game's callers describe it in one chain: params, method, url, result type,
     * transformer and callback, then execute() or request() sends it. Method 0 is GET and any other
     * method POST; a media type makes the POST a raw body, multipart an upload.
     */
    private String url;
    private int method = 0;
    private boolean multipart;
    private MediaType mediaType;
    private Class resultClass = String.class;
    private ResponseParser parser;
    private Transformer transformer;
    private HttpClientFactory.RequestCallback callback;
    private boolean decrypt = true;
    private boolean loginRequired;

    /**
     * setParams, params and form are the same call: each merges into headers through addHeaders.
     */
    public RequestBuilder setParams(Map params) {
        return addHeaders(params);
    }

    public RequestBuilder params(Map params) {
        return addHeaders(params);
    }

    public RequestBuilder form(Map params) {
        return addHeaders(params);
    }

    public RequestBuilder setJsonParams(JSONObject json) {
        return setJsonBody(json);
    }

    public RequestBuilder addFile(String fieldName, String contentType, File file) {
        // Forces the upload creator in request(), whatever the method; the file name comes from
        // file.getName(), or is null when file is null.
        multipart = true;
        return setFile(fieldName, file == null ? null : file.getName(), file);
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder url(String url) {
        return setUrl(url);
    }

    /**
     * Sets method 1, which request() treats as POST.
     */
    public RequestBuilder postUrl(String url) {
        return setPost(true).setUrl(url);
    }

    /**
     * mediaType matters only while the method is nonzero and multipart is off; a later
     * setMethod(0) turns the request back into a GET.
     */
    public RequestBuilder setUrlAndMediaType(String url, MediaType mediaType) {
        this.mediaType = mediaType;
        return setPost(true).setUrl(url);
    }

    public RequestBuilder setUrlWithMediaType(String url, MediaType mediaType) {
        return setUrlAndMediaType(url, mediaType);
    }

    public RequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder method(int method) {
        return setMethod(method);
    }

    public RequestBuilder setRequestMethod(int method) {
        return setMethod(method);
    }

    public RequestBuilder setRequestType(int method) {
        return setMethod(method);
    }

    public RequestBuilder requestType(int method) {
        return setMethod(method);
    }

    public RequestBuilder setPost(boolean post) {
        // true maps to 1 and false to 0; request() tests only for 0, so any other value passed to
        // setMethod also posts.
        return setMethod(post ? 1 : 0);
    }

    public RequestBuilder post(boolean post) {
        return setPost(post);
    }

    public RequestBuilder usePost(boolean post) {
        return setPost(post);
    }

    public RequestBuilder multipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /**
     * The general params are added when the request creator is enabled (NetClientLoader).
     */
    public RequestBuilder setNeedCommonParams(boolean common) {
        return setRetryOnFail(common);
    }

    public RequestBuilder withCommonParams(boolean common) {
        return setRetryOnFail(common);
    }

    public RequestBuilder setWithCommonParams(boolean common) {
        return setRetryOnFail(common);
    }

    public RequestBuilder setAddCommonParams(boolean common) {
        return setRetryOnFail(common);
    }

    public RequestBuilder commonParams(boolean common) {
        return setRetryOnFail(common);
    }

    /**
     * The request creators encrypt with the security key when their encryptEnabled is set, which
     * the cache flag carries.
     */
    public RequestBuilder setNeedEncrypt(boolean encrypt) {
        return setCache(encrypt);
    }

    public RequestBuilder setEncrypted(boolean encrypt) {
        return setCache(encrypt);
    }

    public RequestBuilder encrypt(boolean encrypt) {
        return setCache(encrypt);
    }

    public RequestBuilder withEncryption(boolean encrypt) {
        return setCache(encrypt);
    }

    public RequestBuilder setUseCache(boolean cache) {
        return setCache(cache);
    }

    /**
     * The request creators sign when their signEnabled is set, which the gzip flag carries.
     */
    public RequestBuilder setSign(boolean sign) {
        return setGzip(sign);
    }

    public RequestBuilder setNeedSign(boolean sign) {
        return setGzip(sign);
    }

    public RequestBuilder setSignRequired(boolean sign) {
        return setGzip(sign);
    }

    public RequestBuilder sign(boolean sign) {
        return setGzip(sign);
    }

    public RequestBuilder withSignature(boolean sign) {
        return setGzip(sign);
    }

    /**
     * With decrypt off the body is parsed as sent, whatever the request's encryption.
     */
    public RequestBuilder setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
        return this;
    }

    public RequestBuilder retryCount(int count) {
        return setRetryCount(count);
    }

    /**
     * A request that needs the account carries its openid and token; without a signed-in account
     * it fails at once.
     */
    public RequestBuilder setLoginRequired(boolean required) {
        this.loginRequired = required;
        return this;
    }

    public RequestBuilder setNeedLogin(boolean required) {
        return setLoginRequired(required);
    }

    public RequestBuilder needLogin(boolean required) {
        return setLoginRequired(required);
    }

    public RequestBuilder setTokenRequired(boolean required) {
        return setLoginRequired(required);
    }

    public RequestBuilder setNeedToken(boolean required) {
        return setLoginRequired(required);
    }

    public RequestBuilder setResultClass(Class resultClass) {
        // resultClass reaches only the default parser, so it has no effect once setParser has been
        // given a parser.
        this.resultClass = resultClass;
        return this;
    }

    public RequestBuilder setResultType(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder setResponseType(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder setResponseClass(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder setBeanType(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder responseType(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder parseType(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder parseClass(Class resultClass) {
        return setResultClass(resultClass);
    }

    public RequestBuilder setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public RequestBuilder setResponseParser(ResponseParser parser) {
        return setParser(parser);
    }

    public RequestBuilder parser(ResponseParser parser) {
        return setParser(parser);
    }

    public RequestBuilder setTransformer(Transformer transformer) {
        // A transformer that returns null makes the task fail with -1010.
        this.transformer = transformer;
        return this;
    }

    public RequestBuilder transform(Transformer transformer) {
        return setTransformer(transformer);
    }

    public RequestBuilder transformWith(Transformer transformer) {
        return setTransformer(transformer);
    }

    public RequestBuilder transformer(Transformer transformer) {
        return setTransformer(transformer);
    }

    public RequestBuilder setCallback(HttpClientFactory.RequestCallback callback) {
        // A null callback is allowed; MainThreadCallback then posts runnables that do nothing.
        this.callback = callback;
        return this;
    }

    public RequestBuilder callback(HttpClientFactory.RequestCallback callback) {
        return setCallback(callback);
    }

    public Task request() {
        Task task;
        // Login is checked before anything is built. With no context or no login, the returned
        // Deferred fails at once with -1005, the transformer is skipped and no request is created.
        if (loginRequired && (context == null || !GameAccountManager2.getInstance(context).isLogin())) {
            Deferred deferred = new Deferred();
            deferred.subscribe(callback);
            deferred.fail(-1005, "account not login");
            return deferred;
        }
        if (loginRequired) {
            // The account headers go into the shared map, so every creator type sends them.
            headers.put("openid", GameAccountManager2.getInstance(context).getOpenid2());
            headers.put("token", GameAccountManager2.getInstance(context).getVivoToken());
        }
        RequestFactory factory;
        // Creator choice, in priority order: multipart, then method 0 for GET, then a set
        // mediaType for a raw POST, otherwise a form POST. Example: setUrlAndMediaType followed by
        // addFile gives an upload and ignores the media type.
        if (multipart) {
            factory = buildUpload(url);
        } else if (method == 0) {
            factory = buildGet(url);
        } else if (mediaType != null) {
            factory = buildRaw(url, mediaType);
        } else {
            factory = buildPost(url);
        }
        // An explicit parser wins; otherwise a DefaultResponseParser for resultClass is used,
        // which is String.class unless changed.
        final ResponseParser responseParser = parser != null ? parser : new DefaultResponseParser(resultClass);
        // With decrypt off, the wrapper forwards decode and parseData but answers every
        // setEncryptLevel with 0, replacing the level NetClientLoader takes from the creator.
        task = factory.execute(decrypt ? responseParser : new ResponseParser() {
            @Override
            public void setEncryptLevel(int level) {
                responseParser.setEncryptLevel(0);
            }

            @Override
            public String decode(String body) throws ApiException {
                return responseParser.decode(body);
            }

            @Override
            public Object parseData(String body) throws ApiException {
                return responseParser.parseData(body);
            }
        });
        // Subscribing on the mapped task installs a TransformCallback on the underlying Deferred,
        // so the transformer runs before the main-thread callback.
        Task mapped = transformer != null ? task.map(transformer) : task;
        // subscribe must come before cancel(): Deferred drops results that arrive with no callback
        // set, and a privacy failure is delivered during cancel().
        mapped.subscribe(callback);
        // A Deferred task sends its request when cancel() reaches the loader.
        mapped.cancel();
        return mapped;
    }

    /**
     * Alias of request(); each call builds and sends another request.
     */
    public Task execute() {
        return request();
    }
}
