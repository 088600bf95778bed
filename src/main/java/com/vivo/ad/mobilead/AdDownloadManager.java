package com.vivo.ad.mobilead;

import android.text.TextUtils;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the AdClickHelper of a clicked ad to the app store's status callbacks of the ad's app
 * (keyed by the ad's status callback id), and lets go of it when the ad is released. The formats
 * call the same two steps under their own names.
 */
public class AdDownloadManager {

    private static final Map<String, AdClickHelper> HELPERS = new HashMap<>();

    private AdDownloadManager() {
    }

    public static synchronized void register(AdItem2 adItem, AdClickHelper helper) {
        if (adItem == null || helper == null || TextUtils.isEmpty(adItem.getStatusCallbackId())) {
            return;
        }
        String id = adItem.getStatusCallbackId();
        HELPERS.put(id, helper);
        AppDownloadStateMonitor.getInstance().addListener(id, helper);
        AppDownloadStateMonitor.getInstance().registerStatusTracking(adItem);
    }

    public static synchronized void unregister(AdItem2 adItem) {
        if (adItem == null || TextUtils.isEmpty(adItem.getStatusCallbackId())) {
            return;
        }
        String id = adItem.getStatusCallbackId();
        if (HELPERS.remove(id) != null) {
            AppDownloadStateMonitor.getInstance().unregisterListener(id);
        }
    }


    public static void bindHelper(AdItem2 adItem, AdClickHelper helper) {
        register(adItem, helper);
    }

    public static void attachClickHelper(AdItem2 adItem, AdClickHelper helper) {
        register(adItem, helper);
    }



    public static void detachAd(AdItem2 adItem) {
        unregister(adItem);
    }
}
