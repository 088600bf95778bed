/*
 * Loads server data over HTTP through the client from AutoRetryDataLoader.getHttpClient(), either
 * asynchronously with a callback or synchronously with a returned result. loadData copies the
 * caller's parameters, adds common parameters on a worker thread and passes them to postRequest,
 * which signs and enqueues the request; getData signs a blocking GET and also runs the body
 * through SecuritySdkManager.aesDecryptResponse. Both fill a LoadResult whose code is 0 on
 * success, the HTTP status when not 200, or a negative failure value, and both end in onResult.
 * Nothing is sent unless privacy is agreed.
 */
package com.vivo.hybrid.game.utils.net;

import android.content.Context;
import android.os.Handler;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.realname.data.DataLoader;
import com.vivo.hybrid.game.runtime.realname.data.UnionDataParser;
import com.vivo.logging.LogUtils;
import com.vivo.security.Wave;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class NetDataLoader<T> extends DataLoader<T> {
    private static final String TAG = "NetDataLoader";
    /**
     * Bound to the context's main looper, so every callback posted by onResult runs on the main
     * thread.
     */
    private Handler mainHandler;
    /**
     * Key for the tag attached to POST requests; the tag value is always true.
     */
    private static final Class<Boolean> booleanClass = Boolean.class;

    public NetDataLoader(Context context) {
        super(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns at once; the request is built and sent on an ExecutorThread worker, and the outcome
     * reaches callback through onResult on the main thread. requestMethod 1 selects a form POST,
     * and any other value selects a GET. If privacy is not agreed, or postRequest throws before
     * enqueueing, callback is never called.
     */
    @Override
    public void loadData(final String baseUrl, HashMap<String, String> map, final UnionDataParser<T> parser, final DataLoadedCallback<T> callback, final int requestMethod) {
        // Copying means appendGeneralParams and the later "s" entry change only this map, not the
        // caller's; a null map yields only the common parameters.
        final HashMap<String, String> copiedParams = new HashMap<>();
        if (map != null) {
            copiedParams.putAll(map);
        }
        ExecutorThread.execute(new Runnable() { // from class: com.vivo.hybrid.game.utils.net.NetDataLoader.1
            @Override // java.lang.Runnable
            public void run() {
                // Common parameters are added before signing, so the signature covers them.
                CommonParamManager.appendGeneralParams(NetDataLoader.this.mContext, copiedParams);
                try {
                    NetDataLoader.this.postRequest(baseUrl, copiedParams, parser, callback, requestMethod);
                } catch (Exception e) {
                    // Exceptions are only logged here, and no result is delivered to callback in
                    // that case.
                    LogUtils.logError(TAG, "loadData failed,baseUrl:" + baseUrl, e);
                }
            }
        });
    }

    @Override // com.vivo.hybrid.game.runtime.realname.data.DataLoader
    public LoadResult<T> loadDataSync(String url, HashMap<String, String> params, UnionDataParser<T> parser) {
        if (!HybridUtils.isPrivacyAgreedCompat(this.mContext)) {
            return null;
        }
        return getData(url, params, parser);
    }

    /**
     * Builds and enqueues the request; every transport failure, status, parse error or success
     * ends in exactly one onResult call. Returns silently, with no callback, if privacy is not
     * agreed.
     */
    private void postRequest(final String url, HashMap<String, String> params, final UnionDataParser<T> parser, final DataLoadedCallback<T> callback, int requestMethod) {
        if (!HybridUtils.isPrivacyAgreedCompat(this.mContext)) {
            return;
        }
        FormBody.Builder builder = null;
        Request request = null;
        if (requestMethod == 1) {
            // The signature is computed from the URL and all parameters, including the common
            // ones, and is stored under "s" so that it is sent along with them.
            params.put("s", Wave.getValueForPostRequest(this.mContext, url, params));
            builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values become empty strings; addEncoded sends keys and values without
                // further encoding, so they must already be form-safe.
                String value = "";
                if (!(entry.getValue() == null)) {
                    value = entry.getValue();
                }
                builder.addEncoded(entry.getKey(), value);
            }
            request = new Request.Builder().url(url).tag(booleanClass, true).post(builder.build()).build();
        } else {
            // For GET, the whole sorted query string is signed, and the signature is appended
            // after it, so it is not part of the signed text: "url?a=1&b=2" is signed, then "&s="
            // plus the value is added.
            String urlContent = buildUrl(url, params);
            String sparam = Wave.getValueForGetRequest(this.mContext, urlContent);
            request = new Request.Builder().url(urlContent + "&s=" + sparam).get().build();
        }
        AutoRetryDataLoader.getHttpClient().newCall(request).enqueue(new Callback() { // from class: com.vivo.hybrid.game.utils.net.NetDataLoader.2
            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException e) {
                // A transport failure such as no connection or a timeout is reported as code -2
                // with the IOException attached.
                LoadResult<T> result = new LoadResult<>();
                result.setMessage(url);
                result.setCode(-2);
                result.setError(e);
                NetDataLoader.this.onResult(url, url, callback, result);
            }

            @Override // okhttp3.Callback
            public void onResponse(Call call, Response response) {
                LoadResult result;
                int code = response.code();
                result = new LoadResult();
                result.setMessage(url);
                result.setCode(code);
                // Any status other than 200 is kept as the result code, so onResult treats it as a
                // failure; the body is not read, and the response is closed here.
                if (code != 200) {
                    response.close();
                    NetDataLoader.this.onResult(url, url, callback, result);
                    return;
                }
                try {
                    // Reading the body can throw IOException (code -5); the parser can throw
                    // JSONException (-4) or CryptoException (-3), each replacing the HTTP status
                    // as the code.
                    String dataResponse = response.body().string();
                    // The raw body text is stored through setUrl; unlike getData, this path does
                    // not pass it through decryption first.
                    result.setUrl(dataResponse);
                    if (parser != null) {
                        result.setData(parser.parseData(dataResponse));
                        // The parser's paging state is copied into the result through setFromCache
                        // and setRetryCount.
                        result.setFromCache(parser.hasNextPage());
                        result.setRetryCount(parser.getCurrentPage());
                    }
                    // Reached only when reading and parsing succeeded; with a null parser, the
                    // result carries only the raw text.
                    result.setCode(0);
                } catch (IOException e) {
                    result.setError(e);
                    result.setCode(-5);
                } catch (JSONException e) {
                    result.setError(e);
                    result.setCode(-4);
                } catch (CryptoException e) {
                    result.setError(e);
                    result.setCode(-3);
                }
                NetDataLoader.this.onResult(url, url, callback, result);
            }
        });
    }

    /**
     * Logs the outcome, then posts delivery to the main thread: code 0 goes to onSuccess, and any
     * other code, whether a negative failure or a status such as 404, goes to onFailure. A null
     * callback makes the posted task do nothing. The result is also returned directly, which is
     * how getData hands it back synchronously.
     */
    protected LoadResult<T> onResult(String originUrl, String url, final DataLoadedCallback<T> callback, final LoadResult<T> result) {
        final int code = result.getCode();
        Exception error = result.getError();
        // Results without an exception, including plain non-200 statuses, are logged as warnings.
        if (error == null) {
            LogUtils.logWarning(TAG, "onResult, resultCode = " + code + ", url = " + url);
        } else {
            LogUtils.logError(TAG, "onResult, resultCode = " + code + ", url = " + url, error);
        }
        this.mainHandler.post(new Runnable() { // from class: com.vivo.hybrid.game.utils.net.NetDataLoader.3
            @Override // java.lang.Runnable
            public void run() {
                DataLoadedCallback dataLoadedCallback = callback;
                if (dataLoadedCallback != null) {
                    if (code != 0) {
                        dataLoadedCallback.onFailure(result);
                    } else {
                        dataLoadedCallback.onSuccess(result);
                    }
                }
            }
        });
        return result;
    }

    /**
     * Synchronous GET that blocks the calling thread on call.execute. It adds the common
     * parameters to params itself, so a caller's map is modified. Failures other than a non-200
     * status are reported through FailReporter together with the "rpkPkg" parameter. Every path
     * returns its result through onResult with no callback.
     */
    private LoadResult<T> getData(final String url, HashMap<String, String> params, UnionDataParser<T> parser) {
        if (params == null) {
            params = new HashMap<>();
        }
        CommonParamManager.appendGeneralParams(this.mContext, params);
        String urlContent = buildUrl(url, params);
        String sparam = Wave.getValueForGetRequest(this.mContext, urlContent);
        StringBuilder sb = new StringBuilder(urlContent);
        sb.append("&").append("s").append("=").append(sparam);
        final String finalUrl = sb.toString();
        Request request = new Request.Builder().url(finalUrl).get().build();
        Call call = AutoRetryDataLoader.getHttpClient().newCall(request);
        LoadResult<T> result2 = new LoadResult<>();
        result2.setMessage(finalUrl);
        Response response = null;
        try {
            // execute either returns a response or throws; a throw leaves response null and sets
            // code -2, which skips the block below.
            response = call.execute();
        } catch (IOException e) {
            result2.setError(e);
            result2.setCode(-2);
        }
        if (response != null && result2.getCode() != -2) {
            int code = response.code();
            result2.setCode(code);
            boolean failure = false;
            // A non-200 status returns at once with that status as the code and is not sent to
            // FailReporter.
            if (code != 200) {
                if (response != null) {
                    response.close();
                }
                return onResult(url, finalUrl, null, result2);
            }
            try {
                try {
                    try {
                        String responseStr = response.body().string();
                        try {
                            // A decryption failure is logged and the undecrypted text is used, so
                            // a plain body still reaches the parser.
                            responseStr = SecuritySdkManager.aesDecryptResponse(responseStr);
                        } catch (Exception e2) {
                            LogUtils.logWtf(TAG, "decrypt data failed. " + e2);
                        }
                        result2.setUrl(responseStr);
                        if (parser != null) {
                            result2.setData(parser.parseData(responseStr));
                        }
                        result2.setCode(0);
                        if (response != null) {
                            response.close();
                        }
                    } catch (CryptoException e3) {
                        // This CryptoException comes from the parser, since decryption errors are
                        // already caught above.
                        result2.setError(e3);
                        result2.setCode(-3);
                        failure = true;
                        if (response != null) {
                            response.close();
                        }
                    }
                } catch (IOException e4) {
                    result2.setError(e4);
                    result2.setCode(-5);
                    failure = true;
                    if (response != null) {
                        response.close();
                    }
                } catch (JSONException e5) {
                    result2.setError(e5);
                    result2.setCode(-4);
                    failure = true;
                    if (response != null) {
                        response.close();
                    }
                }
            } catch (Throwable th) {
                // Unchecked exceptions and errors still close the response before they propagate
                // to the caller.
                if (response != null) {
                    response.close();
                }
                throw th;
            }
            if (failure) {
                // Failure codes are moved into a separate range for reporting: a JSONException's
                // -4 becomes 100000000 + 4 = 100000004, -3 becomes 100000003 and -5 becomes
                // 100000005.
                FailReporter.reportLoadRpkFailed(this.mContext, 100000000 + Math.abs(result2.getCode()), params.get("rpkPkg"), "", result2, result2.getError());
            }
            return onResult(url, finalUrl, null, result2);
        }
        // Reached only when execute threw, so the report uses -2 directly and passes no exception,
        // even though result2 holds one.
        FailReporter.reportLoadRpkFailed(this.mContext, -2, params.get("rpkPkg"), "", result2, null);
        return onResult(url, finalUrl, null, result2);
    }

    /**
     * Builds "url?k1=v1&k2=v2" with keys in natural String order and values URL-encoded as UTF-8,
     * so the same parameters always give the same text to sign. For example, {b="x y", a="1"} on
     * "url" gives "url?a=1&b=x+y". Keys are appended unencoded, and an empty map yields the url
     * followed by a lone "?".
     */
    private static String buildUrl(String url, Map<String, String> sortedMap) {
        List<String> keys = new ArrayList<>(sortedMap.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = sortedMap.get(key);
            try {
                // "utf-8" is a charset every Java runtime supports, so the empty catch is not
                // expected to run; if it did, the raw value would be appended.
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (i == keys.size() - 1) {
                sb.append(key);
                sb.append("=");
                sb.append(value);
            } else {
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
