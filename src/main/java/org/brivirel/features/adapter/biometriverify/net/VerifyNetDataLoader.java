/*
 * Loads network data with OkHttp through AES-encrypted requests and reports each outcome once
 * through notifyResult. fetchAsync fills in the shared request parameters, then enqueueRequest
 * builds either a POST with an encrypted URL and encrypted form fields, or a GET whose parameters
 * are placed in the URL before that URL is encrypted. On OkHttp's callback thread the response is
 * read, decrypted, optionally parsed, and closed. The LoadResult code records the outcome: 0 for
 * success, the HTTP status for non-200 replies, -2 for a transport failure, -3 or 21401 for crypto
 * errors, -4 or -6 for parse errors, and -5 for a read error.
 */
package org.brivirel.features.adapter.biometriverify.net;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.ReportManager2;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class VerifyNetDataLoader<T> extends NetDataLoader<T> {
    /**
     * Key type for the request tag; passing null for this type sets no Boolean tag on the request.
     */
    private static final Class<Boolean> BOOLEAN_CLASS = Boolean.class;

    public VerifyNetDataLoader(Context context) {
        super(context);
    }

    @Override // com.vivo.hybrid.common.data.NetDataLoader, com.vivo.hybrid.common.data.DataLoader2
    public void fetchAsync(String url, Map<String, String> params, JsonResultParser<T> jsonResultParser, DataLoader2.LoadCallback<T> loadCallback, int requestMethod) {
        // A null map is replaced so that addRequestParams always has a map to fill.
        if (params == null) {
            params = new HashMap<>();
        }
        addRequestParams(this.context, url, params);
        // Requests from fetchAsync are always tagged true.
        enqueueRequest(url, params, jsonResultParser, loadCallback, requestMethod, true);
    }

    @Override // com.vivo.hybrid.common.data.NetDataLoader
    protected void enqueueRequest(final String url, Map<String, String> params, final JsonResultParser<T> jsonResultParser, final DataLoader2.LoadCallback<T> loadCallback, int requestMethod, boolean tagged) {
        long contentLength;
        String requestUrl;
        Request request;
        // Reported before the request is built, so the report counts every attempt, including
        // failed ones.
        ReportManager2.getInstance().reportNetwork("NetDataLoader", url, 1);
        if (requestMethod == 1) {
            // requestMethod 1 means POST; any other value takes the GET branch below.
            requestUrl = SecuritySdkManager.aesEncryptUrl(url);
            Map<String, String> aesEncryptPostParamsV2 = SecuritySdkManager.aesEncryptPostParamsV2(params);
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : aesEncryptPostParamsV2.entrySet()) {
                String value = entry.getValue();
                // FormBody.Builder rejects null values, so a missing value is sent as an empty
                // string.
                if (value == null) {
                    value = "";
                }
                // addEncoded sends the encrypted values as they are, without percent-encoding them
                // again.
                builder.addEncoded(entry.getKey(), value);
            }
            Request postRequest = new Request.Builder().url(requestUrl).tag(BOOLEAN_CLASS, tagged ? true : null).post(builder.build()).build();
            try {
                // Request size is the form body's byte count; if contentLength throws its declared
                // IOException, the size falls back to 0.
                contentLength = postRequest.body().contentLength();
            } catch (IOException e) {
                Logger.d("VerifyNetDataLoader", "Failed to get request content length.", e);
                contentLength = 0;
            }
            request = postRequest;
        } else {
            String plainUrl = HttpUtils.buildUrl(url, params);
            String aesEncryptUrl = SecuritySdkManager.aesEncryptUrl(plainUrl);
            request = new Request.Builder().url(aesEncryptUrl).tag(BOOLEAN_CLASS, tagged ? true : null).get().build();
            // For a GET the size is the byte length of the encrypted URL in the platform charset.
            contentLength = request.url().toString().getBytes().length;
            requestUrl = aesEncryptUrl;
        }
        // Timing starts just before the request is enqueued; setCacheTime later receives the
        // elapsed milliseconds.
        final long startTime = SystemClock.elapsedRealtime();
        final String finalUrl = requestUrl;
        final long requestSize = contentLength;
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException iOException) {
                LoadResult loadResult = new LoadResult();
                loadResult.setMessage(finalUrl);
                // Transport failures such as timeouts or DNS errors are reported as -2 with the
                // exception attached; the message holds the encrypted URL.
                loadResult.setCode(-2);
                loadResult.setError(iOException);
                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);
                // notifyResult gets both the caller's plain URL and the encrypted URL that was
                // actually sent.
                VerifyNetDataLoader.this.notifyResult(url, finalUrl, loadCallback, loadResult);
            }

            @Override // okhttp3.Callback
            public void onResponse(Call call, Response response) {
                int code = response.code();
                LoadResult loadResult = new LoadResult();
                loadResult.setMessage(finalUrl);
                loadResult.setCode(code);
                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);
                // A non-200 reply is reported with its HTTP status as the code and no data, and
                // the response is closed afterward.
                if (code != 200) {
                    VerifyNetDataLoader.this.notifyResult(url, finalUrl, loadCallback, loadResult);
                    FileUtils2.closeQuietly(response);
                    return;
                }
                boolean decrypted = true;
                try {
                    ResponseBody body = response.body();
                    long responseSize = 0L;
                    // string() reads the whole body; an IOException here ends with code -5.
                    String data = body.string();
                    try {
                        // Response size counts the encrypted text, measured before decryption
                        // replaces it.
                        responseSize = data.getBytes().length;
                        // If decryption fails without a crypto error, parsing still runs on the raw
                        // text. A JSONException then becomes -6, but a successful parse still ends
                        // with code 0.
                        data = SecuritySdkManager.decryptResponse(data);
                    } catch (Exception e) {
                        // Crypto errors are rethrown to the outer handler, which maps them to -3
                        // or 21401; any other failure keeps the undecrypted text.
                        if (e instanceof CryptoException) {
                            throw (CryptoException) e;
                        }
                        Logger.e("VerifyNetDataLoader", "decrypt data failed. " + e);
                        decrypted = false;
                    }
                    loadResult.setRequestSize(requestSize);
                    loadResult.setResponseSize(responseSize);
                    loadResult.setRawData(data);
                    // Without a parser only the raw text is stored, and the result is still code
                    // 0.
                    if (jsonResultParser != null) {
                        loadResult.setData(jsonResultParser.parseData(data));
                        loadResult.setHasNextPage(jsonResultParser.hasNextPage());
                        loadResult.setCurrentPage(jsonResultParser.getCurrentPage());
                    }
                    // This line is reached only if reading and parsing did not throw; otherwise a
                    // catch below replaces the earlier code 200.
                    loadResult.setCode(0);
                } catch (IOException e) {
                    loadResult.setError(e);
                    loadResult.setCode(-5);
                } catch (JSONException e) {
                    loadResult.setError(e);
                    // A parse failure after a failed decryption is reported separately.
                    if (decrypted) {
                        loadResult.setCode(-4);
                    } else {
                        loadResult.setCode(-6);
                    }
                } catch (CryptoException e) {
                    loadResult.setError(e);
                    // Example: a crypto error whose message contains "21401" gives code 21401; any
                    // other crypto error gives -3.
                    if (e.getMessage() != null && e.getMessage().contains(String.valueOf(21401))) {
                        loadResult.setCode(21401);
                    } else {
                        loadResult.setCode(-3);
                    }
                } finally {
                    // The response is closed on every path before the callback runs.
                    FileUtils2.closeQuietly(response);
                }
                // The listener is notified once for each 200 reply, whatever the outcome.
                VerifyNetDataLoader.this.notifyResult(url, finalUrl, loadCallback, loadResult);
            }
        });
    }
}
