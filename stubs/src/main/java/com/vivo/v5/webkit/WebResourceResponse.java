// Stand-in for com.vivo.v5.webkit.WebResourceResponse of the vendor V5 web view kernel (not present here): the same fields as
// android.webkit.WebResourceResponse, to which it converts.
package com.vivo.v5.webkit;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponse {

    private String mMimeType;
    private String mEncoding;
    private int mStatusCode = 200;
    private String mReasonPhrase = "OK";
    private Map<String, String> mResponseHeaders;
    private InputStream mInputStream;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mInputStream = data;
    }

    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
            Map<String, String> responseHeaders, InputStream data) {
        this(mimeType, encoding, data);
        setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
        mResponseHeaders = responseHeaders;
    }

    WebResourceResponse(android.webkit.WebResourceResponse r) {
        this(r.getMimeType(), r.getEncoding(), r.getData());
        if (r.getReasonPhrase() != null) {
            setStatusCodeAndReasonPhrase(r.getStatusCode(), r.getReasonPhrase());
        }
        mResponseHeaders = r.getResponseHeaders();
    }

    android.webkit.WebResourceResponse toAndroid() {
        return new android.webkit.WebResourceResponse(mMimeType, mEncoding, mStatusCode, mReasonPhrase,
                mResponseHeaders, mInputStream);
    }

    public void setMimeType(String mimeType) { mMimeType = mimeType; }
    public String getMimeType() { return mMimeType; }
    public void setEncoding(String encoding) { mEncoding = encoding; }
    public String getEncoding() { return mEncoding; }
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
    }
    public int getStatusCode() { return mStatusCode; }
    public String getReasonPhrase() { return mReasonPhrase; }
    public void setResponseHeaders(Map<String, String> headers) { mResponseHeaders = headers; }
    public Map<String, String> getResponseHeaders() { return mResponseHeaders; }
    public void setData(InputStream data) { mInputStream = data; }
    public InputStream getData() { return mInputStream; }
}
