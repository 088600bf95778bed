/*
 * Sends APK-info requests as encoded form posts and turns each reply into a LoadResult for a
 * LoadCallback. fetchAsync merges fixed app fields and device fields into the caller's parameter
 * map, encodes them through SecuritySdkManager, and posts them on a shared OkHttp client whose
 * network interceptor logs each request at debug level. The response callback decodes the body,
 * hands it to the JsonResultParser and maps each outcome to a result code. notifyResult then logs
 * that code and routes non-zero codes to onFailure and zero to onSuccess.
 */
package com.vivo.hybrid.main.apk.info;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.card.DeviceInfoHolder;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2.LoadCallback;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.brivirel.common.net.NetTracker;
import org.json.JSONException;

public class ApkDataLoader<T> extends NetDataLoader<T> {

    private static final String LOCAL_TAG = "ApkDataLoader";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * One client is shared by every loader instance; its network interceptor only logs and always
     * forwards chain.request() unchanged.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request =
                            chain.request()
                                    .newBuilder()
                                    .build();
                    RequestBody data = request.body();
                    // Requests without a body are forwarded without logging.
                    if (data == null) {
                        return chain.proceed(chain.request());
                    }
                    Buffer buffer = new Buffer();
                    StringBuilder sb = new StringBuilder();
                    sb.append("request:\n")
                            .append(chain.request())
                            .append('\n')
                            .append("header:\n")
                            .append(chain.request().headers())
                            .append('\n')
                            .append("body:\n");

                    // The body is copied into an in-memory buffer so it can be logged as UTF-8
                    // text, and the request still proceeds as chain.request().
                    data.writeTo(buffer);
                    sb.append(buffer.readUtf8());
                    Logger.debug(LOCAL_TAG, "request params:\n" + sb.toString());
                    return chain.proceed(chain.request());
                }
            })
            .build();

    public ApkDataLoader(Context context) {
        super(context);
    }

    /**
     * Adds device and platform fields to params in place, overwriting any keys the caller already
     * set with the same names; a null map is ignored.
     */
    public static void addDeviceParams(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }

        String model = DeviceInfoHolder.appInfo;
        long startTime = SystemClock.elapsedRealtime();
        // Above Android 9 (API 28) the oaid, vaid and aaid identifiers are sent; on Android 9 and
        // older only imei is sent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            params.put("oaid", DeviceInfo.getOaid(context));
            params.put("vaid", DeviceInfo.getVaid(context));
            params.put("aaid", DeviceInfo.getAaid(context));
        } else {
            params.put("imei", DeviceInfo.getImei(context));
        }
        params.put("model", model);
        params.put("build_number", DeviceInfo.getBuildNumber());
        // elapsedtime is the device uptime in milliseconds from SystemClock.elapsedRealtime, read
        // before the identifier lookups.
        params.put("elapsedtime", String.valueOf(startTime));
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("an", Build.VERSION.RELEASE);
        params.put("ssv", "4021075674");
        params.put("platPkgName", context.getPackageName());
        HybridPlatformInfo hybridPlatformInfo = HybridContext.getHybridPlatformInfo(context);
        params.put("platApkVer", String.valueOf(hybridPlatformInfo.getPkgVersionCode()));
        params.put("platApkVerName", hybridPlatformInfo.getPkgVersionName());
        params.put("plateformVersion", String.valueOf(hybridPlatformInfo.getPlatformVersionCode()));
        params.put("plateformVersionName", hybridPlatformInfo.getPlatformVersionName());
        params.put("screensize", DeviceInfo.getScreenWidth(context) + "_" + DeviceInfo.getScreenHeight(context));
        params.put("nt", DeviceInfo.getNetworkName(context));
        params.put("sdkVersion", "500");
        params.put("country", Locale.getDefault().getCountry());
        params.put("local", Locale.getDefault().getLanguage());
        params.put("supPatch", "0");
    }

    /**
     * Adds fixed app-identity fields, replacing any same-named entries in params; a null map is
     * ignored.
     */
    public static void addAppParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put("versionCode", "1");
        params.put("versionName", "0.0.0.1");
        params.put("appMd5", "f9433745e19f2f369577cc60fe8bfe2a");
    }

    /**
     * Mutates the caller's params map, or a new one when it is null, before sending; only type 1
     * builds and posts a request, and the callback runs later on an OkHttp background thread.
     */
    @Override
    public void fetchAsync(final String url, Map<String, String> params, JsonResultParser<T> parser,
                           final LoadCallback<T> callback, int type) {
        if (params == null) {
            params = new HashMap<>();
        }
        addAppParams(params);
        addDeviceParams(this.context, params);
        if (type == 1) {
            // The encoded map's entries are joined as key=value pairs separated by '&' exactly as
            // returned, with no further escaping here; a null or empty result yields an empty
            // body.
            Map<String, String> data = SecuritySdkManager.encodeUrlParams(params);
            StringBuilder dataBuilder = new StringBuilder();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (dataBuilder.length() != 0) {
                        dataBuilder.append('&');
                    }
                    dataBuilder.append(entry.getKey());
                    dataBuilder.append('=');
                    dataBuilder.append(entry.getValue());
                }
            }
            RequestBody body = RequestBody.create(FORM_TYPE, dataBuilder.toString());
            Request.Builder builder2 = new Request.Builder()
                    .url(url).addHeader("channel", "com.vivo.card.hybrid")
                    .post(body);
            Request request = builder2.build();
            NetTracker.getInstance().record(LOCAL_TAG, url);
            final JsonResultParser<T> jsonResultParser = parser;
            final String requestUrl = url;
            final LoadCallback<T> loadCallback = callback;
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoadResult<T> loadResult = new LoadResult<>();
                    loadResult.setCode(-2);
                    loadResult.setError(e);
                    notifyResult(requestUrl, requestUrl, loadCallback, loadResult);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int resultCode = response.code();
                    LoadResult<T> loadResult = new LoadResult<>();
                    loadResult.setCode(resultCode);
                    // Any HTTP status other than 200 is reported as that status code without
                    // reading the body; being non-zero, it goes to onFailure.
                    if (resultCode != 200) {
                        notifyResult(requestUrl, requestUrl, loadCallback, loadResult);
                        FileUtils2.closeQuietly(response);
                        return;
                    }
                    boolean decryptSucceed = true;
                    try {
                        String result = response.body().string();
                        try {
                            // If decoding fails the raw body is kept and still parsed, and
                            // decryptSucceed records the failure so a later JSON error gets -6
                            // instead of -4.
                            result = SecuritySdkManager.decodeString(result);
                        } catch (Exception e) {
                            decryptSucceed = false;
                            Logger.error(LOCAL_TAG, "decrypt data failed. " + e);
                        }
                        loadResult.setUrl(requestUrl);
                        // With no parser the result still succeeds with null data; hasNextPage and
                        // getCurrentPage are stored in the fromCache and retryCount fields as they
                        // are.
                        if (jsonResultParser != null) {
                            loadResult.setData(jsonResultParser.parseData(result));
                            loadResult.setFromCache(jsonResultParser.hasNextPage());
                            loadResult.setRetryCount(jsonResultParser.getCurrentPage());
                        }
                        // Code 0 marks success and replaces the 200 status set above.
                        loadResult.setCode(0);
                    } catch (IOException e) {
                        loadResult.setError(e);
                        loadResult.setCode(-5);
                    } catch (JSONException e) {
                        loadResult.setError(e);
                        if (decryptSucceed) {
                            loadResult.setCode(-4);
                        } else {
                            loadResult.setCode(-6);
                        }
                    } catch (CryptoException e) {
                        loadResult.setError(e);
                        loadResult.setCode(-3);
                    } finally {
                        // The response is closed on every path before the callback runs.
                        FileUtils2.closeQuietly(response);
                    }
                    notifyResult(requestUrl, requestUrl, loadCallback, loadResult);
                }
            });
        }
    }

    @Override
    protected LoadResult<T> notifyResult(String url, String logUrl, LoadCallback<T> loadCallback, LoadResult<T> loadResult) {
        int resultCode = loadResult.getCode();
        Exception error = loadResult.getError();
        if (error == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("onResult, resultCode = ");
            sb.append(resultCode);
            sb.append(", url = ");
            // Outside debug mode the plain url is logged in place of logUrl; fetchAsync passes the
            // same string for both.
            if (!Logger.isDebugMode()) {
                logUrl = url;
            }
            sb.append(logUrl);
            Logger.info(LOCAL_TAG, sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("onResult, resultCode = ");
            sb.append(resultCode);
            sb.append(", url = ");
            if (!Logger.isDebugMode()) {
                logUrl = url;
            }
            sb.append(logUrl);
            Logger.warn(LOCAL_TAG, sb.toString(), error);
        }
        if (loadCallback != null) {
            // Only code 0 counts as success; every other value, including HTTP statuses and the
            // negative error codes, goes to onFailure.
            if (resultCode != 0) {
                loadCallback.onFailure(loadResult);
            } else {
                loadCallback.onSuccess(loadResult);
            }
        }
        return loadResult;
    }
}
