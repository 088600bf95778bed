// Stand-in for com.vivo.ic.webkit.RenderProcessGoneDetail of the vendor web view SDK.
package com.vivo.ic.webkit;

public class RenderProcessGoneDetail {

    private final android.webkit.RenderProcessGoneDetail mDetail;

    RenderProcessGoneDetail(android.webkit.RenderProcessGoneDetail detail) {
        mDetail = detail;
    }

    public boolean didCrash() { return mDetail.didCrash(); }
    public int rendererPriorityAtExit() { return mDetail.rendererPriorityAtExit(); }
}
