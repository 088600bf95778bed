/*
 * Fetches quick-app package info over HTTP with OkHttp and hands the result to a listener on the
 * UI thread. load goes straight to loadFromNetwork, which builds an encrypted GET or POST request
 * and sends it asynchronously through one shared client. The response or failure is turned into a
 * NetLoadResult, which deliverResult logs and posts to onSuccess or onFailure. getServiceUrl and
 * buildRequestParams supply the endpoint and the single rpkPkg parameter. getRequestMethod reports
 * 0, which selects the GET branch of loadFromNetwork.
 */
package com.vivo.hybrid.main.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.common.net.NetTracker;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.f.NetLoadResult;
import org.brivirel.f.NetLoader;

public class RpkInfoDataLoader<T> implements NetLoader<T>, org.brivirel.netloader.NetLoaderProvider {

    private static Map<String, String> cache = new HashMap<>();

    private static final String envType;

    static {
        // Read once when the class is initialized, so later changes to the property are not seen
        // by this class.
        envType = Logger.getSystemProperty("persist.sys.menubar.ctrl", "vivopro");
    }

    private OkHttpClient httpClient() {
        return HttpClientHolder.client;
    }

    @Override
    public String getServiceUrl() {
        String url;
        if ("vivotest".equals(envType)) {
            url = "https://api.example/interfaces/rpk/simple-info";
        } else if ("commontest".equals(envType)) {
            url = "https://api.example/interfaces/rpk/simple-info";
        } else if ("commonpro".equals(envType)) {
        }
        // This assignment runs after the branches, so the returned URL does not depend on envType.
        url = "https://api.example/interfaces/rpk/simple-info";
        return url;
    }

    @Override
    public Map<String, String> buildRequestParams(Map<String, String> params) {
        String packageName = "";
        // A missing key, a null value or an empty string all yield rpkPkg "", so the returned map
        // always holds exactly that one entry.
        if (params != null && params.containsKey("rpkPackage")) {
            packageName = params.get("rpkPackage");
        }

        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("rpkPkg", TextUtils.isEmpty(packageName) ? "" : packageName);
        return reqParams;
    }

    @Override
    public void load(final String url, Map<String, String> params, final NetLoader.LoadListener<T> callback,
                     int requestMethod) {
        loadFromNetwork(url, params, callback, requestMethod);
    }

    protected void loadFromNetwork(final String url, Map<String, String> params, final NetLoader.LoadListener<T> callback,
                                   int requestMethod) {
        // A null map is replaced with an empty one so the encryption and query helpers below
        // always receive a map.
        if (params == null) {
            params = new HashMap<>();
        }
        String encryptUrl;
        Request request;
        // Only 1 selects POST, with the encrypted params sent as a form to the encrypted URL; any
        // other value builds a GET, with the params appended to the query before the whole URI is
        // encrypted.
        if (requestMethod == 1) {
            encryptUrl = SecuritySdkManager.aesEncryptUrl(url);
            final Map<String, String> postParams = SecuritySdkManager.aesEncryptPostParams(params);
            final FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                // addEncoded takes the values as already encoded, so OkHttp does not
                // percent-encode them again; null values are sent as empty strings.
                formBuilder.addEncoded(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            request = new Request.Builder().url(encryptUrl).post(formBuilder.build()).build();
        } else {
            final String uri = HttpUtils.appendQueryParams(url, params);
            encryptUrl = SecuritySdkManager.aesEncryptUrl(uri);
            request = new Request.Builder().url(encryptUrl).get().build();
        }

        final String finalUrl = encryptUrl;

        // The encrypted URL, not the plain one, is recorded before the request is sent.
        NetTracker.getInstance().record("NetLoaderProviderImpl", encryptUrl);
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, which is why
        // deliverResult posts to the UI thread.
        httpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException ex) {
                org.brivirel.f.NetLoadResult<T> loadResult = new org.brivirel.f.NetLoadResult<>();
                // -2 marks a transport failure such as a timeout or an unreachable host.
                loadResult.setCode(-2);
                loadResult.setException(ex);
                deliverResult(url, finalUrl, callback, loadResult);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int httpCode = response.code();
                final org.brivirel.f.NetLoadResult<T> loadResult = new org.brivirel.f.NetLoadResult<>();
                loadResult.setCode(httpCode);
                if (httpCode == 200) {
                    try {
                        // string() reads the whole body and closes it, so this branch needs no
                        // explicit close.
                        String bodyStr = response.body().string();
                        try {
                            // If decryption fails, the raw body is kept and the result still
                            // reaches onSuccess with code 0.
                            bodyStr = SecuritySdkManager.aesDecryptResponse(bodyStr);
                        } catch (Exception e) {
                            Logger.error("RpkInfoDataLoader", "decrypt data failed. " + e);
                        }
                        loadResult.setData(bodyStr);
                        // 0 is the only code sent to callback.onSuccess. -5 marks a body read failure and
                        // -3 any other error; -2 in onFailure marks a network failure.
                        loadResult.setCode(0);
                    } catch (IOException e) {
                        loadResult.setException(e);
                        loadResult.setCode(-5);
                    } catch (Exception e) {
                        loadResult.setException(e);
                        loadResult.setCode(-3);
                    }
                } else {
                    // A non-200 response is closed here to release the connection. Its HTTP status
                    // stays as the code, so a 404, for example, reaches callback.onFailure with
                    // code 404.
                    response.close();
                }

                deliverResult(url, finalUrl, callback, loadResult);
            }
        });
    }

    protected org.brivirel.f.NetLoadResult<T> deliverResult(final String url, String finalUrl, final NetLoader.LoadListener<T> callback,
                                          final org.brivirel.f.NetLoadResult<T> result) {
        final int code = result.getCode();
        Exception exception = result.getException();
        if (exception == null) {
            Log.i("RpkInfoDataLoader", "onResult, resultCode = " + code + ", url = " + finalUrl);
        } else {
            Log.e("RpkInfoDataLoader", "onResult, resultCode = " + code + ", url = " + finalUrl + "  message : "
                    + exception.getMessage());
        }

        // The callback is invoked from the Runnable handed to ThreadUtils2.runOnUiThread. A null
        // callback is skipped.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (code != 0) {
                        callback.onFailure(result);
                    } else {
                        callback.onSuccess(result);

                    }
                }
            }
        });
        // Returns as soon as the Runnable is posted, before the callback has run.
        return result;
    }

    @Override
    public int getRequestMethod() {
        // 0 is any value other than 1, so loadFromNetwork takes the GET branch.
        return 0;
    }

    /**
     * The nested class is initialized only on the first httpClient() call, and JVM class
     * initialization builds the single client exactly once, even across threads.
     */
    private static class HttpClientHolder {
        static OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        //header添加
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        Headers.Builder hb = request.headers().newBuilder();
                        builder.headers(hb.build());
                        if (headers.size() > 0) {
                            for (Map.Entry<String, String> entry : headers.entrySet()) {
                                // add appends rather than replaces, so an existing Content-Type
                                // header would remain next to this one.
                                hb.add(entry.getKey(), entry.getValue());
                            }
                            builder.headers(hb.build());
                        }
                        return chain.proceed(builder.build());
                    }
                }).build();
    }

}
