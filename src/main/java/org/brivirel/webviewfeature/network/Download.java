package org.brivirel.webviewfeature.network;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.download feature on the system's DownloadManager: downloadFile enqueues the url (with
 * its header) and answers the task's id at once; when the download ends, its file is copied into
 * the app's temporary files and downloadFile's callback gets its tempFilePath and statusCode.
 * abort removes the download (answer cancel); onProgressUpdate's request hears the progress
 * (percent, bytes written, bytes expected) until offProgressUpdate.
 */
public class Download extends WebFeatureExtension {
    private static final String TAG = "Download";
    private static final String ACTION_DOWNLOAD_FILE = "downloadFile";
    private static final String ACTION_ABORT = "abort";
    private static final String ACTION_ON_PROGRESS_UPDATE = "onProgressUpdate";
    private static final String ACTION_OFF_PROGRESS_UPDATE = "offProgressUpdate";
    private static final long POLL_INTERVAL_MS = 500;

    private static HandlerThread sPollThread;

    @Override
    public String getFeatureName() {
        return "system.download";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_DOWNLOAD_FILE.equals(action)) {
            JSONObject params = request.getParams();
            String url = params.optString("url");
            if (TextUtils.isEmpty(url)) {
                return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "url not define");
            }
            DownloadTask task = new DownloadTask(request);
            int id = FeatureRegistry.getInstance().register(task);
            task.id = id;
            try {
                task.start(url, params.optJSONObject("header"));
            } catch (RuntimeException e) {
                Log.e(TAG, "enqueue failed", e);
                task.finish(new Response2(Response2.CODE_GENERIC_ERROR, "download failed: " + e.getMessage()));
            }
            return new Response2(id);
        }
        FeatureRegistry.Feature2 instance = FeatureRegistry.getInstance().get(request.getInstanceId());
        if (!(instance instanceof DownloadTask)) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "find no task");
        }
        DownloadTask task = (DownloadTask) instance;
        if (ACTION_ABORT.equals(action)) {
            task.abort();
        } else if (ACTION_ON_PROGRESS_UPDATE.equals(action)) {
            task.progressRequest = request;
        } else if (ACTION_OFF_PROGRESS_UPDATE.equals(action)) {
            task.progressRequest = null;
        } else {
            return Response2.NO_ACTION;
        }
        return Response2.SUCCESS;
    }

    private static synchronized Handler getPollHandler() {
        if (sPollThread == null) {
            sPollThread = new HandlerThread("web-download");
            sPollThread.start();
        }
        return new Handler(sPollThread.getLooper());
    }

    /** One download of the system's DownloadManager, polled until it ends. */
    static class DownloadTask implements FeatureRegistry.Feature2, Runnable {
        private final Request2 request;
        private final DownloadManager manager;
        private final Handler handler = getPollHandler();
        private long downloadId = -1;
        int id;
        private boolean finished;
        volatile Request2 progressRequest;
        private int lastProgress = -1;

        DownloadTask(Request2 request) {
            this.request = request;
            Context context = request.getApplicationContext().getContext();
            this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        @Override
        public String getName() {
            return "system.download";
        }

        @Override
        public void release() {
            abort();
        }

        void start(String url, JSONObject header) {
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
            if (header != null) {
                Iterator<String> keys = header.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    downloadRequest.addRequestHeader(key, header.optString(key));
                }
            }
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            downloadId = manager.enqueue(downloadRequest);
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }

        synchronized void abort() {
            if (finished) {
                return;
            }
            finished = true;
            handler.removeCallbacks(this);
            if (downloadId != -1) {
                manager.remove(downloadId);
            }
            FeatureRegistry.getInstance().remove(id);
            request.getCallback().callback(Response2.CANCEL);
        }

        @Override
        public synchronized void run() {
            if (finished) {
                return;
            }
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) {
                finish(new Response2(Response2.CODE_GENERIC_ERROR, "download lost"));
                return;
            }
            try {
                if (!cursor.moveToFirst()) {
                    finish(new Response2(Response2.CODE_GENERIC_ERROR, "download lost"));
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long written = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    reportProgress(total, total);
                    finish(copyToTempFile());
                } else if (status == DownloadManager.STATUS_FAILED) {
                    int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                    finish(new Response2(Response2.CODE_GENERIC_ERROR, "download failed: " + reason));
                } else {
                    reportProgress(written, total);
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                }
            } finally {
                cursor.close();
            }
        }

        synchronized void finish(Response2 response) {
            finished = true;
            FeatureRegistry.getInstance().remove(id);
            request.getCallback().callback(response);
        }

        private Response2 copyToTempFile() {
            ParcelFileDescriptor fd = null;
            try {
                fd = manager.openDownloadedFile(downloadId);
                File file = request.getApplicationContext().createTempFile("download", ".tmp");
                if (!FileUtils2.saveToFile(new FileInputStream(fd.getFileDescriptor()), file)) {
                    fd.close();
                    return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to save file");
                }
                fd.close();
                manager.remove(downloadId);
                JSONObject result = new JSONObject();
                result.put("tempFilePath", request.getApplicationContext().getInternalUri(file));
                result.put("statusCode", 200);
                return new Response2(result);
            } catch (Exception e) {
                Log.e(TAG, "copy download failed", e);
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ignored) {
                    }
                }
                return new Response2(Response2.CODE_GENERIC_ERROR, "Fail to save file: " + e.getMessage());
            }
        }

        private void reportProgress(long written, long total) {
            Request2 listener = progressRequest;
            if (listener == null || total <= 0) {
                return;
            }
            int progress = (int) (written * 100 / total);
            if (progress == lastProgress) {
                return;
            }
            lastProgress = progress;
            try {
                JSONObject result = new JSONObject();
                result.put("progress", progress);
                result.put("totalBytesWritten", written);
                result.put("totalBytesExpectedToWrite", total);
                listener.getCallback().callback(new Response2(result));
            } catch (JSONException e) {
                Log.e(TAG, "progress", e);
            }
        }
    }
}
