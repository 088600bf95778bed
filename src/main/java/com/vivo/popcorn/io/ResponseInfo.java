/*
 * Read-side view of one protocol response: header lookup, the redirect target, mime, protocol,
 * total and available lengths, and the body through read() or openStream(). It is Closeable, so
 * whoever opens it must release it. ConnectionUtils derives lengths from its headers by lowercase
 * name.
 */
package com.vivo.popcorn.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 这个接口是针对协议开发的
 */
public interface ResponseInfo extends Closeable {

    /**
     * 获取响应头
     * @param key 响应头的key
     * @return 响应头的值
     */
    String getHeader(String key);

    int read() throws IOException;

    String getRedirectUrl();

    /** 网络响应的mime */
    String getMime();

    /** 网络的协议 */
    String getProtocol();

    /** 资源的全大小 */
    long getTotal();

    /** 当前资源的长度是多大 */
    long getAvailable();

    Map<String, List<String>> getResponseHeaders();

    InputStream openStream() throws IOException;
}
