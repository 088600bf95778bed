/*
 * Checks a launch source's sign token against a server in the background and reports the outcome.
 * handleSignToken parses the token in an ExecutorThread task and sends an arrival event. It then
 * requires all five token fields and posts them, together with a per-install engine id, as an
 * encrypted JSON body. The decrypted response decides a success or failure event, sent through
 * SignReport with the elapsed time. A token that fails to parse, and any thrown exception, end the
 * task with no result event. A single instance is created on first use through a holder class.
 */
package com.vivo.hybrid.game.sign;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.log.Logger;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * token 校验
 */
public class SignTokenVerifier {

    private SignTokenVerifier() {
    }

    public static synchronized SignTokenVerifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns at once. Nothing happens unless source is non-null and both appId and the source's
     * token are non-empty, and all parsing, network work and reporting run in one ExecutorThread
     * task.
     */
    public void handleSignToken(Context context, String appId, Source source) {
        if (source != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(source.getSignT())) {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Timing starts before parsing, so the reported spend time covers parsing,
                        // the arrival report and the network call.
                        long startTime = System.currentTimeMillis();
                        String sourcePkg = source.getPackageName();
                        String sourceType = source.getType();
                        String signTokenParams = source.getSignT();
                        SignToken signToken = SignToken.parse(signTokenParams);
                        Logger.log("GameVerifySignTokenManager", "onHandleSignToken sourcePkg:" + sourcePkg
                                + " sourceType:" + sourceType + " appId:" + appId);

                        // The arrival event goes out with the raw token string before validity is
                        // known, so every run that reaches this line sends one, even when parsing
                        // fails.
                        SignReport.reportSign(context, appId, sourcePkg, sourceType, signTokenParams);


                        // A token that fails to parse ends the task after the arrival event, with
                        // no result event.
                        if (signToken != null) {
                            // All five fields must be non-empty. For example, a token without a
                            // version sends a failure with the message request param inValid, and
                            // no request is made.
                            if (!isParamsValid(signToken)) {
                                Logger.log("GameVerifySignTokenManager", "request param inValid");
                                reportFailure(context, appId, sourcePkg, sourceType, signTokenParams, startTime, "request param inValid");
                                return;
                            }
                            // A new client is built for each call. The 5000 ms call timeout bounds
                            // the whole call, and a timeout surfaces as an exception that is only
                            // logged.
                            OkHttpClient okHttpClient = new OkHttpClient.Builder().callTimeout(5000, TimeUnit.MILLISECONDS).build();
                            // The engine id is the same for every request from this install, taken
                            // from getOrCreateUuid.
                            String engineIdentify = getOrCreateUuid();
                            JSONObject params = new JSONObject();
                            params.put("sourceId", signToken.getSourceId());
                            params.put("timestamp", signToken.getTimestamp());
                            params.put("verifyCode", signToken.getVerifyCode());
                            params.put("sign", signToken.getSign());
                            params.put("version", signToken.getVersion());
                            params.put("engineIdentify", engineIdentify);

                            String jsonUrl = "application/json; charset=utf-8";
                            final MediaType JSON = MediaType.parse(jsonUrl);
                            // The key manager is initialised before encrypting. The posted body is
                            // the encrypted text of the JSON, sent with a JSON content type.
                            SecurityKeyManager.init(context, true);
                            String postParams = SecurityKeyManager.encryptJsonUrl(context, params.toString());
                            RequestBody requestBody = RequestBody.create(JSON, postParams);
                            Request request = new Request.Builder().url("https://openapi.example/rpk-jump/source-check")
                                    .post(requestBody)
                                    .build();
                            // execute blocks this worker thread until the response arrives or the
                            // timeout ends the call.
                            Response response = okHttpClient.newCall(request).execute();
                            // The finally block closes the response on every path, including
                            // exceptions from decrypting or parsing, which releases the
                            // connection.
                            try {
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    // body.string() reads the whole body once. The decrypted text
                                    // must be a JSON object, or parsing throws and only a log
                                    // entry is made.
                                    String responeData = SecurityKeyManager.decryptResponse(body.string());
                                    Logger.log("GameVerifySignTokenManager", "responseData= " + responeData);
                                    JSONObject responseJson = new JSONObject(responeData);
                                    JSONObject data = responseJson.optJSONObject("data");
                                    // A response counts as a success whenever it has a data
                                    // object; without one, the decrypted text becomes the failure
                                    // message.
                                    if (data != null) {
                                        String sourceId = data.optString("sourceId", "");
                                        boolean checkResult = data.optBoolean("checkResult", false);
                                        long expireTime = data.optLong("expireTime", -1);

                                        reportSuccess(context, appId, sourcePkg, sourceType, signTokenParams, startTime);

                                    } else {
                                        Logger.log("GameVerifySignTokenManager", "data is null");
                                        reportFailure(context, appId, sourcePkg, sourceType, signTokenParams, startTime, responeData);
                                    }
                                } else {
                                    Logger.log("GameVerifySignTokenManager", "body null");
                                    reportFailure(context, appId, sourcePkg, sourceType, signTokenParams, startTime, "body null");
                                }
                            } else {
                                // For a non-2xx status, the message combines the status code and
                                // the reason phrase.
                                String msg = "code= " + response.code() + " msg= " + response.message();
                                Logger.log("GameVerifySignTokenManager", msg);
                                reportFailure(context, appId, sourcePkg, sourceType, signTokenParams, startTime, msg);
                            }
                            } finally {
                                response.close();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from anywhere in the task, including parsing, network and
                        // JSON building, are logged with no result event.
                        Logger.logError("GameVerifySignTokenManager", "onHandleSignToken failed", e);
                    }
                }
            });
        }

    }


    /**
     * Returns the random UUID kept in the default MMKV under game_sign_token_uuid. It creates and
     * saves one the first time, so later requests send the same value.
     */
    private String getOrCreateUuid() {
        String engineIdentify = MMKVUtils.getDefaultMMKV().decodeString("game_sign_token_uuid", "");
        if (TextUtils.isEmpty(engineIdentify)) {
            engineIdentify = UUID.randomUUID().toString();
            MMKVUtils.getDefaultMMKV().encode("game_sign_token_uuid", engineIdentify);
        }
        return engineIdentify;
    }

    /**
     * True only when the token is non-null and sign, sourceId, timestamp, verifyCode and version
     * are all non-empty.
     */
    private boolean isParamsValid(SignToken signToken) {
        boolean isValid = true;
        if (signToken == null || TextUtils.isEmpty(signToken.getSign()) || TextUtils.isEmpty(signToken.getSourceId())
                || TextUtils.isEmpty(signToken.getTimestamp()) || TextUtils.isEmpty(signToken.getVerifyCode())
                || TextUtils.isEmpty(signToken.getVersion())) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Spend time is now minus startTime in milliseconds; SignReport leaves it out only if it comes
     * out negative.
     */
    private void reportFailure(Context context, String appId, String sourcePkg, String sourceType, String signToken, long startTime, String msg) {
        SignReport.reportSignResult(context, appId, sourcePkg, sourceType, signToken, false, System.currentTimeMillis() - startTime, msg);
    }

    /**
     * The null message means the success event has no response_msg entry.
     */
    private void reportSuccess(Context context, String appId, String sourcePkg, String sourceType, String signToken, long startTime) {
        SignReport.reportSignResult(context, appId, sourcePkg, sourceType, signToken, true, System.currentTimeMillis() - startTime, null);
    }


    /**
     * Holder class: the JVM initialises INSTANCE once, on first access from getInstance, so no
     * instance exists before it is needed.
     */
    private static class InstanceHolder {
        private static SignTokenVerifier INSTANCE = new SignTokenVerifier();
    }
}
