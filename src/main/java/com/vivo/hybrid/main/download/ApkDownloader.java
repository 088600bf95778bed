/*
 * Downloads an app package through the Android DownloadManager and tracks each download by package
 * name. startDownload first looks for a finished archive whose MD5 matches. If there is none, it
 * reads the download id cached in ApkInfoCache and either keeps the existing DownloadManager entry
 * or dispatches a fresh silent or normal download. Both paths end in enqueueDownload, which clears
 * the package's old files and entry, writes into the apk_download folder under a .apk.temp name,
 * and saves the new id back to the cache. finishTempFile later turns that temp file into the
 * .apk.arc archive that startDownload checks.
 */
package com.vivo.hybrid.main.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apk.ApkInstallManager;
import com.vivo.hybrid.main.apk.info.ApkDownloadStatus;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.apk.info.ApkInfoCache;
import com.vivo.hybrid.main.apk.info.FileMd5Calculator;
import com.vivo.hybrid.main.report2.DownloadReporterFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.brivirel.common.net.NetTracker;
import org.brivirel.common.utils.PlatformFileUtils;

public class ApkDownloader {

    private static final String TAG = "ApkDownloader";

    /**
     * Shared root for both file names below; enqueueDownload builds the same
     * DIRECTORY_DOWNLOADS/apk_download path by hand, so the two must change together.
     */
    public static File getDownloadDir(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk_download");
    }

    /**
     * Name DownloadManager writes to while a download runs, e.g. package a.b gives
     * apk_download/a.b.apk.temp.
     */
    public static File getTempFile(Context context, String pkgName) {
        File apkPath = getDownloadDir(context);
        return new File(apkPath, pkgName + ".apk.temp");
    }

    /**
     * Completed file produced by finishTempFile; startDownload treats it as done only when its MD5
     * equals the bean's.
     */
    public static File getArchiveFile(Context context, String pkgName) {
        File apkPath = getDownloadDir(context);
        return new File(apkPath, pkgName + ".apk.arc");
    }

    /**
     * Returns false when no temp file exists or the rename fails. The archive is handed to
     * PlatformFileUtils.deleteFile before the rename.
     */
    public static boolean finishTempFile(Context context, String pkgName) {
        File archiveFile = getArchiveFile(context, pkgName);
        PlatformFileUtils.deleteFile(archiveFile);
        File tempFile = getTempFile(context, pkgName);
        if (tempFile.exists()) {
            return tempFile.renameTo(archiveFile);
        } else {
            Logger.warn(TAG, "temp file is not exists :" + pkgName);
            return false;
        }
    }

    /**
     * The returned status pairs a DownloadManager status, or 1001, with a reason code: null inputs
     * give STATUS_FAILED with 1002, and a missing system service gives STATUS_FAILED with 1003.
     */
    public static ApkDownloadStatus startDownload(Context ctx, ApkInfoBean info) {
        if (ctx == null || info == null) {
            Logger.warn(TAG, "download failed for null object: context = "
                    + ctx + ",info = " + info);
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1002);
        }
        File archiveFile = getArchiveFile(ctx, info.getPackageName());
        // A matching archive short-circuits everything, returning STATUS_SUCCESSFUL with reason
        // 1007 without touching DownloadManager or the cache.
        if (archiveFile.exists() && FileMd5Calculator.computeMd5(archiveFile).equals(info.getMd5())) {
            Logger.debug(TAG, "file already exists");
            return new ApkDownloadStatus(DownloadManager.STATUS_SUCCESSFUL, 1007);
        }

        Context appCtx = ctx.getApplicationContext();
        // -1 is the value clearDownload stores when it resets a package, and is treated below as
        // no earlier download.
        long downloadId = ApkInfoCache.getDownloadIdByPackageName(appCtx, info.getPackageName());
        DownloadManager downloadManager = (DownloadManager) appCtx.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            Logger.warn(TAG, "download failed for null DownloadManager");
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1003);
        }
        if (downloadId != -1) {
            Logger.debug(TAG, "download id exists, download started before.");
            // The stored id may point at a row DownloadManager no longer has; queryDownloadStatus
            // then returns its default status 1001, handled next.
            ApkDownloadStatus orgStatus = queryDownloadStatus(appCtx, downloadId);
            int statusCode = orgStatus.getStatus();
            // 1001: no download record found
            if (statusCode == 1001) {
                return dispatchDownload(ctx, info, downloadManager);
            }
            // Redispatching goes through enqueueDownload, which removes the paused entry and
            // starts a new one rather than resuming it.
            if (statusCode == DownloadManager.STATUS_PAUSED) {
                Logger.debug(TAG, "download is started and paused before:" + orgStatus);
                return dispatchDownload(ctx, info, downloadManager);
            }
            // A finished download is redone only when needsSingularityUpdate reports true for the
            // package named here.
            if (statusCode == DownloadManager.STATUS_SUCCESSFUL
                    && PackageUtils2.needsSingularityUpdate(ctx, "com.vivo.singularity")) {
                return dispatchDownload(ctx, info, downloadManager);
            }
            // Any other status, such as STATUS_RUNNING, STATUS_PENDING or STATUS_FAILED, is
            // returned unchanged; e.g. cached id 42 whose row reads STATUS_RUNNING leaves that
            // download running.
            Logger.debug(TAG, "download is started before:" + orgStatus);
            ApkInstallManager.getInstance(ctx).notifyDownloadFinished(info);
            return orgStatus;
        } else {
            Logger.debug(TAG, "download id does not exists, start a new download.");
            return dispatchDownload(ctx, info, downloadManager);
        }
    }

    /**
     * Silent downloads get the application context and skip redirect resolution; any
     * getSilentInstall value other than 1, not only 0, takes the normal path.
     */
    private static ApkDownloadStatus dispatchDownload(Context ctx, ApkInfoBean info, DownloadManager dm) {
        if (info.getSilentInstall() == 1) {
            Logger.debug(TAG, "into silent Download");
            return startSilentDownload(ctx.getApplicationContext(), info, dm);
        } else {
            Logger.debug(TAG, "into normal Download");
            return startNormalDownload(ctx, info, dm);
        }
    }

    /**
     * Reads status and reason from the first row matching the id. The initial value (1001, 1000)
     * comes back unchanged when the system service is missing, no row matches, or the query
     * throws, which is how startDownload detects a lost record.
     */
    public static ApkDownloadStatus queryDownloadStatus(Context context, long downloadId) {
        ApkDownloadStatus apkDownloadStatus = new ApkDownloadStatus(1001, 1000);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return apkDownloadStatus;
        }
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("status");
                int downloadStatus = cursor.getInt(columnIndex);
                int reasonIndex = cursor.getColumnIndex("reason");
                int reason = cursor.getInt(reasonIndex);
                apkDownloadStatus.setStatus(downloadStatus);
                apkDownloadStatus.setReason(reason);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getDownloadStatus failed. downloadId = " + downloadId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apkDownloadStatus;
    }

    /**
     * Removes a package's download state: both files, the id cached in ApkInfoCache (reset to -1
     * and saved), and the matching DownloadManager entry. The entry removed is the one for the
     * cached id read before the reset, not an id held by the caller.
     */
    public static void clearDownload(Context context, String pkgName) {
        File archive = getArchiveFile(context, pkgName);
        File temp = getTempFile(context, pkgName);
        Logger.debug(TAG, "clear download apk:" + pkgName);
        PlatformFileUtils.deleteFile(archive);
        PlatformFileUtils.deleteFile(temp);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ApkInfoBean apkInfoBean = ApkInfoCache.getApkInfoByPackageName(context, pkgName);
        // 如果下载记录存在，则清除
        long downloadId = -1;
        if (apkInfoBean != null) {
            downloadId = apkInfoBean.getDownloadId();
            apkInfoBean.setDownloadId(-1);
            ApkInfoCache.saveApkInfo(context, apkInfoBean);
        }
        // With no cached bean the id stays -1 and DownloadManager is left alone.
        if (dm != null && downloadId != -1) {
            dm.remove(downloadId);
        }
    }

    /**
     * Uses the bean's URL as is, with no redirect check, and is limited to Wi-Fi because
     * enqueueDownload receives isMobileAllow false.
     */
    private static ApkDownloadStatus startSilentDownload(Context ctx, ApkInfoBean info, DownloadManager dm) {
        if (info == null) {
            Logger.warn(TAG, "download info is null");
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1002);
        }
        DownloadManager.Request req;
        try {
            req = new DownloadManager.Request(Uri.parse(info.getDownloadUrl()));
        } catch (Exception e) {
            Logger.error(TAG, "download failed, build download request failed");
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1004);
        }

        enqueueDownload(req, ctx, true, false, info, dm);

        // PENDING is returned once the request is built; the outcome of enqueueDownload is not
        // reflected in this status.
        return new ApkDownloadStatus(DownloadManager.STATUS_PENDING, 1000);
    }

    private static String resolveRedirectUrl(ApkInfoBean info) {
        String url = info.getDownloadUrl();
        int numRedirects = 0;
        int maxRedirects = 4;
        try {
            URL urlObj = new URL(info.getDownloadUrl());
            // numRedirects++ < 4 runs the body four times, so four redirect responses in a row
            // leave the loop holding the fourth Location.
            while (numRedirects++ < maxRedirects) {
                HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
                try {
                // Without this the connection follows same-protocol redirects itself, and the 3xx
                // cases below would not be seen.
                con.setInstanceFollowRedirects(false);
                switch (con.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        url = con.getHeaderField("Location");
                        urlObj = new URL(urlObj, url);
                        url = urlObj.toString();
                        Logger.info(TAG, "redirect url to " + urlObj);
                        break;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        return url;
                    default:
                        return null;
                }
                } finally {
                    // Runs on every path, including the returns inside the switch.
                    con.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return url;
    }

    private static ApkDownloadStatus startNormalDownload(Context ctx, ApkInfoBean info, DownloadManager dm) {
        if (info == null) {
            Logger.warn(TAG, "download info is null");
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1002);
        }
        String url = resolveRedirectUrl(info);
        // Null means the server answered with a code other than a redirect, 200 or 206, so the
        // download fails with 1004 before any request is built.
        if (url == null) {
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1004);
        }

        DownloadManager.Request req;
        try {
            // The resolved URL, not the bean's original one, is recorded and downloaded.
            NetTracker.getInstance().record("ApkDownloader", url);
            req = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            Logger.error(TAG, "download failed, build download request failed");
            return new ApkDownloadStatus(DownloadManager.STATUS_FAILED, 1004);
        }
        // On mobile data the request is allowed only over mobile networks, otherwise only over
        // Wi-Fi; the choice is fixed here, at enqueue time.
        if (NetworkUtils.isMobileConnected(ctx)) {
            enqueueDownload(req, ctx, false, true, info, dm);
        } else {
            enqueueDownload(req, ctx, false, false, info, dm);
        }
        return new ApkDownloadStatus(DownloadManager.STATUS_PENDING, 1000);
    }

    /**
     * Both dispatch paths end here. isSilent picks the notification style and is passed to failure
     * reports, and isMobileAllow picks exactly one allowed network type. Failures to set the
     * destination or to enqueue return early without saving an id.
     */
    public static void enqueueDownload(DownloadManager.Request req, Context context,
                                       boolean isSilent, boolean isMobileAllow, ApkInfoBean info, DownloadManager dm) {
        if (isMobileAllow) {
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
        } else {
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // clearDownload之后再执行下载
        clearDownload(context, info.getPackageName());
        if (isSilent) {
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            req.setTitle("Example系统服务");
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        req.setVisibleInDownloadsUi(false);
        try {
            // This relative path must stay equal to getTempFile's location, since finishTempFile
            // renames whatever lands here.
            req.setDestinationInExternalFilesDir(context,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "apk_download",
                    info.getPackageName() + ".apk.temp");
        } catch (Exception e) {
            Logger.warn(TAG, "set destination files failed.", e);
            return;
        }
        Logger.debug(TAG, "before download apk request enqueued.");
        long downloadId;
        try {
            // Each failure type is reported with reason 1006 and its own message; the three
            // handlers differ only in that text.
            downloadId = dm.enqueue(req);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "downloadManager enqueue illegalArgumentException.", e);
            DownloadReporterFactory.forPackage(info.getPackageName())
                    .onFailed(context, info, 1006,
                            "downloadManager enqueue illegalArgumentException", isSilent);
            return;
        } catch (SQLiteException e) {
            Logger.warn(TAG, "downloadManager enqueue SQLiteException.", e);
            DownloadReporterFactory.forPackage(info.getPackageName())
                    .onFailed(context, info, 1006,
                            "downloadManager enqueue SQLiteException", isSilent);
            return;
        } catch (Exception e) {
            Logger.warn(TAG, "downloadManager enqueue exception.", e);
            DownloadReporterFactory.forPackage(info.getPackageName())
                    .onFailed(context, info, 1006,
                            "downloadManager enqueue exception", isSilent);
            return;
        }

        // Reached only after a successful enqueue.
        DownloadReporterFactory.forPackage(info.getPackageName())
                .onStarted(info, 1004, "download apk started.");

        ApkInstallManager.getInstance(context).notifyDownloadFinished(info);
        // Storing the id lets a later startDownload find this entry by package name and query its
        // status.
        info.setDownloadId(downloadId);
        boolean success = ApkInfoCache.saveApkInfo(context, info);
        // A failed save is only logged; the download keeps running, but startDownload will not
        // find its id.
        if (!success) {
            Logger.error(TAG, "save downloadId failed:" + info);
        }
    }
}
