// Stand-in for com.vivo.v5.webkit.RenderProcessGoneDetail of the vendor V5 web view kernel (not present here).
package com.vivo.v5.webkit;

public class RenderProcessGoneDetail {

    private final android.webkit.RenderProcessGoneDetail mDetail;

    RenderProcessGoneDetail(android.webkit.RenderProcessGoneDetail detail) {
        mDetail = detail;
    }

    public boolean didCrash() { return mDetail.didCrash(); }
    public int rendererPriorityAtExit() { return mDetail.rendererPriorityAtExit(); }
}
