/*
 * Builds, encrypts and sends the platform's HTTP requests through one shared OkHttp client and
 * turns each reply into a LoadResult. Callers go through fetchAsync or fetchSync, which first fill
 * the parameter map with device and platform values and then hand off to enqueueRequest or
 * executeRequest. Those two choose the URL builder and encryption scheme, tag the request when
 * retries are wanted, decrypt and parse the body, and map each failure to a negative result code.
 * notifyResult is the common exit: it logs and, when a callback is given, posts onSuccess for code
 * 0 or onFailure otherwise to the main thread.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.card.DeviceInfoHolder;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class NetDataLoader<T> extends DataLoader2<T> {

    /**
     * Only these exact strings get a deviceType parameter in addCommonParams; a URL carrying a
     * query string or trailing slash never matches.
     */
    private static final Set<String> whitelistUrls = new HashSet<>(Arrays.asList(
        ApiUrls.downloadUrl
    ));

    /**
     * Tag key on a Request. Only Boolean.TRUE under this key makes interceptWithRetry retry.
     */
    private static final Class<Boolean> booleanTagClass = Boolean.class;

    /**
     * Wraps the static retry method so it can be installed as an application interceptor on the
     * shared client.
     */
    private static final Interceptor retryInterceptor = chain -> interceptWithRetry(chain);

    /**
     * Static, so every loader instance and subclass shares one connection pool, the retry
     * interceptor and the HttpDnsResolver singleton. That resolver consults the httpDnsSwitch
     * config only after HttpDnsResolver.init has been called elsewhere.
     */
    protected static final OkHttpClient httpClient = new OkHttpClient.Builder()
        .addInterceptor(retryInterceptor)
        .dns(HttpDnsResolver.getInstance())
        .build();

    /**
     * Built from the application's main looper, so every callback posted by notifyResult runs on
     * the main thread.
     */
    private Handler mainHandler;

    /**
     * Untagged requests pass through with exactly one attempt. Tagged ones get up to three: an
     * IOException on attempts 0 and 1 loops again, and on attempt 2 it is rethrown, which reaches
     * enqueueRequest as onFailure or executeRequest as the exception from execute. Any response,
     * including a non-200 one, ends the loop at once.
     */
    private static Response interceptWithRetry(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Boolean tag = request.tag(booleanTagClass);
        if (tag != null && tag.equals(Boolean.TRUE)) {
            Logger.debug("NetDataLoader", "retry for url=" + request.url().toString());
        } else {
            Logger.debug("NetDataLoader", "do not retry for url=" + request.url().toString());
            // do not retry
            return chain.proceed(request);
        }

        // 最多尝试三次
        int tryCount = 0;
        while (tryCount < 3) {
            try {
                Response response = chain.proceed(request);
                return response;
            } catch (IOException e) {
                Logger.debug("NetDataLoader", "call catch io exception. retryTimes=" + tryCount + " errMsg=" + e.getMessage());
                if(tryCount==2){
                    Logger.debug("NetDataLoader", "call last time , throw io exception. url="+request.url());
                    throw e;
                }
                Logger.debug("NetDataLoader", "call try " + tryCount + " times , url=" + request.url() );
                tryCount++;
            }
        }
        return null;
    }

    /**
     * appContext must not be null, because its main looper is read here.
     */
    public NetDataLoader(Context appContext) {
        super(appContext);
        this.mainHandler = new Handler(appContext.getMainLooper());
    }

    @Override
    public void fetchAsync(String url, Map<String, String> params, JsonResultParser<T> jsonParser,
        LoadCallback<T> callback, int ciphertextModeFlag) {
        // A true result means network use is blocked, so nothing is sent and onFailure with code
        // -8 runs immediately on the calling thread rather than through mainHandler; callback must
        // not be null on this path.
        if (isInternetAllowed(context)) {
            Logger.info("NetDataLoader", "internet not allowed, " + url);
            LoadResult<T> result = new LoadResult<>();
            result.setMessage(url);
            result.setCode(-8);
            result.setCacheTime(0L);
            callback.onFailure(result);
            return;
        }
        // The parameter helpers write into the map, so a null map is replaced before they run.
        if (params == null) {
            params = new HashMap<>();
        }
        addRequestParams(context, url, params);

        // Never tagged, so interceptWithRetry makes a single attempt.
        enqueueRequest(url, params, jsonParser, callback, ciphertextModeFlag, false);
    }

    @Override
    public LoadResult<T> fetchSync(String url, Map<String, String> params,
        JsonResultParser<T> jsonParser) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Unlike fetchAsync there is no blocked-network check and no REQUEST_TYPE handling: only
        // the common set is added, and the call blocks the calling thread until the response has
        // been read.
        addCommonParams(context, url, params);
        LoadResult<T> result = executeRequest(
            url, params, jsonParser, false
        );
        return result;
    }

    /**
     * Adds no parameters itself; callers must do that first. ciphertextModeFlag 1 sends an
     * encrypted POST form; any other value sends a GET with the parameters in the query.
     * useTagFlag turns on retrying in interceptWithRetry.
     */
    protected void enqueueRequest(
        final String url, Map<String, String> params, final JsonResultParser<T> jsonParser,
        final LoadCallback<T> callback, int ciphertextModeFlag, boolean useTagFlag
    ) {
        // Reported with the plain, unencrypted URL and a fixed value of 1 before any encryption
        // happens.
        ReportManager2.getInstance().reportNetwork("NetDataLoader", url, 1);
        Request request;
        final String finalUrl;
        long requestSize;
        // Mode 1 encrypts the URL itself and every parameter, and the parameters travel in a POST
        // form body instead of the query.
        if (ciphertextModeFlag == 1) {
            finalUrl = SecuritySdkManager.aesEncryptUrl(url);
            Map<String, String> newParams;
            if (isVersionsUrl(url)) {
                // versions 接口使用另一种参数加密方式
                newParams = SecuritySdkManager.aesEncryptPostParamsV2(params);
            } else {
                newParams = SecuritySdkManager.aesEncryptPostParams(params);
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : newParams.entrySet()) {
                // addEncoded treats the encrypted values as already form-encoded; a null value is
                // sent as an empty string rather than dropped.
                builder.addEncoded(entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue());
            }
            RequestBody body = builder.build();
            // A null tag value removes the Boolean tag, so interceptWithRetry finds no tag and
            // does not retry.
            request = new Request.Builder()
                    .url(finalUrl)
                    .tag(booleanTagClass, useTagFlag ? Boolean.TRUE : null)
                    .post(body)
                    .build();
            try {
                // The size is only recorded in the result; if the body length cannot be computed
                // it becomes 0 and the request still goes out.
                requestSize = request.body().contentLength();
            } catch (IOException e) {
                Logger.warn("NetDataLoader", "Failed to get request content length.", e);
                requestSize = 0;
            }
        } else {
            String dataUrl;
            // Only the exact download URL uses buildDownloadUrl with the V2 URL encryption; every
            // other URL, the versions URL included, uses buildUrl and aesEncryptUrl.
            if (isDownloadUrl(url)) {
                dataUrl = HttpUtils.buildDownloadUrl(url, params);
                finalUrl = SecuritySdkManager.aesEncryptUrlV2(dataUrl);
            } else {
                dataUrl = HttpUtils.buildUrl(url, params);
                finalUrl = SecuritySdkManager.aesEncryptUrl(dataUrl);
            }
            request = new Request.Builder().url(finalUrl).tag(booleanTagClass, useTagFlag ? Boolean.TRUE : null).get().build();
            // For GET the size is the byte count of the final encrypted URL in the default
            // charset; for example, a 120-character ASCII URL counts as 120.
            requestSize = request.url().toString().getBytes().length;
        }
        // elapsedRealtime is monotonic, so the milliseconds stored through setCacheTime in both
        // callbacks are unaffected by wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();
        final long length = requestSize;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure, after any retries: code -2 together with the exception and
                // the elapsed time.
                LoadResult<T> loadResult = new LoadResult<>();
                loadResult.setMessage(finalUrl);
                loadResult.setCode(-2);
                loadResult.setError(e);
                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);
                notifyResult(url, finalUrl, callback, loadResult);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                LoadResult<T> loadResult = new LoadResult<>();
                loadResult.setMessage(finalUrl);
                loadResult.setCode(code);
                loadResult.setCacheTime(SystemClock.elapsedRealtime() - startTime);

                // A non-200 status becomes the result code itself, e.g. 404, which notifyResult
                // sends to onFailure because it is not 0; the body is closed unread.
                if (code != 200) {
                    notifyResult(url, finalUrl, callback, loadResult);
                    FileUtils2.closeQuietly(response);
                    return;
                }
                String responseJson = null;
                boolean decryptSuccess = true;
                try {
                    responseJson = response.body().string();
                    // Size of the body as received, before decryption, in default-charset bytes.
                    long encryptSize = responseJson.getBytes().length;
                    try {
                        // A decryption failure is not fatal: responseJson keeps the raw body and
                        // parsing is still attempted, but decryptSuccess=false turns a later
                        // JSONException into -6 instead of -4.
                        responseJson = SecuritySdkManager.aesDecryptResponse(responseJson);
                    } catch (Exception e) {
                        decryptSuccess = false;
                        Logger.error("NetDataLoader", "decrypt data failed. " + e);
                    }
                    // These setters carry more than their names say: setStartTime receives the
                    // request size, setEndTime the received size, setUrl the decrypted body, and
                    // below setFromCache and setRetryCount receive the parser's next-page flag and
                    // current page.
                    loadResult.setStartTime(length);
                    loadResult.setEndTime(encryptSize);
                    loadResult.setUrl(responseJson);
                    // Without a parser the result carries no data but still succeeds with code 0.
                    if (jsonParser != null) {
                        loadResult.setData(jsonParser.parseData(responseJson));
                        loadResult.setFromCache(jsonParser.hasNextPage());
                        loadResult.setRetryCount(jsonParser.getCurrentPage());
                    }
                    // Reached only when reading and parsing both succeeded; 0 is the only code
                    // notifyResult passes to onSuccess.
                    loadResult.setCode(0);
                } catch (IOException e) {
                    loadResult.setError(e);
                    loadResult.setCode(-5);
                } catch (JSONException e) {
                    loadResult.setError(e);
                    loadResult.setCode(decryptSuccess ? -4 : -6);
                } catch (CryptoException e) {
                    loadResult.setError(e);
                    loadResult.setCode(-3);
                } finally {
                    FileUtils2.closeQuietly(response);
                }

                notifyResult(url, finalUrl, callback, loadResult);
            }
        });
    }

    /**
     * Returns the same LoadResult it was given, so executeRequest can hand it back synchronously.
     * In secure logging mode the encrypted URL is logged instead of the plain one. With a null
     * callback only the log line is written and the posted runnable does nothing.
     */
    protected LoadResult<T> notifyResult(String url, String finalUrl, LoadCallback<T> callback, LoadResult<T> loadResult) {
        final int code = loadResult.getCode();
        Exception e = loadResult.getError();
        if (e == null) {
            Logger.info("NetDataLoader", "onResult, resultCode = " + code + ", url = " + (Logger.isSecureMode() ? finalUrl : url));
        } else {
            Logger.warn("NetDataLoader", "onResult, resultCode = " + code + ", url = " + (Logger.isSecureMode() ? finalUrl : url), e);
        }
        final LoadResult<T> finalLoadResult = loadResult;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (code != 0) {
                        callback.onFailure(finalLoadResult);
                    } else {
                        callback.onSuccess(finalLoadResult);
                    }
                }
            }
        });
        return loadResult;
    }

    /**
     * Synchronous counterpart of enqueueRequest, always a GET with no ciphertext mode. params must
     * not be null, since rpkPkg is read from it for failure reports. Unlike the async path it
     * leaves the size, next-page and page fields unset, and it sends failures to FailReporter.
     */
    protected LoadResult<T> executeRequest(
        String url, Map<String, String> params, JsonResultParser<T> jsonParser, boolean useTagFlag
    ) {
        boolean isDownloadUrl;
        ReportManager2.getInstance().reportNetwork("NetDataLoader", url, 1);
        String finalUrl;
        String dataUrl;
        isDownloadUrl = isDownloadUrl(url);

        if (isDownloadUrl) {
            dataUrl = HttpUtils.buildDownloadUrl(url, params);
            finalUrl = SecuritySdkManager.aesEncryptUrlV2(dataUrl);
        } else {
            dataUrl = HttpUtils.buildUrl(url, params);
            finalUrl = SecuritySdkManager.aesEncryptUrl(dataUrl);
        }

        Request request = new Request.Builder().url(finalUrl).tag(booleanTagClass, useTagFlag ? Boolean.TRUE : null).get().build();
        Call call = httpClient.newCall(request);
        LoadResult<T> loadResult = new LoadResult<>();
        loadResult.setMessage(finalUrl);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            loadResult.setError(e);
            loadResult.setCode(-2);
        }
        // Only transport failures are reported here, with -2; non-200 statuses below are returned
        // without a report.
        if (response == null || loadResult.getCode() == -2) {
            FailReporter.reportLoadRpkFailed(context,-2,params.get("rpkPkg"),"",loadResult,null);
            return notifyResult(url, finalUrl, null, loadResult);
        }
        int code = response.code();
        loadResult.setCode(code);
        // The HTTP status becomes the result code, e.g. 503, and the body is discarded unread.
        if (code != 200) {
            if (response != null) {
                response.close();
            }
            return notifyResult(url, finalUrl, null, loadResult);
        }
        String responseJson;
        boolean decryptSuccess = true;
        // Stays true unless the try block runs to its end, so every caught read, JSON or crypto
        // failure is reported after the finally.
        boolean parseFailed = true;
        try {
            responseJson = response.body().string();
            try {
                responseJson = SecuritySdkManager.aesDecryptResponse(responseJson);
            } catch (Exception e) {
                decryptSuccess = false;
                Logger.error("NetDataLoader", "decrypt data failed. " + e);
            }

            loadResult.setUrl(responseJson);

            if (jsonParser != null) {
                loadResult.setData(jsonParser.parseData(responseJson));
            }
            loadResult.setCode(0);
            parseFailed = false;
        } catch (IOException e) {
            loadResult.setError(e);
            loadResult.setCode(-5);
        } catch (JSONException e) {
            loadResult.setError(e);
            loadResult.setCode(decryptSuccess ? -4 : -6);
        } catch (CryptoException e) {
            loadResult.setError(e);
            loadResult.setCode(-3);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        // Example: a JSON failure after a successful decryption carries code -4 and is reported as
        // -4 + 100000000 = 99999996.
        if (parseFailed) {
            // 读取或解析阶段的错误码加上 100000000 后上报
            FailReporter.reportLoadRpkFailed(context,loadResult.getCode() + 100000000,params.get("rpkPkg"),"",loadResult,loadResult.getError());
        }
        return notifyResult(url, finalUrl, null, loadResult);
    }

    /**
     * Consumes the REQUEST_TYPE marker: the value GLOBAL_SEARCH adds the search set, any other
     * value adds nothing, and in both cases the marker is removed so it is never sent. Without the
     * marker the common set is added. params must not be null here.
     */
    public static void addRequestParams(Context context, String url, Map<String, String> params) {
        if (params.containsKey("REQUEST_TYPE")) {
            String type = params.get("REQUEST_TYPE");
            switch (type) {
                case "GLOBAL_SEARCH":
                    addGlobalSearchParams(context, url, params);
                    break;
                default:
            }
            params.remove("REQUEST_TYPE");
        } else {
            addCommonParams(context, url, params);
        }
    }

    /**
     * Writes into params, overwriting same-named keys. timestamp is wall-clock milliseconds while
     * elapsedtime is milliseconds since boot, so the two move independently.
     */
    public static void addGlobalSearchParams(Context context, String url, Map<String, String> params) {
        if (params == null) {
            return;
        }
        String model =  DeviceInfoHolder.appInfo;
        long elapsedTime = SystemClock.elapsedRealtime();
        // Above Android 9 (API 28) the oaid, vaid and aaid values are sent; on 9 and below imei is
        // sent instead.
        if (shouldAttachDeviceIds(context, url)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                params.put("oaid", DeviceInfo.getOaid(context));
                params.put("vaid", DeviceInfo.getVaid(context));
                params.put("aaid", DeviceInfo.getAaid(context));
            } else {
                params.put("imei", DeviceInfo.getImei(context));
            }
        }
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("model", model);
        params.put("adrVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("sysVersion", DeviceInfo.getBuildNumber());
        params.put("elapsedtime", String.valueOf(elapsedTime));
        params.put("rpkAppVersion", String.valueOf(HybridContext.getHybridPlatformInfo(context).getPkgVersionCode()));
    }

    /**
     * Parameter set used by most requests; returns silently for a null map and overwrites any keys
     * the caller already set under the same names. screensize is width and height joined by an
     * underscore, e.g. 1080_2400.
     */
    public static void addCommonParams(Context context, String url, Map<String, String> params) {
        if (params == null) {
            return;
        }
        String model =  DeviceInfoHolder.appInfo;
        long elapsedTime = SystemClock.elapsedRealtime();
        if (shouldAttachDeviceIds(context, url)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                params.put("oaid", DeviceInfo.getOaid(context));
                params.put("vaid", DeviceInfo.getVaid(context));
                params.put("aaid", DeviceInfo.getAaid(context));
            } else {
                params.put("imei", DeviceInfo.getImei(context));
            }
        }
        params.put("model", model);
        params.put("build_number", DeviceInfo.getBuildNumber());
        params.put("elapsedtime", String.valueOf(elapsedTime));
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("an", Build.VERSION.RELEASE);
        params.put("platPkgName", context.getPackageName());

        HybridPlatformInfo hybridContext = HybridContext.getHybridPlatformInfo(context);
        params.put("platApkVer", String.valueOf(hybridContext.getPkgVersionCode()));
        params.put("platApkVerName", hybridContext.getPkgVersionName());
        params.put("plateformVersion", String.valueOf(hybridContext.getPlatformVersionCode()));
        params.put("plateformVersionName", hybridContext.getPlatformVersionName());
        params.put("screensize",  DeviceInfo.getScreenWidth(context) + "_" +  DeviceInfo.getScreenHeight(context));
        params.put("nt",  DeviceInfo.getNetworkName(context));
        // Only an exact whitelist match gets deviceType.
        if (whitelistUrls.contains(url)) {
            params.put("deviceType", String.valueOf(DeviceInfo.getDeviceKind()));
        }
    }

    /**
     * For the five listed endpoint prefixes, device IDs are attached only once privacy has been
     * agreed; any other URL always gets them. startsWith lets these match URLs with extra path or
     * query appended.
     */
    private static boolean shouldAttachDeviceIds(Context context, String url) {
        if (url.startsWith("https://portal-server.example/engine/config") ||
            url.startsWith("https://portal-server.example/engine/jump-blacklist") ||
            url.startsWith("https://portal-server.example/engine/desktop-shortcut") ||
            url.startsWith("https://rpk-server.example/interfaces/rpk/versions") ||
            url.startsWith("https://portal-server.example/search-rec/hot-word-widget")) {
            return HybridUtils.isPrivacyAgreedCompat(context);
        }
        return true;
    }

    // 返回 true 表示当前不允许联网
    public static boolean isInternetAllowed(Context context) {
        // When the setup wizard applies, its state alone decides the answer: blocked until it is
        // satisfied. Otherwise blocking needs all of API 33 or later, privacy not agreed, and
        // ro.debuggable or sys.vusbd.root equal to "1". Example: API 34, privacy not agreed,
        // ro.debuggable "0" and sys.vusbd.root unset (default "") give false, so requests proceed.
        return HybridUtils.shouldShowSetupWizard(context) ? !HybridUtils.isSetupWizardSatisfied(context) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !HybridUtils.isPrivacyAgreedCompat(context) && (TextUtils.equals("1", DeviceInfo.getSystemProperty("ro.debuggable", "0")) || TextUtils.equals("1", DeviceInfo.getSystemProperty("sys.vusbd.root", "")));
    }

    /** Whether the user has not yet let the platform go online: isInternetAllowed's answer. */
    public static boolean isUserDenied(Context context) {
        return isInternetAllowed(context);
    }

    /**
     * Exact string match, so a download URL with a query string or trailing slash takes the
     * ordinary buildUrl and aesEncryptUrl path.
     */
    private boolean isDownloadUrl(String url) {
        return ApiUrls.downloadUrl.equals(url);
    }

    /**
     * Same exact-match rule; it is consulted only in mode 1, where it switches enqueueRequest to
     * aesEncryptPostParamsV2.
     */
    private boolean isVersionsUrl(String url) {
        return "https://rpk-server.example/interfaces/rpk/versions".equals(url);
    }
}
