package com.vivo.mobilead.unified.clickeye;

import android.content.Context;

import com.vivo.ad.mobilead.DataMaterialRequestTask;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.util.AdInfoUtil;

import com.vivo.mobilead.util.VOpenLog;

import java.util.ArrayList;
import java.util.List;

public class ClickEyeAdImpl extends UnifiedReleasable {

    protected SafeClickEyeAdListener listener;
    protected boolean closed;
    private long startTime;

    public ClickEyeAdImpl(Context context, AdParams adParams, SafeClickEyeAdListener listener) {
        super(context, adParams);
        this.listener = listener;
    }

    @Override
    protected int getAdType() {
        // Fixed values used for every request from this class.
        return 2;
    }

    @Override
    protected String getPosition() {
        return "3";
    }

    // Submits the material request with the time left after loading
    private void reportElapsed() {
        List<String> materialURLs = new ArrayList<>();
        materialURLs.add(AdInfoUtil.getActionText(adItem));
        // Remaining budget, e.g. a 5000 ms timeout with 1200 ms elapsed leaves 3800 ms for the
        // material request.
        long time = System.currentTimeMillis() - this.startTime;
        TaskExecutor.submit(DataMaterialRequestTask.create().setAdModel(this.adItem).setTimeoutMillis(this.getTimeout() - time).setMaterialUrls(materialURLs).setListener(this));
    }

    @Override
    public void onAdLoaded(List<AdItem2> list) {
        super.onAdLoaded(list);
        // Request type 21 matches the one passed to requestAds in loadAd and is set before the material
        // request is built.
        this.adItem.getAdConfig().setRequestType(21);
        this.reportElapsed();
    }

    @Override
    public void loadAd() {
        super.requestAds(21);
        // Elapsed time in reportElapsed is counted from this point.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The loaded ad was let go without being shown.
     */
    public void handleNotShown() {
        VOpenLog.w("ClickEyeAdImpl", "click eye ad released without being shown");
    }

    @Override
    public void release() {
        super.release();
        // The closed flag is set only after the base release has run.
        this.closed = true;
    }
}
