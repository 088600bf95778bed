/*
 * Checks a sign token with a remote source-check service on the IntentService worker thread, then
 * resumes the launch through LaunchChain. onHandleIntent reads the original launch intent and the
 * source details from extras and parses the token JSON. If all five token fields are non-empty, it
 * posts them with a per-install engine id, encrypted by SecurityKeyManager, to SOURCE_CHECK_URL.
 * The data object of the decrypted response supplies sourceId, checkResult and expireTime, and
 * each outcome is reported through SignTokenReporter with the elapsed time. sendResult is called
 * afterwards on every path, so a failed check still resumes the launch, using the default values.
 */
package com.vivo.hybrid.main.processor.signtoken;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class VerifySignTokenService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public VerifySignTokenService() {
        super(VerifySignTokenService.class.getSimpleName());
    }

    private final static String SOURCE_CHECK_URL = "https://source-verify.example/rpk-jump/source-check";

    @Override
    protected void onHandleIntent(Intent intent) {
        // These defaults (empty sourceId, no check needed, expireTime -1) are what sendResult
        // receives whenever the check does not reach a response data object.
        String sourceId = "";
        boolean needCheck = false;
        long expireTime = -1;

        long startTime = System.currentTimeMillis();
        String appId = "";
        String sourcePkg = "";
        String sourceType = "";
        String signToken = null;

        try {
            Intent originIntent = intent.getParcelableExtra("EXTRA_INTENT");
            String callingPkg = intent.getStringExtra("EXTRA_SOURCE_PKG");
            sourcePkg = callingPkg;
            sourceType = intent.getStringExtra("EXTRA_SOURCE_TYPE");
            String pkg2 = intent.getStringExtra("EXTRA_APP_ID");
            appId = pkg2;
            signToken = intent.getStringExtra("EXTRA_URL_SCHEME_PARAM");
            // The attempt is reported before any parsing, so a token that later fails is still
            // counted.
            SignTokenReporter.reportCheckResult(getApplicationContext(), pkg2, callingPkg, sourceType, signToken);
            // fromJson is used here, not parse, so the extra must already hold plain token JSON;
            // anything else yields null and takes the failure branch.
            SignToken token = SignToken.fromJson(signToken);
            if (token != null && originIntent != null) {
                if (!isSignTokenValid(token)) {
                    String invalidMsg = "request param inValid";
                    Logger.debug("VerifySignTokenService", invalidMsg);
                    reportFailure(getApplicationContext(), pkg2, callingPkg, sourceType, signToken, startTime, invalidMsg);
                } else {
                    // The 5-second call timeout covers the whole request, including reading the
                    // body; the blocking execute below is acceptable on the worker thread.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().callTimeout(5000L, TimeUnit.MILLISECONDS).build();
                    String engineId = getOrCreateEngineId();
                    JSONObject param = new JSONObject();
                    param.put("sourceId", token.getSourceId());
                    param.put("timestamp", token.getTimestamp());
                    param.put("verifyCode", token.getVerifyCode());
                    param.put("sign", token.getSign());
                    param.put("version", token.getVersion());
                    param.put("engineIdentify", engineId);
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    // The key manager is initialized before it encrypts the parameters, and the
                    // same manager decrypts the response below.
                    SecurityKeyManager.init(getApplicationContext(), true);
                    String requestData = SecurityKeyManager.encryptJsonUrl(getApplicationContext(), param.toString());
                    RequestBody requestBody = RequestBody.create(mediaType, requestData);
                    Request request = new Request.Builder().url(SOURCE_CHECK_URL).post(requestBody).build();
                    // try-with-resources closes the response on every path, including when
                    // decryption or JSON parsing throws.
                    try (Response response = okHttpClient.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String responseDecode = SecurityKeyManager.decryptResponse(body.string());
                            Logger.debug("VerifySignTokenService", "responseData= " + responseDecode);
                            JSONObject responseJson = new JSONObject(responseDecode);
                            JSONObject responseJsonData = responseJson.optJSONObject("data");
                            if (responseJsonData != null) {
                                // Each field falls back to its default when absent, e.g. data
                                // holding only checkResult true gives sourceId "" and expireTime
                                // -1.
                                sourceId = responseJsonData.optString("sourceId", "");
                                needCheck = responseJsonData.optBoolean("checkResult", false);
                                expireTime = responseJsonData.optLong("expireTime", -1);
                                reportSuccess(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime);
                            } else {
                                String errMsg = "data is null";
                                Logger.debug("VerifySignTokenService", errMsg);
                                // This failure report sends the whole decrypted response as its
                                // message.
                                reportFailure(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime, responseDecode);
                            }
                        } else {
                            String errMsg2 = "body null";
                            Logger.debug("VerifySignTokenService", errMsg2);
                            reportFailure(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime, errMsg2);
                        }
                    } else {
                        String errMsg3 = "code= " + response.code() + " msg= " + response.message();
                        Logger.debug("VerifySignTokenService", errMsg3);
                        reportFailure(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime, errMsg3);
                    }
                    }
                }
            } else {
                // Only one reason is reported, and a null token is named even when originIntent is
                // also null.
                String errMsg4 = token == null ? "signToken == null" : "originIntent == null";
                Logger.debug("VerifySignTokenService", errMsg4);
                reportFailure(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime, errMsg4);
            }
        } catch (Exception e) {
            Logger.error("VerifySignTokenService", "onHandleIntent", e);
            String errMsg5 = e.getMessage();
            reportFailure(getApplicationContext(), appId, sourcePkg, sourceType, signToken, startTime, errMsg5);
        }
        // Reached after both success and failure, and success is passed as true in every case.
        sendResult(true, sourceId, needCheck, expireTime, intent);
    }

    /**
     * Reads the stored engine identifier and, when it is empty, stores a new random UUID, so later
     * requests send the same value.
     */
    private String getOrCreateEngineId() {
        String engineId = AppPrefs.getEngineIdentify(getApplicationContext());
        if (TextUtils.isEmpty(engineId)) {
            engineId = UUID.randomUUID().toString();
            AppPrefs.setEngineIdentify(getApplicationContext(), engineId);
        }
        return engineId;
    }

    /**
     * All five fields must be non-empty, and since fromJson maps a missing key to "", a token that
     * lacks any key fails here.
     */
    private boolean isSignTokenValid(SignToken token) {
        return token != null
                && (!TextUtils.isEmpty(token.getSign()))
                && (!TextUtils.isEmpty(token.getSourceId()))
                && (!TextUtils.isEmpty(token.getTimestamp()))
                && (!TextUtils.isEmpty(token.getVerifyCode()))
                && (!TextUtils.isEmpty(token.getVersion()));
    }

    /**
     * Resumes the original launch through LaunchChain; without the wrapping intent or its
     * EXTRA_INTENT, nothing is launched and the result is dropped.
     */
    private void sendResult(boolean success, String newSourceId, boolean result, long expireTime, Intent intent) {

        // 检查intent是否存在
        if (intent == null) {
            Logger.debug("VerifySignTokenService", "intent == null");
            return;
        }

        Intent originIntent = intent.getParcelableExtra("EXTRA_INTENT");
        if (originIntent == null) {
            Logger.debug("VerifySignTokenService", "originIntent == null");
            return;
        }
        // The calling package comes from EXTRA_CALLING_PKG, a different extra from the
        // EXTRA_SOURCE_PKG used for reporting.
        String str = intent.getStringExtra("EXTRA_CALLING_PKG");
        LaunchChain.launchFromSignTokenService(getApplicationContext(), originIntent, str, success, newSourceId, result);
    }

    /**
     * The duration is measured from the start of onHandleIntent, e.g. a report made 1200 ms after
     * the start records 1200.
     */
    private void reportFailure(Context context, String appId, String sourcePkg, String sourceType, String signToken, long startTime, String errMsg) {
        SignTokenReporter.reportVerifyResult(context, appId, sourcePkg, sourceType, signToken, false, System.currentTimeMillis() - startTime, errMsg);
    }

    private void reportSuccess(Context context, String appId, String sourcePkg, String sourceType, String signToken, long startTime) {
        SignTokenReporter.reportVerifyResult(context, appId, sourcePkg, sourceType, signToken, true, System.currentTimeMillis() - startTime, null);
    }
}
