/*
 * Mutable record of a fetched resource: final url, protocol, mime, total and available lengths,
 * status code and message, and response headers, written by setters and read through accessors of
 * the same name. The constructor and reset both start from empty strings and zeros. reset clears
 * fewer fields than a new instance starts with.
 */
package com.vivo.popcorn.io;

import com.vivo.popcorn.base.Utils;

import java.util.List;
import java.util.Map;

/**
 * 网络资源的信息
 */
public class SourceInfo {
    private String url;  // 最终的源
    private String protocol;    // 网络传输使用的协议
    private String mime;    // 资源的mime
    private long total;     // 资源的总大小

    private long available ;    // 可用的长度
    private int statusCode ;    // 网络状态码
    private String message; // 状态码的描述
    private Map<String, List<String>> responseHeaders; // 返回的响应头

    /**
     * protocol and responseHeaders are left null here, and total starts at 0.
     */
    public SourceInfo(){
        this.mime = "";
        this.url = "";
        this.available = 0;
        this.statusCode = 0;
        this.message = "";
    }

    public long available() {
        return available;
    }

    public String mime() {
        return mime;
    }

    public String protocol() {
        return protocol;
    }

    /**
     * Only url, mime, available and status code go back to their start values; message, protocol,
     * total and response headers keep what was set, so code reusing an instance must set those
     * again.
     */
    public void reset() {
        this.mime = "";
        this.url = "";
        this.available = 0;
        this.statusCode = 0;
    }

    public Map<String, List<String>> responseHeaders(){
        return this.responseHeaders;
    }
    public void setAvailable(long available) {
        this.available = available;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setResponseHeaders(Map<String, List<String>> headers){
        this.responseHeaders = headers;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String message) {
        this.message = message;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int statusCode() {
        return statusCode;
    }

    public String statusMessage(){
        return this.message;
    }

    @Override
    public String toString() {
        // Leaves out protocol, total, message and headers.
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", mime='" + mime + '\'' +
                ", available=" + available +
                ", statusCode=" + statusCode +
                '}';
    }

    public long total() {
        return total;
    }

    public String url() {
        return url;
    }

    public void setStatusMessage(Throwable err) {
        // A null error gives an empty message, matching the constructor's default; otherwise the
        // text comes from Utils.getTopStackTrace.
        this.message = err == null ? "" : Utils.getTopStackTrace(err);
    }
}
