/*
 * Entry point for building requests: create wraps the caller's context in a RequestBuilder, and
 * post does the same with the builder switched to POST. Results come back through RequestCallback,
 * which reports completion, a parsed bean on success, or an error code and message on failure.
 */
package com.vivo.hybrid.game.net;

import android.content.Context;

import com.vivo.hybrid.game.net.call.RequestBuilder;

/**
 * 网络请求工具类
 * 创建网络请求的入口
 */
public class HttpClientFactory {

    private HttpClientFactory() {
        //do nothing
    }

    public static RequestBuilder create(Context context) {
        if (context != null) {
            // The application context is kept instead of the caller's own context, so the builder
            // holds no reference to a short-lived component; a null context is passed on as null.
            context = context.getApplicationContext();
        }
        return new RequestBuilder(context);
    }

    /**
     * A POST request builder.
     */
    public static RequestBuilder post(Context context) {
        return create(context).setPost(true);
    }

    /**
     * 请求回调
     *
     * @param <E> 请求的目标bean对象
     */
    public interface RequestCallback<E> {
        /**
         * 请求完成的回调
         */
        void onRequestComplete();

        /**
         * 请求成功的回调，其中model为网络请求返回目标bean对象实例
         */
        void onRequestFinish(E model);

        /**
         * 请求失败的回调，其中code为错误编码，
         * message为相关的错误说明
         */
        void onRequestFail(int code, String message);
    }
}
