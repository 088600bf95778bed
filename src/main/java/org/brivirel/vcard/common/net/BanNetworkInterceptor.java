/*
 * Lets a shared object stored under the key "banNetwork" cut off requests: when it reports a ban,
 * its made-up response is returned and the chain never proceeds.
 */
package org.brivirel.vcard.common.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.brivirel.vcard.runtime.SharedObjectStore;

/**
 * 拦截网络请求，增加拦截能力
 */
public class BanNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkBanner banner = (NetworkBanner)
                SharedObjectStore.getInstance().get("banNetwork");
        if (banner != null && banner.isBanNetwork()) {
            return banner.buildBannedResponse(chain.request());
        }
        return chain.proceed(chain.request());
    }
}
