/*
 * Downloads an APK on a background executor and hands it to the system package installer.
 * downloadApk first removes any old copies, then fetches the file under a "_temp" name. When the
 * download succeeds it renames the file to the path from getApkFile and calls installApk. The
 * caller's DownloadCallback hears about progress, success and failure along the way. getApkDir and
 * getApkFile fix where the file lives, so the download step and the install step use the same
 * path.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.download2.SingleDownloadListener;
import com.vivo.logging.LogUtils;

import java.io.File;

public class AppUtils {
    public static final String TAG = "AppUtils";

    /**
     * Returns at once, because the work runs on ExecutorThread. The callback may be null, and it
     * is invoked from the listener methods below. An exception thrown while the task is being set
     * up is only logged, and no callback hears of it.
     */
    public static void downloadApk(final Context context, final String apkName,
                                   final String url,
                                   final DownloadCallback callback) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing any earlier file of the same name leaves a free target for the
                    // rename below. It also means no older APK stays at the install path.
                    File file = getApkFile(context, apkName);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Downloading into a separate path means the final name only appears once the
                    // whole file has arrived. For example, "game.apk" is fetched as
                    // "game.apk_temp".
                    String tempPath = file.getAbsolutePath() + "_temp";
                    File tempFile = new File(tempPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    DownloadTask task = DownloadManager2.createBuilder()
                            .createTask(url).setPath(tempPath)
                            .setListener(new SingleDownloadListener() {
                                @Override
                                public void onDownloadSuccess(DownloadTask t) {
                                    super.onDownloadSuccess(t);
                                    try {
                                        File f = new File(t.getPath());
                                        if (f.exists()) {
                                            // The rename is what publishes the finished file. If
                                            // the rename fails, or the temp file is gone, the
                                            // caller gets downloadFail and nothing is installed.
                                            // An exception in this block is only logged, so the
                                            // callback then hears neither outcome.
                                            if (f.renameTo(file)) {
                                                installApk(context, file.getAbsolutePath());
                                                if (callback != null) {
                                                    // Success is reported once the installer screen has
                                                    // been requested, not once the package is actually
                                                    // installed.
                                                    callback.downloadSuccess();
                                                }

                                            } else {
                                                if (callback != null) {
                                                    callback.downloadFail();
                                                }
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.downloadFail();
                                            }
                                        }
                                    } catch (Exception e1) {
                                        LogUtils.logError(TAG, "installApk failed!", e1);
                                    }
                                }

                                @Override
                                public void onDownloadProgress(DownloadTask t, long finished,
                                                               long length) {
                                    super.onDownloadProgress(t, finished, length);
                                    if (callback != null) {
                                        // Turns byte counts into a whole percent capped at 100.
                                        // For example, 512 finished of 2048 gives 512 / 2048 * 100
                                        // = 25.
                                        callback.downloadProcess((long) Math.min(
                                                finished * 1.0 / length * 100, 100));
                                    }
                                }

                                @Override
                                public void onDownloadFailed(DownloadTask t, int errorType,
                                                             String message) {
                                    super.onDownloadFailed(t, errorType, message);
                                    if (callback != null) {
                                        callback.downloadFail();
                                    }
                                }
                            }).setType(1)
                            .setAllowRetry(true).start();
                    task.execute();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "IOException  download  failed!", e);
                }

            }
        });
    }

    /**
     * Points to the "apk_download" folder inside the app's external Downloads files directory. The
     * folder is not created here.
     */
    public static File getApkDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "apk_download");
        return dir;
    }

    public static File getApkFile(Context context, String apkName) {
        File dir = getApkDir(context);
        return new File(dir, apkName);
    }

    /**
     * Asks the system installer to open the APK. From Android N on, the file is shared through a
     * FileProvider content URI with this authority and a read grant, because plain file URIs
     * cannot be handed to other apps there. Older versions take the file URI directly. Any failure
     * is only logged.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            LogUtils.logInfo(TAG, "installApk apkpath:" + apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer be started from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.vivo.hybrid.file",
                        new File(apkPath));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                        "application/vnd.android.package-archive");
            }

            // An Activity starts the installer for a result with request code 101, which arrives
            // in that Activity's onActivityResult. Any other context simply starts it.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 101);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to install apk", e);
        }
    }

    /**
     * Receives the outcome of downloadApk. downloadProcess gets the progress as a whole percent
     * capped at 100.
     */
    public interface DownloadCallback {
        void downloadSuccess();

        void downloadProcess(long progress);

        void downloadFail();
    }
}
