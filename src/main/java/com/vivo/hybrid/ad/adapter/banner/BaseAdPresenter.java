/*
 * Holds the shared lifecycle of an ad presenter. Construction checks the activity and ad unit,
 * then has the subclass build its request parameters and its ad instance, in that order. setState
 * records each distinct state change to AdPageTracker as a type code, tagged with this instance's
 * requestId and the subclass's ad type code. Load and show timings follow one pattern: a mark
 * method stores a start time, and the first report after it sends the elapsed milliseconds and
 * resets the start to -1. Any later report is then dropped until the next mark.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.report2.AdPageTracker;
import com.vivo.hybrid.ad.report2.AdTimedReporter;
import com.vivo.hybrid.ad.report2.AdTimedReporterWithCode;
import com.vivo.hybrid.log.Logger;

import java.util.UUID;

import org.brivirel.bridge.HostLifecycleRegistry;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;

/**
 * [广告适配]
 */
public abstract class BaseAdPresenter<T extends AdParamsProvider> {

    /**
     * Values stored in state. 3 has no constant here, and setState also accepts 7, 8 and 10, which
     * have no named constant.
     */
    protected static final int STATE_INIT = 0;
    protected static final int STATE_LOAD_SUCCESS = 1;
    protected static final int STATE_EXPOSURE = 2;
    protected static final int STATE_CLOSE = 4;
    protected static final int STATE_LOAD_FAIL = 5;
    protected static final int STATE_LOADING = 6;

    protected Activity activity;

    /**
     * Only the four-argument constructor sets this; the three-argument one leaves it null, and
     * release clears it.
     */
    protected Object event;
    protected AdParamsProvider.Builder adUnit;
    protected HostLifecycleRegistry hapCallback;

    /**
     * -1 means no state has been set yet. setState ignores a repeat of the current value, so the
     * first call with any state always goes through.
     */
    protected int state = -1;
    protected boolean destroyed = false;

    /**
     * -1 means no load is being timed; each report method checks for it and restores it.
     */
    protected long loadStartTime = -1;
    protected long showStartTime = -1;

    // 每个实例唯一的 id，随状态一起上报
    protected String requestId = UUID.randomUUID().toString();

    /**
     * setEvent runs before setup, so the subclass listener is in place before createAdInstance can
     * start a load. Subclass fields with initializers are assigned only after this constructor
     * returns, so any value that setup or setEvent wrote into them is overwritten.
     */
    BaseAdPresenter(Activity activity, AdParamsProvider.Builder adUnit, Object iEvent) {
        setEvent(iEvent);
        setup(activity, adUnit);
    }

    BaseAdPresenter(Activity activity, AdParamsProvider.Builder adUnit, Object iEvent,
            Object onlyForType) {
        setEvent(iEvent);
        // setEvent has already run with iEvent; this extra argument is kept separately in event.
        this.event = onlyForType;
        setup(activity, adUnit);
    }

    /**
     * If either argument is null, only a log line is written. The fields stay null and no params
     * or ad instance are created, so later calls find no ad instance.
     */
    private void setup(Activity activity, AdParamsProvider.Builder adUnit) {
        if (activity == null) {
            Logger.info("BaseAdPresenter", "activity can not be null");
        } else if (adUnit == null) {
            Logger.info("BaseAdPresenter", "adUnitId can not be null");
        } else {
            // 保存数据
            this.activity = activity;
            this.adUnit = adUnit;

            // 创建广告和请求参数
            createParams();
            createAdInstance();
        }
    }

    protected abstract void setEvent(Object iEvent);

    protected abstract void createParams();

    protected abstract void createAdInstance();

    protected abstract String getAdTypeCode();

    /**
     * The field is updated before the switch, so an unlisted value such as 3 is stored but not
     * reported. Example: setState(STATE_EXPOSURE) stores 2 and records type "4"; a second call
     * with 2 returns at once and records nothing.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        String adType = "1";
        switch (state) {
            case STATE_LOAD_FAIL: // 5 拉取失败
                adType = "3";
                break;
            case STATE_INIT: // 0 初始化
                adType = "0";
                break;
            case STATE_LOAD_SUCCESS: // 1 拉取成功
                adType = "2";
                break;
            case STATE_EXPOSURE: // 2 展示
                adType = "4";
                break;
            case STATE_CLOSE: // 4 关闭
                adType = "5";
                break;
            case STATE_LOADING: // 6 拉取中
                adType = "1";
                break;
            case 10:
                adType = "8";
                break;
            case 7:
                adType = "1";
                break;
            case 8:
                adType = "7";
                break;
            default: // 其他状态不上报
                return;
        }
        // Nothing is recorded when there is no ad unit or its entry package is empty.
        if (adUnit != null && !TextUtils.isEmpty(adUnit.getEntryPackage())) {
            AdPageTracker.getInstance()
                    .recordAd(adUnit.getEntryPackage(), adUnit, adType, requestId,
                            getAdTypeCode());
        }
    }

    /**
     * Both callback helpers do nothing when the callback is null.
     */
    protected void invokeSuccess(FeatureCallback callback) {
        if (callback != null) {
            callback.answer(ActionResponse.SUCCESS);
        }
    }

    protected void invokeError(FeatureCallback callback) {
        if (callback != null) {
            callback.answer(ActionResponse.ERROR);
        }
    }

    /**
     * Only activity and event are dropped; adUnit, state and the timing fields keep their values.
     */
    public void release() {
        activity = null;
        event = null;
    }

    protected void markLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Example: markLoadStart at 1000 ms and this call at 1350 ms report 350 ms and reset the start
     * to -1. A second load callback then reports nothing until markLoadStart runs again.
     */
    protected void reportLoadSuccess(String type) {
        if (loadStartTime > -1) {
            long duration = System.currentTimeMillis() - loadStartTime;
            AdTimedReporterWithCode.reportTimedWithCode(adUnit, type, duration, false, null, 0, null);
            loadStartTime = -1;
        }
    }

    protected void reportLoadFailure(String type, String fromList, int price, String priceLevel) {
        if (loadStartTime > -1) {
            long duration = System.currentTimeMillis() - loadStartTime;
            AdTimedReporterWithCode.reportTimedWithCode(adUnit, type, duration, true, fromList, price, priceLevel);
            loadStartTime = -1;
        }
    }

    /**
     * The code and message are joined with no space after the comma, e.g. code 7 and "x" give
     * "errCode= 7,errMsg= x". reportLoadErrorDetail sends the same text with the flag set and the
     * list argument.
     */
    protected void reportLoadErrorCode(String type, int code, String errorMsg) {
        if (loadStartTime > -1) {
            long duration = System.currentTimeMillis() - loadStartTime;
            AdTimedReporterWithCode.reportTimed(adUnit,
                    (new StringBuilder()).append("errCode= ").append(code).append(",errMsg= ")
                            .append(errorMsg).toString(), type, duration,
                    false, null);
            loadStartTime = -1;
        }
    }

    protected void reportLoadErrorDetail(String type, int code, String errorMsg, String fromList) {
        if (loadStartTime > -1) {
            long duration = System.currentTimeMillis() - loadStartTime;
            AdTimedReporterWithCode.reportTimed(adUnit,
                    (new StringBuilder()).append("errCode= ").append(code).append(",errMsg= ")
                            .append(errorMsg).toString(), type, duration,
                    true, fromList);
            loadStartTime = -1;
        }
    }

    protected void markShowStart() {
        showStartTime = System.currentTimeMillis();
    }

    /**
     * Show timings mirror the load ones but use showStartTime and AdTimedReporter.
     */
    protected void reportShowSuccess(String type) {
        if (showStartTime > -1) {
            long duration = System.currentTimeMillis() - showStartTime;
            AdTimedReporter.reportTimedSimple(adUnit, type, duration, false, null);
            showStartTime = -1;
        }
    }

    protected void reportShowFailure(String type, String fromList) {
        if (showStartTime > -1) {
            long duration = System.currentTimeMillis() - showStartTime;
            AdTimedReporter.reportTimedSimple(adUnit, type, duration, true, fromList);
            showStartTime = -1;
        }
    }

    protected void reportShowErrorCode(String type, int code, String errorMsg) {
        if (showStartTime > -1) {
            long duration = System.currentTimeMillis() - showStartTime;
            AdTimedReporter.reportTimed(adUnit,
                    (new StringBuilder()).append("errCode= ").append(code).append(",errMsg= ")
                            .append(errorMsg).toString(), type, duration,
                    false, null);
            showStartTime = -1;
        }
    }

    protected void reportShowErrorDetail(String type, int code, String errorMsg, String fromList) {
        if (showStartTime > -1) {
            long duration = System.currentTimeMillis() - showStartTime;
            AdTimedReporter.reportTimed(adUnit,
                    (new StringBuilder()).append("errCode= ").append(code).append(",errMsg= ")
                            .append(errorMsg).toString(), type, duration,
                    true, fromList);
            showStartTime = -1;
        }
    }
}
