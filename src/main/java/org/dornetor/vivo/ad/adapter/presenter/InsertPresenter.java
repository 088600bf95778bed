/*
 * Wraps one VivoInsertAd interstitial: constructing the presenter builds params and immediately
 * starts a load, with this object as the SDK listener. The first onAdReady only marks state 1 and
 * tells the page. show() then displays the ad, or after a close or failure reloads it, and the
 * resulting onAdReady displays it at once because the state is no longer 0. Apart from an
 * immediate failure when no ad object exists, the stored show callback is answered by onAdShow or
 * onAdFailed.
 */
package org.dornetor.vivo.ad.adapter.presenter;

import android.app.Activity;

import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import org.dornetor.bridge.AdCallback;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.data.AdReportHelper;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.params.InsertParams;

public class InsertPresenter extends BasePresenter<InsertParams> implements IAdListener {
    /**
     * 插屏广告的广告参数
     */
    private InsertAdParams adParams;

    /**
     * 原子Event事件
     */
    AdEvent.InsertAdEvent insertEvent;

    /**
     * 插屏广告
     */
    private VivoInsertAd insertAd;

    /**
     * 插屏广告的回调
     */
    private AdCallback callback;

    public InsertPresenter(Activity activity, BaseParams.Builder adParamsBuilder, AdEvent.InsertAdEvent insertEvent) {
        super(activity, adParamsBuilder, insertEvent);
    }

    @Override
    protected void bindEvent(Object iEvent) {
        if (iEvent instanceof AdEvent.InsertAdEvent) {
            this.insertEvent = (AdEvent.InsertAdEvent)iEvent;
        } else {
            SdkLogger.debug("InsertAdPresenter", "iEvent is not instanceof IAdEvent.IInsertAdEvent");
        }
    }

    @Override
    protected void buildAdParams() {
        if (adParamsBuilder != null) {
            adParams = new InsertParams(adParamsBuilder).build();
        }
    }

    @Override
    protected void createAdInstance() {
        if (adParams == null) {
            SdkLogger.debug("InsertAdPresenter", "createAdInstance: mInsertAdParams is null");
        }

        // Guards against a second call creating another ad; the one VivoInsertAd is reused for
        // every reload.
        if (insertAd != null) {
            // 重复调用
            return;
        }

        insertAd = new VivoInsertAd(activity, adParams, this);
        state = 0;
        insertAd.load();
    }

    @Override
    public void onAdShow() {
        if (destroyed) {
            return;
        }
        state = 2;
        notifySuccess(callback);
        // Unlike the banner, every display is reported, not just the first per load.
        AdReportHelper.reportAdRequest(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(), "insertAd");
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        if (destroyed) {
            return;
        }
        state = 5;
        if (vivoAdError != null) {
            AdDataUtils.sendErrorCallback(vivoAdError.mErrorCode, vivoAdError.mErrorMsg, insertEvent, callback);
            AdReportHelper.reportAdRequestFailed(
                    activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(), "insertAd",
                    vivoAdError.mErrorCode, vivoAdError.mErrorMsg);
        }
        // Cleared so that a later display reports only to the callback of a new show.
        callback = null;
    }

    @Override
    public void onAdReady() {
        if (destroyed) {
            return;
        }
        // State 0 means the load started by the constructor; any other state is a reload requested
        // by show. Example: show in state 4 calls load, and this branch then shows the ad at once.
        if (isInitialState()) {
            state = 1;
            if (insertEvent != null) {
                insertEvent.onReady();
            }
        } else {
            insertAd.showAd(activity);
        }
    }

    @Override
    public void onAdClick(ClickInfo clickInfo) {
        SdkLogger.debug("InsertAdPresenter", "onAdClick");
    }

    @Override
    public void onAdClosed() {
        if (destroyed) {
            return;
        }
        state = 4;
        if (insertEvent != null) {
            insertEvent.onClosed();
        }
    }

    private boolean isInitialState() {
        return state == 0;
    }

    public void show(AdCallback callback) {
        if (destroyed) {
            return;
        }
        this.callback = callback;
        // insertAd is null here only when construction skipped createAdInstance because activity
        // or builder was null.
        if (insertAd == null) {
            notifyFailure(callback);
        } else if (!(state == 4 || state == 5)) {
            SdkLogger.debug("InsertAdPresenter", "show: show ad");
            insertAd.showAd(activity);
        } else {
            // 已关闭或出错时重新加载
            SdkLogger.debug("InsertAdPresenter", "show: load ad");
            // The same instance reloads; onAdReady then sees a non-zero state and shows the ad.
            insertAd.load();
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        insertEvent = null;
        // References are dropped, and SDK callbacks that still arrive return early because
        // destroyed is set.
        insertAd = null;
        adParams = null;
        release();
    }
}
