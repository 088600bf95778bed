/*
 * Downloads one byte range of a cached resource over HTTP on a background thread, writing each
 * chunk into the cache file at its own offset and, when one is supplied, into a BufferStream sink
 * that readers drain. init sets the requested segment and sink, startFetch launches a FetchThread,
 * and that thread reports each stage to the FetchListener. The volatile stopped flag is the only
 * way the shown code ends a fetch early, and the work gate lets release() wait until the thread
 * has opened its connection or ended. The app id, URL, headers and keep-alive control all come
 * from the shared extras map.
 */
package com.vivo.popcorn.cache;

import android.text.TextUtils;

import com.vivo.mediabase.trace.TraceManager;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.popcorn.options.CacheOptions;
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
import com.vivo.popcorn.io.connection.impl.OkHttpConnectorPool;
import com.vivo.popcorn.io.http.HttpDataSource;
import com.vivo.popcorn.io.http.HttpDataSpec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class DiskBytesFetcher implements CacheFetcher {
    /**
     * Current worker thread. It is replaced only when the previous one is no longer alive.
     */
    private FetchThread fetchThread;
    private Segment segment;
    /**
     * Range actually written so far. Its end starts one below its start and grows by each chunk,
     * so after 50 bytes from start 100 the end is 149.
     */
    private Segment fetchedSegment;
    private Files files;
    private BufferStream sink;
    private FetchListener listener;
    /**
     * Volatile because the fetch thread polls it between chunks while other threads set it. It is
     * never reset, so a stopped fetcher cannot be restarted.
     */
    private volatile boolean stopped;
    private BooleanLatch workGate;
    /**
     * Milliseconds timestamp taken when reading from the network begins. It stays -1 until then.
     */
    private long lastReadTime = -1;
    /**
     * Options shared with the thread, such as app id, URL, headers, disk id, keepAliveCtrl and
     * unique_key.
     */
    private Map<String, Object> extras = new HashMap<>();

    public DiskBytesFetcher(Files files) {
        this.files = files;
        // Starts with a segment of start 0 and end -1 and no sink until a caller runs init with
        // the real range.
        init(new Segment(0, -1), null);
        this.workGate = new BooleanLatch();
        // Open until a fetch starts, so release() of a fetcher never started returns at once.
        this.workGate.set();
    }

    @Override
    public synchronized void startFetch() {
        if (stopped) {
            return;
        }
        FetchThread thread = this.fetchThread;
        // A new thread starts only when none is alive. The gate is cleared so release() blocks until
        // the new thread opens its connection or ends.
        if (thread == null || !thread.isAlive()) {
            this.fetchThread = new FetchThread();
            this.workGate.getAndClear();
            this.fetchThread.start();
        }
    }

    /**
     * Only raises the flag and disables keep-alive. The running thread notices the flag at its
     * next loop check and exits, and a second call does nothing.
     */
    @Override
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        this.stopped = true;
        KeepAliveSwitch ctrl = getKeepAliveCtrl();
        if (ctrl != null) {
            ctrl.disable();
        }
    }

    @Override
    public Map<String, Object> getAttributes() {
        return this.extras;
    }

    public HttpDataSource getHttpSource() {
        FetchThread thread = this.fetchThread;
        if (thread != null) {
            return thread.source;
        }
        return null;
    }

    private KeepAliveSwitch keepAliveCtrl;

    /**
     * Lazily caches the keepAliveCtrl extra, but only when it is a KeepAliveSwitch. Until one is
     * found, every call looks it up again.
     */
    private KeepAliveSwitch getKeepAliveCtrl() {
        if (this.keepAliveCtrl == null) {
            Object extra = getExtra("keepAliveCtrl");
            if (KeepAliveSwitch.class.isInstance(extra)) {
                this.keepAliveCtrl = (KeepAliveSwitch) extra;
            }
        }
        return this.keepAliveCtrl;
    }

    /**
     * Each instance runs a single fetch of the current segment and then closes the sink, source
     * and file it used.
     */
    private class FetchThread extends Thread {
        private HttpDataSource source;
        private HttpDataSpec spec;
        private RandomAccessFile file;
        private StateDetail detail;

        @Override
        public void run() {
            try {
                if (isStopped()) {
                    return;
                }
                if (listener != null) {
                    listener.onStart(self());
                }
                fetchSegment();
            } catch (Exception e) {
                PlayerLog.warnWithThrowable("BytesFetcherDisk", e.getMessage(), e);
                PlayerLog.warn("BytesFetcherDisk", "exception segment " + segment + " fetched " + fetchedSegment);
                // No error is reported for a fetcher that was stopped, since the failure is then
                // expected from the interruption.
                if (listener != null && !DiskBytesFetcher.this.isStopped()) {
                    // A failed status stores its own detail before throwing, so that code is
                    // reported. Any other failure is reported as 1001 carrying the exception.
                    StateDetail error = detail != null ? detail.clone() :
                            new StateDetail(1001, e);
                    listener.onError(self(), error);
                }
            } finally {
                // Set in finally so release() returns even when opening the connection fails.
                workGate.set();
                BufferStream sink = DiskBytesFetcher.this.sink;
                // The sink is detached and closed when the thread ends, so a later init must
                // supply a new one.
                DiskBytesFetcher.this.sink = null;
                Utils.closeQuietly(sink, source, file);
                if (isStopped() && listener != null) {
                    listener.onStop(self());
                }
                // onFinish fires on every exit path, after onStop when the fetch was stopped.
                if (listener != null) {
                    listener.onFinish(self());
                }
                // 通知清理器缓存文件已更新。
                PlayerService.get(getAppId()).proxyCache().cleaner().
                        onFileUpdated(new File(files.path()));
            }
        }

        /**
         * Opens the ranged HTTP request and copies the body into the file and sink until the
         * stream ends or a stop arrives.
         */
        private void fetchSegment() throws Exception {
            this.detail = null;
            if (isStopped()) {
                return;
            }
            // Closes a source left from an earlier attempt before a new one is created.
            if (this.source != null) {
                this.source.close();
            }
            this.source = DataSourceFactory.http();
            this.spec = DataSourceFactory.Specs.http(getAppId());
            this.spec.setExtra(CacheOptions.getSpecExtra(extras));
            this.spec.setDiskId(CacheOptions.getDiskId(extras));
            Map<String, String> headers = CacheOptions.getHeaders(extras);
            // A caller-supplied User-Agent header wins; otherwise the SDK default for the real app
            // id is used.
            String ua = (headers != null && headers.containsKey("User-Agent")) ?
                    headers.get("User-Agent") : PlaySDKConfig.getInstance().getDefaultUserAgent(ProxyConfig.
                    get(getAppId()).getRealAppId());
            this.spec.addHeader(new ValuePair("User-Agent", ua));
            String specUri = CacheOptions.getUrl(extras);
            // Falls back to the cache file's own uri when no URL option is set.
            specUri = TextUtils.isEmpty(specUri) ? files.uri() : specUri;
            // The fetched range is reset to empty at the requested start, so progress counts only
            // bytes from this request.
            fetchedSegment.start = segment.start;
            fetchedSegment.end = fetchedSegment.start - 1;
            this.spec.setUrl(specUri).setOffset(segment.start, segment.end);
            if (listener != null) {
                listener.onUrlChanged(self());
            }
            String playbackPathKey = null;
            Object playbackKey = getExtra("unique_key");
            if (String.class.isInstance(playbackKey)) {
                playbackPathKey = (String) playbackKey;
                TraceManager.getInstance().addPlaybackPathTrace(playbackPathKey,
                        "d_be");
            }
            // Checked again just before the blocking open, so a stop that arrives during setup
            // avoids the connection.
            if (isStopped()) {
                return;
            }
            this.source.open(spec);
            // release() callers are released as soon as the connection opens, before the status is
            // checked.
            workGate.set();
            int statusCode = this.source.info().statusCode();
            // Only 2xx passes. A 404, for example, stores detail code 3404 and ends the fetch
            // through the exception path.
            if (statusCode < 200  ||
                statusCode > 299) {
                this.detail = new StateDetail(statusCode + 3000);
                throw new Exception("ConnectError " + statusCode + " " + this.source.info().statusMessage()
                        + " connkey " + playbackKey);
            }
            if (listener != null) {
                listener.onResume(self());
            }
            // Captured once; the success check at the end compares the fetched length with this
            // value.
            long available = this.source.info().available();
            if (this.source.info().available() < 0 || this.source.info().total() < 0) {
                throw new Exception("error available " + this.source.info().available()
                        + " or error total " + this.source.info().total() + " connKey " + playbackKey);
            }

            // Creates any missing parent directories and an empty file first, because opening in
            // "rw" mode needs the path to be creatable.
            if (this.file == null) {
                File file = new File(files.path());
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                this.file = new RandomAccessFile(files.path(), "rw");
                // Seeks to the segment start so downloaded bytes land at their absolute offset in
                // the cache file.
                this.file.seek(segment.start);
            }

            final byte[] buffer = new byte[4096];

            KeepAliveSwitch ctrl = getKeepAliveCtrl();
            PlayerLog.warn("BytesFetcherDisk", "request appId " + getAppId() + " segment " + segment + " fetched " + fetchedSegment
                    + " connKey " + playbackKey);
            // 记录开始读取网络数据的时间，用于 getElapsedTime()
            lastReadTime = System.currentTimeMillis();
            int read;
            BufferStream sink = DiskBytesFetcher.this.sink;
            // Each pass reads up to 4096 bytes. A zero or negative read is treated as the end of
            // the body.
            while (!isStopped()) {
                read = this.source.read(buffer);
                if (read <= 0) {
                    break;
                }
                // The sink is written before the file, so a reader draining the sink can see bytes
                // before they reach disk.
                if (sink != null) {
                    sink.write(buffer, 0, read);
                }
                file.write(buffer, 0, read);
                fetchedSegment.end += read;
                if (listener != null) {
                    listener.onProgress(self());
                }
                // The keep-alive decision is remade after every chunk from the newest fetched end
                // and passed to the connection pool for this source.
                boolean keepAlive = ctrl != null && ctrl.keepAlive(fetchedSegment.end, true);
                if (keepAlive) {
                    PlayerLog.verbose("BytesFetcherDisk", "keep alive  connkey " + playbackKey);
                }
                OkHttpConnectorPool.setKeepAlive(getAppId(), this.source, keepAlive);
            }
            //直接读不够的情况，不应该被认定为成功。
            PlayerLog.info("BytesFetcherDisk", "write end segment " + segment + " fetched " + fetchedSegment + " connkey " + playbackKey);
            // Success is reported only when all available bytes have arrived, whether or not a
            // stop came.
            if (listener != null && fetchedSegment.length() == available) {
                listener.onSuccess(self());
            }
        }
    }

    @Override
    public Segment getRequestSegment() {
        return this.segment;
    }

    @Override
    public Segment getCachedSegment() {
        return this.fetchedSegment;
    }

    @Override
    public FetchListener getListener() {
        return this.listener;
    }

    @Override
    public DataSource getDataSource() {
        return getHttpSource();
    }

    @Override
    public boolean isStopped() {
        return this.stopped;
    }

    /**
     * Time since reading from the network began, not since the last chunk, because lastReadTime is
     * set once per fetch. It is 0 before any fetch reads.
     */
    @Override
    public long getElapsedTime() {
        if (lastReadTime > 0) {
            return System.currentTimeMillis() - lastReadTime;
        }
        return 0;
    }

    @Override
    public boolean isRunning() {
        FetchThread thread = this.fetchThread;
        return thread != null && thread.isAlive();
    }

    /**
     * Blocks until the work gate opens: at once if no fetch was started, otherwise when the thread
     * opens its connection or finishes.
     */
    @Override
    public void release() throws IOException {
        try {
            this.workGate.await();
        } catch (Throwable e) {
            throw new IOException("INTERRUPTED_EXCEPTION", e);
        }
    }

    /**
     * Replaces the target range and sink and resets the fetched range to empty at the new start.
     * It must run before startFetch, because the thread reads these fields.
     */
    @Override
    public void init(Segment segment, BufferStream sink) {
        this.segment = segment;
        this.sink = sink;
        this.fetchedSegment = new Segment();
        fetchedSegment.start = segment.start;
        this.fetchedSegment.end = this.fetchedSegment.start - 1;
    }

    @Override
    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void putAttributes(Map<String, Object> extras) {
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    /**
     * An empty key is ignored and a null value removes the key, so callers can clear an option by
     * passing null.
     */
    @Override
    public void putAttribute(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return extras.get(key);
    }

    /**
     * The app id also selects the player service, proxy config and connection pool used by the
     * fetch.
     */
    private String getAppId() {
        return CacheOptions.getAppId(this.extras);
    }

    private DiskBytesFetcher self() {
        return this;
    }
}
