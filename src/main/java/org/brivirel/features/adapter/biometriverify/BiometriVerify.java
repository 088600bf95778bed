/*
 * Implements living-person face verification using the ZIMFacade face SDK and two server
 * endpoints. verifyLivingPerson checks the OS level and a package allow list. startDetect then
 * blocks overlapping runs with the detecting flag, installs the SDK and asks the init endpoint for
 * a certify id, sending a per-package user id and the SDK's meta info. That id drives the SDK's
 * verify flow. On an accepted SDK response the query endpoint is asked for the result, the face
 * picture is downloaded to cache, and reportVerifyResult returns either an encrypted image or an
 * internal URI. The asynchronous callbacks are tied together by instance state (currentRequest,
 * certifyId) and static state (appContext, userId), and each outcome is also recorded as a
 * statistics event.
 */
package org.brivirel.features.adapter.biometriverify;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.RetryNetDataLoader;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.features.adapter.biometriverify.error.ErrorCodeMapper;
import org.brivirel.features.adapter.biometriverify.model.CertifyResult;
import org.brivirel.features.adapter.biometriverify.model.FaceVerifyResult;
import org.brivirel.features.adapter.biometriverify.net.VerifyNetDataLoader;
import org.brivirel.gmsslsdk.GmCipher;
import org.brivirel.gmsslsdk.GmCipherException;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.runtime.HapEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiometriVerify extends org.brivirel.features.service.biometriverify.BiometriVerify {
    private static final String TAG = "BiometriVerify";

    /**
     * Built-in allow list, consulted only when the remote config list is missing or empty.
     */
    private static final String[] sSilentAuthPackages = new String[]{
            "com.lansabex.demo.sample", "com.vivo.test", "org.hap.govaffairs"
    };

    /**
     * Preference key under which each package's generated user id is persisted.
     */
    private static final String KEY_USER_ID = "face_verify_init_user_id";
    private final static String INIT_URL = "https://verify.example/face-verify/init";
    private final static String QUERY_URL = "https://verify.example/face-verify/query";
    /**
     * Supplies the random bytes, SM4 encryption, SM2 hybrid key wrapping and URL-safe base64 used
     * by reportVerifyResult.
     */
    protected GmCipher gmCipher = GmCipher.getInstance();
    /**
     * Set just before the init request and cleared by each terminal callback and by activity
     * destroy. While it is true, startDetect rejects new requests with code 205.
     */
    protected AtomicBoolean detecting = new AtomicBoolean(false);
    /**
     * The request being served. The asynchronous callbacks answer through this field, not through
     * a captured request, and every startDetect call that passes its guards replaces it.
     */
    protected Request2 currentRequest;
    protected ActivityResultListener livenessListener;
    /**
     * Created on the first picture download and then shared by all instances.
     */
    public static OkHttpClient httpClient;
    /**
     * Cache for getUserId. The same value is also sent as "userId" in every statistics event, so
     * it reflects whichever package last requested an id, and it is null until then.
     */
    private static String userId;
    private static String userIdPkg;
    /**
     * Overwritten by each startDetect and used by the loaders, the SDK calls and the picture cache
     * path.
     */
    private static Context appContext;
    /**
     * Holds the server's bizId, not the certify id that is given to the SDK. It is cleared at each
     * start and reported as "bizId" in statistics.
     */
    private String certifyId;

    @Override
    protected void verifyLivingPerson(Request2 request) {
        if (!isDeviceSupported()) {
            String msg = "device not support face detect!";
            // needTranslate is false, so code 1009 and the message reach the caller unchanged.
            notifyVerifyFail(request,
                    1009, false,
                    msg, null);
            return;
        }
        if (isAllowedToVerify(request)) {
            startDetect(request);
        } else {
            Logger.warn(TAG, "not allow to use verifyLivingPerson!");
            String msg = "not allow to verifyLivingPerson!";
            notifyVerifyFail(request,
                    1001, false,
                    msg, null);
        }
    }

    protected boolean isDeviceSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Grants access when the package appears in the remote "friSilentAuthWhitelist" array. The
     * built-in list is used only if that array is null or empty. A non-empty remote list without
     * the package, or a JSON read error, denies access.
     */
    private boolean isAllowedToVerify(Request2 request) {
        Context hostContext = request.getNativeInterface().getActivity();
        JSONArray packagelist = getWhitelist(hostContext.getApplicationContext(), "friSilentAuthWhitelist");
        if (packagelist != null && packagelist.length() > 0) {
            try {
                String pkgName = request.getApplicationContext().getPackage();
                if (!TextUtils.isEmpty(pkgName)) {
                    int size = packagelist.length();
                    for (int i = 0; i < size; i++) {
                        if (pkgName.equals(packagelist.getString(i))) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "get white list failed!", e);
            }
        } else {
            String pkgName = request.getApplicationContext().getPackage();
            for (String pkg : sSilentAuthPackages) {
                if (pkgName.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONArray getWhitelist(Context context, String key) {
        return ConfigManager2.getInstance(context).getJSONArray(key);
    }


    @Override
    protected boolean isFaceVerifyEnabled(Request2 request) {
        // Reported as enabled for every request; access is decided in isAllowedToVerify.
        return true;
    }

    /**
     * Order matters here. The busy and network checks run before detecting is set, so those
     * failures leave the flag alone. detecting and currentRequest must be set before the init
     * request, because its callbacks read and clear them.
     */
    protected void startDetect(Request2 request) {
        if (detecting.get()) {
            String msg = "last detect has not finish!";
            notifyVerifyFail(request,
                    205,
                    false,
                    msg, null);
            return;
        }

        Context hostContext = request.getNativeInterface().getActivity();
        appContext = hostContext.getApplicationContext();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(appContext);
        if (!isNetworkAvailable) {
            String msg = "network error!";
            notifyVerifyFail(request,
                    1010,
                    false,
                    msg, null);
            return;
        }

        initLivenessListener(request);

        detecting.set(true);

        currentRequest = request;

        // The SDK must be installed before requestCertifyId reads its meta info.
        ZIMFacade.install(appContext);
        // Clears the previous run's bizId, so early failures in this run don't report it.
        certifyId = "";
        requestCertifyId(new VerifyCallback() {
            @Override
            public void onStatus(String certifyId) {
                // The argument here is the certify id from the init response; the bizId has
                // already been stored in the field.
                if (TextUtils.isEmpty(certifyId)) {
                    String msg = "certifyId is empty";
                    notifyVerifyFail(request,
                            1005,
                            false,
                            msg, null);
                    detecting.set(false);
                    return;
                }

                verifyWithZim(certifyId);
            }

            @Override
            public void onResult(int result, String msg, String errorMsg) {
                detecting.set(false);

                // Loader and server errors are passed through ErrorCodeMapper, because
                // needTranslate is true.
                notifyVerifyFail(currentRequest, result, true, msg, errorMsg);
            }
        });
    }

    /**
     * Posts userId, the SDK meta info and the current time to INIT_URL. Success needs a non-null
     * CertifyResult whose code is 200. In that case the bizId goes into the field and the certify
     * id goes to onStatus. Every other outcome goes to onResult with a code and a detail message.
     */
    private void requestCertifyId(final VerifyCallback callback) {
        final String metaInfo = ZIMFacade.getMetaInfos(appContext);
        // An empty meta info ends the run before any network call. The onResult handler clears
        // detecting.
        if (TextUtils.isEmpty(metaInfo)) {
            callback.onResult(1005, "metaInfo is null", null);
            return;
        }

        DataLoader2<CertifyResult> dataLoader = new VerifyNetDataLoader<>(appContext);
        Map<String, String> map = new HashMap<>();
        // Relies on startDetect having set currentRequest before this call.
        final String userId = getUserId(currentRequest.getApplicationContext().getPackage());
        Logger.info(TAG, "getCertifyId, userId : " + userId);
        map.put("userId", userId);
        map.put("metaInfo", metaInfo);
        long time = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(time));
        dataLoader.fetchAsync(INIT_URL, map, new JsonResultParser<CertifyResult>() {
            @Override
            public CertifyResult parse(JSONObject json) throws JSONException {
                return parseCertifyResult(json);
            }

            @Override
            public CertifyResult parseData(String data) throws CryptoException, JSONException {
                return parseCertifyResult(data);
            }

            public CertifyResult parseCertifyResult(String data) throws CryptoException, JSONException {
                if (TextUtils.isEmpty(data)) {
                    return null;
                }

                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code", -1);
                // A missing code counts as -1. Any non-zero code, e.g. {"code":3}, aborts parsing
                // with CryptoException("code =  3") instead of yielding a result.
                if (code != 0) {
                    throw new CryptoException("code =  " + code);
                }

                return parseCertifyResult(jsonObject);
            }

            public CertifyResult parseCertifyResult(JSONObject json) throws JSONException {
                // getJSONObject throws JSONException when "data" is missing or is not an object.
                JSONObject data = json.getJSONObject("data");
                CertifyResult certifyResult = CertifyResult.fromJson(data);

                return certifyResult;
            }
        }, new DataLoader2.LoadCallback<CertifyResult>() {
            @Override
            public void onSuccess(LoadResult<CertifyResult> loadResult) {
                if (loadResult == null) {
                    callback.onResult(1005, null, "getCertifyId server failed, code: " + 1005);
                    return;
                }

                CertifyResult certifyResult = loadResult.getData();
                if (certifyResult == null) {
                    callback.onResult(1005, null, "getCertifyId server failed, code: " + 1005);
                    return;
                }

                int errCode = certifyResult.getCode();
                // Example: a result code of 403 produces onResult(403, null, "getCertifyId server
                // failed, code: 403"), so the simple message given to ErrorCodeMapper is null.
                if (errCode != 200) {
                    callback.onResult(errCode, null, "getCertifyId server failed, code: " + errCode);
                    return;
                }

                certifyId = certifyResult.getBizId();
                callback.onStatus(certifyResult.getCertifyId());
            }

            @Override
            public void onFailure(LoadResult<CertifyResult> loadResult) {
                if (loadResult == null) {
                    callback.onResult(1005, "getCertifyId failed", null);
                } else {
                    String msg = "getCertifyId failed, code : " + loadResult.getCode();
                    Exception error = loadResult.getError();
                    if (error != null) {
                        msg += ", " + error.getMessage();
                    }
                    // The loader's own code is reported, with the error's message appended to the
                    // detail text when there is one.
                    callback.onResult(loadResult.getCode(), "getCertifyId failed", msg);
                    Logger.warn(TAG, "getCertifyId failed", loadResult.getError());
                }
            }
        }, 1);
    }

    private void verifyWithZim(String certifyId) {
        // Runs the SDK's verification on the host activity. Each branch of the response handler
        // returns true once it has dispatched the outcome.
        ZIMFacadeBuilder.create(currentRequest.getNativeInterface().getActivity()).verify(
                certifyId,
                true,
                null,
                new ZIMCallback() {
                    @Override
                    public boolean response(ZIMResponse zimResponse) {
                        Logger.info(TAG, "zimResponse = " + zimResponse);
                        if (zimResponse == null) {
                            // A null response fails with 1005 untranslated and frees detecting for
                            // the next run.
                            notifyVerifyFail(currentRequest,
                                    1005,
                                    false,
                                    "zimResponse is null", null);
                            detecting.set(false);
                            return true;
                        }

                        // Only SDK codes 1000 and 2006 lead to the server query. Any other code
                        // fails translated, with the SDK's reason as the simple message.
                        if (1000 == zimResponse.code || zimResponse.code == 2006) {
                            // The query uses the certify id given to the SDK, not the bizId stored
                            // in the field.
                            queryFaceVerifyResult(certifyId, new VerifyCallback() {
                                @Override
                                public void onStatus(String filePath) {
                                    detecting.set(false);
                                    reportVerifyResult(currentRequest, filePath);
                                }

                                @Override
                                public void onResult(int result, String msg, String errorMsg) {
                                    detecting.set(false);
                                    notifyVerifyFail(currentRequest, result, true,
                                            msg, errorMsg);
                                }
                            });
                        } else {
                            detecting.set(false);
                            notifyVerifyFail(currentRequest,
                                    zimResponse.code,
                                    true,
                                    zimResponse.reason, null);
                        }

                        return true;
                    }
                });
    }

    /**
     * With needTranslate, the code and simple message are mapped through ErrorCodeMapper;
     * otherwise they are used as given. The statistics "err_msg" prefers the detailed msg and
     * falls back to the mapped message, while the caller receives only the mapped code and
     * message. Example: (205, false, "last detect has not finish!", null) records that text and
     * answers Response2(205, "last detect has not finish!").
     */
    private void notifyVerifyFail(Request2 request, int errCode, boolean needTranslate,
                                  String simpleMsg, String msg) {
        ErrorCodeMapper.ErrorInfo errorInfo;
        if (needTranslate) {
            errorInfo = ErrorCodeMapper.toErrorInfo(errCode, simpleMsg);
        } else {
            errorInfo = new ErrorCodeMapper.ErrorInfo(errCode, simpleMsg);
        }

        Logger.info(TAG, "notifyFaceVerifyFail, errCode : " + errorInfo.code
                + ", simpleMsg : " + errorInfo.message
                + ", msg : " + msg
        );

        Map<String, String> map = new HashMap<>();
        map.put("package", request.getApplicationContext().getPackage());
        map.put("bioassay_rslt", Integer.toString(errorInfo.code));
        map.put("err_msg", TextUtils.isEmpty(msg) ? errorInfo.message : msg);
        map.put("sdk_type", "1");
        map.put("userId", userId);
        map.put("bizId", certifyId);
        RuntimeStatistics.getInstance().recordMapEvent(request.getApplicationContext().getPackage(), map);

        Response2 errResponse = new Response2(errorInfo.code, errorInfo.message);
        request.getCallback().callback(errResponse);
    }

    /**
     * With a clientToken, a random 16-byte SM4 key and IV encrypt the JPEG-encoded image. The key
     * is then wrapped by hybrid SM2 using the token and the package name, and the ciphertext,
     * wrapped key and IV are each URL-safe base64 encoded. Without a token, the caller gets the
     * file's internal URI. Success is recorded with code 1000.
     */
    private void reportVerifyResult(Request2 request, String facePath) {
        File faceFile = new File(facePath);

        try {
            // optString with a null fallback returns null when the parameter is absent, so the
            // next check means "token supplied".
            String clientToken = request.getJSONParams().optString("clientToken", null);
            JSONObject faceResult = new JSONObject();
            if (!TextUtils.equals(clientToken, null)) {

                byte[] sm4Key = gmCipher.generateRandom(16);
                byte[] sm4IV = gmCipher.generateRandom(16);

                byte[] faceBytes = toJpegBytes(facePath);
                String faceText = gmCipher.base64URLSafeEncode(gmCipher.sm4Encrypt(faceBytes, sm4Key, sm4IV));
                String encryptedKey = gmCipher.base64URLSafeEncode(gmCipher.hybridSm2PublicKeyEncrypt(clientToken,
                        currentRequest.getApplicationContext().getPackage(),
                        sm4Key));

                faceResult.put("faceText", faceText);
                faceResult.put("encryptedKey", encryptedKey);
                faceResult.put("iv", gmCipher.base64URLSafeEncode(sm4IV));
            } else {
                faceResult.put("faceUri", request.getApplicationContext().getInternalUri(faceFile));
            }

            // The caller is answered before the success statistics event is recorded.
            Response2 response = new Response2(faceResult);
            request.getCallback().callback(response);

            Map<String, String> map = new HashMap<>();
            map.put("package", request.getApplicationContext().getPackage());
            map.put("bioassay_rslt", Integer.toString(1000));
            map.put("err_msg", null);
            map.put("sdk_type", "1");
            map.put("userId", userId);
            map.put("bizId", certifyId);
            RuntimeStatistics.getInstance().recordMapEvent(request.getApplicationContext().getPackage(), map);
        } catch (JSONException e) {
            String errMsg = "put result failed!";
            Log.e(TAG, errMsg, e);
            // JSON failures report 1005 and cipher failures report 1007, both untranslated.
            notifyVerifyFail(request,
                    1005,
                    false,
                    errMsg, errMsg);
        } catch (GmCipherException e) {
            String errorMsg = "key generation failed";
            notifyVerifyFail(request,
                    1007,
                    false,
                    errorMsg, errorMsg);
        }
    }

    /**
     * Same response envelope as the init request, but sent through RetryNetDataLoader with only
     * the certify id and a timestamp. A server code of 200 alone is not enough. The picture is
     * downloaded only when result is true and subCode is 200; otherwise subCode becomes the error
     * code.
     */
    private void queryFaceVerifyResult(String certifyId, final VerifyCallback callback) {
        DataLoader2<FaceVerifyResult> dataLoader = new RetryNetDataLoader<>(appContext);
        Map<String, String> map = new HashMap<>();
        map.put("certifyId", certifyId);
        long time = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(time));
        dataLoader.fetchAsync(QUERY_URL, map, new JsonResultParser<FaceVerifyResult>() {

            @Override
            public FaceVerifyResult parse(JSONObject json) throws JSONException {
                return parseFaceVerifyResult(json);
            }

            @Override
            public FaceVerifyResult parseData(String data) throws CryptoException, JSONException {
                return parseFaceVerifyResult(data);
            }

            public FaceVerifyResult parseFaceVerifyResult(String data) throws CryptoException, JSONException {
                if (TextUtils.isEmpty(data)) {
                    return null;
                }

                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code", -1);
                if (code != 0) {
                    throw new CryptoException("code =  " + code);
                }

                return parseFaceVerifyResult(jsonObject);
            }

            public FaceVerifyResult parseFaceVerifyResult(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                FaceVerifyResult faceVerifyResult = FaceVerifyResult.fromJson(data);

                return faceVerifyResult;
            }
        }, new DataLoader2.LoadCallback<FaceVerifyResult>() {
            @Override
            public void onSuccess(LoadResult<FaceVerifyResult> loadResult) {
                if (loadResult == null) {
                    callback.onResult(1005, null, "queryFaceVerifyResult server failed, code: " + 1005);
                    return;
                }

                FaceVerifyResult faceVerifyResult = loadResult.getData();
                if (faceVerifyResult == null) {
                    callback.onResult(1005, null, "queryFaceVerifyResult server failed, code: " + 1005);
                    return;
                }

                int errCode = faceVerifyResult.getCode();
                if (faceVerifyResult.getCode() != 200) {
                    callback.onResult(faceVerifyResult.getCode(), null, "queryFaceVerifyResult server failed, code: " + errCode);
                    return;
                }

                boolean result = faceVerifyResult.getResult();
                int subCode = faceVerifyResult.getSubCode();
                // Example: code 200, result false and subCode 201 give onResult(201, null,
                // "queryFaceVerifyResult server failed, code: 201").
                if (result && subCode == 200) {
                    downloadPicture(faceVerifyResult.getPictureUrl(), callback);
                } else {
                    callback.onResult(subCode, null, "queryFaceVerifyResult server failed, code: " + subCode);
                }
            }

            @Override
            public void onFailure(LoadResult<FaceVerifyResult> loadResult) {
                if (loadResult == null) {
                    callback.onResult(1005, "queryFaceVerifyResult failed", null);
                } else {
                    String msg = "queryFaceVerifyResult failed, code : " + loadResult.getCode();
                    Exception error = loadResult.getError();
                    if (error != null) {
                        msg += ", " + error.getMessage();
                    }
                    callback.onResult(loadResult.getCode(), "queryFaceVerifyResult failed", msg);
                    Logger.warn(TAG, "queryFaceVerifyResult failed", loadResult.getError());
                }
            }
        }, 1);
    }

    /**
     * Decodes the file and re-encodes it in memory as JPEG at quality 100, so a downloaded PNG is
     * sent as JPEG bytes.
     */
    public byte[] toJpegBytes(String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Created once per host activity and kept across its later requests. On activity destroy it
     * clears detecting, unregisters and drops itself and deletes the cache "liveness" directory off
     * the main thread.
     */
    private void initLivenessListener(final Request2 request) {
        if (livenessListener == null) {
            livenessListener = new ActivityResultListener() {
                @Override
                public void onDestroy() {
                    // Clears the flag so a run cut short by the activity's destruction does not
                    // block later requests.
                    detecting.set(false);
                    request.getNativeInterface().removeListener(this);
                    livenessListener = null;
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            File faceFile = new File(request.getApplicationContext().getCacheDir(), "liveness");
                            FileUtils2.deleteRecursively(faceFile);
                        }
                    });
                }
            };
            request.getNativeInterface().addListener(livenessListener);
        }
    }

    /**
     * Saves the picture under <cache>/<package>/liveness, creating the directories if needed.
     * Example: a URL ending ".png" fetched at millis 123 becomes "1000_liveness123.png"; any other
     * URL gets ".jpg". The stream is decoded and re-compressed at quality 100 in that format.
     * OkHttp runs the callbacks on its own thread, not on the caller's.
     */
    private void downloadPicture(String url, final VerifyCallback callback) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "pictureUrl is empty");
            callback.onResult(1005, "pictureUrl is empty", null);
            return;
        }

        Request request = new Request.Builder().url(url).get().build();
        final String path = currentRequest.getApplicationContext().getPackage();
        File parent = new File(appContext.getCacheDir(), path);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, "liveness");
        if (!file.exists()) {
            file.mkdirs();
        }
        String format = url.endsWith(".png") ? ".png" : ".jpg";
        File target = new File(file, "1000" + "_" + "liveness" + System.currentTimeMillis() + format);
        final String filePath = target.getAbsolutePath();
        // Created on first use and reused for every later download.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = "download picture error!";
                if (e != null) {
                    msg = "download picture error, " + e.getMessage();
                }
                callback.onResult(1005, "download picture error", msg);
                Log.e(TAG, "download picture error : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                Bitmap bitmap = null;
                boolean success = false;
                String errorMsg = "download picture error";
                try {
                    if (response != null) {
                        ResponseBody body = response.body();
                        // A non-200 status or a missing body leaves success false, so the finally
                        // block reports the default "download picture error".
                        if (response.code() == HttpURLConnection.HTTP_OK && body != null) {
                            inputStream = body.byteStream();
                            // If the stream is not a decodable image, bitmap is null and compress
                            // throws. The catch turns that into errorMsg.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            fos = new FileOutputStream(target);
                            bitmap.compress(url.endsWith(".png")
                                            ? Bitmap.CompressFormat.PNG
                                            : Bitmap.CompressFormat.JPEG,
                                    100, fos);
                            fos.flush();
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    errorMsg = "download picture error, " + e.getMessage();
                    Logger.error(TAG, "download picture error : " + e);
                } finally {
                    // Streams and the response are closed before the callback. Because the outcome
                    // is decided in finally, either onStatus or onResult always runs, even after
                    // an exception. onStatus also requires that the target file exists.
                    FileUtils2.closeQuietly(inputStream, fos);
                    if (response != null) {
                        response.close();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (success && target.exists()) {
                        callback.onStatus(filePath);
                    } else {
                        callback.onResult(1005, "download picture error", errorMsg);
                    }
                }
            }
        });
    }

    /**
     * The non-empty id is cached in the static field and reused for the same package. Otherwise it
     * is read from this package's preferences, or generated and persisted.
     */
    private String getUserId(String pkgName) {
        if (!TextUtils.isEmpty(userId) && TextUtils.equals(userIdPkg, pkgName)) {
            return userId;
        }
        final SharedPreferences sp = HapEngine.getInstance(pkgName)
                .getApplicationContext().getSharedPreference();
        // userIdPkg is set even when nothing is stored, so a miss on this package falls through to
        // generation below.
        userId = sp.getString(KEY_USER_ID, "");
        userIdPkg = pkgName;
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        // The 32 hex characters of a random UUID, followed by the decimal hashCode of the package.
        // The hash can be negative, so the suffix may begin with '-'. An empty package gets no
        // suffix.
        userId = UUID.randomUUID().toString().replaceAll("-", "");
        if (!TextUtils.isEmpty(pkgName)) {
            userId += String.valueOf(pkgName.hashCode());
        }

        // apply persists asynchronously; the static cache already holds the new value for later
        // calls.
        sp.edit().putString(KEY_USER_ID, userId).apply();
        return userId;
    }
}
