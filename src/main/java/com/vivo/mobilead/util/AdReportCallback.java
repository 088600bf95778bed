/*
 * Bridges an AdBase result callback to AdReporter: success reports the stored ad and tag with code
 * 0, and failure reports them with code 1 and the message. It also remembers whether the latest
 * outcome succeeded.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.model.AdItem2;

public class AdReportCallback implements AdBase.ResultCallback {

    private AdItem2 adModel;
    private boolean isSucceeded = false;
    private String reportTag;

    public AdReportCallback(AdItem2 adModel, String reportTag) {
        this.adModel = adModel;
        this.reportTag = reportTag;
    }

    public boolean isSucceeded() {
        return isSucceeded;
    }

    @Override
    public void onFail(String msg) {
        isSucceeded = false;
        AdReporter.reportResult(adModel, 1, msg, reportTag);
    }

    @Override
    public void onSuccess() {
        isSucceeded = true;
        AdReporter.reportResult(adModel, 0, "", reportTag);
    }
}
