/*
 * Runs one download from set-up to its final report: the constructor reads a DownloadTaskBuilder's
 * settings, start() checks the url and save path, and then asks DownloadManager2 for a slot. Once
 * the task has a slot, checkNetworkAndStart() hands control to the subclass's doDownload().
 * Subclasses report back through notifySuccess, notifyFailed, notifyProgress and notifyCancelled.
 * These turn a set cancelled flag into a cancellation, update the DownloadTask record's state,
 * free the manager slot, and call the listener either directly or through MainThread. A failed
 * transfer may call retryDownload, which polls the network through RetryCallback and restarts the
 * task. The fallback and inspector OkHttpClients are static, built on first use and then reused by
 * every task.
 */
package com.vivo.hybrid.game.utils.download;

import android.content.Context;
import android.os.SystemClock;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.common.data.HttpDnsResolver;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.feature.InspectorHttpConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.common.net.OkHttpClientBuilderFactory;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.download2.RetryInterceptor;
import com.vivo.hybrid.game.utils.download.interceptor.CacheInterceptor;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

/**
 * The record's state moves through the numbers set here: 1 when queued to wait, 2 just before
 * doDownload, 3 on success, 4 on failure or a duplicate, 5 on cancellation, and 6 when a retry
 * finds a network.
 */
public abstract class AbstractDownloadTask {
    /**
     * Held per task. RetryCallback re-posts whatever this holds while it waits for a
     * network.
     */
    private Runnable retryRunnable;
    /**
     * Static, so one map serves all tasks; each constructor marks its builder's hosts true, and
     * nothing in this class removes them.
     */
    protected static HashMap<String, Boolean> whitelistFlags = new HashMap<>();
    /**
     * Built by the first getHttpClient() call that finds no preloaded client, then reused by later
     * calls.
     */
    private static OkHttpClient sharedClient;
    private static OkHttpClient inspectorClient;
    protected String url;
    protected String savePath;
    protected DownloadListener2 listener;
    protected boolean resumable = false;
    protected int mode;
    protected int threadCount;
    /**
     * DownloadManager2.enqueue compares this with the number of entries in activeTasks, waiting
     * tasks included.
     */
    protected int maxConcurrent;
    /**
     * Counts restarts scheduled by retryDownload; it allows two per task.
     */
    protected int retryCount = 0;
    protected boolean wifiOnly = false;
    protected String zstdUrl;
    /**
     * Flat list of alternating names and values, as DownloadTaskBuilder.addHeader stores them;
     * buildRequest reads it in pairs.
     */
    protected List<String> headers = new ArrayList<>();
    /**
     * Record handed to the listener and to DownloadManager2, which keys its active tasks by this
     * record's url field.
     */
    protected DownloadTask taskInfo = new DownloadTask();
    /**
     * Filled by checkParams from the parsed url.
     */
    protected String host;
    protected String tag;
    /**
     * Atomic because cancel() may run on another thread than the one moving bytes and reporting.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    protected boolean skipVerify;
    /**
     * elapsedRealtime of the last progress update passed on, used by notifyProgress's 100 ms
     * throttle.
     */
    protected long lastProgressTime = 0;
    protected boolean keepPartial = false;
    /**
     * When true, every listener call is posted to MainThread instead of running on the reporting
     * thread.
     */
    private boolean postToMainThread = false;
    private Context context;
    private String taskId;

    AbstractDownloadTask(DownloadTaskBuilder builder) {
        // The record's url field gets the task id and its name field gets the url;
        // DownloadManager2 keys activeTasks by getUrl() and finishes tasks by taskId, so both
        // refer to the same id. Extra, md5 and type carry the tag, the compressed url and the
        // mode.
        taskInfo.setUrl(builder.getTaskId());
        taskInfo.setName(builder.getUrl());
        taskInfo.setPath(builder.getPath());
        taskInfo.setType(builder.getMode());
        taskInfo.setExtra(builder.getTag());
        taskInfo.setMd5(builder.getZstdUrl());
        taskInfo.setResumable(builder.isResumable());
        taskId = builder.getTaskId();
        url = builder.getUrl();
        savePath = builder.getPath();
        listener = builder.getListener();
        resumable = builder.isResumable();
        mode = builder.getMode();
        threadCount = builder.getThreadCount();
        maxConcurrent = builder.getMaxConcurrent();
        // addAll copies the entries, so headers added to the builder afterwards do not reach this
        // task.
        headers.addAll(builder.getHeaders());
        tag = builder.getTag();
        keepPartial = builder.isKeepPartial();
        skipVerify = builder.isSkipVerify();
        zstdUrl = builder.getZstdUrl();
        postToMainThread = builder.isPostToMainThread();
        List<String> whitelistHosts = builder.getWhitelistHosts();
        for (String host : whitelistHosts) {
            whitelistFlags.put(host, true);
        }
        wifiOnly = builder.isWifiOnly();
        // If this throws, context stays null: retryDownload then never retries, and
        // checkNetworkAndStart skips the Wi-Fi check.
        try {
            context = RuntimeApplicationDelegate.getInstance().getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers ConnectionPreloader's client: on each call it wraps that client with monitoringNet
     * and raises the wrapper's dispatcher to 128 requests in all and 20 per host, without storing
     * it in sharedClient. Otherwise it builds sharedClient once with 30 s connect, write and read
     * timeouts, HTTP/1.1 only, RetryInterceptor(3), the same dispatcher limits, an optional disk
     * cache and, in the main process only, HttpDnsResolver for lookups.
     */
    public static OkHttpClient getHttpClient() {
        // Use preloaded OkHttpClient if available
        if (ConnectionPreloader.isPreloaded()) {
            OkHttpClient preloaded = ConnectionPreloader.getClient();
            if (preloaded != null) {
                OkHttpClient client = OkHttpClientBuilderFactory.monitoringNet(preloaded);
                if (client.dispatcher() != null) {
                    client.dispatcher().setMaxRequests(128);
                    client.dispatcher().setMaxRequestsPerHost(20);
                }
                return client;
            }
        }

        if (sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.addInterceptor(new RetryInterceptor(3));
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(128);
            dispatcher.setMaxRequestsPerHost(20);
            builder.dispatcher(dispatcher);
            OkHttpClientBuilderFactory.monitoringNet(builder);
            // HTTP 缓存
            Cache cache = createCache();
            if (cache != null) {
                builder.cache(cache);
            }
            if (RuntimeApplicationDelegate.getInstance().isMainProcess()) {
                // httpdns
                builder.dns(HttpDnsResolver.getInstance());
            }
            sharedClient = builder.build();
        }
        return sharedClient;
    }

    /**
     * Cache of at most 100 MiB (104,857,600 bytes) in "game_okhttp_cache" under the origin
     * activity's cache directory, or null while GameRuntime has no origin activity.
     */
    private static Cache createCache() {
        Context activity = GameRuntime.getInstance().getOriginActivity();
        if (activity == null) return null;
        File cacheDir = new File(activity.getCacheDir(), "game_okhttp_cache");
        return new Cache(cacheDir, 100 * 1024 * 1024); // 100MB
    }

    /**
     * 使用 {@link InspectorHttpConfig} 配置的 OkHttpClient。
     */
    public OkHttpClient getInspectorClient() {
        // The field is static although the method is not, so all tasks share one client. It is
        // derived from InspectorHttpConfig's client with the same timeouts, protocol and retry
        // interceptor as sharedClient. CacheInterceptor is added only if the LRU cache is enabled
        // at this first build; later changes to that setting do not reach the stored client.
        if (inspectorClient == null) {
            OkHttpClient.Builder builder =
                    InspectorHttpConfig.get().getOkHttpClient().newBuilder();
            builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.addInterceptor(new RetryInterceptor(3));
            if (DiskCacheManager.getInstance().isLruEnabled()) {
                builder.addInterceptor(new CacheInterceptor());
            }
            OkHttpClientBuilderFactory.monitoringNet(builder);
            inspectorClient = builder.build();
        }
        return inspectorClient;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * True only when z.a(zstdUrl) is false and zstdUrl ends with "zstd"; buildRequest then fetches
     * zstdUrl instead of url.
     */
    boolean isZstd() {
        if (!z.a(zstdUrl)) {
            return zstdUrl.endsWith("zstd") ? true : false;
        }
        return false;
    }

    public DownloadTask getTaskInfo() {
        return taskInfo;
    }

    public void start() {
        // checkParams runs before enqueue, so a bad url or path is reported without the task
        // entering DownloadManager2.
        if (!checkParams()) {
            return;
        }
        // 0: start now, 1: duplicated, 2: waiting for a free slot
        int result = DownloadManager2.enqueue(this);
        if (result == 0) {
            checkNetworkAndStart();
        } else if (result == 1) {
            // The running task with this id keeps its slot, so only this task is reported.
            taskInfo.setState(4);
            if (!postToMainThread) {
                dispatchFailed(7, "duplicate task");
            } else {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchFailed(7, "duplicate task");
                    }
                });
            }
        } else if (result == 2) {
            // No network check yet: DownloadManager2.onTaskFinished calls checkNetworkAndStart
            // once this task reaches the head of the waiting list.
            taskInfo.setState(1);
        }
    }

    /**
     * Only sets the flag. The notify methods, checkNetworkAndStart and RetryCallback turn it into
     * a cancellation when they next run, and RangeDownloadTask also checks it before writing each
     * buffer.
     */
    void cancel() {
        cancelled.set(true);
    }

    boolean isResumable() {
        return resumable;
    }

    /**
     * Failure codes are as follows. 1: z.a is true for the url or the save path. 2: an "internal"
     * scheme, an unparsable url or no host. 3: the save path is an existing directory or its
     * parent cannot be created. On success, host holds the url's host and the parent directory
     * exists.
     */
    private boolean checkParams() {
        if (z.a(url) || z.a(savePath)) {
            notifyFailed(1, "lack of params");
            LogUtils.logWtf("DownloadImpl", "url or path can not be null");
            return false;
        }
        LogUtils.logInfo("DownloadImpl", "checkParams url:" + url + " path:" + savePath);
        try {
            URI uri = new URI(url);
            host = uri.getHost();
            if ("internal".equalsIgnoreCase(uri.getScheme())) {
                notifyFailed(2, "url scheme not support");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed(2, "" + e.getMessage());
            return false;
        }
        if (z.a(host)) {
            notifyFailed(2, "url not format");
            LogUtils.logWtf("DownloadImpl", "url not format");
            return false;
        }
        File saveFile = new File(this.savePath);
        if (saveFile.isDirectory()) {
            notifyFailed(3, "should be file");
            LogUtils.logWtf("DownloadImpl", "should be file");
            return false;
        }
        try {
            // The parent is everything before the last '/', or before the last '\' when there is
            // no '/'. For "games/a/pkg.zip" the index is 7, so "games/a" is created if missing; a
            // path with neither separator needs no directory.
            int index = savePath.lastIndexOf("/");
            if (index == -1) {
                index = savePath.lastIndexOf("\\");
            }
            if (index >= 0) {
                String dirStr = savePath.substring(0, index);
                File dirFile = new File(dirStr);
                if (!dirFile.exists()) {
                    if (!dirFile.mkdirs()) {
                        throw new Exception("create path failed");
                    }
                }
            }
        } catch (Exception e) {
            notifyFailed(3, e.getMessage());
            LogUtils.logError("DownloadImpl", "create path failed", e);
            return false;
        }
        return true;
    }

    /**
     * Returns false when context is null or two retries are already used, so the caller reports
     * the failure itself. Otherwise it posts a fresh RetryCallback 300 ms later and returns true;
     * that callback later restarts the task or reports this code and msg. With retryCount starting
     * at 0, the first two calls retry and the third returns false.
     */
    protected boolean retryDownload(int code, String msg) {
        LogUtils.logInfo("DownloadImpl", "autoRetryDownload index:" + retryCount);
        if (context == null || retryCount >= 2) {
            return false;
        }
        retryCount++;
        retryRunnable = new CallbackRunnable(new RetryCallback(code, msg));
        // retry the task after a short delay.
        MainThread.postDelayed(retryRunnable, 300);
        return true;
    }

    protected void notifySuccess() {
        // A cancel that arrived during the transfer wins over success.
        if (cancelled.get()) {
            notifyCancelled();
            return;
        }
        LogUtils.logInfo("DownloadImpl", "callDownloadSuccess");
        taskInfo.setState(3);
        // The state is set and the slot freed before the listener runs, so DownloadManager2 may
        // already start the next waiting task on this thread.
        DownloadManager2.onTaskFinished(taskId);
        if (!postToMainThread) {
            dispatchSuccess();
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dispatchSuccess();
            }
        };
        MainThread.post(runnable);
    }

    private void dispatchSuccess() {
        if (listener != null) {
            listener.onDownloadSuccess(taskInfo);
        }
    }

    protected void notifyFailed(int code, String msg) {
        // Same order as notifySuccess: a pending cancel wins, then state 4 and the freed slot,
        // then the listener with code and msg.
        if (cancelled.get()) {
            notifyCancelled();
            return;
        }
        LogUtils.logInfo("DownloadImpl", "callDownloadFailed code:" + code + " msg:" + msg);
        taskInfo.setState(4);
        DownloadManager2.onTaskFinished(taskId);
        if (!postToMainThread) {
            dispatchFailed(code, msg);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dispatchFailed(code, msg);
            }
        };
        MainThread.post(runnable);
    }

    private void dispatchFailed(int code, String msg) {
        if (listener != null) {
            listener.onDownloadFailed(taskInfo, code, msg);
        }
    }

    protected void notifyProgress(final long soFar, final long total) {
        // Drops updates with an unknown total (-1) or with soFar past total.
        if (total == -1 || soFar > total) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // At most one update per 100 ms, but soFar == total always passes so the final value
        // reaches the listener. Example: after an update at 1000 ms, one at 1050 ms is dropped and
        // one at 1120 ms passes.
        if (soFar < total && Math.abs(now - lastProgressTime) <= 100) {
            return;
        }
        lastProgressTime = now;
        if (!postToMainThread) {
            dispatchProgress(soFar, total);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dispatchProgress(soFar, total);
            }
        };
        MainThread.post(runnable);
    }

    private void dispatchProgress(long soFar, long total) {
        if (listener != null) {
            listener.onDownloadProgress(taskInfo, soFar, total);
        }
    }

    protected void notifyCancelled() {
        // Reads no flag itself, so callers check cancelled before calling it; the slot is freed
        // before state 5 is set.
        LogUtils.logInfo("DownloadImpl", "callDownloadCancelled");
        DownloadManager2.onTaskFinished(taskId);
        taskInfo.setState(5);
        if (!postToMainThread) {
            dispatchCancelled();
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dispatchCancelled();
            }
        };
        MainThread.post(runnable);
    }

    private void dispatchCancelled() {
        if (listener != null) {
            listener.onDownloadCancelled(taskInfo);
        }
    }

    protected Request.Builder buildRequest(boolean useIdentity) {
        LogUtils.logInfo("DownloadImpl", "request builder download url  is " + (isZstd() ? zstdUrl : url));
        Request.Builder reqBuilder = new Request.Builder().url(isZstd() ? zstdUrl : url);
        // The bound i < size - 1 keeps an odd trailing entry from being read as a name without a
        // value; with 4 entries, pairs start at 0 and 2.
        for (int i = 0; i < headers.size() - 1; i += 2) {
            String key = headers.get(i);
            String value = headers.get(i + 1);
            reqBuilder.addHeader(key, value);
        }
        // The identity encoding is skipped when any entry, name or value, equals "Accept-Encoding"
        // exactly. Without it OkHttp asks for gzip and unzips the body itself, leaving no usable
        // content length for progress or range splitting.
        if (useIdentity && !headers.contains("Accept-Encoding")) {
            reqBuilder.addHeader("Accept-Encoding", "identity");
        }
        return reqBuilder;
    }

    /**
     * Reached from start(), from DownloadManager2.onTaskFinished while the manager's lock is held,
     * and from RetryCallback. A Wi-Fi-only task fails with code 8 when the network type is not 2;
     * the check is skipped without a context.
     */
    final void checkNetworkAndStart() {
        if (cancelled.get()) {
            notifyCancelled();
            return;
        }
        if (context != null && wifiOnly) {
            int connType = DeviceInfo.getNetworkType(context);
            // 2: wifi
            if (connType != 2) {
                notifyFailed(8, "net not wifi");
                return;
            }
        }
        taskInfo.setState(2);
        doDownload();
    }

    /**
     * Implementations must end with notifySuccess, notifyFailed or notifyCancelled, since only
     * those free the DownloadManager2 slot.
     */
    protected abstract void doDownload();

    /**
     * One instance per retryDownload call, so its poll counter starts at 0 each time. Each run
     * that gets past the counter and cancel checks restarts the task if a usable network exists,
     * else re-posts retryRunnable 300 ms later. After ten checks without a usable network, the
     * eleventh run (about 3.3 s after retryDownload) reports the original code and msg.
     */
    class RetryCallback implements CallbackRunnable.Callback {
        private int retrySubIndex;

        private int code;
        private String msg;

        public RetryCallback(int code, String msg) {
            this.code = code;
            this.msg = msg;
            this.retrySubIndex = 0;
        }

        @Override
        public void callback() {
            if (retrySubIndex >= 10) {
                notifyFailed(code, msg);
                return;
            }
            if (cancelled.get()) {
                notifyCancelled();
                return;
            }
            retrySubIndex++;
            int connType = DeviceInfo.getNetworkType(context);
            LogUtils.logInfo("DownloadImpl", "mRetryRunable ConnType:" + connType + " retrySubIndex:" + retrySubIndex);
            // 0: no network, 2: wifi
            if ((!wifiOnly && connType != 0) || (wifiOnly && connType == 2)) {
                taskInfo.setState(6);
                checkNetworkAndStart();
            } else {
                MainThread.postDelayed(retryRunnable, 300);
            }
        }
    }
}
