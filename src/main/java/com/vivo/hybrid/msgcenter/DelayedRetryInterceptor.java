/*
 * Sends a request through the OkHttp chain and reads the integer "code" field from its JSON body.
 * While that code equals 10040, it sleeps and sends the same request again, up to maxRetries extra
 * times. The last response received is the one returned.
 */
package com.vivo.hybrid.msgcenter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

public class DelayedRetryInterceptor implements Interceptor {

    /**
     * Delay in milliseconds that Thread.sleep waits before each resend.
     */
    public int retryInterval;

    /**
     * Upper bound on resends after the first call, so there are at most maxRetries + 1 calls in
     * total; 0 turns retrying off.
     */
    public int maxRetries;

    public DelayedRetryInterceptor(int retryInterval, int maxRetries){
        this.retryInterval = retryInterval;
        this.maxRetries = maxRetries;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = 0;
        Response response = chain.proceed(request);
        Logger.info("DelayedRetryInterceptor","intercept: response.code()="+response.code());
        // -1 means no code was read; it fails the 10040 test, so a non-JSON body returns at once
        // without a retry.
        int code = -1;
        try {
            final BufferedSource responseBody = response.body().source();
            // request(Long.MAX_VALUE) buffers the whole body, and reading a clone leaves those
            // bytes unconsumed, so the caller can still read the body of the returned response.
            responseBody.request(Long.MAX_VALUE);
            Buffer buffer = responseBody.getBuffer();
            String body = buffer.clone().readString(StandardCharsets.UTF_8);
            final JSONObject result = new JSONObject(body);
            code = result.getInt("code");
        } catch (JSONException e) {
            Logger.warn("DelayedRetryInterceptor", "intercept json error,  ", e);
        }
        Logger.info("DelayedRetryInterceptor","intercept response body code="+code);
        // Example: with maxRetries 3 and every reply carrying 10040, the request goes out four
        // times and the fourth response is returned.
        while (10040 == code && retryCount<maxRetries) {
            retryCount++;
            Logger.info("DelayedRetryInterceptor","intercept: retry count : "+retryCount);
            try{
                Thread.sleep(retryInterval);
            }catch (InterruptedException e){
                Logger.warn("DelayedRetryInterceptor", "intercept sleep error,  ", e);
            }
            // retry the request
            response.close();
            response = chain.proceed(request);
            // read the code of the retried response so a successful retry ends the loop
            try {
                // A missing or non-JSON body on a retry sets code to -1, which ends the loop.
                if (response.body() == null) {
                    code = -1;
                } else {
                    BufferedSource retrySource = response.body().source();
                    retrySource.request(Long.MAX_VALUE);
                    code = new JSONObject(retrySource.getBuffer().clone().readString(StandardCharsets.UTF_8)).getInt("code");
                }
            } catch (JSONException e) {
                code = -1;
            }
        }
        return response;
    }
}
