package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.widget.LinearLayout;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.util.AdBidSelector;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.NativeAdParams2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开屏广告的抽象类
 */
public abstract class AbstractSplashAd extends UnifiedReleasable {

    protected UnifiedVivoSplashListener adListener;
    protected LinearLayout container;
    /**
     * The sources a multi-source splash asks, and the toasts of the chosen source.
     */
    protected List<Integer> adIds = new ArrayList<>();
    protected HashMap<Integer, String> errorMessages;
    protected String adType;
    protected String appName;
    protected String token;
    /**
     * Where the load result of this source goes (the bid selector of a multi-source splash).
     */
    protected AdEventListener adEventListener;
    protected AdBidSelector bidSelector;
    protected long loadCost;
    protected String lastError;

    /**
     * These are global RpkManager settings, so the most recently constructed ad's params win.
     */
    public AbstractSplashAd(Context context, AdParams adParams, UnifiedVivoSplashListener listener) {
        super(context, adParams);
        RpkManager.getInstance().setGameVerCode(adParams.getRpkGameVerCode());
        RpkManager.getInstance().setGamePkgName(adParams.getRpkGamePkgName());
        this.adListener = listener;
        this.adType = getPosition();
        this.errorMessages = AdConfigUtil.getErrorMessages();
        this.container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void release() {
        super.release();
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Defaults for subclasses without download info: -1 and null.
     */
    public int getAppDownloadState(){
        return -1;
    }

    public AppInfo getAppInfo(){
        return null;
    }

    @Override
    protected long getTimeout() {
        // Clamps the fetch timeout to 3000..5000 ms. For example, 1000 becomes 3000, 4000 stays
        // 4000, and 8000 becomes 5000.
        return adParams.getFetchTimeout() < 3000 ? 3000 : (adParams.getFetchTimeout() > 5000 ? 5000 : adParams.getFetchTimeout());
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    /**
     * 3-开屏
     *
     * @return 对应广告的position参数。
     */
    @Override
    protected String getPosition() {
        return "3";
    }


    public Context getContext() {
        return context;
    }

    /**
     * The ad type whose load timeout applies.
     */
    protected int getSlotId() {
        return getAdType();
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setBidSelector(AdBidSelector bidSelector) {
        this.bidSelector = bidSelector;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The first ad of the answer is loaded; an empty answer is the "no ad" error.
     */
    @Override
    public void onAdsLoaded(List<AdItem2> ads) {
        super.onAdsLoaded(ads);
        loadCost = System.currentTimeMillis() - getStartTime();
        if (adItem != null) {
            onLoaded(adItem);
        } else {
            onError(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
        }
    }

    /**
     * The request failed or brought no ad; kept for the load report.
     */
    @Override
    public void onError(AdError error) {
        lastError = error == null ? null : error.getErrorMsg();
    }

    /**
     * Hands this source's load result to whoever chooses among the sources.
     */
    protected void notifyResult(NativeAdParams2 result) {
        if (adEventListener != null) {
            adEventListener.onResult(result);
        }
    }

    /**
     * 展示广告。
     */
    public  void showAd(){

    }
}
