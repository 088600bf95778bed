/*
 * Runs one file download on behalf of game scripts. execute parses the request's JSON, chooses a
 * destination file, queues the download on the JS-assist worker and returns the numeric id at
 * once. Scripts get the result by one of two routes: onDownloadComplete answers directly if the
 * task has already finished, or else registers a complete callback that FileDownloadListener later
 * fires through handleDownloadResult. Progress listeners are kept as ids in mProgressList, and
 * each id maps to a callback action built from the task key. The task key is assigned on the
 * worker, so methods that need it defer to that worker while it is empty.
 */
package com.vivo.hybrid.game.feature.network.instance;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.network.WebCallbackContextListener;
import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.inspect.InspectorManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.download.AbstractDownloadTask;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download.DownloadTaskBuilder;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.download.interceptor.DownloadNameUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one download. Its id, task key, md5 and progress ids are shared between the
 * script-facing calls and the listener callbacks, and mCallbackLock guards callback registration
 * and teardown.
 */
public class GameDownloadTask implements GameWebInstanceManager.IInstance {
    public static final String TAG = "GameDownloadTask";
    private Request mRequest;
    /**
     * Id passed into execute; it is returned to scripts and used to remove this instance from
     * GameWebInstanceManager.
     */
    private long mDownloadId;
    /**
     * Task id from DownloadManager2. It stays null until download's worker runnable runs, which is
     * why abort, onDownloadProgress and offProgressUpdate check it first.
     */
    private String mDownloadKey;
    /**
     * Expected checksum. execute sets it only for a non-empty md5, and it is set back to null
     * whenever progress callbacks are removed.
     */
    private String mDownloadMd5;
    /**
     * Created lazily as a synchronized set of registered progress ids; a duplicate id is stored
     * once.
     */
    private Set<String> mProgressList;
    protected Object mCallbackLock = new Object();

    private WebCallbackContextListener mCallbackContextListener;
    private long mDownloadStartTime;
    /**
     * True means the file goes to the LRU cache dir and is downloaded with LRU caching on; execute
     * forces it to false when the caller gives an explicit filePath.
     */
    private boolean mGameCachelru = true;

    public GameDownloadTask(Request request, WebCallbackContextListener callbackContextListener) {
        mRequest = request;
        mCallbackContextListener = callbackContextListener;
        // The LRU setting is read once here, so later changes in DiskCacheManager do not affect
        // this task.
        mGameCachelru = DiskCacheManager.getInstance().isLruEnabled();
    }

    /**
     * Throws JSONException if the raw params are not valid JSON. Every validation failure returns
     * an error Response without queuing anything. On success the Response carries mDownloadId
     * before the transfer has started.
     */
    public Response execute(long downloadtime) throws JSONException {
        mDownloadStartTime = System.currentTimeMillis();
        mDownloadId = downloadtime;
        String params = mRequest.getRawParams();
        JSONObject jsonObject = new JSONObject(params);
        String url = jsonObject.optString("url");
        JSONObject jsonHeader = jsonObject.optJSONObject("header");
        String dstUri = jsonObject.optString("filePath");
        String md5 = jsonObject.optString("md5");

        LogUtils.logInfo(TAG,"download url: "+ url + " jsonHeader:"+ jsonHeader );

        File destinationFile;
        // With no filePath, the file is placed in the cache dir under a name derived from the URL;
        // otherwise the caller's path is used after the checks below.
        if (TextUtils.isEmpty(dstUri)) {
            File rootDir;
            if (mGameCachelru) {
                rootDir = mRequest.getApplicationContext().getLruCacheDir();
            } else {
                rootDir = mRequest.getApplicationContext().getCacheDir();
            }
            // The empty-url check exists only in this branch. A null root dir, or mkdirs failing,
            // also ends the call here.
            if (TextUtils.isEmpty(url) || rootDir == null || !FileUtils.mkdirs(rootDir)) {
                return new Response(Response.CODE_GENERIC_ERROR, "can't create download task");
            }

            String filename = DownloadNameUtils.getFileName(url);
            destinationFile = new File(rootDir, filename);

            if (!FileHelper.isValidUri(destinationFile.getAbsolutePath())) {
                return new Response(Response.CODE_ILLEGAL_ARGUMENT,
                        "Illegal filename: " + filename);
            }
        } else {
            // Writability is checked on the script-side URI before it is resolved to a real file;
            // a failure returns code 300.
            if (!InternalFileProvider.canWrite(dstUri)){
                String msg = "srcUri " + dstUri + " is not writable";
                LogUtils.logWarning(TAG,msg);
                return new Response(300, msg);
            }

            destinationFile = mRequest.getApplicationContext().getUnderlyingFile(dstUri);
            if (destinationFile == null) {
                String msg = "can not resolve srcUri " + dstUri;
                LogUtils.logWarning(TAG,msg);
                return new Response(Response.CODE_GENERIC_ERROR, msg);
            }

            // A path ending in "/" is rejected even when nothing exists there yet, and so is any
            // existing directory.
            if (dstUri.endsWith("/") || destinationFile.isDirectory()) {
                String msg = "srcUri " + dstUri + " can not be a directory";
                LogUtils.logWarning(TAG,msg);
                return new Response(300, msg);
            }

            // An explicit path never uses the LRU cache. This flag also makes the success paths
            // record the file size in the memory LRU cache.
            mGameCachelru = false;
        }

        // An empty md5 leaves mDownloadMd5 unchanged, so no checksum check is made later.
        if (!TextUtils.isEmpty(md5)) {
            mDownloadMd5 = md5;
        }

        download(url,md5,destinationFile, jsonHeader);

        return new Response(mDownloadId);
    }

    /**
     * All builder work runs on the JS-assist worker, so mDownloadKey exists only after this
     * runnable has run.
     */
    private void download(String url, String md5, File destinationFile, JSONObject jsonHeader) {
        WorkerThread.runJSAssist(new Runnable() {
            @Override
            public void run() {
                // The listener captures url, md5 and the start time set by execute.
                FileDownloadListener listener = new FileDownloadListener(url,md5,mDownloadStartTime);

                // The task uses priority 4, cannot resume, and gets a User-Agent prefixed
                // "qg.download-"; script headers are added after this chain.
                DownloadTaskBuilder builder = DownloadManager2.getInstance().createBuilder(url)
                        .setPriority(4)
                        .setUseLruCache(mGameCachelru)
                        .addHeader("User-Agent",
                                "qg.download-"
                                        + UserAgentHelper.getHttpUserAgentSegment())
                        .setFilePath(destinationFile.getAbsolutePath())
                        .setResumable(false)
                        .setListener(listener);
                // Headers must be added before createTask so that the built task carries them.
                addHeader(url,jsonHeader,builder);

                AbstractDownloadTask downloadTask = builder.createTask();

                // The key is stored before start(), so it is already set once the transfer is
                // running.
                mDownloadKey = downloadTask.getTaskId();

                downloadTask.start();

                HttpConfig.get().reportNetwork(TAG, url);

                LogUtils.logInfo(TAG, "downloadId: " + mDownloadId + "downloadKey: " + mDownloadKey
                        + " destinationFile:"
                        + destinationFile.getAbsolutePath());
            }
        });
    }

    /**
     * Adds the debug request id and the script's headers to the builder. A null jsonHeader or
     * builder adds only the debug header, if any.
     */
    private void addHeader(String url,JSONObject jsonHeader,DownloadTaskBuilder builder){
        if (DebugManager.getInstance().isDebugMode() && mCallbackContextListener != null) {
            // For example, mDownloadId 42 gives "download-42", and the same id is passed to the
            // inspector so it can match the request.
            String requestId = "download-" + mDownloadId;
            builder.addHeader("requestId", requestId);
            InspectorManager.getInstance().interceptReportPre(url, requestId);
        }

        if (jsonHeader != null && builder != null) {
            Iterator<String> keys = jsonHeader.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object valueObj = jsonHeader.get(key);
                    // An array adds one header per element; for example, {"Accept":["a","b"]}
                    // calls addHeader twice for Accept. Any other value is sent as its toString
                    // text.
                    if (valueObj instanceof JSONArray) {
                        JSONArray array = (JSONArray) valueObj;
                        for (int i = 0; i < array.length(); i++) {
                            String value = array.optString(i);
                            builder.addHeader(key, value);
                        }
                    } else {
                        builder.addHeader(key, valueObj.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.logWtf(TAG,"download addHeader error!");
                }
            }
        }
    }

    /**
     * While the key is unset, abort is posted through runJSAssist, the same path download uses to
     * set it, rather than running now against an empty key. Otherwise it runs on the caller's
     * thread.
     */
    public void abort() {
        if (TextUtils.isEmpty(mDownloadKey)) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    abortImpl();
                }
            });
        } else {
            abortImpl();
        }
    }

    /**
     * Holds mCallbackLock so teardown cannot interleave with callback registration. A null key
     * cancels nothing and leaves the instance registered. If cancellation later reaches
     * onDownloadCancelled, the complete callback is already removed, so handleDownloadResult
     * returns early.
     */
    private void abortImpl() {
        synchronized (mCallbackLock) {
            if (mDownloadKey == null) {
                LogUtils.logDebug(TAG, "downloadKey is null!");
                return;
            }
            final String downloadKey = mDownloadKey;
            DownloadManager2.cancel(downloadKey);
            String action = getCompleteAction(downloadKey);
            releaseTask(action, downloadKey);
            GameResLoadReportHelper.getInstance().reduceDownTask();
        }
    }

    /**
     * Always posted to the worker, whether or not the key is set yet.
     */
    public void onDownloadComplete(Request request) {
        WorkerThread.runJSAssist(new Runnable() {
            @Override
            public void run() {
                onDownloadCompleteImpl(request);
            }
        });
    }

    /**
     * Each early failure removes the instance before answering, so a failed lookup does not leave
     * it registered.
     */
    private void onDownloadCompleteImpl(Request request) {
        try {
            // The key is read once, so every check and lookup below uses the same value even if
            // the field changes.
            final String downloadKey = mDownloadKey;
            Activity context = request.getNativeInterface().getActivity();

            LogUtils.logInfo(TAG,"onDownloadComplete downloadKey: "+ downloadKey + " id:"+mDownloadId);

            if (TextUtils.isEmpty(downloadKey)) {
                GameWebInstanceManager.getInstance().removeInstance(mDownloadId);
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "downloadKey is null"));
                return;
            }
            if (context == null) {
                GameWebInstanceManager.getInstance().removeInstance(mDownloadId);
                request.getCallback().callback(new Response(202, "context is null!"));
                return;
            }
            DownloadTask downloadInfo = DownloadManager2.getDownloadInfo(downloadKey);
            if (downloadInfo == null) {
                LogUtils.logInfo(TAG,"downloadInfo is null id:"+ mDownloadId);
                GameWebInstanceManager.getInstance().removeInstance(mDownloadId);
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR,"downloadInfo is null!"));
                return;
            }
            final int downloadState = downloadInfo.getState();

            LogUtils.logInfo(TAG,"downloadState:"+ downloadState);

            // states 3, 4 and 5 are finished downloads; only 3 counts as success
            if (downloadState == 3 ||
                    downloadState == 4 ||
                    downloadState == 5) {

                LogUtils.logInfo(TAG, "onDownloadComplete success!");

                String md5 = mDownloadMd5;
                boolean downloadSuccess = downloadState == 3;
                // The file path comes from the download record, not from the destination that
                // execute computed.
                File destinationFile = new File(downloadInfo.getPath());

                try {
                    // A JSONException while building the result is answered with 202.
                    runCompleteCallback(request, destinationFile, md5, downloadKey, downloadSuccess);
                } catch (JSONException e) {
                    request.getCallback().callback(new Response(202, "download failed!"));
                }

            } else {
                // The task is not finished, so the request becomes the complete callback under
                // "onComplete" plus the key, and handleDownloadResult fires it later. The lock
                // keeps this apart from abortImpl's teardown.
                synchronized (mCallbackLock) {
                    request.setAction(getCompleteAction(downloadKey));
                    putCompleteCallback(request);
                    // Creates the progress id set if none exists yet, keeping ids already registered.
                    if (mProgressList == null) {
                        mProgressList = Collections.synchronizedSet(new HashSet<String>());
                    }
                }
            }

        } catch (Exception e) {
            // Any other exception is only logged, and the request then gets no answer.
            LogUtils.logError(TAG,"onDownloadCompleteImpl" ,e);
        }

    }

    /**
     * Removes the instance first, so every outcome below unregisters it. The md5 passed in is
     * mDownloadMd5, which removing progress callbacks can already have cleared, and in that case
     * no check is made.
     */
    private void runCompleteCallback(Request request, File destinationFile, String md5, String downloadKey, boolean downloadSuccess) throws JSONException {

        GameWebInstanceManager.getInstance().removeInstance(mDownloadId);

        if (!downloadSuccess) {
            request.getCallback().callback(new Response(202, "download failed!"));
            return;
        }

        // On a mismatch the file is deleted and 202 is returned, so the wrong bytes are not left
        // at the path.
        if (!TextUtils.isEmpty(md5)) {
            if (!FileUtils.compareMd5(md5, destinationFile)) {
                FileUtils.rmRF(destinationFile);
                request.getCallback().callback(new Response(202, "md5 is not equal!"));
                return;
            }
        }
        String tempFilePath = GameRuntime.getInstance().getApplicationContext().getInternalUri(destinationFile);

        // Only non-LRU downloads are recorded in the memory LRU cache, keyed by internal URI with
        // the file's byte length.
        if (!mGameCachelru) {
            DiskCacheManager.getInstance().getMemoryLruCache().put(tempFilePath, destinationFile.length());
        }

        JSONObject resultObject = new JSONObject();

        resultObject.put("tempFilePath", tempFilePath);
        resultObject.put("statusCode", 200);

        request.getCallback().callback(new Response(resultObject));

        // Runs after the answer, dropping every progress context and clearing mDownloadMd5.
        removeAllProgressCallback(downloadKey);
    }

    /**
     * Defers through runJSAssist while the key is unset, the same way abort does.
     */
    public void onDownloadProgress(Request request) {
        if (TextUtils.isEmpty(mDownloadKey)) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    onDownloadProgressImpl(request);
                }
            });
        } else {
            onDownloadProgressImpl(request);
        }
    }

    /**
     * A missing progressId becomes "" through optString and is still registered.
     */
    private void onDownloadProgressImpl(Request request) {
        LogUtils.logInfo(TAG,"onDownloadProgress");
        String params = request.getRawParams();
        try {
            JSONObject object = new JSONObject(params);
            final String downloadKey = mDownloadKey;
            String progressId = object.optString("progressId");
            if (TextUtils.isEmpty(downloadKey)) {
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "downloadKey is null"));
                return;
            }
            // The action and the id are registered together under the lock, so teardown sees both
            // or neither.
            synchronized (mCallbackLock) {
                request.setAction(getProgressAction(downloadKey, progressId));
                putProgressCallback(request);
                addProgressCallback(progressId);
            }
        } catch (JSONException e) {
            // Malformed params are only logged, and the request gets no answer.
            LogUtils.logVerbose(TAG,"onDownloadProgress",e);
        }

    }

    public void offProgressUpdate(Request request) {
        if (TextUtils.isEmpty(mDownloadKey)) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    offProgressUpdateImpl(request);
                }
            });
        } else {
            offProgressUpdateImpl(request);
        }
    }

    /**
     * An empty progressId removes every listener for this task and clears mDownloadMd5; otherwise
     * only that one listener is removed.
     */
    private void offProgressUpdateImpl(Request request) {
        LogUtils.logInfo(TAG,"offProgressUpdate");
        String params = request.getRawParams();
        try {
            JSONObject object = new JSONObject(params);
            final String downloadKey = mDownloadKey;
            String progressId = object.optString("progressId");
            if (TextUtils.isEmpty(downloadKey)) {
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "downloadKey is null"));
                return;
            }
            synchronized (mCallbackLock) {
                if (TextUtils.isEmpty(progressId)) {
                    removeAllProgressCallback(downloadKey);
                } else {
                    removeProgressCallback(downloadKey, progressId);
                }
            }
        } catch (JSONException e) {
            LogUtils.logError(TAG,"offProgressUpdate", e);
        }

    }

    /**
     * Runs on the worker from the listener. The key used to build the complete action comes from
     * downloadInfo.getUrl(). With no registered context, scripts have not called
     * onDownloadComplete yet, or the task was already released. The method then returns, and a
     * later onDownloadComplete reads the finished state instead.
     */
    private void handleDownloadResult(DownloadTask downloadInfo, boolean downloadSuccess, int mErrorCode, String md5) {
        String downloadKey = downloadInfo.getUrl();
        String action = getCompleteAction(downloadKey);
        CallbackContext callbackContext = getCallbackContext(action);
        if (callbackContext == null) {
            LogUtils.logInfo(TAG,"handleDownloadResult has no completeAction! id:" + mDownloadId);
            return;
        }
        try {
            File destinationFile = new File(downloadInfo.getPath());
            // Success needs both the flag and an existing file. Otherwise the error response
            // carries mErrorCode (0 for a cancellation), and the task is released.
            if (downloadSuccess && destinationFile.exists()) {
                runSuccessCallback(destinationFile, md5, downloadKey, action);
            } else {
                runCallbackContext(action, 0, new Response(Response.CODE_GENERIC_ERROR, mErrorCode));
                releaseTask(action, downloadKey);
            }
        } catch (JSONException e) {
            // A JSON failure is reported with its message, and the task is still released.
            runCallbackContext(action, 0, new Response(Response.CODE_GENERIC_ERROR, e.getMessage()));
            releaseTask(action, downloadKey);
        }
    }

    /**
     * Follows the same steps as runCompleteCallback, but answers through the stored callback
     * context and ends with releaseTask.
     */
    private void runSuccessCallback(File destinationFile, String md5, String downloadKey, String action) throws JSONException {
        if (!TextUtils.isEmpty(md5)) {
            if (!FileUtils.compareMd5(md5, destinationFile)) {
                FileUtils.rmRF(destinationFile);
                runCallbackContext(action, 0, new Response(Response.CODE_GENERIC_ERROR, "md5 is not equal!"));
                releaseTask(action, downloadKey);
                return;
            }
        }
        String tempFilePath = GameRuntime.getInstance().getApplicationContext().getInternalUri(destinationFile);

        if (!mGameCachelru) {
            DiskCacheManager.getInstance().getMemoryLruCache().put(tempFilePath, destinationFile.length());
        }

        JSONObject resultObject = new JSONObject();

        resultObject.put("tempFilePath", tempFilePath);
        resultObject.put("statusCode", 200);

        runCallbackContext(action, 0, new Response(resultObject));

        releaseTask(action, downloadKey);
    }

    /**
     * Runs on the thread that delivers the listener's progress, without being posted. For example,
     * 512 of 2048 bytes gives 25.0, sent as "25.00", and 1 of 3 gives "33.33". The division is
     * floating point, so a totalLength of 0 does not throw.
     */
    private void handleDownloadProcess(DownloadTask downloadInfo, boolean success, long progress, long totalLength) {
        String downloadKey = downloadInfo.getUrl();
        JSONObject object = new JSONObject();
        try {
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            double currProgress = (double) progress * 100 / (double) totalLength;

            LogUtils.logInfo(TAG, "Thread: " + Thread.currentThread().getName() + " handleDownloadProcess download downloadKey: " + downloadKey +
                    " progress " + df.format(currProgress));

            String progressText = df.format(currProgress);

            object.put("progress", progressText);
            object.put("totalBytesWritten", progress);
            object.put("totalBytesExpectedToWrite", totalLength);

            // The JSON is built before listeners are checked; with no listeners, nothing is sent.
            Set<String> progressList = mProgressList;
            if (progressList == null || progressList.size() <= 0) {
                return;
            }
            // The loop walks a copy of the set, so removeProgressCallback can change the set
            // inside the loop.
            synchronized (mProgressList) {
                Iterator<String> iterator = new HashSet<String>(progressList).iterator();
                while (iterator.hasNext()) {
                    String progressId = iterator.next();
                    String action = getProgressAction(downloadKey, progressId);
                    runCallbackContext(action, 0, new Response(object));
                    // success is the listener's mDownloadSuccess. When it is true, each listener
                    // is removed after its final update, and emptying the set clears mDownloadMd5.
                    if (success) {
                        removeProgressCallback(downloadKey, progressId);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "handleDownloadProcess error!");
        }
    }

    /**
     * Bridges DownloadManager2 events to this task. Success, failure and cancellation are posted
     * to the worker, while progress is handled inline. Network monitoring gets the start time and
     * mSize, which is the total length seen in progress reports.
     */
    private class FileDownloadListener implements DownloadListener2 {
        private boolean mDownloadSuccess = false;
        private String mMd5;
        private long mSize;
        private String mDownloadUrl;
        private long mStartTime;

        private FileDownloadListener(String url,String md5,long startTime) {
            mDownloadUrl = url;
            mMd5 = md5;
            mStartTime = startTime;
        }

        @Override
        public void onDownloadSuccess(final DownloadTask downloadInfo) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    mDownloadSuccess = true;
                    handleDownloadResult(downloadInfo, mDownloadSuccess, 0, mMd5);
                }
            });
            // The report is sent right away on the callback thread without waiting for the posted
            // runnable; mSize is 0 if no progress was reported.
            NetworkMonitorManager.getInstance().dispatchNetHandle(mDownloadUrl,"download","",true,"0",mSize,mStartTime);
        }

        @Override
        public void onDownloadFailed(final DownloadTask downloadInfo, final int errorcode, final String msg) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    // A short toast is shown only when the URL ends in ".unityweb"; the failure
                    // itself is handled the same way for every URL.
                    if (mDownloadUrl.endsWith(".unityweb")){
                        ToastUtils.makeToast(GameRuntime.getInstance().getActivity(),"资源下载失败，加载异常!", Toast.LENGTH_SHORT).show();
                        LogUtils.logWtf(TAG, "Thread: " + Thread.currentThread().getName() + " onDownloadFailed, mDownloadUrl = " + mDownloadUrl + " , code = " + errorcode + " msg = " + msg);
                    }
                    mDownloadSuccess = false;
                    handleDownloadResult(downloadInfo, mDownloadSuccess, errorcode, mMd5);
                }
            });
            // Every failure is recorded in these statistics, whatever the URL.
            FixStateRecorder.getInstance().onCpRequestError(msg);
            FaqStatisticsManager.getInstance().recordNetAndDownloadError(errorcode + ":" + msg);

            NetworkMonitorManager.getInstance().dispatchNetHandle(mDownloadUrl,"download",errorcode + ":" + msg,false,String.valueOf(errorcode),mSize,mStartTime);
        }

        @Override
        public void onDownloadProgress(final DownloadTask downloadInfo, final long progress, final long totalLength) {
            // mSize takes totalLength while it is still 0, so a first report of 0 is replaced by a
            // later non-zero one.
            if (mSize == 0) {
                mSize = totalLength;
            }
            handleDownloadProcess(downloadInfo, mDownloadSuccess, progress, totalLength);
        }

        /**
         * Cancellation passes error code 0 and sends no network-monitor report.
         */
        @Override
        public void onDownloadCancelled(final DownloadTask downloadInfo) {
            WorkerThread.runJSAssist(new Runnable() {
                @Override
                public void run() {
                    mDownloadSuccess = false;
                    handleDownloadResult(downloadInfo, mDownloadSuccess, 0, mMd5);
                }
            });
        }
    }

    private void putProgressCallback(Request request) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onPutProgressCallback(request);
        }
    }

    private void putCompleteCallback(Request request) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onPutCompleteCallback(request);
        }
    }

    /**
     * With no listener this returns null, so handleDownloadResult stops early.
     */
    private CallbackContext getCallbackContext(String action) {
        CallbackContext callbackContext = null;
        if (mCallbackContextListener != null) {
            callbackContext = mCallbackContextListener.onGetCallbackContext(action);
        }
        return callbackContext;
    }

    private void putCallbackContext(CallbackContext context) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onPutCallbackContext(context);
        }
    }

    private void removeCallbackContext(String action) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onRemoveCallbackContext(action);
        }
    }

    private void runCallbackContext(String action, int code, Object msg) {
        if (mCallbackContextListener != null) {
            mCallbackContextListener.onRunCallbackContext(action, code, msg);
        }
    }

    /**
     * For example, key "t1" and progressId "p2" give "onProgressUpdatet1_p2"; an empty id gives
     * "onProgressUpdatet1_".
     */
    private String getProgressAction(String downloadKey, String progressId) {
        return "onProgressUpdate" + downloadKey + "_" + progressId;
    }

    /**
     * For example, key "t1" gives "onCompletet1".
     */
    private String getCompleteAction(String downloadKey) {
        return "onComplete" + downloadKey;
    }

    /**
     * Called under mCallbackLock. Adding an id that is already present leaves the set unchanged.
     */
    private void addProgressCallback(String progressId) {
        Set<String> progressList = mProgressList;
        progressList = progressList == null ? Collections.synchronizedSet(new HashSet<String>()) : progressList;
        mProgressList = progressList;
        progressList.add(progressId);
    }

    /**
     * An empty id does nothing. The context is removed even if the id was not in the set, and
     * mDownloadMd5 is cleared only when this removal empties the set.
     */
    private void removeProgressCallback(String downloadKey, String progressId) {
        Set<String> progressList = mProgressList;
        if (progressList == null || TextUtils.isEmpty(progressId)) {
            return;
        }

        boolean ret = progressList.remove(progressId);
        if (ret && progressList.size() == 0) {
            mDownloadMd5 = null;
        }
        String action = getProgressAction(downloadKey, progressId);
        removeCallbackContext(action);
    }

    /**
     * mDownloadMd5 is cleared first, even when there are no listeners. Each listener's context is
     * removed, but the ids stay in mProgressList.
     */
    private void removeAllProgressCallback(String downloadKey) {
        mDownloadMd5 = null;
        Set<String> progressList = mProgressList;
        if (progressList == null || progressList.isEmpty()) {
            return;
        }
        // Iterating a synchronized set requires holding the set's own lock.
        synchronized (mProgressList) {
            Iterator<String> iterator = mProgressList.iterator();
            while (iterator.hasNext()) {
                String progressId = iterator.next();
                String action = getProgressAction(downloadKey, progressId);
                removeCallbackContext(action);
            }
        }
    }

    /**
     * Removes the complete callback, every progress callback and the instance registration, in
     * that order.
     */
    private void releaseTask(String action, String downloadKey) {
        removeCallbackContext(action);
        removeAllProgressCallback(downloadKey);
        GameWebInstanceManager.getInstance().removeInstance(mDownloadId);
    }

    @Override
    public String getFeatureName() {
        return "game.request";
    }

    @Override
    public void release() {

    }
}
