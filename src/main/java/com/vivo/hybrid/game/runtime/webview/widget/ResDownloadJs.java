/*
 * Connects a page's downloadRes call to the system DownloadManager. The registered handler reads a
 * URL from JSON params, queues a download into the public Downloads directory and records a
 * DownloadInfo under the download id, together with the page's callback name. A completion
 * receiver, registered while downloads are being tracked, queries the status of every tracked id
 * on a background thread. dispatchDownloadResult then sends each successful or failed download to
 * the page as JSON and drops it from the map. When free external space is 2 GB or less, a delayed
 * check can fail a download early if the system reports insufficient space. Every access to the id
 * map goes through this object's monitor, because the handler, the receiver and background tasks
 * all use it.
 */
package com.vivo.hybrid.game.runtime.webview.widget;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;

import com.vivo.ic.multiwebview.CallBack2;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.logging.LogUtils;
import com.vivo.unionsdkold.BackgroundExecutor;

import java.io.File;

import org.json.JSONObject;

/**
 * 支持 h5 下载资源接口，将 h5 和系统的 downloadManager 对接，支持下载文件并返回对应的结果
 *
 */
public class ResDownloadJs {

    private static final String TAG = "GameWeb-ResDownloadJs";

    public static final int DOWNLOAD_SPACE_CHECK_DELAY = 1000;
    /**
     * 2 × 1024³ bytes. The L on the last factor makes the final multiplication long, so the
     * product does not overflow int.
     */
    public static final long DOWNLOAD_SPACE_CHECK_THRESHOLD = 2 * 1024 * 1024 * 1024L; // 2G

    private static final String DOWNLOAD_PATH = "VivoUnionData" + File.separator + "Download";

    private CommonWebView mWebView;
    private Context mContext;
    private DownloadManager mManager;
    private LongSparseArray<DownloadInfo> mDownloadInfos;
    private boolean mIsRegisterReceiver = false;

    /**
     * The broadcast's own id is not read. Every tracked id is re-queried, so any completion
     * refreshes all entries.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                final long[] ids;
                synchronized (ResDownloadJs.this) {
                    int size = mDownloadInfos.size();
                    // An empty map means nothing is waiting. The receiver unregisters itself and
                    // clears the flag, so the next download registers it again.
                    if (size <= 0) {
                        mContext.unregisterReceiver(this);
                        mIsRegisterReceiver = false;
                        return;
                    }
                    // The ids are copied into an array so the DownloadManager query runs on a
                    // background thread without holding the lock.
                    ids = new long[mDownloadInfos.size()];
                    for (int i = 0, length = mDownloadInfos.size(); i < length; i++) {
                        ids[i] = mDownloadInfos.valueAt(i).mId;
                    }
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids);
                        Cursor cursor = null;
                        try {
                            cursor = mManager.query(query);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    DownloadInfo info;
                                    synchronized (ResDownloadJs.this) {
                                        // Rows whose id has already been removed, for example by
                                        // the space check, give null and are skipped.
                                        info = mDownloadInfos.get(id);
                                    }
                                    if (info != null) {
                                        info.mStatus = status;
                                    }
                                } while (cursor.moveToNext());
                            }
                            // Runs after every query, even if no row matched, so entries already
                            // marked failed are still reported.
                            dispatchDownloadResult();
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "query download result exception", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * init discards the instance it creates; the handler registered on the web view captures it.
     */
    private ResDownloadJs(Context context, CommonWebView webView) {
        mContext = context;
        mWebView = webView;
        mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadInfos = new LongSparseArray<>();
        initJSHandler();
    }

    public static void init(Context context, CommonWebView webView) {
        new ResDownloadJs(context, webView);
    }

    public static final String DOWNLOAD_METHOD = "downloadRes";

    private void initJSHandler() {
        // Only the three-argument callback acts. Empty params, an empty callback name, a null url
        // or malformed JSON cause the request to be dropped without any reply to the page.
        mWebView.addJavaHandler(DOWNLOAD_METHOD, new CallBack2() {
            @Override
            public void onCallBack(String params, String cb, String method) {
                if (TextUtils.isEmpty(params) || TextUtils.isEmpty(cb)) {
                    return;
                }
                try {
                    JSONObject paramsJson = new JSONObject(params);
                    if (paramsJson.isNull(PARAMS_URL)) {
                        return;
                    }
                    String url = paramsJson.getString(PARAMS_URL);
                    download(url, cb);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "download excpetion", e);
                }
            }

            @Override
            public void onCallBack(String params, String cb) {

            }
        });
    }

    private static final String PARAMS_URL = "url";
    private static final String PARAMS_IS_SUCCESS = "isSuccess";
    private static final String PARAMS_PATH = "path";

    private void download(String url, String cb) {

        if (mManager == null) {
            return;
        }

        // The name comes from the URL. For example, a path ending in /a/pack.zip gives pack.zip.
        // An empty name stops before anything is queued.
        String name = URLUtil.guessFileName(url, null, null);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification is hidden only when the app holds the permission DownloadManager needs
        // for VISIBILITY_HIDDEN; otherwise the default notification shows.
        if (ActivityCompat.checkSelfPermission(mContext.getApplicationContext(),
                "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION") == PackageManager.PERMISSION_GRANTED) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The id returned by enqueue is the map key that query rows are later matched against.
        long id = mManager.enqueue(request);
        DownloadInfo info = new DownloadInfo();
        info.mId = id;
        info.mCallback = cb;
        info.mUrl = url;
        // The path reported to the page is the Downloads directory name joined with the file name,
        // not an absolute path.
        info.mPath = Environment.DIRECTORY_DOWNLOADS + File.separator + name;
        synchronized (this) {
            mDownloadInfos.put(id, info);
        }
        LogUtils.logInfo(TAG, "start download file:" + info);

        // The info is stored before the receiver is registered, so a completion broadcast can find
        // it in the map.
        detectDownload();
        checkFileSize(info);
    }

    /**
     * Synchronized with the unregister paths, so the flag stays in step with the actual
     * registration.
     */
    private synchronized void detectDownload() {
        if (mIsRegisterReceiver) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(mDownloadReceiver, filter);
        mIsRegisterReceiver = true;
    }

    /**
     * Walks the map by index and removes finished entries: STATUS_SUCCESSFUL reports success and
     * STATUS_FAILED reports failure, while other statuses stay. Example: with [successful,
     * running, failed], index 0 is removed and i steps back, the running entry now at 0 is kept,
     * and the failed one now at 1 is removed. Once the map is empty, the receiver is unregistered.
     */
    private synchronized void dispatchDownloadResult() {
        for (int i = 0; i < mDownloadInfos.size(); i++) {
            DownloadInfo info = mDownloadInfos.valueAt(i);
            if (info == null) {
                continue;
            }
            if (info.mStatus == DownloadManager.STATUS_SUCCESSFUL) {
                mDownloadInfos.removeAt(i);
                // the next entry moved into index i
                i--;
                callbackToH5(info, true);
            } else if (info.mStatus == DownloadManager.STATUS_FAILED) {
                mDownloadInfos.removeAt(i);
                i--;
                callbackToH5(info, false);
            }
        }
        if (mIsRegisterReceiver && mDownloadInfos.size() == 0) {
            mContext.unregisterReceiver(mDownloadReceiver);
            mIsRegisterReceiver = false;
        }
    }

    /**
     * Does nothing when usable external space is above the threshold. Otherwise it waits one
     * second, reads COLUMN_REASON for this download and, if that is ERROR_INSUFFICIENT_SPACE,
     * marks the entry failed and reports it at once.
     */
    private void checkFileSize(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        File path = Environment.getExternalStorageDirectory();
        long usableSpace = path.getUsableSpace();
        if (usableSpace > DOWNLOAD_SPACE_CHECK_THRESHOLD) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadInfo.mId);
                Cursor cursor = null;
                try {
                    // The delay gives DownloadManager time to start the download and record a
                    // reason before the query.
                    Thread.sleep(DOWNLOAD_SPACE_CHECK_DELAY);
                    cursor = mManager.query(query);
                    if (cursor.moveToFirst()) {
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        if (DownloadManager.ERROR_INSUFFICIENT_SPACE == reason) {
                            // dispatchDownloadResult then removes this entry and calls back with
                            // isSuccess set to false.
                            downloadInfo.mStatus = DownloadManager.STATUS_FAILED;
                            dispatchDownloadResult();
                        }
                    } else {
                        LogUtils.logWtf(TAG, "download list is empty");
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "check file size exception");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Sends url, isSuccess and path as JSON to the page function named by the stored callback. A
     * failure here is only logged.
     */
    private void callbackToH5(DownloadInfo info, boolean success) {
        try {
            JSONObject object = new JSONObject();
            object.put(PARAMS_URL, info.mUrl);
            object.put(PARAMS_IS_SUCCESS, success);
            object.put(PARAMS_PATH, info.mPath);
            String resultJson = object.toString();
            mWebView.callJs(info.mCallback, null, resultJson);
        } catch (Exception e) {
            LogUtils.logError(TAG, "callback to H5 exception", e);
        }

    }

    /**
     * One tracked download. mStatus starts as STATUS_PENDING and is updated from query results
     * until dispatch removes the entry as successful or failed.
     */
    private static class DownloadInfo {
        private String mUrl;
        private long mId;
        private String mPath;
        private String mCallback;
        private int mStatus = DownloadManager.STATUS_PENDING;

        @Override
        public String toString() {
            return "DownloadInfo{" +
                    "mUrl='" + mUrl + '\'' +
                    ", mId=" + mId +
                    ", mPath='" + mPath + '\'' +
                    ", mCallback='" + mCallback + '\'' +
                    ", mStatus=" + mStatus +
                    '}';
        }
    }
}
