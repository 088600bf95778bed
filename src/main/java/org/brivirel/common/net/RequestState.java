/*
 * Mutable record of one request: the URL is fixed in the constructor, while the status code and
 * reason are set afterward. Until their setters run, statusCode stays 0 and reason stays null.
 */
package org.brivirel.common.net;

public class RequestState {
    private int statusCode;
    private String reason;
    private String url;

    public RequestState(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setReason(String error) {
        this.reason = error;
    }

    public String getReason() {
        return reason;
    }
}
