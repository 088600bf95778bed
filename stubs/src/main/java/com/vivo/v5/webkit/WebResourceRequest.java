// Stand-in for com.vivo.v5.webkit.WebResourceRequest of the vendor V5 web view kernel (not present here): wraps the
// android.webkit.WebResourceRequest the system web view hands over.
package com.vivo.v5.webkit;

import android.net.Uri;

import java.util.Map;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest mRequest;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        mRequest = request;
    }

    public Uri getUrl() { return mRequest.getUrl(); }
    public boolean isForMainFrame() { return mRequest.isForMainFrame(); }
    public boolean isRedirect() { return mRequest.isRedirect(); }
    public boolean hasGesture() { return mRequest.hasGesture(); }
    public String getMethod() { return mRequest.getMethod(); }
    public Map<String, String> getRequestHeaders() { return mRequest.getRequestHeaders(); }
}
