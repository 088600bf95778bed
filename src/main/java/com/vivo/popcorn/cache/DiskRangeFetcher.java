/*
 * Downloads one byte range of a remote file over HTTP into a local file at file.path() and, when
 * init was given a BufferStream, writes the same bytes into that stream in range order. startFetch
 * starts a FetchThread and queues a FetchTask through scheduleFetch. The thread splits each task
 * into blockSize pieces, runs one FetchInvoker thread per piece in parallel, and waits on a latch
 * until all of them finish. Invoker 0 writes as it reads; each later invoker fills a buffer and
 * writes only when the shared writeTurn counter reaches its index. The first HTTP response fills
 * in the file length and request end, records any redirect URL, and opens the speedMonitor latch
 * that release() waits on. After each task the thread reports success, then stops at the request
 * end, queues the next block (no stream), or updates the keep-alive position (stream).
 */
package com.vivo.popcorn.cache;

import android.text.TextUtils;

import com.vivo.mediabase.trace.TraceManager;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.base.sync.BooleanLatch;
import com.vivo.popcorn.config.ProxyConfig;
import com.vivo.popcorn.consts.StateDetail;
import com.vivo.popcorn.export.PlayerService;
import com.vivo.popcorn.export.proxycache.KeepAliveSwitch;
import com.vivo.popcorn.io.DataSource;
import com.vivo.popcorn.io.DataSourceFactory;
import com.vivo.popcorn.io.ValuePair;
import com.vivo.popcorn.io.buffer.BufferStream;
import com.vivo.popcorn.io.http.HttpDataSource;
import com.vivo.popcorn.io.http.HttpDataSpec;
import com.vivo.popcorn.options.CacheOptions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lifecycle: init sets the range and optional stream, startFetch runs it, and stop sets a flag
 * that the fetch thread and invokers poll. Range bookkeeping uses three segments: requestSegment
 * is the whole range wanted, pendingSegment is the last block queued, and cachedSegment ends at
 * the last byte confirmed written.
 */
public class DiskRangeFetcher implements CacheFetcher {
    private FetchListener listener;

    private long startTime = -1L;
    private long totalLength = -1L;

    /**
     * Option bag read by CacheOptions helpers and by key: the URL, headers, "keepAliveCtrl" and
     * "unique_key". A plain HashMap, filled through putAttribute and putAttributes.
     */
    private Map<String, Object> attributes = new HashMap<>();

    private FetchThread fetchThread;

    /**
     * Describes the target: path() is the local file written, uri() is the fallback download URL,
     * totalSize() seeds totalLength and appId() selects the settings.
     */
    private Files file;
    
    /**
     * Null means preload mode (see isPreload). The fetch thread closes it and sets it back to null
     * when it ends.
     */
    private BufferStream cacheWriter;

    private volatile boolean stopped;

    private volatile String realUrl;
    private KeepAliveSwitch keepAliveController;

    /**
     * Closed while a fetch thread runs and no response has arrived yet; opened again on the first
     * response and when the thread ends.
     */
    private BooleanLatch speedMonitor;

    /**
     * Its end is -1 while the file length is unknown; the first response fills it in.
     */
    private Segment requestSegment;
    private Segment pendingSegment;
    private Segment cachedSegment;

    /**
     * Piece size in bytes for the parallel invokers, and the unit for scheduling new blocks.
     */
    private int blockSize;

    public DiskRangeFetcher(Files file) {
        this.file = file;
        init(new Segment(0, -1), null);
        // -1 here counts as unknown length, which keeps scheduleFetch on its first-block path
        // until a response supplies it.
        totalLength = this.file.totalSize();
        speedMonitor = new BooleanLatch();
        // Open until a fetch starts, so release() of a fetcher never started returns at once.
        speedMonitor.set();
        blockSize = PlayerService.get(file.appId()).settings().getRequestConfig().getDownloadBlockSize();
    }

    @Override
    public synchronized void startFetch() {
        if (stopped) {
            return;
        }

        if (null == fetchThread || !fetchThread.isAlive()) {
            fetchThread = new FetchThread();
            speedMonitor.getAndClear();
            fetchThread.start();
        }
        scheduleFetch(requestSegment.start);
    }

    @Override
    public synchronized void stop() {
        if (stopped) {
            return;
        }

        stopped = true;
        KeepAliveSwitch keepAlive = getKeepAliveController();
        if (null != keepAlive) {
            keepAlive.disable();
        }
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * Preload means downloading to disk only. That is the case when init got no BufferStream, and
     * also once the fetch thread has closed the stream.
     */
    private boolean isPreload() {
        return cacheWriter == null;
    }

    /**
     * Resolved lazily from the "keepAliveCtrl" attribute. The result is cached only when the
     * attribute has the right type, so a later putAttribute can still supply it.
     */
    private KeepAliveSwitch getKeepAliveController() {
        if (null == this.keepAliveController) {
            Object ctrl = this.getAttribute("keepAliveCtrl");
            if (KeepAliveSwitch.class.isInstance(ctrl)) {
                this.keepAliveController = (KeepAliveSwitch) ctrl;
            }
        }

        return this.keepAliveController;
    }

    @Override
    public Segment getCachedSegment() {
        return cachedSegment;
    }

    @Override
    public FetchListener getListener() {
        return listener;
    }

    @Override
    public DataSource getDataSource() {
        return getHttpDataSource();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public long getElapsedTime() {
        return startTime > 0 ? System.currentTimeMillis() - startTime : 0;
    }

    @Override
    public boolean isRunning() {
        return null != fetchThread && fetchThread.isAlive();
    }

    @Override
    public void release() throws IOException {
        try {
            speedMonitor.await();
        } catch (Throwable throwable) {
            throw new IOException("INTERRUPTED_EXCEPTION", throwable);
        }
    }

    /**
     * Null until the fetch thread exists. After that it is the data source of the first invoker
     * that got a response, set in onResponse.
     */
    public HttpDataSource getHttpDataSource() {
        if (null != fetchThread) {
            return fetchThread.source;
        } else {
            return null;
        }
    }

    @Override
    public Segment getRequestSegment() {
        return requestSegment;
    }

    @Override
    public void init(Segment segment, BufferStream bufferStream) {
        this.requestSegment = segment;
        this.cacheWriter = bufferStream;
        this.pendingSegment = new Segment();
        pendingSegment.start = segment.start;
        pendingSegment.end = segment.start - 1L;

        this.cachedSegment = new Segment();
        this.cachedSegment.start = segment.start;
        this.cachedSegment.end = segment.start - 1L;
    }

    @Override
    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    private void scheduleFetch(long seekBytes) {
        // While the end or the file length is unknown, only the first block is queued. With start
        // 0 and blockSize 1000 that block is [0, 999]. A repeat call builds the same [0, 999],
        // sees 999 <= pendingSegment.end and returns, so the block is never queued twice.
        if (requestSegment.end == -1 || totalLength == -1) {
            long requestStart = requestSegment.start > 0 ? requestSegment.start : 0;
            long requestEnd = requestStart + blockSize - 1;
            final Segment nextSegment = new Segment(requestStart, requestEnd);

            if (nextSegment.end <= pendingSegment.end) {
                PlayerLog.info(TAG, "seg task already exist, base:" + requestSegment + ",seg:" + pendingSegment + ", is_preload: " + isPreload() + ",this:" + this);
                return;
            } else {
                pendingSegment = nextSegment;
                fetchThread.enqueue(new FetchTask(requestSegment, pendingSegment));
            }

            PlayerLog.info(TAG, "add seg task for get length end, base:" + requestSegment + ",seg:" + pendingSegment + ", is_preload: " + isPreload() + ",this:" + this);
            return;
        }

        // An invalid pending segment is only logged; scheduling continues.
        if (pendingSegment.invalidSize()) {
            PlayerLog.error(TAG, "invalid fetching, base:" + requestSegment + ",seg:" + pendingSegment + ",this:" + this);
        }

        // Nothing is queued while the bytes already scheduled, counted from requestSegment.start,
        // exceed seekBytes. With start 0 and pending end 999, seekBytes 999 returns (1000 > 999),
        // while seekBytes 1000 goes on to queue the next block.
        if (pendingSegment.end - requestSegment.start + 1 > seekBytes) {
            return;
        }

        if (pendingSegment.end == requestSegment.end) {
            PlayerLog.info(TAG, "seg task end, seg:" + requestSegment + ",this:" + this);
            return;
        }

        // Preload blocks are blockSize bytes and stream blocks are twice that, so each stream task
        // runs two invokers.
        int blockCount = isPreload() ? blockSize : blockSize * 2;

        long requestStart = pendingSegment.end + 1;
        long requestEnd = requestStart + blockCount - 1;

        // Clamp to the request end. For example, pending end 1999, request end 2499 and a
        // 2000-byte block give [2000, 3999], cut to [2000, 2499].
        if (requestSegment.end <= requestEnd) {
            requestEnd = requestSegment.end;
        }

        pendingSegment = new Segment(requestStart, requestEnd);
        PlayerLog.info(TAG, "add seg task end, base:" + requestSegment + ",seg:" + pendingSegment + ", is_preload: " + isPreload() + ",this:" + this);
        fetchThread.enqueue(new FetchTask(requestSegment, pendingSegment));
    }

    @Override
    public void putAttributes(Map<String, Object> attributes) {
        if (null == attributes) {
            return;
        }

        this.attributes.putAll(attributes);
    }

    @Override
    public void putAttribute(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (value == null) {
            this.attributes.remove(key);
        } else {
            this.attributes.put(key, value);
        }
    }

    public Object getAttribute(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return attributes.get(key);
    }

    private String getDiskKey() {
        // This app id is the key for PlayerService, ProxyConfig and the HTTP data spec.
        return CacheOptions.appIdOf(attributes);
    }

    public void scheduleFetch(int seekBytes) {
        scheduleFetch((long) seekBytes);
    }

    /**
     * Consumes FetchTasks one at a time. Each task runs to completion across all of its invokers
     * before the next one is polled.
     */
    private class FetchThread extends Thread {

        public HttpDataSource source;

        private BlockingQueue<FetchTask> taskQueue = new LinkedBlockingQueue<>();

        /**
         * Guarded by this thread's monitor. It makes only the first onResponse of the whole fetch
         * take effect, across all tasks.
         */
        private boolean notified;

        @Override
        public void run() {
            try {
                if (isStopped()) {
                    return;
                }

                if (null != listener) {
                    listener.onStart(DiskRangeFetcher.this);
                }
                while (true) {
                    if (isStopped()) {
                        break;
                    }

                    // The 2-second timeout lets the loop notice stop() even when no task arrives.
                    FetchTask task = taskQueue.poll(2, TimeUnit.SECONDS);
                    if (task == null) {
                        continue;
                    }

                    Segment segment = task.segment;
                    long size = segment.length();
                    // This is a ceiling division. A 2500-byte task with blockSize 1000 gives 3
                    // invokers, with pieces of 1000, 1000 and 500 bytes.
                    int fetchGroupSize = (int) (size % blockSize == 0 ? size / blockSize : size / blockSize + 1);

                    final CountDownLatch latch = new CountDownLatch(fetchGroupSize);
                    // Shared by this task's invokers. It holds the index allowed to write next, so
                    // blocks reach the stream in range order.
                    final AtomicInteger writeTurn = new AtomicInteger(0);
                    // Sums the bytes each invoker reports as written. It is compared with the task
                    // length after all invokers finish.
                    final AtomicLong totalRead = new AtomicLong(0);
                    // Holds the last error reported; any error at all fails the whole task after
                    // the latch opens.
                    final AtomicReference<Throwable> invokeException = new AtomicReference<>(null);

                    for (int index = 0; index < fetchGroupSize; index++) {
                        FetchInvoker invoker = new FetchInvoker(task, task.getSubSegment(index, fetchGroupSize, blockSize), index, writeTurn, new FetchCallback() {
                            @Override
                            public void onResponse(FetchInvoker invoker, long length, long fileLength, String realUrl) {
                                // Every invoker calls this on each successful open, including
                                // retries. The monitor and the notified flag mean only the first
                                // call updates the shared state.
                                synchronized (FetchThread.this) {
                                if (!notified) {
                                    PlayerLog.verbose(TAG, "notify file length:" + fileLength + ", this:" + DiskRangeFetcher.this);
                                    // Length fields change only when something is still unknown or
                                    // the request runs past the file. For example, fileLength 2500
                                    // with request [0, -1] gives end 2499 and totalLength 2500. A
                                    // request [0, 2999] is cut to end 2499.
                                    if (requestSegment.end == -1 || totalLength == -1 || (fileLength > 0 && requestSegment.end > fileLength)) {
                                        synchronized (requestSegment) {
                                            // 文件长度
                                            if (fileLength > 0) {
                                                if (totalLength == -1) {
                                                    totalLength = fileLength;
                                                }

                                                if (requestSegment.end == -1) {
                                                    requestSegment.end = fileLength - 1;
                                                }

                                                // The end is cut only when the file ends after the
                                                // request start; a start beyond the file leaves the
                                                // end unchanged.
                                                if (requestSegment.end + 1 > fileLength && fileLength > requestSegment.start) {
                                                    PlayerLog.error(TAG, "segment.end + 1 > total, this:" + DiskRangeFetcher.this);
                                                    requestSegment.end = fileLength - 1;
                                                }
                                            }
                                        }
                                    }

                                    source = invoker.dataSource;

                                    // Opening here lets release() return once the download is
                                    // known to be under way.
                                    speedMonitor.set();

                                    if (!TextUtils.isEmpty(realUrl)) {
                                        DiskRangeFetcher.this.realUrl = realUrl;
                                    }

                                    if (listener != null) {
                                        listener.onUrlChanged(DiskRangeFetcher.this);
                                        listener.onResume(DiskRangeFetcher.this);
                                    }

                                    notified = true;
                                }
                                }
                            }

                            @Override
                            public void onFinished(FetchInvoker invoker, long readCount, Throwable throwable) {
                                if (null != throwable) {
                                    invokeException.set(throwable);
                                }

                                totalRead.addAndGet(readCount);
                                latch.countDown();
                            }
                        });

                        invoker.start();
                    }

                    // Returns only after every invoker has called onFinished, including those that
                    // failed or stopped early.
                    latch.await();

                    Throwable throwable = invokeException.get();
                    if (null != throwable) {
                        throw new Exception("invoker exception", throwable);
                    }

                    // Success means every byte of the task was written. It also counts as success
                    // when the task ran past the file end and exactly the bytes up to that end
                    // were written. For example, totalLength 2500 with task [2000, 2999] needs 500
                    // bytes.
                    if (listener != null && (totalRead.get() == task.segment.length()
                            || (task.segment.end > 0 && totalLength > 0 && task.segment.end > totalLength && totalRead.get() == totalLength - segment.start))) {
                        cachedSegment.end = task.segment.end;
                        listener.onSuccess(DiskRangeFetcher.this);
                    }

                    // Ends the loop once the task reaches the request end; that end may have just
                    // been filled in by onResponse.
                    if (task.segment.end != -1 && task.segment.end >= task.parentSegment.end) {
                        break;
                    }

                    // In preload mode the thread chains the next block itself, passing the
                    // position just past this task.
                    if (!isStopped() && isPreload()) {
                        scheduleFetch(task.segment.end + 1);
                    }

                    if (!isPreload()) {
                        // With a stream, nothing else is queued here. The keep-alive controller is
                        // told the confirmed cached position instead.
                        KeepAliveSwitch keepAliveController = getKeepAliveController();
                        if (null != keepAliveController) {
                            long position = cachedSegment.end;
                            keepAliveController.canKeepAlive(position);
                            keepAliveController.keepAlive(position, false);
                        }
                    }
                }
            } catch (Exception e) {
                PlayerLog.warnWithThrowable(TAG, e.getMessage(), e);
                if (listener != null && !isStopped()) {
                    listener.onError(DiskRangeFetcher.this.asFetcher(), new StateDetail(1001, e));
                }
            } finally {
                // Opening the latch here lets release() return even when no response ever came.
                // The stream is taken and nulled before it is closed, so isPreload reports true
                // from then on.
                speedMonitor.set();
                BufferStream writer = cacheWriter;
                cacheWriter = null;
                Utils.closeQuietly(writer);

                if (isStopped()) {
                    if (null != listener) {
                        listener.onStop(DiskRangeFetcher.this.asFetcher());
                    }
                }

                if (null != listener) {
                    listener.onFinish(DiskRangeFetcher.this.asFetcher());
                }
                
                // The local file path is passed to the proxy cache cleaner of this app every time
                // the thread ends, after success, error or stop.
                PlayerService.get(getDiskKey())
                        .proxyCache()
                        .cleaner()
                        .clean(new File(file.path()));
            }
        }

        public void enqueue(FetchTask fetchTask) {
            if (null != taskQueue) {
                taskQueue.add(fetchTask);
            }
        }
    }

    /**
     * onResponse is called on each successful open of a request, and onFinished exactly once per
     * invoker from its finally block.
     */
    public interface FetchCallback {
        void onResponse(FetchInvoker invoker, long readCount, long fileLength, String realUrl);

        void onFinished(FetchInvoker invoker, long readCount, Throwable throwable);
    }

    /**
     * Downloads one sub-segment with up to 3 retries. A retry resumes after the bytes already read
     * and mutates segment.start to do so; startSegment keeps the original start for file offsets.
     */
    private class FetchInvoker extends Thread {

        FetchTask task;
        Segment segment;
        int index;

        private HttpDataSource dataSource;
        private HttpDataSpec dataSpec;
        /**
         * Each invoker opens its own RandomAccessFile and seeks to its own block start, so file
         * writes land at the right offsets in any order.
         */
        private RandomAccessFile file;

        private AtomicInteger writeTurn;
        FetchCallback callback;

        /**
         * Records status + 3000 for a non-2xx reply; for example, 404 becomes 3404.
         */
        private StateDetail errorState;

        FetchInvoker(FetchTask task, Segment segment, int index, AtomicInteger writeTurn, FetchCallback callback) {
            this.task = task;
            this.segment = segment;
            this.index = index;
            this.writeTurn = writeTurn;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Names the thread after the disk id and its segment, so log and thread dumps show
            // which piece it serves.
            Thread.currentThread().setName("Proxy_fetcher_invoker_" + CacheOptions.diskIdOf(attributes) + "_" + segment);
            long startTimeMillis = System.currentTimeMillis();
            Segment startSegment = segment.clone();
            int speed = -1;
            String connKey = null;
            long readByte = 0;
            long writtenByte = 0;
            Exception exception = null;
            try {
                errorState = null;
                ByteBuffer bb = null;
                long readCountPerRequest = 0;
                int retriedCount = 0;

                while (true) {
                    if (isStopped()) {
                        return;
                    }

                    boolean hasIOException = false;

                    // The previous request's source is closed before each retry opens a new one.
                    if (dataSource != null) {
                        dataSource.close();
                    }

                    // resume after the bytes already read by the previous request
                    long resumeStart = segment.start + readCountPerRequest;
                    // For example, with segment [3000, 3999], a first request that read 400 bytes
                    // before failing leads to a retry of [3400, 3999].
                    if (resumeStart < segment.end) {
                        segment.start = resumeStart;
                    }

                    readCountPerRequest = 0;

                    if (retriedCount > 0) {
                        PlayerLog.warn(TAG, "retry count:" + retriedCount + ",origin seg:" + startSegment + ",now seg:" + segment + ", this:" + DiskRangeFetcher.this);
                    }

                    //1. create data source & spec.
                    dataSource = DataSourceFactory.http();

                    //2. set DataSpec.
                    dataSpec = DataSourceFactory.Specs.http(getDiskKey());
                    dataSpec.setExtra(CacheOptions.extraOf(attributes));
                    dataSpec.setDiskId(CacheOptions.diskIdOf(attributes));

                    Map<String, String> headers = CacheOptions.headersOf(attributes);
                    String userAgent;
                    // A caller-supplied User-Agent header wins; otherwise the platform default for
                    // the real app id is used.
                    if (headers != null && headers.containsKey("User-Agent")) {
                        userAgent = headers.get("User-Agent");
                    } else {
                        String appId = ProxyConfig.get(getDiskKey()).getRealAppId();
                        userAgent = PlaySDKConfig.getInstance().getDefaultUserAgent(appId);
                    }
                    dataSpec.addHeader(new ValuePair("User-Agent", userAgent));

                    // URL precedence is the url attribute, then a redirect URL learned from an
                    // earlier response, then the file's own uri.
                    String url = CacheOptions.urlOf(attributes);
                    if (TextUtils.isEmpty(url)) {
                        url = realUrl;
                    }

                    if (TextUtils.isEmpty(url)) {
                        url = DiskRangeFetcher.this.file.uri();
                    }

                    dataSpec
                            .setUrl(url)
                            .setOffset(segment.start, segment.end);

                    Object _uniqueKey = getAttribute("unique_key");
                    // The trace key joins the unique_key attribute with this invoker's
                    // description.
                    connKey = _uniqueKey + "_" + this.toString();
                    if (String.class.isInstance(connKey)) {
                        TraceManager.getInstance().addPlaybackPathTrace(connKey, "d_be");
                    }

                    if (isStopped()) {
                        return;
                    }

                    //3. open data source.
                    dataSource.open(dataSpec);

                    //4. check status code.
                    int statusCode = dataSource.info().statusCode();
                    // Status 0 is retried through retryOrThrow. Any other status outside 200-299
                    // fails the invoker at once.
                    if (statusCode < 200 || statusCode > 299) {
                        errorState = new StateDetail(statusCode + 3000);

                        Exception connectError = new Exception("ConnectError " + statusCode + " " + dataSource.info().statusMessage() + " connkey " + connKey);
                        if (statusCode != 0) {
                            throw connectError;
                        }
                        retriedCount = retryOrThrow(connectError, retriedCount);
                        continue;
                    }

                    // A negative available or total size from the response fails the invoker
                    // without a retry.
                    if (dataSource.info().available() < 0 || dataSource.info().total() < 0) {
                        throw new Exception("error available " + dataSource.info().available() + " or error total " + dataSource.info().total() + " connKey " + connKey);
                    }

                    String realUrl = dataSource.info().url();
                    // A redirect URL is reported only when it is non-empty and differs from the
                    // URL requested.
                    if (TextUtils.isEmpty(realUrl) || TextUtils.isEmpty(url) || url.equals(realUrl)) {
                        realUrl = null;
                    }

                    if (callback != null) {
                        callback.onResponse(this, dataSource.info().available(), dataSource.info().total(), realUrl);
                    }

                    //5. read data source.
                    PlayerLog.info(TAG, "request appId " + getDiskKey() + " segment " + segment + " connKey " + connKey + " diskId:" + dataSpec.diskId() + ", this:" + DiskRangeFetcher.this);
                    // The stream is copied to a local here, so the fetch thread nulling the field
                    // does not affect writes already in progress.
                    BufferStream writer = cacheWriter;
                    byte[] buffer = new byte[BUF_SIZE];

                    if (index == 0) {
                        // the first invoker writes straight to disk and cache
                        writeFile(startSegment);
                        while (!isStopped()) {
                            int readCount;
                            try {
                                readCount = dataSource.read(buffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                retriedCount = retryOrThrow(e, retriedCount);
                                hasIOException = true;
                                break;
                            }

                            if (readCount <= 0) {
                                break;
                            }

                            if (writer != null) {
                                writer.write(buffer, 0, readCount);
                            }
                            file.write(buffer, 0, readCount);
                            writtenByte += readCount;
                            readByte = writtenByte;
                            readCountPerRequest += readCount;
                        }

                        if (!hasIOException) {
                            long time = System.currentTimeMillis() - startTimeMillis;
                            if (time != 0 && writtenByte != 0) {
                                // Bytes per millisecond, which is roughly the KB/s shown in the
                                // log; it stays -1 if no time passed or nothing was written.
                                speed = (int) (writtenByte / time);
                            }

                            if (isStopped()) {
                                PlayerLog.info(TAG, "write segment step1 return postion#1 when stoped, " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                                return;
                            }
                            PlayerLog.verbose(TAG, "write end segment step1 " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                        }
                    } else {
                        // later invokers buffer their block and wait for their turn to write it
                        ByteBuffer block;
                        if (bb != null) {
                            block = bb;
                            bb = null;
                        } else {
                            // A blockSize buffer always holds the whole piece, since getSubSegment
                            // never makes a piece longer than blockSize, and retries only fetch
                            // the rest of it.
                            block = ByteBuffer.wrap(new byte[blockSize]);
                        }

                        while (!isStopped()) {
                            int readCount;
                            try {
                                readCount = dataSource.read(buffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                retriedCount = retryOrThrow(e, retriedCount);
                                hasIOException = true;
                                break;
                            }

                            if (readCount <= 0) {
                                break;
                            }

                            block.put(buffer, 0, readCount);
                            readCountPerRequest += readCount;
                            readByte += readCount;
                        }

                        if (hasIOException) {
                            if (readCountPerRequest > 0) {
                                PlayerLog.error(TAG, "has data when error happend, buffer info:" + block.toString() + ", totalread:" + readByte + ",perread:" + readCountPerRequest);
                            }
                            // keep the partly filled block for the retry
                            bb = block;
                        } else {
                            if (isStopped()) {
                                //readCountPerRequest stoped not write to cache
                                PlayerLog.warn(TAG, "write segment step2 return postion#1 when stoped, " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                                return;
                            }

                            PlayerLog.verbose(TAG, "write segment step2 bb remaining: " + block.remaining() + " ," + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                            // The bytes actually buffered. A last piece shorter than blockSize
                            // leaves the rest of the buffer unused.
                            int perReadCount = blockSize - block.remaining();

                            long nowMillis = System.currentTimeMillis();
                            long time = nowMillis - startTimeMillis;
                            if (time != 0 && perReadCount != 0) {
                                speed = (int) (perReadCount / time);
                            }

                            // Waits in 1-second steps until writeTurn equals this index or the
                            // fetcher is stopped. Earlier invokers advance the turn in their
                            // finally blocks.
                            synchronized (writeTurn) {
                                while (true) {
                                    if (writeTurn.get() == index || isStopped()) {
                                        break;
                                    } else {
                                        PlayerLog.info(TAG, "wait to write segment " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                                        writeTurn.wait(1000);
                                    }
                                }
                            }

                            if (isStopped()) {
                                //readCountPerRequest stoped not write to cache
                                PlayerLog.warn(TAG, "write segment step2 return postion#2 when stoped, " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                                return;
                            }

                            // Seeks to the original piece start, so bytes buffered across retries
                            // land at the right offset.
                            writeFile(startSegment);
                            byte[] writeBytes = block.array();

                            if (writer != null) {
                                writer.write(writeBytes, 0, perReadCount);
                            }
                            file.write(writeBytes, 0, perReadCount);
                            writtenByte += perReadCount;
                            PlayerLog.verbose(TAG, "write end segment step2 " + segment + " connkey " + connKey + ", this:" + DiskRangeFetcher.this);
                        }
                    }

                    // A clean read ends the invoker; a read error loops back to retry from the
                    // resumed start.
                    if (!hasIOException) {
                        return;
                    }
                }
            } catch (Exception e) {
                // The error reaches the fetch thread through onFinished, where it fails the whole
                // task.
                exception = e;
                PlayerLog.warnWithThrowable(TAG, exception.getMessage(), exception);
                PlayerLog.warn(TAG, "invoker error totalRead " + readByte + " segment " + segment + " connkey " + connKey);
            } finally {
                // The turn is advanced here, once it reaches this index, even on error or stop,
                // so waiting invokers are released. onFinished reports the bytes written, not the
                // bytes read.
                Utils.closeQuietly(dataSource, file);
                synchronized (writeTurn) {
                    try {
                        while (writeTurn.get() < index && !isStopped()) {
                            writeTurn.wait(1000);
                        }
                    } catch (InterruptedException ignored) {
                        // The interrupt flag is restored, and the turn is still advanced so later
                        // invokers are not left waiting.
                        Thread.currentThread().interrupt();
                    }
                    PlayerLog.info(TAG, "notify to write segment " + segment + " connkey " + connKey + " speed " + speed + " KB/s, this:" + DiskRangeFetcher.this);
                    writeTurn.addAndGet(1);
                    writeTurn.notifyAll();
                }

                if (null != callback) {
                    callback.onFinished(this, writtenByte, exception);
                }
                Thread.currentThread().setName("Proxy_processRequest_WAITING");
            }
        }

        @Override
        public String toString() {
            return "FetchTaskInvoker{" +
                    "task=" + task +
                    ", seg=" + segment +
                    ", index=" + index +
                    '}';
        }

        private void writeFile(Segment segment) throws IOException {
            // The file and its parent directories are created if missing. The seek happens only on
            // first open, so a later call with another segment does not move the position.
            if (file == null) {
                File target = new File(DiskRangeFetcher.this.file.path());
                if (!target.exists()) {
                    target.getParentFile().mkdirs();
                    target.createNewFile();
                }
                file = new RandomAccessFile(DiskRangeFetcher.this.file.path(), "rw");
                file.seek(segment.start);
            }

        }

        /**
         * Returns the increased count while it is 3 or less, and throws the given exception on the
         * 4th failure. That allows one request plus up to 3 retries.
         */
        private int retryOrThrow(Exception exception, int retriedCount) throws Exception {
            retriedCount++;
            PlayerLog.warn(TAG, "addOrThrowException, retrycount:" + retriedCount + ", this:" + DiskRangeFetcher.this);
            if (retriedCount <= 3) {
                return retriedCount;
            }

            throw exception;
        }
    }

    /**
     * One queued block, paired with the request range it belongs to so the thread can tell when
     * the last block is done.
     */
    private class FetchTask {
        Segment parentSegment;
        Segment segment;

        public FetchTask(Segment parentSegment, Segment segment) {
            this.parentSegment = parentSegment;
            this.segment = segment;
        }

        /**
         * Piece index covers blockSize bytes from segment.start, and the last piece runs to
         * segment.end. For example, segment [2000, 4499] with blockSize 1000 and size 3 gives
         * [2000, 2999], [3000, 3999] and [4000, 4499]. A piece that is invalid or falls outside
         * the segment throws.
         */
        Segment getSubSegment(int index, int size, int blockSize) {
            long start = segment.start + blockSize * index;
            long end = index == size - 1 ? segment.end : start + blockSize - 1;
            Segment nextSegment = new Segment(start, end);

            if (!nextSegment.invalidSize() && nextSegment.in(segment)) {
                return nextSegment;
            }

            throw new IllegalArgumentException("invalid seg, invoke seg:" + nextSegment + ", seg:" + segment);
        }

        @Override
        public String toString() {
            return "FetcherTask{" +
                    "parent=" + parentSegment +
                    ", seg=" + segment +
                    '}';
        }
    }

    /**
     * Size of each read from the HTTP source, in bytes.
     */
    private static final int BUF_SIZE = 4096;
    private static final String TAG = "BytesRangeFetcherDisk";

    private DiskRangeFetcher asFetcher() {
        return this;
    }
}
