/*
 * Serves as the factory's default for packages with no dedicated reporter, so their events are
 * dropped; the two reporter subclasses extend it.
 */
package com.vivo.hybrid.main.report2;

import android.content.Context;

import com.vivo.hybrid.main.apk.info.ApkInfoBean;

/**
 * 什么都不做的实现
 * 子类可以只实现自己关注的回调
 */
public class EmptyDownloadReporter implements DownloadReporter {
    @Override
    public void onStarted(ApkInfoBean info, int reason, String message) {
    }

    @Override
    public void onPaused(ApkInfoBean info, int reason, String message) {
    }

    @Override
    public void onResumed(ApkInfoBean info, int reason, String message) {

    }

    @Override
    public void onCompleted(ApkInfoBean info, int reason, String message) {

    }

    @Override
    public void onInstalled(ApkInfoBean info, int reason, String message) {
    }

    /**
     * Enqueue failures for packages without a dedicated reporter therefore leave only
     * ApkDownloader's log line.
     */
    @Override
    public void onFailed(Context context, ApkInfoBean info, int reason, String message, boolean isSilent) {
    }

    @Override
    public void onCancelled(ApkInfoBean info, int reason, String message) {
    }
}
