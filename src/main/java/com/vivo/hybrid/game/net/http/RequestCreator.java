package com.vivo.hybrid.game.net.http;

import com.vivo.hybrid.game.net.error.ApiException;

import java.util.Map;

import okhttp3.Request;

/**
 * 相关网络请求的接口
 * 1、createRequest
 * 2、getParams
 * 3、isEnabled
 */
public interface RequestCreator {

    /**
     * @return 该方式是否可用
     */
    boolean isEnabled();

    /**
     * 返回请求的参数集合
     * 本对象持有的参数，针对多次create可能存在变化
     *
     * @return 请求参数列表
     */
    Map<String, String> getParams();

    /**
     * 构建网络请求
     * OkHttp 接受的Request对象
     *
     * @return 网络请求Request对象
     */
    Request createRequest() throws ApiException;

    /**
     * 请求判断是否需要重试
     *
     * @return 是否重试
     */
    boolean shouldRetry();

    /**
     * @return 构建请求时使用的加密等级
     */
    int getEncryptLevel();
}
