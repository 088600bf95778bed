package com.vivo.ad.mobilead;

import com.vivo.ad.model.AdItem2;

/**
 * The report a format sends when an ad of its request has arrived: the ad's status record with
 * status 1 (received), through the SDK's report queue.
 */
public class AdReporter {

    private AdReporter() {
    }

    public static void reportAdReceived(AdItem2 adItem) {
        if (adItem == null) {
            return;
        }
        com.vivo.mobilead.util.AdReporter.reportStatus(adItem, 1, adItem.getPositionId());
    }

    public static void reportAdLoaded(AdItem2 adItem) {
        reportAdReceived(adItem);
    }

    public static void reportReceived(AdItem2 adItem) {
        reportAdReceived(adItem);
    }
}
