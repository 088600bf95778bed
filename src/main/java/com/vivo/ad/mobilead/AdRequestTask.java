/*
 * Requests a list of ads and reports at most one outcome, a loaded list or an error, to a listener
 * on the UI thread. A caller builds the task with create() and the setters, then runs it; run()
 * submits a list request with this task as its callback and waits on it up to the timeout.
 * onResult filters the returned items on a worker thread. Every success and failure path passes
 * through markFinished, so whichever of result, error or timeout comes first wins and later ones
 * are dropped. The token and show priority seen last while filtering are carried into any reported
 * error.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.SimpleAdModel;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.VOpenLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AdRequestTask implements AdRequestTasks.AdListCallback, Runnable {


    private BaseAdParams adParams;
    private int adType;
    private int style;
    private long timeoutMillis;
    private AdRequestListener listener;
    /**
     * Set once by markFinished; keeps a success and a failure, or two of either, from both
     * reaching the listener.
     */
    private boolean finished = false;
    /**
     * Stays null unless setRequestId is given a non-empty id.
     */
    private String requestId;
    /**
     * Overwritten by filterAds from each non-null item, accepted or not, so it holds the last
     * one's value when reportError copies it into the AdError.
     */
    private String token;
    private int[] showPriority;
    /**
     * Stays -1 unless setMode is called, and is passed to the list request unchanged.
     */
    private int mode = -1;
    private String requestFrom;

    public AdRequestTask setRequestId(String requestId) {
        // A null or empty id is ignored, so any earlier id, or null, is kept.
        if (!TextUtils.isEmpty(requestId)) {
            this.requestId = requestId;
        }
        return this;
    }

    public AdRequestTask setStyle(int style) {
        this.style = style;
        return this;
    }

    @Override
    public void run() {
        // A zero or negative timeout means the wait below has no practical limit.
        if (timeoutMillis <= 0) {
            timeoutMillis = Long.MAX_VALUE;
        }
        HashMap<String, String> extras = GlobalConfig2.getInstance().getExtras();
        if (adParams != null) {
            extras.put("rpkScene", adParams.getScene() + "");
        }
        // adParams must be set before run, since its getters supply the position id, extra JSON,
        // ad count and floor price.
        Future<?> submit = TaskExecutor.submit(new AdRequestTasks.AdListRequestTask(adParams.getPositionId(), adType, style, adParams.getExtraParamsJSON(), extras, this, mode, adParams.getAdCount(),requestFrom,adParams.getFloorPrice(), requestId));

        try {
            // Blocks until the request completes or the timeout passes; a timed-out request is not
            // stopped, but its later callback finds the task finished and is dropped.
            submit.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            VOpenLog.e("AdRequestTask", "fetch AD result error: " + e.getMessage());
            reportError(40213, "请求耗费时间太长，请检查网络状态是否良好");
        }
    }

    @Override
    public void onResult(final List<AdItem2> ads) {
        // Unlocked early exit; markFinished below is the real guard.
        if (finished) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                final List<AdItem2> list = filterAds(ads);
                // When nothing survives filtering, the error comes from the first raw item's sub
                // code if that item exists and is non-null, otherwise it is 40218; e.g. a lone
                // item with sub code 3 reports ErrorCodeMapper's code and message for 3.
                if (list == null || list.size() == 0 ) {
                    //没有广告
                    if (ads != null && ads.size() > 0) {
                        AdItem2 item = ads.get(0);
                        if (item != null) {
                            int errorCode = ErrorCodeMapper.getErrorCode(item.getSubCode());
                            String errorMsg = ErrorCodeMapper.getErrorMessage(item.getSubCode());
                            reportError(errorCode, errorMsg);
                            return;
                        }
                    }
                    reportError(40218, "没有广告，建议过一会儿重试");
                    return;
                }

                // Checked only after filtering, so a timeout that lands during filtering wins and
                // the filtered list is discarded.
                if (!markFinished()) return;
                if (listener != null) {
                    TaskExecutor.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            listener.onAdLoaded(list);
                        }
                    });
                }
            }
        });
    }

    public AdRequestTask setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Keeps non-null items that pass every check below in order; the first failing check logs and
     * skips the item. Example: [null, A with sub code 1 and matching type and material, B with sub
     * code 3] returns [A], while token and showPriority come from B.
     */
    private List<AdItem2> filterAds(List<AdItem2> ads) {
        List<AdItem2> list = new ArrayList<>();
        if (ads != null) {
            for (AdItem2 ad : ads) {
                if (ad == null) {
                    continue;
                }

                token = ad.getToken();
                showPriority = ad.getShowPriority();
                if (ad.getSubCode() != 1) {
                    Logger.error("AdRequestTask", "subcode not 1,is " + ad.getSubCode());
                    continue;
                } else if (ad.getAdType() != adType) {
                    Logger.error("AdRequestTask", "adType not equal");
                    continue;
                } else if ((ad.getStyle() == 2 || ad.getStyle() == 12) && ad.getAppInfo() == null) {
                    Logger.error("AdRequestTask", "adType is 2 but appinfo is null");
                    continue;
                } else if (ad.hasLinkUrl() && TextUtils.isEmpty(ad.getLinkUrl())) {
                    Logger.error("AdRequestTask", "adType is 1 but linkUrl is null");
                    continue;
                } else if (ad.isDeepLinkType() && (ad.getAppInfo() == null || ad.getDeepLinkModel() == null)) {
                    Logger.error("AdRequestTask", "adType is 9 but appinfo or deeplink is null");
                    continue;
                } else if (ad.getMaterialCode() != 42 && ad.getMaterialCode() != 41 && ad.getMaterialCode() != 43 && (ad.getMaterial() == null && ad.getVideoInfo() == null)) {
                    Logger.error("AdRequestTask", "AdMaterial is null");
                    continue;
                } else if (ad.getStyle() == 8 ) {
                    SimpleAdModel model = ad.getDeepLinkModel();
                    AdItem adItem = ad.getAdItem();
                    if (model == null && adItem == null && ad.getAppInfo() == null) {
                        Logger.error("AdRequestTask", "adType is 8 but deeplink is null");
                        continue;
                    }
                }

                list.add(ad);
            }
        }

        // Each accepted item's tracker is stamped with this task's request id.
        if (list.size() > 0) {
            for (AdItem2 ad : list) {
                ad.getAdTracker().setRequestId(requestId);
            }
        }

        return list;
    }

    @Override
    public void onError(int code, String msg) {
        Logger.error("AdRequestTask", code + ":" + msg);
        reportError(code, msg);
    }

    public AdRequestTask setRequestFrom(String requestFrom) {
        this.requestFrom = requestFrom;
        return this;
    }

    public interface AdRequestListener {
        void onAdLoaded(List<AdItem2> ads);

        void onAdFailed(AdError error);
    }

    public AdRequestTask setAdParams(BaseAdParams adParams) {
        this.adParams = adParams;
        return this;
    }

    public AdRequestTask setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public AdRequestTask setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public AdRequestTask setListener(AdRequestListener listener) {
        this.listener = listener;
        return this;
    }

    public static AdRequestTask create() {
        return new AdRequestTask();
    }

    /**
     * Synchronized so the worker thread, the request callback and the timeout path cannot all
     * claim the outcome; only the first caller gets true.
     */
    private synchronized boolean markFinished() {
        if (finished) return false;
        finished = true;
        return true;
    }

    protected void reportError(int code, String msg) {
        // The task is marked finished even when no listener is set; otherwise the error, with
        // request id, show priority and token, is posted to the UI thread.
        if (!markFinished()) return;
        if (this.listener != null) {
            final AdError error = new AdError(0, null, null, null);
            error.setErrorCode(code);
            error.setErrorMsg(msg);
            error.setRequestId(requestId);
            error.setShowPriority(showPriority);
            error.setToken(token);
            TaskExecutor.runOnUiThread(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    listener.onAdFailed(error);
                }
            });
        }
    }
}
