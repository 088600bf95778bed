package com.vivo.hybrid.main.adapter;

import com.vivo.hybrid.ad.report.VivoAdSDKReportHelper;

import org.brivirel.common.net.c_2;

/**
 * Forwards every ad event unchanged to the shared VivoAdSDKReportHelper instance.
 */
public class AdEventReporter implements c_2 {

    @Override
    public void a(String event, String key, String value) {
        VivoAdSDKReportHelper.getInstance().report(event, key, value);
    }

}
