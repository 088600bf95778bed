/*
 * Checks a url-scheme jump with a server on a background worker and, when the server allows it,
 * continues the launch with the original and prepared intents. onHandleIntent reads the extras set
 * by UrlSchemeLaunchProcessor, encrypts the url scheme JSON with SecurityKeyManager, posts it,
 * decrypts the reply and reads data.canPassed. Attempts that reach the network call report a start
 * event just before it. Each way the attempt ends reports a result event, with code 20000 for
 * local failures.
 */
package com.vivo.hybrid.main.processor.urlscheme;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.log.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.e.LaunchSource;
import org.json.JSONObject;

public class VerifyService extends IntentService {
    /**
     * These fields are reset at the start of each intent because IntentService reuses one instance
     * for every queued intent. They are fields so that the catch block can report whatever was
     * read before a failure.
     */
    private String sourcePkg = "";
    private String appId = "";
    private String jumpToken = "";
    private long spendTime = 0;

    public VerifyService() {
        super("VerifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // beginTime is taken before parsing and encryption, so spendTime covers the whole handling
        // and not just the HTTP call.
        long beginTime = System.currentTimeMillis();
        sourcePkg = "";
        appId = "";
        jumpToken = "";
        spendTime = 0;
        Response response = null;
        try {
            Intent originIntent = intent.getParcelableExtra("EXTRA_INTENT");
            Intent prepareIntent = intent.getParcelableExtra("EXTRA_PREPARE_INTENT");
            String urlSchemeJsonStr = intent.getStringExtra("EXTRA_URL_SCHEME_PARAM");
            appId = intent.getStringExtra("EXTRA_APP_ID");
            // Invalid JSON here throws into the catch, which reports code 20000 with the exception
            // message.
            JSONObject urlSchemeJson = new JSONObject(urlSchemeJsonStr);
            jumpToken = urlSchemeJson.optString("jumpToken");

            LaunchSource source = parseSource(intent);
            if(source != null) {
                sourcePkg = source.getPackageName();
            }

            if(prepareIntent == null || originIntent == null){
                UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                        false,20000,"intent null",0L);
                return;
            }
            // The key manager is initialised before encryptJsonUrl here and decryptResponse later
            // use it.
            SecurityKeyManager.init(getApplicationContext(), true);
            String sendJson = SecurityKeyManager.encryptJsonUrl(getApplicationContext(),
                    urlSchemeJson.toString());

            // callTimeout caps the whole call at 5 seconds. A timeout throws from execute and is
            // reported through the catch with the elapsed time.
            OkHttpClient client = new OkHttpClient.Builder()
                    .callTimeout(5000L,
                            TimeUnit.MILLISECONDS).build();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, sendJson);
            Request request = new Request.Builder()
                    .url("https://qapp-openapi.hybrid.example/h5-control/verify")
                    .post(body)
                    .build();
            // The start event is sent only once the request is built, so failures before this
            // point report a result without a start.
            UrlSchemeReporter.reportJumpStart(getApplicationContext(),jumpToken,appId,sourcePkg);
            response = client.newCall(request).execute();
            // Example: a beginTime of 1000 and a reply at 1350 give a spendTime of 350, sent as
            // spend_time "350".
            spendTime = System.currentTimeMillis() - beginTime;
            if(response.isSuccessful()){
                ResponseBody responseBody = response.body();
                if(responseBody != null){
                    String resultStr = responseBody.string();
                    String resultJson = SecurityKeyManager.decryptResponse(resultStr);
                    Logger.b("VerifyService", "decryptResponse= " + resultJson);
                    JSONObject resultJsonObject = new JSONObject(resultJson);
                    JSONObject dataJson = resultJsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        // A missing canPassed counts as false and a missing resultCode as 0, so an
                        // incomplete data object is treated as a refusal.
                        boolean canPassed = dataJson.optBoolean("canPassed", false);
                        int resultCode = dataJson.optInt("resultCode");
                        if (canPassed) {
                            Logger.b("VerifyService", "url scheme verify pass");
                            // The sign token extra is null when UrlSchemeLaunchProcessor had none
                            // to add.
                            LaunchChain.launchFromService(this, originIntent,prepareIntent,
                                    intent.getStringExtra("EXTRA_SIGN_TOKEN_PARAM"));
                            UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                                    true,resultCode,resultJsonObject.optString("msg"),spendTime);
                        } else {
                            Logger.b("VerifyService","url scheme verify not pass, resultCode= " + resultCode);
                            UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                                    false,resultCode,"verify fail",spendTime);
                        }
                    } else {
                        // Without a data object, the top-level code and msg are reported as the
                        // failure reason.
                        Logger.b("VerifyService", resultJsonObject.optString("msg"));
                        UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                                false,resultJsonObject.optInt("code"),
                                resultJsonObject.optString("msg"),spendTime);
                    }
                }else{
                    Logger.b("VerifyService", "body null");
                    UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                            false,20000,"body null",spendTime);
                }
            }else{
                // Replies outside the 2xx range report the HTTP status and message as the result
                // code and text.
                UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                        false,response.code(),response.message(),spendTime);
                Logger.b("VerifyService",
                        "code= " + response.code() + " msg= " + response.message());
            }
        } catch (Exception e) {
            // spendTime is recomputed here because the failure may come before or after it was
            // first set.
            spendTime = System.currentTimeMillis() - beginTime;
            UrlSchemeReporter.reportJumpResult(getApplicationContext(),jumpToken,appId,sourcePkg,
                    false,20000,e.getMessage(),spendTime);
            Logger.d("VerifyService", "onHandleIntent", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Rebuilds the source from the report JSON that UrlSchemeLaunchProcessor stored. A missing or
     * empty extra gives null, which leaves sourcePkg empty.
     */
    private LaunchSource parseSource(Intent intent) {
        String sourceJson = intent.getStringExtra("EXTRA_SOURCE");
        return !TextUtils.isEmpty(sourceJson) ? LaunchSource.parseSource(sourceJson)
                : null;
    }
}
