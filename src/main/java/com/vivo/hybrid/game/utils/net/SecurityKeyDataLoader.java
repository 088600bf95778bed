/*
 * Loads data like AutoRetryDataLoader but encrypts requests and decrypts replies with the type-2
 * SecurityKeyManager scheme. fetchAsync copies the params, appends the general params on an
 * executor thread and calls enqueueRequest. enqueueRequest builds a form POST or a GET, sends it
 * on AutoRetryDataLoader's shared client and decodes the reply in OkHttp's callback. Results reach
 * the caller through the inherited notifyResult, using the same status codes as the other loader.
 */
package com.vivo.hybrid.game.utils.net;

import android.content.Context;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2.LoadCallback;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.ReportManager2;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class SecurityKeyDataLoader<T> extends NetDataLoader<T> {
    private static final Class<Boolean> booleanClass = Boolean.class;

    public SecurityKeyDataLoader(Context context) {
        super(context);
    }

    @Override
    public void fetchAsync(
            final String url,
            Map<String, String> params,
            final JsonResultParser<T> parser,
            final LoadCallback<T> callback,
            final int requestType) {
        // Copying shields the caller's map from the added general params and from the background
        // thread.
        final HashMap<String, String> copiedParams = new HashMap<>();
        if (params != null) {
            copiedParams.putAll(params);
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                CommonParamManager.appendGeneralParams(context, copiedParams);
                try {
                    // Every async request from this loader carries the retry tag.
                    enqueueRequest(url, copiedParams, parser, callback, requestType, true);
                } catch (Exception e) {
                    // An exception here is only logged; the callback is not called.
                    LogUtils.logError("SecurityKeyNetDataLoade", "loadData failed,baseUrl:" + url, e);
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

        // Without privacy consent nothing is sent and the callback is never called.
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            return;
        }

        String finalUrl;
        Request request = null;
        if (requestType == 1) {
            // Always type 2, unless EncryptionUtil's property switches encryption off; url and
            // params are encrypted separately.
            finalUrl = EncryptionUtil.encodeString(url, 2);
            params = EncryptionUtil.encodeMap(params, 2);

            FormBody.Builder postFormParams = new FormBody.Builder();
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> param = it.next();
                // Values are added as already encoded, and null values become empty strings.
                postFormParams.addEncoded(
                        param.getKey(), param.getValue() == null ? "" : param.getValue());
            }

            request =
                    new Request.Builder()
                            .url(finalUrl)
                            .tag(booleanClass, isRetryNeeded ? true : null)
                            .post(postFormParams.build())
                            .build();

        } else { // GET
            // For GET the full url with its query string is encrypted as one piece.
            finalUrl = EncryptionUtil.encodeString(HttpUtils.buildUrl(url, params), 2);

            request =
                    new Request.Builder()
                            .url(finalUrl)
                            .tag(booleanClass, isRetryNeeded ? true : null)
                            .get()
                            .build();
        }

        // Shares AutoRetryDataLoader's client, so its dispatcher and DNS settings apply here too.
        AutoRetryDataLoader.getHttpClient()
                .newCall(request)
                .enqueue(
                        new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                final LoadResult<T> loadResult = new LoadResult<>();
                                // -2 marks a transport failure; unlike the other loader, no
                                // message or elapsed time is stored.
                                loadResult.setCode(-2);
                                loadResult.setError(e);
                                notifyResult(url, finalUrl, callback, loadResult);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                int responseCode = response.code();
                                final LoadResult<T> loadResult = new LoadResult<>();
                                loadResult.setCode(responseCode);

                                // Non-200 statuses go out with the HTTP code, and the body is left
                                // unread.
                                if (responseCode != 200) {
                                    notifyResult(url, finalUrl, callback, loadResult);
                                    FileUtils2.closeQuietly(response);
                                    return;
                                }

                                boolean status = true;
                                try {
                                    String data = response.body().string();
                                    try {
                                        // On a decrypt failure data keeps the raw body, and status
                                        // records it for the -4/-6 choice below.
                                        data = SecurityKeyManager.decryptResponse(data);
                                    } catch (Exception e) {
                                        status = false;
                                        LogUtils.logWtf(
                                                "SecurityKeyNetDataLoade", "decrypt data failed. " + e);
                                    }
                                    // url holds the decrypted text, fromCache whether there is a
                                    // next page and retryCount the current page.
                                    loadResult.setUrl(data);
                                    if (parser != null) {
                                        loadResult.setData(parser.parseData(data));
                                        loadResult.setFromCache(parser.hasNextPage());
                                        loadResult.setRetryCount(parser.getCurrentPage());
                                    }
                                    loadResult.setCode(0);
                                } catch (IOException e) {
                                    loadResult.setError(e);
                                    loadResult.setCode(-5);
                                } catch (JSONException e) {
                                    loadResult.setError(e);
                                    // -4 if decryption worked, -6 if the raw, undecrypted body
                                    // failed to parse.
                                    if (status) {
                                        loadResult.setCode(-4);
                                    } else {
                                        loadResult.setCode(-6);
                                    }
                                } catch (CryptoException e) {
                                    loadResult.setError(e);
                                    loadResult.setCode(-3);
                                } finally {
                                    // Closed on every path before the callback is notified.
                                    FileUtils2.closeQuietly(response);
                                }
                                notifyResult(url, finalUrl, callback, loadResult);
                            }
                        });
        // Reported after the call is enqueued, with the possibly encrypted url rather than the
        // base url.
        ReportManager2.getInstance().reportNetwork("SecurityKeyNetDataLoader", finalUrl, 1);
    }
}
