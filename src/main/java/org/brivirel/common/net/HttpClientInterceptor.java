package org.brivirel.common.net;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.runtime.Runtime;

/**
 * Refuses the requests that the cloud config's "rpkRequestInterceptor" blacklists (RequestInterceptor)
 * for every app, or for the app this process runs (the runtime.app property); the others proceed.
 */
public class HttpClientInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Context context = Runtime.getInstance().getContext();
        String url = request.url().toString();
        if (RequestInterceptor.getInstance().isBlacklisted(context, System.getProperty("runtime.app"), url)) {
            throw new IOException("request blocked: " + url);
        }
        return chain.proceed(request);
    }
}
