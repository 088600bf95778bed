package org.dornetor.vivo.main.report;

import org.dornetor.vivo.main.apk.ApkInfoBean;

/**
 * 默认的下载事件监听器
 */
public class EmptyDownloadEventListener implements DownloadEventListener {
    /**
     * No-op base class: subclasses override only the events they report. It is also the fallback
     * listener for unlisted packages.
     */
    @Override
    public void onStarted(ApkInfoBean info, int result, String msg) {

    }

    @Override
    public void onError(ApkInfoBean info, int result, String msg) {

    }

    @Override
    public void onCancelled(ApkInfoBean info, int result, String msg) {

    }

    @Override
    public void onPaused(ApkInfoBean info, int result, String msg) {

    }

    @Override
    public void onSuccess(ApkInfoBean info, int result, String msg) {

    }

    @Override
    public void onFailed(ApkInfoBean info, int result, String msg) {

    }
}
