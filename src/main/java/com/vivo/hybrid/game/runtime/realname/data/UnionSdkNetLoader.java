/*
 * Loads data from HTTP endpoints through one shared OkHttp client, either asynchronously via
 * loadData or blocking via loadDataSync. Both paths first add device and platform fields with
 * appendGreneralParams and then attach an extra "s" value from Wave. The async path posts a form
 * when httpsType is 1 and sends a GET otherwise, while the sync path always sends a GET whose
 * query is built by createTempUrl with sorted keys. Each response becomes a LoadResult whose code
 * is 0 on success, the HTTP status on a non-200 reply, or a negative code for transport, read,
 * JSON or parse failures. onResult logs every result and, when a callback is given, delivers it on
 * the main thread through mHandler.
 */
package com.vivo.hybrid.game.runtime.realname.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.vivo.hybrid.common.PlatformInfoUtils;
import com.vivo.hybrid.common.device.DeviceInfo;
import com.vivo.hybrid.common.net.CryptoUtils;
import com.vivo.hybrid.common.net.DataParseException;
import com.vivo.hybrid.common.net.LoadResult;
import com.vivo.hybrid.common.utils.DeviceUtils;
import com.vivo.hybrid.sdk.HybridPlatformInfo;
import com.vivo.log.core.Logger;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Generic over the parsed payload type T, which UnionDataParser builds from the response text.
 */
public class UnionSdkNetLoader<T> extends DataLoader<T> {

    /**
     * Query-string pieces used to append the extra parameter as "&s=value" after the sorted query.
     */
    public static final String QSTRING_SPLIT = "&";
    public static final String QSTRING_EQUAL = "=";
    public static final String QSTRING_S = "s";
    private static final String COOKIES_NO = "0";
    private static final String TAG = "NetDataLoader";
    /**
     * Shared by all instances and both load paths, so every request uses the same connection pool
     * and client settings.
     */
    protected static final OkHttpClient sNormalOkHttpClient = new OkHttpClient();
    /**
     * Bound to the context's main looper, so onResult delivers callbacks on the UI thread even
     * though OkHttp runs its Callback on a background thread.
     */
    private Handler mHandler;

    public UnionSdkNetLoader(Context context) {
        super(context);
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void loadData(String url, HashMap<String, String> params, UnionDataParser<T> parser,
                         DataLoadedCallback<T> callback, int httpsType) {
        loadNetData(url, params, parser, callback, httpsType);
    }

    @Override
    public LoadResult<T> loadDataSync(String url, HashMap<String, String> params,
                                     UnionDataParser<T> parser) {
        return loadNetDataSync(url, params, parser);
    }

    /**
     * The general params are added to the caller's map, or to a new map when null is passed, so
     * the caller's map is changed in place and, for a form post, also gains the "s" entry.
     */
    private void loadNetData(final String url, HashMap<String, String> params,
                             final UnionDataParser<T> parser,
                             final DataLoadedCallback<T> callback, int httpsType) {
        if (null == params) {
            params = new HashMap<>();
        }
        appendGreneralParams(mContext, params);

        Request request = null;
        // Type 1 posts a form; any other type gets, as loadNetDataSync does
        if (httpsType == 1) {
            // Computed from the url and the full param map after the general params are added,
            // then stored under "s" so it goes out as one more form field.
            params.put(QSTRING_S, Wave.getValueForPostRequest(mContext, url, params));
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values become empty fields, and addEncoded sends keys and values as given,
                // with no further encoding.
                String value = param.getValue() == null ? "" : param.getValue();
                bodyBuilder.addEncoded(param.getKey(), value);
            }
            request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
        } else {
            // The sorted, URL-encoded query is built first and Wave works on that exact URL before
            // "&s=" is appended, so the query sent must match the one Wave was given.
            String tempUrl = createTempUrl(url, params);
            String s = Wave.getValueForGetRequest(mContext, tempUrl);
            request = new Request.Builder().url(tempUrl + QSTRING_SPLIT + QSTRING_S + QSTRING_EQUAL + s).get().build();
        }

        sNormalOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LoadResult<T> result = new LoadResult<>();
                result.setUrl(url);
                result.setResultCode(-2);
                result.setException(e);
                onResult(url, url, callback, result);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final int code = response.code();
                LoadResult<T> result = new LoadResult<>();
                result.setUrl(url);
                result.setResultCode(code);
                // A non-200 status such as 404 stays as the result code and the body is never
                // read; onResult treats it as a failure because it is not 0.
                if (code != 200) {
                    response.close();
                    onResult(url, url, callback, result);
                    return;
                }
                try {
                    // Reading the body can throw IOException (-5), and the parser can throw
                    // JSONException (-4) or DataParseException (-3); without a parser only the raw
                    // text is kept.
                    String data = response.body().string();
                    result.setRawData(data);
                    if (parser != null) {
                        T dataList = parser.parseData(data);
                        result.setData(dataList);
                        result.setHasNext(parser.hasNextPage());
                        result.setCurrentPage(parser.getCurrentPage());
                    }
                    // Reached only when reading and parsing both succeed; it replaces the 200 with
                    // 0, the one code onResult treats as success.
                    result.setResultCode(0);
                } catch (IOException e) {
                    result.setException(e);
                    result.setResultCode(-5);
                } catch (JSONException e) {
                    result.setException(e);
                    result.setResultCode(-4);
                } catch (DataParseException e) {
                    result.setException(e);
                    result.setResultCode(-3);
                }

                onResult(url, url, callback, result);
            }
        });
    }

    /**
     * Logs the result, at error level when it carries an exception, then posts to the main thread
     * so the callback gets onSuccess only for code 0 and onFailure for every other code, HTTP
     * statuses included. It returns the same result object so the sync path can return it
     * directly; with a null callback the posted runnable does nothing.
     */
    protected LoadResult<T> onResult(String originUrl, String url,
                                     final DataLoadedCallback<T> callback, final LoadResult<T> result) {
        final int state = result.getResultCode();
        Exception ex = result.getException();
        if (ex == null) {
            Logger.info(TAG, "onResult, resultCode = " + state + ", url = " + url);
        } else {
            Logger.error(TAG, "onResult, resultCode = " + state + ", url = " + url, ex);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (state != 0) {
                        callback.onFailure(result);
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        });
        return result;
    }

    /**
     * Blocking variant behind loadDataSync: it always sends a GET on the calling thread, decrypts
     * the body before parsing and reports failures through LoadErrorReporter. Unlike the async
     * path, it sets no paging info on the result.
     */
    private LoadResult<T> loadNetDataSync(final String url, HashMap<String, String> params,
                                         final UnionDataParser<T> parser) {
        if (null == params) {
            params = new HashMap<>();
        }
        appendGreneralParams(mContext, params);
        String tempUrl = createTempUrl(url, params);
        String s = Wave.getValueForGetRequest(mContext, tempUrl);

        // Full request URL, e.g. base?a=1&b=2&s=<value>; it is stored in the result and logged by
        // onResult in place of the bare url.
        final String originUrl = tempUrl + QSTRING_SPLIT + QSTRING_S + QSTRING_EQUAL + s;

        Request request = new Request.Builder().url(originUrl).get().build();
        Call call = sNormalOkHttpClient.newCall(request);
        final LoadResult<T> result = new LoadResult<>();
        result.setUrl(originUrl);
        Response response = null;

        try {
            response = call.execute();
        } catch (IOException e) {
            result.setException(e);
            result.setResultCode(-2);
        }

        // A transport failure is reported with code -2 and the rpkPkg param, which is null if the
        // caller did not pass one, and the method returns without reading a response.
        if (response == null || result.getResultCode() == -2) {
            com.vivo.hybrid.common.report.LoadErrorReporter.report(mContext, -2, params.get("rpkPkg"), "", result, null);
            return onResult(url, originUrl, null, result);
        }

        int responseCode = response.code();
        result.setResultCode(responseCode);

        // Non-200 statuses come back as the result code and, unlike the failures below, are not
        // passed to LoadErrorReporter.
        if (responseCode != 200) {
            if (response != null) {
                response.close();
            }
            return onResult(url, originUrl, null, result);
        }

        boolean needReport = true;
        try {
            String data = response.body().string();
            try {
                // If decryption throws, the body is kept as received and parsing goes on with that
                // text.
                data = CryptoUtils.decrypt(data);
            } catch (Exception e) {
                Logger.warn(TAG, "decrypt data failed. " + e);
            }
            result.setRawData(data);
            if (parser != null) {
                T dataList = parser.parseData(data);
                result.setData(dataList);
            }
            result.setResultCode(0);
            // Cleared only after full success, so any exception caught below leaves reporting
            // switched on.
            needReport = false;
        } catch (IOException e) {
            result.setException(e);
            result.setResultCode(-5);
        } catch (JSONException e) {
            result.setException(e);
            result.setResultCode(-4);
        } catch (DataParseException e) {
            result.setException(e);
            result.setResultCode(-3);
        } finally {
            // Closes the response on every outcome, parse errors included.
            if (response != null) {
                response.close();
            }
        }

        if (needReport) {
            // Turns the negative code into a report code, e.g. -4 (JSON error) becomes 100000004
            // and -5 becomes 100000005.
            int errorCode = 100000000
                    + Math.abs(result.getResultCode());
            com.vivo.hybrid.common.report.LoadErrorReporter.report(mContext, errorCode, params.get("rpkPkg"), "",
                    result, result.getException());
        }
        return onResult(url, originUrl, null, result);
    }

    /**
     * Adds device, OS and platform fields to the given map, overwriting any entries with the same
     * keys, and ignores a null map. Both load paths call it before the map is encoded, so every
     * request carries these fields.
     */
    public static void appendGreneralParams(Context context, Map<String, String> param) {
        if (param == null) {
            return;
        }

        String model = DeviceInfo.MODEL;
        // Milliseconds since boot, including deep sleep, not wall-clock time.
        long time = SystemClock.elapsedRealtime();
        param.put("imei", DeviceUtils.getImei(context));
        // Only on API levels above 28 are the oaid, vaid and aaid values added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            param.put("oaid", DeviceUtils.getOaid(context));
            param.put("vaid", DeviceUtils.getVaid(context));
            param.put("aaid", DeviceUtils.getAaid(context));
        }
        param.put("model", model);
        param.put("build_number", DeviceUtils.getBuildNumber());
        param.put("elapsedtime", String.valueOf(time));
        param.put("av", String.valueOf(Build.VERSION.SDK_INT));
        param.put("an", Build.VERSION.RELEASE);
        param.put("u", DeviceUtils.getUniqueId(context));
        param.put("platPkgName", context.getPackageName());

        HybridPlatformInfo platformInfo = PlatformInfoUtils.getPlatformInfo(context);
        param.put("platApkVer", String.valueOf(platformInfo.getPkgVersionCode()));
        param.put("platApkVerName", platformInfo.getPkgVersionName());
        param.put("plateformVersion", String.valueOf(platformInfo.getPlatformVersionCode()));
        param.put("plateformVersionName", platformInfo.getPlatformVersionName());
        // Sent as width_height, e.g. "1080_2400".
        param.put("screensize", DeviceUtils.getScreenWidth(context) + "_" + DeviceUtils.getScreenHeight(context));
        param.put("nt", DeviceUtils.getNetworkType(context));
    }

    /**
     * Builds url?key=value&... with keys in ascending String order and each value URL-encoded as
     * UTF-8, e.g. {b="x y", a="1"} gives url?a=1&b=x+y. No "&" follows the last pair, and an empty
     * map yields the url followed by "?" alone.
     */
    private static String createTempUrl(String url, Map<String, String> param) {

        List<String> list = new ArrayList<>(param.keySet());
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            String value = param.get(key);
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run; if it did, the value would be used unencoded.
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (i == list.size() - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }

        }
        return sb.toString();
    }
}
