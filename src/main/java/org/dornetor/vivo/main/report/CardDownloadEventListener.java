package org.dornetor.vivo.main.report;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.vivo.main.apk.ApkInfoBean;

/**
 * card下载事件监听器
 */
public class CardDownloadEventListener extends EmptyDownloadEventListener {

    /**
     * Only error, cancel and fail are reported. Start, pause and success inherit the no-op
     * methods.
     */
    @Override
    public void onError(ApkInfoBean info, int result, String msg) {
        reportCardEvent("00030|022", info, result, msg);
    }

    @Override
    public void onCancelled(ApkInfoBean info, int result, String msg) {
        reportCardEvent("00031|022", info, result, msg);
    }

    @Override
    public void onFailed(ApkInfoBean info, int result, String msg) {
        reportCardEvent("00032|022", info, result, msg);
    }

    /**
     * With a null bean only a default package name plus the error code and message are sent.
     */
    private void reportCardEvent(String id, ApkInfoBean bean, int errCode, String errMsg) {
        Map<String, String> param = new HashMap<>();
        if (bean != null) {
            param.put("package_name", bean.getPackageName());
            param.put("download_url", bean.getDownloadUrl());
            param.put("version", String.valueOf(bean.getVersionCode()));
            param.put("md5", bean.getApkMd5());
        } else {
            param.put("package_name", "com.vivo.card.hybrid");
        }
        param.put("err_code", String.valueOf(errCode));
        param.put("err_msg", errMsg);

        ApkReportUtils.reportEvent(id, param);
    }
}
