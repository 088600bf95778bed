/*
 * Fetches remote data over OkHttp in two modes and reports each outcome through the inherited
 * notifyResult. fetchAsync copies the caller's params and appends the shared device params on an
 * executor thread. enqueueRequest then builds a GET or a form POST, optionally encrypted, and
 * decodes the reply in OkHttp's callback. fetchSync builds a GET url, executeRequest retries it
 * with pauses that wait for a network, and parseResponse decrypts and parses the body. The sync
 * path keeps its status in the instance field result, and every request goes through the shared
 * client from getHttpClient.
 */
package com.vivo.hybrid.game.utils.net;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2.LoadCallback;
import com.vivo.hybrid.common.data.HttpDnsResolver;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.ReportManager2;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.log.Logger;
import com.vivo.logging.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * A data loader that loads and parses json data from remote.
 * Synchronous requests are retried up to retryCount times on network failure.
 */
public class AutoRetryDataLoader<T> extends NetDataLoader<T> {
    private static final Class<Boolean> booleanClass = Boolean.class;
    /**
     * Base client shared process-wide; it is also the lock object that getHttpClient synchronizes
     * on.
     */
    public static final OkHttpClient defaultClient = new OkHttpClient.Builder().build();
    /**
     * Built at most once and then cached; while it is null, getHttpClient falls back to
     * configuring defaultClient.
     */
    private static OkHttpClient dispatchClient;
    /**
     * Static, so whichever constructor last set it affects every instance, but only until a custom
     * client has been built and cached.
     */
    private static boolean useCustomDispatcher;
    /**
     * Status of the current synchronous load; fetchSync replaces it and executeRequest and
     * parseResponse mutate it, which is why fetchSync is synchronized.
     */
    private LoadResult<T> result = new LoadResult<T>();
    /**
     * Per-instance switch for encrypting urls and POST params; EncryptionUtil can still hand them
     * back unchanged.
     */
    private boolean encodeEnabled = true;
    /**
     * Extra attempts after the first one in executeRequest; with the default 2 a sync load tries
     * up to three times, while async loads only check whether it is above zero.
     */
    private int retryCount = 2;

    public AutoRetryDataLoader(Context context) {
        super(context);
    }

    public AutoRetryDataLoader(Context context, boolean intersectionDispatcher) {
        super(context);
        AutoRetryDataLoader.useCustomDispatcher = intersectionDispatcher;
    }

    public AutoRetryDataLoader(Context context, int retryCount) {
        super(context);
        this.retryCount = retryCount;
    }

    public AutoRetryDataLoader(
            Context context, int retryCount, boolean intersectionDispatcher, boolean encodeEnabled) {
        super(context);
        this.retryCount = retryCount;
        AutoRetryDataLoader.useCustomDispatcher = intersectionDispatcher;
        this.encodeEnabled = encodeEnabled;
    }

    public AutoRetryDataLoader(Context context, int retryCount, boolean intersectionDispatcher) {
        super(context);
        this.retryCount = retryCount;
        AutoRetryDataLoader.useCustomDispatcher = intersectionDispatcher;
    }

    @Override
    public void fetchAsync(
            final String url,
            Map<String, String> params,
            final JsonResultParser<T> parser,
            final LoadCallback<T> callback,
            final int requestType) {
        // The copy keeps the caller's map from being changed and avoids sharing it with the
        // background thread.
        final HashMap<String, String> copiedParams = new HashMap<>();
        if (params != null) {
            copiedParams.putAll(params);
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // General params are added on the executor thread, so any direct device lookups in
                // the fallback path stay off the caller's thread.
                CommonParamManager.appendGeneralParams(context, copiedParams);
                try {
                    // Async requests are not retried here; retryCount only decides whether the
                    // request carries the retry tag.
                    enqueueRequest(url, copiedParams, parser, callback, requestType, retryCount > 0);
                } catch (Exception e) {
                    LogUtils.logError("AutoRetryDataloader", "loadData failed,baseUrl:" + url, e);
                    // Code -1 marks a failure before the request was sent; the message carries the
                    // base url.
                    LoadResult<T> loadResult = new LoadResult<>();
                    loadResult.setMessage(url);
                    loadResult.setCode(-1);
                    loadResult.setError(e);
                    notifyResult(url, url, callback, loadResult);
                }
            }
        });
    }

    @Override
    protected void enqueueRequest(
            final String url,
            Map<String, String> params,
            final JsonResultParser<T> parser,
            final LoadCallback<T> callback,
            final int requestType,
            boolean isRetryNeeded) {

        // Without privacy consent the method returns silently, so the callback is never called.
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            return;
        }

        String finalRequestUrl = url;
        Request request = null;

        ReportManager2.getInstance().reportNetwork("NetDataLoader", url, 1);

        // Request size reported to the caller: the form body length for POST, the url byte count
        // for GET; it stays 0 if the body length can't be read.
        long length = 0L;
        // POST
        if (requestType == 1) {
            // The url and the params are encrypted separately, so the form body carries the
            // encrypted map.
            if (encodeEnabled) {
                finalRequestUrl = EncryptionUtil.encodeString(url, 1);
                params = EncryptionUtil.encodeMap(params, 1);
            }

            FormBody.Builder postFormParams = new FormBody.Builder();
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> param = it.next();
                // addEncoded sends keys and values as given without percent-encoding them again; a
                // null value is sent as an empty string.
                postFormParams.addEncoded(
                        param.getKey(), param.getValue() == null ? "" : param.getValue());
            }

            request =
                    new Request.Builder()
                            .url(finalRequestUrl)
                            .tag(booleanClass, isRetryNeeded ? true : null)
                            .post(postFormParams.build())
                            .build();
            try {
                length = request.body().contentLength();
            } catch (IOException e) {
                Logger.d("AutoRetryDataloader", "Failed to get request content length.", e);
            }
        } else { // GET
            // The query string is built from the params; with encryption on, the whole url
            // including the query is replaced by its encrypted form.
            finalRequestUrl = HttpUtils.buildUrl(url, params);
            if (encodeEnabled) {
                finalRequestUrl = EncryptionUtil.encodeString(HttpUtils.buildUrl(url, params), 1);
            }

            request =
                    new Request.Builder()
                            .url(finalRequestUrl)
                            .tag(booleanClass, isRetryNeeded ? true : null)
                            .get()
                            .build();
            length = request.url().toString().getBytes().length;
        }

        // Taken just before enqueueing, so the elapsed time stored in the result includes queueing
        // as well as network time.
        final long startTime = SystemClock.elapsedRealtime();
        final String finalUrl = finalRequestUrl;
        final long requestLength = length;
        getHttpClient()
                .newCall(request)
                .enqueue(
                        new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                LoadResult<T> loadResult = new LoadResult<>();
                                loadResult.setMessage(finalUrl);
                                // Code -2 marks a transport failure, with the IOException kept as
                                // the error.
                                loadResult.setCode(-2);
                                loadResult.setError(e);
                                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);
                                notifyResult(url, finalUrl, callback, loadResult);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                int responseCode = response.code();
                                LoadResult<T> loadResult = new LoadResult<>();
                                loadResult.setMessage(finalUrl);
                                loadResult.setCode(responseCode);
                                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);
                                // Any status other than 200 is passed on as the result code, and
                                // the body is never read.
                                if (responseCode != 200) {
                                    notifyResult(url, finalUrl, callback, loadResult);
                                    FileUtils2.closeQuietly(response);
                                    return;
                                }

                                boolean status = true;
                                try {
                                    ResponseBody body = response.body();
                                    long endTime = 0L;
                                    // string() reads the whole body at once; the response is
                                    // closed in finally on every path.
                                    String data = body.string();
                                    try {
                                        // endTime holds the byte count of the raw, still-encrypted
                                        // body.
                                        endTime = data.getBytes().length;
                                        // If decryption fails, data keeps the raw body and parsing
                                        // still runs on it; status records the failure.
                                        data = SecuritySdkManager.aesDecryptResponse(data);
                                    } catch (Exception e) {
                                        status = false;
                                        Logger.e(
                                                "AutoRetryDataloader",
                                                "decrypt data failed. " + e);
                                    }

                                    // Result fields are used as slots: start time holds the
                                    // request length, end time the response length, url the
                                    // decrypted text, fromCache whether there is a next page and
                                    // retryCount the current page.
                                    loadResult.setStartTime(requestLength);
                                    loadResult.setEndTime(endTime);
                                    loadResult.setUrl(data);
                                    if (parser != null) {
                                        loadResult.setData(parser.parseData(data));
                                        loadResult.setFromCache(parser.hasNextPage());
                                        loadResult.setRetryCount(parser.getCurrentPage());
                                    }
                                    // Code 0 is set only after parsing succeeded, so any exception
                                    // above leaves a negative code instead.
                                    loadResult.setCode(0);
                                } catch (IOException e) {
                                    // -5 means the body could not be read.
                                    loadResult.setError(e);
                                    loadResult.setCode(-5);
                                } catch (JSONException e) {
                                    loadResult.setError(e);
                                    // A parse failure becomes -4 when decryption worked and -6
                                    // when the parser got the raw body; a body that failed to
                                    // decrypt and isn't JSON therefore gives -6.
                                    if (status) {
                                        loadResult.setCode(-4);
                                    } else {
                                        loadResult.setCode(-6);
                                    }
                                } catch (CryptoException e) {
                                    // -3 comes from a CryptoException thrown during parsing.
                                    loadResult.setError(e);
                                    loadResult.setCode(-3);
                                } finally {
                                    FileUtils2.closeQuietly(response);
                                }
                                notifyResult(url, finalUrl, callback, loadResult);
                            }
                        });
    }

    @Override
    public synchronized LoadResult<T> fetchSync(String url, Map<String, String> params, JsonResultParser<T> parser) {
        // Returns null without any request when privacy consent is missing, and also when anything
        // below throws.
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            return null;
        }

        // A caller's non-null map is filled with the general params in place.
        if (params == null) {
            params = new HashMap<>();
        }
        CommonParamManager.appendGeneralParams(context, params);

        String finalUrl = null;
        finalUrl = HttpUtils.buildUrl(url, params);
        if (encodeEnabled) {
            finalUrl = EncryptionUtil.encodeString(HttpUtils.buildUrl(url, params), 1);
        }
        // A fresh result for each call; the synchronized method keeps concurrent sync loads on
        // this instance from sharing it.
        result = new LoadResult<T>();
        result.setMessage(finalUrl);
        try {
            return parseResponse(executeRequest(finalUrl), url, finalUrl, parser);
        } catch (Exception e) {
            LogUtils.logError("AutoRetryDataloader", "loadDataSync failed,baseUrl:" + url, e);
            return null;
        }
    }

    public static OkHttpClient getHttpClient() {
        // Locking on defaultClient lets only one thread build and cache the custom client.
        synchronized (defaultClient) {
            if (dispatchClient != null) {
                return dispatchClient;
            }
            try {
                // With the custom dispatcher the new client shares defaultClient's settings but
                // resolves names through HttpDnsResolver and queues calls on its own dispatcher;
                // it is cached and returned from then on.
                if (useCustomDispatcher) {
                    Dispatcher dispatcher = new Dispatcher();
                    dispatcher.setMaxRequests(128);
                    dispatcher.setMaxRequestsPerHost(20);

                    dispatchClient =
                            defaultClient
                                    .newBuilder()
                                    .dns(HttpDnsResolver.getInstance())
                                    .dispatcher(dispatcher)
                                    .build();
                    return dispatchClient;
                }

                // Without it, defaultClient's dispatcher limits are set again on every call and
                // nothing is cached, so a later custom-dispatcher instance can still switch
                // clients.
                defaultClient.dispatcher().setMaxRequests(128);
                defaultClient.dispatcher().setMaxRequestsPerHost(20);
            } catch (Exception e) {
                // On failure the default client is returned as it is.
                LogUtils.logError("AutoRetryDataloader", "getOkHttpClient failed.", e);
            }
            return defaultClient;
        }
    }

    private Response executeRequest(String url) {
        // With retryCount 2 the loop runs for i = 0, 1, 2; any returned response ends it at once,
        // whatever its HTTP code, so only exceptions lead to another attempt.
        for (int i = 0; i <= retryCount; i++) { // Execute request retryCount + 1 times.
            LogUtils.logInfo("AutoRetryDataloader", "execRequest index:" + i);

            // Reset before each attempt so the result reflects only the last one: -1 after a
            // non-IO exception, -2 after an IOException.
            result.setError(null);
            result.setCode(-1);
            try {
                Request request = new Request.Builder().url(url).get().build();
                Response response = getHttpClient().newCall(request).execute();
                return response;
            } catch (IOException e) {
                result.setError(e);
                result.setCode(-2);
            } catch (Exception e) {
                LogUtils.logError("AutoRetryDataloader", "execRequest failed", e);
            }

            // No wait follows the final attempt; null tells parseResponse to report the stored
            // failure.
            if (i == retryCount) {
                return null;
            }

            // Wait up to ten times for a network connection before the next attempt.
            for (int j = 0; j < 10; j++) {
                // Each pause lasts 250 ms, and the wait ends as soon as a network type other than
                // 0 appears, so at most 2.5 s pass between attempts.
                try {
                    long SLEEP_TIME = 250;
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the load gives up with null.
                    Thread.currentThread().interrupt();
                    return null;
                }
                int connType = DeviceInfo.getNetworkType(context);
                LogUtils.logInfo(
                        "AutoRetryDataloader", "retry execRequest subIndex:" + j + " connType:" + connType);
                if (connType != 0) {
                    break;
                }
            }
        }
        return null;
    }

    private LoadResult<T> parseResponse(
            Response response, String baseUrl, String url, JsonResultParser<T> parser) {
        // A null response covers both exhausted retries and interruption; the result then carries
        // the last code set in executeRequest.
        if (response == null || result.getCode() == -2) {
            return notifyResult(baseUrl, url, null, result);
        }
        int responseCode = response.code();
        result.setCode(responseCode);
        // Non-200 statuses are reported with the HTTP code and the body is discarded.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            if (response != null) {
                response.close();
            }
            return notifyResult(baseUrl, url, null, result);
        }
        boolean status = true;
        try {
            ResponseBody body = response.body();
            String data = body.string();
            try {
                // A decryption failure leaves data as the raw body; status decides between -4 and
                // -6 if parsing later fails.
                data = SecuritySdkManager.aesDecryptResponse(data);
            } catch (Exception e) {
                status = false;
                LogUtils.logWtf("AutoRetryDataloader", "decrypt data failed. " + e);
            }
            // The decrypted text is stored in the url field, as in the async path.
            result.setUrl(data);
            if (parser != null) {
                result.setData(parser.parseData(data));
            }
            result.setCode(0);
        } catch (IOException e) {
            result.setError(e);
            result.setCode(-5);
        } catch (JSONException e) {
            result.setError(e);
            if (status) {
                result.setCode(-4);
            } else {
                result.setCode(-6);
            }
        } catch (CryptoException e) {
            result.setError(e);
            result.setCode(-3);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // Sync loads pass no callback, so notifyResult's return value becomes the method's result.
        return notifyResult(baseUrl, url, null, result);
    }
}
