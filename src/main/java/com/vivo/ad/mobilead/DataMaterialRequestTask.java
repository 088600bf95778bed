/*
 * Downloads an ad's material files on worker threads and reports once to a listener whether all of
 * them are now cached. Callers build the task with create and the chained setters, then run it.
 * run picks the explicit URL list or the model's own material URLs, adds the extra material URL
 * when the model has one, drops URLs that are already cached and starts one download per remaining
 * URL. A CountDownLatch sized to that count lets run wait, bounded by timeoutMillis, while workers
 * add to the shared byte total and success count under the task's lock. Listener callbacks are
 * posted through TaskExecutor.post rather than called on the running thread.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataMaterialRequestTask implements Runnable {
    private AdItem2 adModel;
    private DataMaterialListener listener;
    private CountDownLatch latch;
    private List<String> materialUrls;
    /**
     * Holds the error from whichever failed download or interruption wrote last; its code and
     * message replace the default failure report.
     */
    private AdException lastError;
    private int successCount = 0;
    /**
     * Upper bound for the latch wait; if it is left unset it is 0, and the wait returns at once.
     */
    private long timeoutMillis;
    private long downloadedBytes;

    @Override
    public void run() {
        final long startTime = System.currentTimeMillis();
        List<String> dataMaterialUrls = new ArrayList<>();
        List<String> list = this.materialUrls;
        // A non-empty explicit list takes precedence over the model's URLs; the two are never
        // merged.
        if (list == null || list.isEmpty()) {
            AdItem2 adItem = this.adModel;
            if (adItem != null && adItem.getMaterialData() != null && this.adModel.getMaterialData().getUrls() != null && this.adModel.getMaterialData().getUrls().size() > 0) {
                dataMaterialUrls.addAll(this.adModel.getMaterialData().getUrls());
            }
        } else {
            dataMaterialUrls.addAll(this.materialUrls);
        }
        // With no URLs at all, the listener gets an error with no token or request ID and a
        // duration of 0.
        if (dataMaterialUrls.size() == 0) {
            if (this.listener != null) {
                TaskExecutor.post(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        AdError error = new AdError(40219, "没有广告素材，建议重试", null, null);
                        DataMaterialRequestTask.this.listener.onError(error, 0L);
                    }
                });
                return;
            }
            return;
        }
        AdItem2 adItem2 = this.adModel;
        // The extra material is added after the emptiness check, so it cannot on its own make the
        // task proceed.
        if (adItem2 != null && adItem2.hasExtraMaterial()) {
            String strUrl = AdActionUtils.getExtraMaterialUrl(this.adModel);
            if (!TextUtils.isEmpty(strUrl)) {
                dataMaterialUrls.add(strUrl);
            }
        }
        // Only URLs not yet cached are downloaded; if none remain, the else branch marks the model
        // cached and reports success straight away.
        final List<String> cacheUrls = AdInfoParser.getInstance().filterUncachedUrls(dataMaterialUrls);
        if (cacheUrls != null && cacheUrls.size() != 0) {
            // One count per download, so the latch opens when every worker has finished, whether
            // or not it succeeded.
            this.latch = new CountDownLatch(cacheUrls.size());
            for (final String url : cacheUrls) {
                TaskExecutor.execute(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        DownloadRequest request = new DownloadRequest(url, AdInfoParser.getInstance().getCachePath(url), DataMaterialRequestTask.this.adModel.getAdId(), null);
                        HttpRequestExecutor httpRequestExecutor = new HttpRequestExecutor(request);
                        try {
                            try {
                                // Makes up to 4 attempts; the URL is marked cached and counted
                                // only if no AdException escapes.
                                httpRequestExecutor.requestWithRetry(4);
                                AdInfoParser.getInstance().markCached(url);
                                // Several workers update these totals at the same time, so both
                                // changes happen under the task's lock.
                                synchronized (DataMaterialRequestTask.this) {
                                    DataMaterialRequestTask.this.downloadedBytes += request.getDownloadedSize();
                                    DataMaterialRequestTask.this.successCount++;
                                }
                            } catch (AdException aex) {
                                Logger.error("SafeRunnable", "download md error " + aex.getErrorMessage());
                                DataMaterialRequestTask.this.lastError = aex;
                            }
                            DataMaterialRequestTask.this.latch.countDown();
                        } catch (Throwable th) {
                            DataMaterialRequestTask.this.latch.countDown();
                            throw th;
                        }
                    }
                });
            }
            // Waits for all downloads, then reports success only if every one of them succeeded.
            try {
                // If the timeout passes first, the finally block sees fewer successes than URLs
                // and reports an error; for example, 2 of 3 downloaded gives onError.
                this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error("DataMaterialRequestTask", e.getMessage());
                Thread.currentThread().interrupt();
                this.lastError = new AdException(402110, "素材加载超时");
            } finally {
                AdItem2 adItem = this.adModel;
                if (adItem != null) {
                    adItem.setDownloadedSize(this.downloadedBytes);
                }
                if (this.successCount == cacheUrls.size()) {
                    // Reset so that running the same task again counts from zero.
                    this.successCount = 0;
                    if (this.listener != null) {
                        TaskExecutor.post(new SafeRunnable() {
                            @Override
                            public void safelyRun() {
                                DataMaterialRequestTask.this.listener.onSuccess(DataMaterialRequestTask.this.adModel);
                            }
                        });
                    }
                } else if (this.listener != null) {
                    // The default code and message are used when no download or interruption
                    // recorded an error.
                    int errCode = 40214;
                    String errMsg = "下载广告素材失败，请检查网络是否良好，是否具有文件存储权限";
                    if (this.lastError != null) {
                        errMsg = this.lastError.getErrorMessage();
                        errCode = this.lastError.getErrorCode();
                    }
                    final AdError error = new AdError(errCode, errMsg, this.adModel.getToken(), this.adModel.getRequestId(), this.adModel.getMaterialIds());
                    TaskExecutor.post(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            // The reported duration runs from the start of run until this posted
                            // callback executes.
                            DataMaterialRequestTask.this.listener.onError(error, System.currentTimeMillis() - startTime);
                        }
                    });
                }
            }
        } else {
            AdItem2 adItem = this.adModel;
            if (adItem != null) {
                adItem.setMaterialCached(true);
            }
            if (this.listener != null) {
                TaskExecutor.post(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        DataMaterialRequestTask.this.listener.onSuccess(DataMaterialRequestTask.this.adModel);
                    }
                });
            }
        }
    }

    public DataMaterialRequestTask setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public DataMaterialRequestTask setAdModel(AdItem2 adModel) {
        this.adModel = adModel;
        return this;
    }

    public DataMaterialRequestTask setListener(DataMaterialListener listener) {
        this.listener = listener;
        return this;
    }

    public DataMaterialRequestTask setMaterialUrls(List<String> materialUrls) {
        this.materialUrls = materialUrls;
        return this;
    }

    public interface DataMaterialListener {
        void onError(AdError adError, long duration);

        void onSuccess(AdItem2 adItem2);
    }

    public static DataMaterialRequestTask create() {
        return new DataMaterialRequestTask();
    }
}
