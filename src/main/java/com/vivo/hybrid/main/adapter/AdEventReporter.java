/*
 * Forwards each ad SDK monitoring event, with its key and value, unchanged to the shared
 * VivoAdSDKReportHelper instance.
 */
package com.vivo.hybrid.main.adapter;

import com.vivo.hybrid.ad.report.VivoAdSDKReportHelper;

import org.brivirel.common.net.AdSdkMonitorProvider;

public class AdEventReporter implements AdSdkMonitorProvider {

    @Override
    public void report(String event, String key, String value) {
        VivoAdSDKReportHelper.getInstance().report(event, key, value);
    }

}
