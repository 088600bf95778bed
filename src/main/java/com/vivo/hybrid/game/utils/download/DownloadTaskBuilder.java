/*
 * Collects download settings through chained setters, many of them alias names that forward to one
 * setter, and turns them into a task. createTask picks RangeDownloadTask for mode 3 and
 * SingleDownloadTask otherwise, passing this builder to the task's constructor, which reads the
 * values. build() and prepare() only create the task; start() also wraps task.start() in a
 * runnable stored on the returned record. Instances come from DownloadManager2, since the
 * constructor is package-private.
 */
package com.vivo.hybrid.game.utils.download;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskBuilder {
    private String taskId;
    private String url;
    private String savePath;
    private DownloadListener2 listener;
    private boolean resumable = false;
    /**
     * The default 2 yields a SingleDownloadTask.
     */
    private int mode = 2;
    /**
     * Alternating trimmed names and values.
     */
    private List<String> headers = new ArrayList<>();
    /**
     * Copied into AbstractDownloadTask's static whitelistFlags when a task is constructed.
     */
    private List<String> whitelistHosts = new ArrayList<>();
    private String tag;
    private boolean keepPartial = false;
    private boolean skipVerify = false;
    private boolean postToMainThread = false;
    private int threadCount = 1;
    /**
     * No method here changes it, so DownloadManager2 queues a task built here once more than 3
     * tasks are active.
     */
    private int maxConcurrent = 3;
    private boolean wifiOnly = false;
    private String zstdUrl = "";

    DownloadTaskBuilder(String taskId) {
        this.taskId = taskId;
    }

    public DownloadTaskBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTaskBuilder setZstdUrl(String zstdUrl) {
        this.zstdUrl = zstdUrl;
        return this;
    }

    public DownloadTaskBuilder setPath(String path) {
        this.savePath = path;
        return this;
    }

    public DownloadTaskBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public DownloadTaskBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public DownloadTaskBuilder setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public DownloadTaskBuilder addHeader(String key, String value) {
        // Both parts are checked with z.a before anything is added, so the list grows only by
        // whole pairs and names and values stay aligned for buildRequest.
        if (!z.a(key) && !z.a(value)) {
            headers.add(key.trim());
            headers.add(value.trim());
        }
        return this;
    }

    public DownloadTaskBuilder addWhitelistHost(String host) {
        // Hosts for which z.a is true are skipped.
        if (!z.a(host)) {
            whitelistHosts.add(host);
        }
        return this;
    }

    public DownloadTaskBuilder setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTaskBuilder setKeepPartial(boolean keepPartial) {
        this.keepPartial = keepPartial;
        return this;
    }

    public DownloadTaskBuilder setSkipVerify(boolean skipVerify) {
        this.skipVerify = skipVerify;
        return this;
    }

    public DownloadTaskBuilder setPostToMainThread(boolean postToMainThread) {
        this.postToMainThread = postToMainThread;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return savePath;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public boolean isResumable() {
        return resumable;
    }

    public int getMode() {
        return mode;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    /**
     * Returns the live list; the task constructor copies it with addAll.
     */
    public List<String> getHeaders() {
        return headers;
    }

    public List<String> getWhitelistHosts() {
        return whitelistHosts;
    }

    public String getTag() {
        return tag;
    }

    public boolean isKeepPartial() {
        return keepPartial;
    }

    public boolean isSkipVerify() {
        return skipVerify;
    }

    public String getZstdUrl() {
        return zstdUrl;
    }

    public boolean isPostToMainThread() {
        return postToMainThread;
    }

    public AbstractDownloadTask createTask() {
        // mode 3 downloads in ranges, every other mode uses a single request
        if (mode == 1 || mode == 2) {
            // The task constructor runs here, so whitelist hosts reach the shared whitelistFlags
            // map even if the task is never started.
            return new SingleDownloadTask(this);
        } else if (mode == 3) {
            return new RangeDownloadTask(this);
        }
        return new SingleDownloadTask(this);
    }

    /** The same builder for the url; build() then makes the task. */
    public DownloadTaskBuilder createTask(String url) {
        return setUrl(url);
    }

    public DownloadTaskBuilder url(String url) {
        return setUrl(url);
    }

    public DownloadTaskBuilder compressUrl(String zstdUrl) {
        return setZstdUrl(zstdUrl);
    }

    public DownloadTaskBuilder setFilePath(String path) {
        return setPath(path);
    }

    public DownloadTaskBuilder setSavePath(String path) {
        return setPath(path);
    }

    public DownloadTaskBuilder savePath(String path) {
        return setPath(path);
    }

    public DownloadTaskBuilder setHost(String host) {
        // Appends to the whitelist host list; each call adds one more host.
        return addWhitelistHost(host);
    }

    public DownloadTaskBuilder domain(String host) {
        return addWhitelistHost(host);
    }

    public DownloadTaskBuilder listener(DownloadListener2 listener) {
        return setListener(listener);
    }

    public DownloadTaskBuilder setType(int mode) {
        return setMode(mode);
    }

    public DownloadTaskBuilder type(int mode) {
        return setMode(mode);
    }

    public DownloadTaskBuilder setResumable(boolean resumable) {
        // A resumable task makes DownloadManager2.enqueue cancel all active tasks and clear its
        // queue.
        this.resumable = resumable;
        return this;
    }

    public DownloadTaskBuilder resumable(boolean resumable) {
        return setResumable(resumable);
    }

    /** A download through the LRU disk cache (SingleDownloadTask writes it with the cache). */
    public DownloadTaskBuilder setUseLruCache(boolean useLruCache) {
        return setSkipVerify(useLruCache);
    }

    /** An overwriting download does not keep a partial file of an earlier try. */
    public DownloadTaskBuilder overwrite(boolean overwrite) {
        return setKeepPartial(!overwrite);
    }

    /** A background download reports on its own thread, not the main thread. */
    public DownloadTaskBuilder setBackground(boolean background) {
        return setPostToMainThread(!background);
    }

    /**
     * Kept with the builder: the queue takes tasks in arrival order, a task retries a failed
     * download, and no task shows a notification, whatever these say.
     */
    public DownloadTaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadTaskBuilder setBatchCache(boolean batchCache) {
        this.batchCache = batchCache;
        return this;
    }

    public DownloadTaskBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    private boolean showNotification;

    /** The task, made and not started. */
    public AbstractDownloadTask prepare() {
        return createTask();
    }

    public DownloadTaskBuilder setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    private int priority;
    private boolean batchCache;
    private boolean allowRetry = true;

    public AbstractDownloadTask build() {
        // Each call makes a new task from the current settings.
        return createTask();
    }

    /** Makes the task and hands back its record; the record's execute() sends it. */
    public DownloadTask start() {
        // The task is created now, but checkParams and queueing happen only when the record's
        // starter runs.
        final AbstractDownloadTask task = createTask();
        DownloadTask info = task.getTaskInfo();
        info.setStarter(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
        return info;
    }
}
