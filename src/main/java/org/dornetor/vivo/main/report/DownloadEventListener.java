package org.dornetor.vivo.main.report;

import org.dornetor.vivo.main.apk.ApkInfoBean;

/**
 * 下载事件监听器
 */
public interface DownloadEventListener {
    /**
     * Every callback gets the bean, a result code and a message. Implementations may ignore any of
     * them.
     */
    void onStarted(ApkInfoBean info, int result, String msg);

    void onError(ApkInfoBean info, int result, String msg);

    void onCancelled(ApkInfoBean info, int result, String msg);

    void onPaused(ApkInfoBean info, int result, String msg);

    void onSuccess(ApkInfoBean info, int result, String msg);

    void onFailed(ApkInfoBean info, int result, String msg);
}
