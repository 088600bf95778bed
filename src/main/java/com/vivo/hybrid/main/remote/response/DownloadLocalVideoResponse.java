/*
 * Downloads a video from a URL into a local file for a remote caller. The data first lands in a
 * sibling temp file that is renamed onto the target only after the download succeeds, so a partly
 * written file never sits at the requested path. The caller gets 0 on success and -500 on bad
 * input or failure.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.download2.SingleDownloadListener;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.io.File;

public class DownloadLocalVideoResponse extends Response{

    private final static String TAG = "DownloadLocalVideoResponse";


    public DownloadLocalVideoResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void downloadLocalVideo(
            @RemoteParam(key = "downloadUrl", paramType = 1) String downloadUrl,
            @RemoteParam(key = "filePath", paramType = 1) String filePath) {
        // Both values are needed to build the download; if either is empty the reply is -500 and
        // no download starts.
        if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(downloadUrl)){
            callback(-500, null);
            return;
        }
        LogUtils.logInfo(TAG, "downloadLocalVideo downloadUrl:" + downloadUrl +" filePath:" + filePath);
        // E.g. "/sdcard/v.mp4" is downloaded to "/sdcard/v.mp4_temp".
        final String tempFilePath = filePath + "_temp";
        DownloadManager2.createBuilder()
                .setUrl(downloadUrl)
                .setPath(tempFilePath)
                .setListener(new SingleDownloadListener(){
                    @Override
                    public void onDownloadSuccess(DownloadTask downloadTask) {
                        File tempFile = new File(tempFilePath);
                        File file = new File(filePath);
                        try {
                            if(tempFile.exists()) {
                                //将临时文件重命名
                                boolean isRename = tempFile.renameTo(file);
                                // After a successful rename the temp path no longer exists, so the
                                // cleanup call that follows has nothing left to remove.
                                if(isRename){
                                    callback(0, null);
                                    FileUtils.rmRF(tempFile);
                                    return;
                                }
                            }
                            // Reached when the temp file is missing or renameTo returns false.
                            callback(-500, null);
                            FileUtils.rmRF(tempFile);
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "renameTo failed", e);
                            // On an exception both the temp file and any file at the target path
                            // are removed, and errors while deleting are ignored.
                            try {
                                //rename失败，将文件删除
                                FileUtils.rmRF(tempFile);
                                FileUtils.rmRF(file);
                            } catch (Exception innerException) {
                            }
                        }

                    }

                    @Override
                    public void onDownloadFailed(DownloadTask downloadTask, int type, String text) {
                        // Every download failure is reported as -500, whatever its type.
                        super.onDownloadFailed(downloadTask, type, text);
                        callback(-500, null);
                    }
                })
                .setMode(2)
                .setResumable(true)
                .build()
                .start();
    }
}
