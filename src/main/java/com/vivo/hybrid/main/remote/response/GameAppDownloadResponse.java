/*
 * Installs a game APK for a remote caller, reusing a file already on disk when there is one and
 * downloading it otherwise. Download progress goes back as -600 updates and the end result as 0 or
 * ERR_DOWNLOAD_FAILED. Each download result is also sent as an analytics event.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.AppUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class GameAppDownloadResponse extends Response {

    private static final String TAG = "GameAppDownloadResponse";

    public static final int ERR_DOWNLOAD_FAILED = 101;

    public GameAppDownloadResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void gameAppDownload(
            @RemoteParam(key = "engineUrl", paramType = 1) final String engineUrl,
            @RemoteParam(key = "filename", paramType = 1) final String filename,
            @RemoteParam(key = "appId", paramType = 1) final String appId,
            @RemoteParam(key = "noticeId", paramType = 1) final String noticeId) {

        LogUtils.logInfo(TAG, "gameAppDownload engineUrl:" + engineUrl +" filename:" + filename +" appId:" + appId);
        File file = AppUtils.getApkFile(getContext(), filename);
        // A stored file is installed directly and answered with 0 without any analytics report; if
        // installing throws, the code falls through and downloads the file again.
        if(file.exists()){
            try {
                AppUtils.installApk(getContext(), file.getAbsolutePath());
                callback(0, null);
                return;
            }catch (Exception e){
                LogUtils.logError(TAG, "installApk failed!", e);
            }
        }
        AppUtils.downloadApk(getContext(), filename, engineUrl, new AppUtils.DownloadCallback(){

            @Override
            public void downloadSuccess() {
                // The caller is answered before the report is built, so the reply does not wait on
                // the report.
                callback(0, null);
                reportDownloadResult(appId, noticeId, true);
            }

            @Override
            public void downloadFail() {
                callback(ERR_DOWNLOAD_FAILED, "download fail");
                reportDownloadResult(appId, noticeId, false);
            }

            @Override
            public void downloadProcess(long process) {
                // Progress is sent as JSON such as {"process":42}; on a JSON error -600 goes out
                // with no data.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("process", process);
                    callback(-600, jsonObject.toString());
                }catch (Exception e) {
                    callback(-600, null);
                }
            }
        });
    }

    /**
     * Builds the event parameters: the app id, the install source's package and type when known,
     * the notice id and the result. is_download_suc is inverted, "0" for success and "1" for
     * failure, and a null noticeId is sent as the text "null" by String.valueOf.
     */
    private void reportDownloadResult(String appId, String noticeId, boolean isSuccess) {
        HashMap<String, String> cParams = new HashMap<>();
        cParams.put("package", appId);
        Source source = GameDistributionManager.getInstance().getInstallSource(appId);
        if (source != null) {
            cParams.put("source_pkg", source.getPackageName());
            cParams.put("source_type", source.getType());
        }
        cParams.put("id", String.valueOf(noticeId));
        //0 成功 1失败
        cParams.put("is_download_suc", isSuccess ? "0" : "1");
        GameReportHelper.reportSingle(getContext(), "00463|068", cParams, false);
    }

}
