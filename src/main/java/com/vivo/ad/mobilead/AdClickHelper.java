package com.vivo.ad.mobilead;

import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.Logger;

/**
 * Follows the app of a clicked ad through the app store's download and install: bound to the ad by
 * AdDownloadManager at the click, it reports each status the store sends back for the ad's app
 * (status 1 download started, 2 downloaded, 3 installed, 4 cancelled, 5 download failed, 6 install
 * failed), each one once.
 */
public class AdClickHelper implements AppDownloadListener {
    private static final String TAG = "AdClickHelper";

    private final Context context;
    private final AdItem2 adItem;
    private int lastStatus = 0;

    public AdClickHelper(Context context, AdItem2 adItem) {
        this.context = context == null ? null : context.getApplicationContext();
        this.adItem = adItem;
    }

    private void onStatus(int status) {
        if (status == lastStatus) {
            return;
        }
        lastStatus = status;
        Logger.trace(TAG, "app status " + status + " of " + (adItem == null ? "" : adItem.getAdId()));
        AdReporter.reportInstallStatus(adItem, status, "", "");
    }

    @Override
    public void onDownloadStarted(AppInfo appInfo) {
        onStatus(1);
    }

    @Override
    public void onDownloadCancel(AppInfo appInfo) {
        onStatus(4);
    }

    @Override
    public void onDownloadFinished(AppInfo appInfo) {
        onStatus(2);
    }

    @Override
    public void onDownloadFailed(AppInfo appInfo) {
        onStatus(5);
    }

    @Override
    public void onInstalled(AppInfo appInfo) {
        onStatus(3);
    }

    @Override
    public void onInstallFailed(AppInfo appInfo) {
        onStatus(6);
    }
}
