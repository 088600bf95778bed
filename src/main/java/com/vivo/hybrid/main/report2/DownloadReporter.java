/*
 * Callbacks for the stages of a package download, each taking the bean, a numeric reason and a
 * message; only onFailed also takes a Context and whether the download was silent.
 */
package com.vivo.hybrid.main.report2;

import android.content.Context;

import com.vivo.hybrid.main.apk.info.ApkInfoBean;

public interface DownloadReporter {
    void onStarted(ApkInfoBean info, int reason, String message);

    void onPaused(ApkInfoBean info, int reason, String message);

    void onResumed(ApkInfoBean info, int reason, String message);

    void onCompleted(ApkInfoBean info, int reason, String message);

    void onInstalled(ApkInfoBean info, int reason, String message);

    void onFailed(Context context, ApkInfoBean info, int reason, String message, boolean isSilent);

    void onCancelled(ApkInfoBean info, int reason, String message);
}
