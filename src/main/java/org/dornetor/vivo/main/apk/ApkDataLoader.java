/*
 * Fetches JSON data for the hybrid platform through one shared OkHttp client, adding app and
 * device parameters to every request. fetchAsync merges those parameters into the caller's map.
 * With method 1 it encrypts the URL and posts the encrypted parameters as a JSON body; otherwise
 * it appends them to a GET query. The reply is decrypted when possible and handed to the
 * JsonResultParser. The resulting LoadResult code then decides, in notifyResult, whether the
 * callback's onSuccess or onFailure runs.
 */
package org.dornetor.vivo.main.apk;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.card.DeviceInfoHolder;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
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

import org.json.JSONException;
import org.json.JSONObject;

import org.dornetor.sdk.util.SdkLogger;

public class ApkDataLoader<T> extends NetDataLoader<T> {

    private static final String CHANNEL = "com.vivo.card.hybrid";
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * All loader instances share this client. Its network interceptor copies any request body into
     * a buffer only to log it with the URL and headers; requests without a body go straight
     * through.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();

                    request = request.newBuilder().build();
                    RequestBody body = request.body();
                    if (body == null) {
                        return chain.proceed(chain.request());
                    }

                    final Buffer buffer = new Buffer();
                    // Writing into a separate Buffer lets the body text be logged while
                    // chain.proceed still sends the unchanged request.
                    body.writeTo(buffer);

                    StringBuilder sb = new StringBuilder();
                    sb.append("request:\n").append(chain.request())
                            .append('\n').append("header:\n").append(chain.request().headers())
                            .append('\n').append("body:\n");
                    sb.append(buffer.readUtf8());

                    SdkLogger.debug("ApkDataLoader", "request params:\n" + sb);

                    return chain.proceed(chain.request());
                }
            })
            .build();

    public ApkDataLoader(Context context) {
        super(context);
    }

    /**
     * Puts device identifiers and platform details into params, overwriting keys of the same name.
     * A null map is ignored, but context must be non-null because its package name is read.
     */
    public static void addDeviceInfo(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }

        String model = DeviceInfoHolder.model;
        long elapsedTime = SystemClock.elapsedRealtime();

        // Above Android P (API 28) the oaid, vaid and aaid identifiers are sent; on P and earlier
        // only imei is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            params.put("oaid", DeviceInfo.getOaid(context));
            params.put("vaid", DeviceInfo.getVaid(context));
            params.put("aaid", DeviceInfo.getAaid(context));
        } else {
            params.put("imei", DeviceInfo.getImei(context));
        }
        params.put("model", model);
        params.put("build_number", DeviceInfo.getBuildNumber());
        params.put("elapsedtime", String.valueOf(elapsedTime));
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("an", Build.VERSION.RELEASE);
        params.put("ssv", "4021075674");
        params.put("platPkgName", context.getPackageName());
        HybridPlatformInfo platformInfo = HybridContext.getHybridPlatformInfo(context);
        params.put("platApkVer", String.valueOf(platformInfo.getPkgVersionCode()));
        params.put("platApkVerName", platformInfo.getPkgVersionName());
        params.put("plateformVersion", String.valueOf(platformInfo.getPlatformVersionCode()));
        params.put("plateformVersionName", platformInfo.getPlatformVersionName());
        // Width and height joined by an underscore, e.g. 1080_2400.
        params.put("screensize", DeviceInfo.getScreenWidth(context) + "_" + DeviceInfo.getScreenHeight(context));
        params.put("nt", DeviceInfo.getNetworkName(context));
        params.put("sdkVersion", "500");
        params.put("country", Locale.getDefault().getCountry());
        params.put("local", Locale.getDefault().getLanguage());
        params.put("supPatch", "0");
    }

    /**
     * Writes fixed version and digest values for the calling app into params; a null map is
     * ignored.
     */
    public static void addAppInfo(Map<String, String> params) {
        if (params == null)
            return;
        params.put("versionCode", "1");
        params.put("versionName", "0.0.0.1");
        params.put("appMd5", "f9433745e19f2f369577cc60fe8bfe2a");
    }

    /**
     * A non-null map passed in is itself filled with the extra parameters, so the caller sees it
     * changed. OkHttp runs the call on its dispatcher thread, so notifyResult and the callback run
     * there, not on the caller's thread.
     */
    @Override
    public void fetchAsync(final String url, Map<String, String> params, final JsonResultParser<T> parser,
                           final DataLoader2.LoadCallback<T> callback, int method) {
        Map<String, String> fullParams = params;
        fullParams = fullParams == null ? new HashMap<String, String>() : fullParams;
        addAppInfo(fullParams);
        addDeviceInfo(mContext, fullParams);

        final Request request;
        String cryptUrl;

        // method 1 sends an encrypted POST, anything else a plain GET
        if (method == 1) {
            // The URL and the parameter map are encrypted separately, and the returned map is
            // serialized as the JSON body.
            cryptUrl = SecuritySdkManager.aesEncryptUrl(url);
            Map<String, String> cryptParams = SecuritySdkManager.aesEncryptPostParams(fullParams);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(new JSONObject(cryptParams)));
            request = new Request.Builder().url(cryptUrl).addHeader("channel", CHANNEL).post(body).build();
        } else {
            // For GET, finalUrl is the full URL including every parameter, while for POST it is
            // the encrypted URL.
            final String wholeUrl = HttpUtils.encodeUrlWithParams(url, fullParams);
            cryptUrl = wholeUrl;
            request = new Request.Builder().url(wholeUrl).addHeader("channel", CHANNEL).get().build();
        }
        // Copied into a final local so the anonymous callback can capture it; it is used only for
        // notifyResult's log line.
        final String finalUrl = cryptUrl;

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final LoadResult<T> result = new LoadResult<T>();
                // A transport failure is reported as code -2 with the IOException attached.
                result.setCode(-2);
                result.setError(e);
                notifyResult(url, finalUrl, callback, result);
            }

            @Override
            public void onResponse(Call call, Response httpResult) {
                final int resultCode = httpResult.code();
                LoadResult<T> result = new LoadResult<T>();
                result.setCode(resultCode);

                // Any HTTP status other than 200 becomes the result code as is, e.g. 404.
                // notifyResult treats it as failure because it is non-zero, and the body is never
                // read.
                if (resultCode != HttpURLConnection.HTTP_OK) {
                    notifyResult(url, finalUrl, callback, result);
                    FileUtils2.close(httpResult);
                    return;
                }

                String data;
                boolean decrypt = true;
                try {
                    String pureResponse;
                    pureResponse = httpResult.body().string();
                    try {
                        data = SecuritySdkManager.aesDecryptResponse(pureResponse);
                    } catch (Exception e) {
                        // A reply that cannot be decrypted is used as plain text. The flag lets a
                        // later JSON error be reported differently.
                        decrypt = false;
                        SdkLogger.error(ApkDataLoader.class.getSimpleName(), "decrypt data failed. " + e);
                        data = pureResponse;
                    }

                    result.setUrl(url);
                    if (parser != null) {
                        result.setData(parser.parseData(data));
                        result.setFromCache(parser.hasNextPage());
                        result.setRetryCount(parser.getCurrentPage());
                    }
                    // 0 is the only success code. It is set only after parsing finishes, so a null
                    // parser still yields success with no data.
                    result.setCode(0);
                } catch (IOException e) {
                    result.setError(e);
                    // -5 means the body could not be read.
                    result.setCode(-5);
                } catch (JSONException e) {
                    result.setError(e);
                    // JSON errors give -4 when the text had been decrypted and -6 when it was used
                    // as received.
                    if (decrypt) {
                        result.setCode(-4);
                    } else {
                        result.setCode(-6);
                    }
                } catch (CryptoException e) {
                    // Decryption errors are caught inside, so this CryptoException comes from
                    // parser.parseData. For example, ApkInfoParser raises it when retcode is not
                    // 0; it maps to -3.
                    result.setError(e);
                    result.setCode(-3);
                } finally {
                    // Closing in finally releases the response on every path, including parse
                    // errors.
                    FileUtils2.close(httpResult);
                }
                notifyResult(url, finalUrl, callback, result);
            }
        });
    }

    /**
     * Logs the outcome and routes it. Code 0 goes to onSuccess, and any other code, negative or
     * HTTP status, goes to onFailure. With a null callback the result is only logged. The full
     * wholeUrl is logged only when SdkLogger is enabled, the bare url otherwise. Returns the same
     * result object.
     */
    @Override
    protected LoadResult<T> notifyResult(String url, String wholeUrl, DataLoader2.LoadCallback<T> callback, LoadResult<T> result) {
        int resultCode = result.getCode();
        Exception exception = result.getError();
        if (exception == null) {
            SdkLogger.info(ApkDataLoader.class.getSimpleName(), "onResult, resultCode = " + resultCode + ", url = " + (SdkLogger.isEnabled() ? wholeUrl : url));
        } else {
            SdkLogger.error(ApkDataLoader.class.getSimpleName(), "onResult, resultCode = " + resultCode + ", url = " + (SdkLogger.isEnabled() ? wholeUrl : url), exception);
        }
        if (callback != null) {
            if (resultCode != 0) {
                callback.onFailure(result);
            } else {
                callback.onSuccess(result);
            }
        }
        return result;
    }
}
