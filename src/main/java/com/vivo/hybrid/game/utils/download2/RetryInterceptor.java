/*
 * OkHttp interceptor that repeats a request until a response reports success or maxRetries
 * attempts have been made, logging and swallowing each attempt's exception.
 */
package com.vivo.hybrid.game.utils.download2;

import java.io.IOException;

import javax.net.ssl.SSLException;

import com.vivo.logging.LogUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int retries) {
        this.maxRetries = retries;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryNum = 0;

        // With maxRetries 3, attempts that throw, return 500, then 200 end with the 200; three
        // 500s return the last 500. Zero or fewer retries makes no attempt and reaches the throw
        // below.
        while ((response == null || !response.isSuccessful()) && retryNum < maxRetries) {
            retryNum++;
            try {
                response = chain.proceed(request);
            } catch (SSLException e) {
                LogUtils.logError("RetryIntercepter", "SSLException", e);
            } catch (Exception e) {
                LogUtils.logError("RetryIntercepter", "Exception", e);
            }
        }
        if (response == null || response.body() == null) {
            throw new IOException("retry failed may be cause by SSLException");
        }
        return response;
    }
}
