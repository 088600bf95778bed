/*
 * Downloads one URL over OkHttp into savePath, either as a plain file (zstd-decompressed when
 * isZstd is true) or, when skipVerify is set, into a disk LRU cache entry. doDownload first
 * decides whether the host supports byte-range resume. It checks the in-memory whitelistFlags
 * first, then the MMKV store in mode 2, and otherwise sends a "bytes=0-" probe whose response is
 * recorded but not saved. Once the answer is known it sends the real request, adding a Range
 * header to continue a partial file, and the async callback hands the response to
 * handleBodyResponse. The resumed field links doDownload to onFailure, so a failed resumed request
 * discards its partial file.
 */
package com.vivo.hybrid.game.utils.download;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.download.interceptor.DiskLruCache;
import com.vivo.hybrid.game.utils.download.interceptor.DownloadManager2;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;
import com.vivo.vzstd.ZstdInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SingleDownloadTask extends AbstractDownloadTask {

    private String logTag = "SingleDownloadImpl";

    /**
     * Persisted per-host resume flags. It is created only in mode 2 and stays null otherwise, so
     * every MMKV lookup and write is skipped in other modes.
     */
    private MMKV mmkv = null;
    /**
     * Set in doDownload and read on the network callback thread. It is true only when a Range
     * header asking for bytes after an existing partial file was added.
     */
    private boolean resumed;

    SingleDownloadTask(DownloadTaskBuilder builder) {
        super(builder);
        if (mode == 2) {
            mmkv = MMKVUtils.getDownloadResumeHostMMKV();
        }
    }

    @Override
    protected void doDownload() {
        final Request.Builder requestBuilder = buildRequest(true);

        // A whitelistFlags entry takes precedence over the MMKV entry, and either one means the
        // host is known and no probe is sent. Only mode 2 probes unknown hosts; in other modes an
        // unknown host keeps supportResume false, so any partial file is deleted below.
        boolean checkSupportResume = (mode == 2);
        boolean supportResume = false;
        if (whitelistFlags.containsKey(host)) {
            supportResume = whitelistFlags.get(host);
            checkSupportResume = false;
        } else if (mmkv != null && mmkv.containsKey(host)) {
            supportResume = mmkv.decodeBool(host,false);
            checkSupportResume = false;
        }

        long startOffset = 0;
        if (checkSupportResume) {
            // Probe request: a 206 reply shows that the server honours ranges, and
            // handleHeaderResponse records that instead of writing the body.
            requestBuilder.addHeader("Range", "bytes=0-");
        } else {
            File checkFile = new File(savePath);
            resumed = false;
            // With skipVerify the existing file is left alone and startOffset stays 0. A partial
            // file for a host without resume support, or of a zstd download, is deleted.
            if (checkFile.exists() && !skipVerify) {
                // Example: a 1000-byte partial file with resume support sends "Range:
                // bytes=1000-", and the write later appends from offset 1000. An empty file
                // (length 0) sends no Range and is rewritten from the start.
                startOffset = checkFile.length();
                if (!supportResume || isZstd()) {
                    checkFile.delete();
                    startOffset = 0;
                } else if (startOffset > 0) {
                    requestBuilder.addHeader("Range", "bytes=" + startOffset + "-");
                    resumed = true;
                }
            }
        }

        Call call;
        // Mode 4 goes through the inspector client instead of the regular one; either way the call
        // runs asynchronously through enqueue.
        if (mode == 4) {
            call = getInspectorClient().newCall(requestBuilder.build());
        } else {
            call = getHttpClient().newCall(requestBuilder.build());
        }

        // The anonymous callback can capture only effectively final locals, hence these copies.
        final boolean finalSupportResume = supportResume;
        final long finalStartOffset = startOffset;
        final boolean finalCheckSupportResume = checkSupportResume;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errMsg = "request failed";
                if (e != null) {
                    errMsg = e.getMessage();
                }
                try {
                    LogUtils.logInfo(logTag, "errMsg:" + errMsg);
                    if (resumed) {
                        final File checkFile = new File(savePath);
                        //错误不管什么原因 直接删掉当前文件
                        checkFile.delete();
                    }
                } catch (Exception ex) {
                    LogUtils.logError(logTag, "mAbsolutePath file delete. 416 range error", ex);
                }

                // retryDownload with code 4 gets the first chance, and the failure is reported
                // only when it declines.
                if (!retryDownload(4, errMsg)) {
                    notifyFailed(4, errMsg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A probe response carries no file data, so only its status is inspected. The
                // response is closed here after either branch.
                if (finalCheckSupportResume) {
                    handleHeaderResponse(response);
                } else {
                    handleBodyResponse(response, finalStartOffset, finalSupportResume);
                }
                FileUtils.closeQuietly(response);
            }
        });
    }


    /**
     * Records a 206 reply as resume support for this host in memory, and persists it to MMKV only
     * when keepPartial is set. A successful 200 records false. A non-2xx reply deletes any saved
     * file and fails with code 5.
     */
    private void handleHeaderResponse(Response response) {
        if (response.isSuccessful()) {
            whitelistFlags.put(host, response.code() == 206);
            if (keepPartial && mmkv != null) {
                mmkv.encode(host, response.code() == 206);

            }
            // whitelistFlags now holds this host, so a later doDownload for it skips the probe and
            // takes the body path.
            checkNetworkAndStart();
        } else {
            createCache();
            notifyFailed(5, "request header failed");
        }
    }

    private void handleBodyResponse(Response response, long startOffset, boolean supportResume) {
        // A failed status removes the file at savePath before reporting, so the next attempt
        // starts from an empty state.
        if (!response.isSuccessful()) {
            createCache();
            notifyFailed(5, "request download failed " + response.code());
            return;
        }

        final ResponseBody body = response.body();
        if (body == null) {
            notifyFailed(5, "request download null");
            return;
        }

        // Without a 206 the body is the whole file, so it is written from the start.
        if (startOffset > 0 && response.code() != 206) {
            startOffset = 0;
        }

        // Data is written only when threadCount is 1. skipVerify selects the disk cache; otherwise
        // the body goes to the file at savePath.
        if (threadCount == 1) {
            if (skipVerify) {
                writeWithDiskCache(startOffset, response);
            } else {
                writeToFile(startOffset, supportResume, body);
            }
        }
    }

    /**
     * Only deletes the file at savePath if it exists. A delete failure is logged and otherwise
     * ignored.
     */
    private void createCache() {
        LogUtils.logInfo(logTag, "deleteCacheIfNeed");
        try {
            final File saveFile = new File(savePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, "deleteCacheIfNeed error", e);
        }
    }

    private void writeWithDiskCache(long startOffset, Response response) {
        // CacheInterceptor adds "gameCache: true" to responses it served from its cache. Such a
        // body is treated as already stored and reported as a success without being written.
        String cachedHeader = response.header("gameCache");
        if (TextUtils.equals(cachedHeader, "true")) {
            LogUtils.logInfo("IOkHttpCache", " has cache header path = " + savePath);
            notifySuccess();
            return;
        }

        boolean success = false;
        File file = new File(savePath);
        DiskLruCache.DiskLruCacheEditor edit = null;
        try {
            DownloadManager2.ResponseCacheWriter responseCacheWriter = new DownloadManager2.ResponseCacheWriter(response);
            DiskLruCache diskLruCache = DiskCacheManager.getInstance().getDiskLruCache();
            if (diskLruCache == null) {
                throw new Exception("diskLruCache is null");
            }
            // The entry key is the file name of savePath, not its full path. A missing cache or a
            // null editor is turned into an exception and goes to handleException.
            edit = diskLruCache.edit(file.getName());
            if (edit == null) {
                throw new RuntimeException(" editor is null");
            }
            responseCacheWriter.setEditor(edit);
            // Body bytes go to stream index 1 of the entry. The entry is committed only after the
            // whole body was written without cancellation.
            OutputStream outputStream = edit.newOutputStream(1);
            success = writeStream(startOffset, response.body(), outputStream);
            if (success) {
                edit.commit();
                notifySuccess();
            }
            diskLruCache.flush();
        } catch (Exception e) {
            handleException(e);
        }
        // Any failed or cancelled write, including one that threw, aborts the edit so that no
        // half-written entry is kept.
        if (edit != null && !success) {
            try {
                edit.abort();
            } catch (Exception e) {
                LogUtils.logError(logTag, " edit.abort error", e);
            }
        }
    }

    /**
     * Creates parent directories and the file as needed. The file is opened in append mode only
     * when startOffset > 0 (a 206 continuation) and is truncated otherwise. On failure the file is
     * deleted only when the host lacks resume support, so a resumable partial file survives for
     * the next attempt.
     */
    private void writeToFile(long startOffset, boolean supportResume, ResponseBody body) {
        boolean success = false;
        File file = new File(savePath);
        try {
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.createNewFile()) {
                    throw new Exception("create file failed");
                }
            }
            if (isZstd()) {
                success = writeZstd(startOffset, body, new FileOutputStream(file, startOffset > 0));
            } else {
                success = writeStream(startOffset, body, new FileOutputStream(file, startOffset > 0));
            }
            if (success) {
                notifySuccess();
            }
        } catch (Exception e) {
            handleException(e);
        }
        if (!supportResume && !success) {
            file.delete();
        }
    }

    /**
     * Decompresses the body chunk by chunk with decodeToStream, which writes decoded output to
     * outputStream and returns -1 at the end. Each returned len is added to the progress.
     * Cancellation is checked before each chunk. Any exception is rethrown as a new Exception with
     * a fixed message, and both streams are closed whatever the outcome.
     */
    private boolean writeZstd(long startOffset, ResponseBody body, OutputStream outputStream) throws Exception {
        final byte[] inBuffer = new byte[64 * 1024];
        final byte[] outBuffer = new byte[64 * 1024];
        long totalProgress = startOffset;
        ZstdInputStream bufferedInputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = body.byteStream();
            final long totalSize = body.contentLength() + totalProgress;
            bufferedInputStream = new ZstdInputStream(inputStream);
            while (!cancelled.get()) {
                int len = bufferedInputStream.decodeToStream(inBuffer, outBuffer, outputStream);
                if (len == -1) {
                    outputStream.flush();
                    return true;
                }
                totalProgress += len;
                notifyProgress(totalProgress, totalSize);
            }
            notifyCancelled();
            return false;
        } catch (Exception e) {
            throw new Exception(" zstd writeOutputStream error");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }

            } catch (IOException e) {
                LogUtils.logVerbose(logTag, "zstd close input error", e);
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.logVerbose(logTag, "zstd close output error", e);
                }
            }
        }
    }

    /**
     * Copies 2 KB at a time and reports progress as startOffset plus the bytes written, against
     * startOffset plus contentLength. For example, resuming at 1000 with a 500-byte body reports
     * 1000 to 1500 of 1500. Cancellation stops the loop before the next chunk is written and
     * returns false after notifyCancelled. Both streams are closed in finally.
     */
    private boolean writeStream(long startOffset, ResponseBody body, OutputStream outputStream) throws Exception {
        byte[] buf = new byte[2048];
        int len = 0;
        InputStream inputStream = null;
        try {
            inputStream = body.byteStream();
            final long totalSize = body.contentLength() + startOffset;
            long totalProgress = startOffset;

            while ((len = inputStream.read(buf)) != -1) {
                if (!cancelled.get()) {
                    outputStream.write(buf, 0, len);
                    totalProgress += len;
                    notifyProgress(totalProgress, totalSize);
                } else {
                    notifyCancelled();
                    return false;
                }
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logVerbose(logTag, "close input error", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.logVerbose(logTag, "close output error", e);
                }
            }
        }
    }

    /**
     * retryDownload with code 6 gets the first chance; the error is logged and reported only when
     * it declines.
     */
    private void handleException(Exception e) {
        if (!retryDownload(6, e.getMessage())) {
            LogUtils.logError(logTag, " download error ", e);
            notifyFailed(6, e.getMessage());
        }
    }
}
