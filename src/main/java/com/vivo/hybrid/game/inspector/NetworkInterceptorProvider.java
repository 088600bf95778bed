/*
 * Provider contract that hands out an OkHttp Interceptor, the hook OkHttp runs around network
 * calls.
 */
package com.vivo.hybrid.game.inspector;

import okhttp3.Interceptor;

public interface NetworkInterceptorProvider {
    Interceptor getNetworkInterceptor();
}
