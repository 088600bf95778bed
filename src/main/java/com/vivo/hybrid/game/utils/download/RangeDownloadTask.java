/*
 * Downloads into savePath with HTTP Range requests. A first open-ended request learns the length;
 * when the server answers 206 for at least 2 MiB, that response is dropped for two half-range
 * requests that write concurrently into the same file at their own offsets. Shared counters merge
 * the parts' reports: progress sums both parts' bytes, and only the last part to finish reports
 * success. Only the first failure is reported, and it stops the other part's writing; cancellation
 * is reported once every part has seen it.
 */
package com.vivo.hybrid.game.utils.download;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RangeDownloadTask extends AbstractDownloadTask {
    /**
     * Static, so progress reports of all range tasks are serialized on one lock.
     */
    private static final byte[] LOCK = new byte[0];
    private AtomicBoolean failedOnce = new AtomicBoolean(false);
    private AtomicInteger finishedParts = new AtomicInteger(0);
    private AtomicInteger cancelledParts = new AtomicInteger(0);
    /**
     * 1 until the first response splits the file, then 2.
     */
    private AtomicInteger totalParts = new AtomicInteger(1);
    private AtomicLong totalLength = new AtomicLong(0);
    /**
     * Bytes written by all parts together, used as progress numerator.
     */
    private AtomicLong downloadedBytes = new AtomicLong(0);

    RangeDownloadTask(DownloadTaskBuilder builder) {
        super(builder);
    }

    @Override
    protected void doDownload() {
        // "bytes=0-" asks for the whole file while still letting a range-capable server answer
        // 206.
        requestRange(true, 0, -1);
    }

    private void requestRange(final boolean firstPart, long part, long partEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("bytes=");
        sb.append(part);
        sb.append("-");
        // A negative partEnd leaves the range open-ended.
        if (partEnd >= 0) {
            sb.append(partEnd);
        }
        Request.Builder builder = buildRequest(true);
        builder.addHeader("Range", sb.toString());
        Request request = builder.build();
        Call call = getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors may retry with code 4; HTTP error statuses fail with code 5
                // without retrying.
                String msg = e != null ? e.getMessage() : "request failed";
                if (!retryDownload(4, msg)) {
                    notifyFailed(4, msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response){
                if (!response.isSuccessful()) {
                    FileUtils.closeQuietly(response);
                    notifyFailed(5, "request download failed");
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    FileUtils.closeQuietly(response);
                    notifyFailed(5, "request download null");
                    return;
                }
                long httpContentLength = body.contentLength();
                // Only the first response sets the total; a part's length covers just its own
                // range.
                if (firstPart) {
                    totalLength.set(httpContentLength);
                }
                // For 10,000,000 bytes, bytesPerPart is 5,000,000: part 0 asks for bytes
                // 0-4,999,999 and part 1 for 5,000,000-10,000,000, each written from its start
                // offset.
                if (firstPart && response.code() == 206 && httpContentLength >= 2 * 1024 * 1024) {
                    // Enable multi-thread download only when the file size is at least 2M.
                    totalParts.set(2);
                    long bytesPerPart = httpContentLength / 2;
                    for (int i = 0; i < 2; i++) {
                        long startLoc = i * bytesPerPart;
                        long endLoc = i == 1 ? httpContentLength : startLoc + bytesPerPart - 1;
                        requestRange(false, startLoc, endLoc);
                    }
                    // The first response's body is closed unread; its bytes arrive again through
                    // the two parts.
                    FileUtils.closeQuietly(response);
                } else {
                    // No split: the whole body is written from offset part, which is 0 for the
                    // first request.
                    writeToFile(body, part);
                }
            }
        });
    }

    /**
     * Mode "rwd" writes each update of the file's content to the device synchronously. Before
     * writing each buffer of up to 4096 bytes, the loop checks cancel, which counts this part as
     * cancelled, and failedOnce, which stops quietly because the failure is already reported.
     * Reaching end of stream counts one finished part; a read or write exception may retry with
     * code 6.
     */
    private void writeToFile(ResponseBody body, long currentLength) {
        byte[] buffer = new byte[4096];
        int bytesRead;

        InputStream is = null;
        RandomAccessFile file = null;
        try {
            File saveFile = new File(savePath);
            file = new RandomAccessFile(saveFile, "rwd");
            file.seek(currentLength);
            is = body.byteStream();
            while (true) {
                bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                if (cancelled.get()) {
                    notifyCancelled();
                    return;
                }
                if (failedOnce.get()) {
                    return;
                }
                file.write(buffer, 0, bytesRead);
                // The shared counter lets both parts report against one total.
                long totalBytes = downloadedBytes.addAndGet(bytesRead);
                notifyProgress(totalBytes, totalLength.get());
            }
            notifySuccess();
        } catch (Exception e) {
            if (!retryDownload(6, e.getMessage())) {
                e.printStackTrace();
                notifyFailed(6, e.getMessage());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logVerbose("DownloadImpl", "close input error", e);
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    LogUtils.logVerbose("DownloadImpl", "close output error", e);
                }
            }
        }
    }

    @Override
    protected void notifySuccess() {
        // With two parts, the first finish returns 1 and is ignored; the second returns 2 and
        // reports success.
        int partCount = finishedParts.addAndGet(1);
        if (partCount == totalParts.get()) {
            super.notifySuccess();
        }
    }

    @Override
    protected void notifyFailed(int code, String msg) {
        // compareAndSet lets only the first failing part through; the flag also ends the other
        // part's write loop.
        if (failedOnce.compareAndSet(false, true)) {
            super.notifyFailed(code, msg);
        }
    }

    @Override
    protected void notifyProgress(long soFar, long total) {
        // Both parts call this from their own threads; the lock keeps the base class's throttle
        // timestamp consistent.
        synchronized (LOCK) {
            super.notifyProgress(soFar, total);
        }
    }

    @Override
    protected void notifyCancelled() {
        // Each part that sees the flag counts once; the listener hears when the count reaches
        // totalParts.
        int partCount = cancelledParts.addAndGet(1);
        if (partCount == totalParts.get()) {
            super.notifyCancelled();
        }
    }
}
