// Stand-in for com.vivo.ic.webkit.WebResourceRequest of the vendor web view SDK: wraps the
// android.webkit.WebResourceRequest the system web view hands over.
package com.vivo.ic.webkit;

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
