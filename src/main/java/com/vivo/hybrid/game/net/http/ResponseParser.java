package com.vivo.hybrid.game.net.http;

import com.vivo.hybrid.game.net.error.ApiException;

/**
 * 解析网络请求返回的String为特定Bean对象实例的接口
 */
public interface ResponseParser<T> {

    /**
     * Tells decode which decryption to apply; an implementation may ignore it.
     */
    void setEncryptLevel(int level);

    /**
     * Turns the raw body into the text that parseData expects.
     */
    String decode(String body) throws ApiException;

    /**
     * 解析网络返回的String内容为相应的Bean对象
     *
     * @param body 网络请求返回的Body体
     * @return 构建好的Bean对象
     * @throws ApiException 解析失败的异常
     */
    T parseData(String body) throws ApiException;
}
