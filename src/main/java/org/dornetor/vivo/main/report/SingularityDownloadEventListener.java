package org.dornetor.vivo.main.report;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.Runtime;
import org.dornetor.vivo.main.apk.ApkInfoBean;

/**
 * singularity下载事件监听器
 */
public class SingularityDownloadEventListener extends EmptyDownloadEventListener {

    /**
     * All six events are reported, each under its own event id.
     */
    @Override
    public void onStarted(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00047|022", info, result, msg);
    }

    @Override
    public void onError(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00039|022", info, result, msg);
    }

    @Override
    public void onCancelled(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00040|022", info, result, msg);
    }

    @Override
    public void onPaused(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00041|022", info, result, msg);
    }

    @Override
    public void onSuccess(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00043|022", info, result, msg);
    }

    @Override
    public void onFailed(ApkInfoBean info, int result, String msg) {
        reportSingularityEvent("00042|022", info, result, msg);
    }

    /**
     * Unlike the card listener, this one reports through StatisticsReporter instead of
     * ApkReportUtils.
     */
    private void reportSingularityEvent(String id, ApkInfoBean bean, int errCode, String errMsg) {
        Map<String, String> param = new HashMap<>();
        if (bean != null) {
            param.put("package_name", bean.getPackageName());
            param.put("download_url", bean.getDownloadUrl());
            param.put("version", String.valueOf(bean.getVersionCode()));
            param.put("md5", bean.getApkMd5());
            // A default of -1 means the version is added only when a configured value is newer
            // than the bean's version code.
            int version = ConfigManager2.getInstance(Runtime.getInstance().getContext()).getInt("singularityApkVersion", -1);
            if (version > bean.getVersionCode()) {
                param.put("singularityApkVersion", String.valueOf(version));
            }
        } else {
            // With a null bean only the default package name and the error fields are sent.
            param.put("package_name", "com.vivo.singularity");
        }
        param.put("err_code", String.valueOf(errCode));
        param.put("err_msg", errMsg);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), id, param, true);
    }
}
