/*
 * Base class for game ad features that sends ad errors and events back to the game script, checks
 * requests against ad control rules, and tracks ad clicks for reporting. Each subclass supplies
 * getScreenedAdsType, which drives the numeric control type from getAdType and the type code used
 * in reports. Control errors are delivered on the JS assist thread through handleAdThreadCallBack.
 * When callbackError reports no delivery, the error is kept in mGameAdError and replayed once the
 * game subscribes to onError, through handleEventRequest or handleAdControlError. Click tracking
 * starts in addClickRecord, and the mLifeCycle listener then reports the click on onStop and the
 * time away on onStart.
 */
package com.vivo.hybrid.game.feature.ad.base;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.IAdControlListener;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import vivo.util.UtilLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGameAdFeature extends GameMultiInstanceFeature {

    private static final String TAG = "BaseGameAdFeature";

    public static final String EVENT_LOAD = "onLoad";
    public static final String EVENT_ERROR = "onError";
    public static final String EVENT_CLOSE = "onClose";
    public static final String EVENT_CLICK = "onClick";
    public static final String EVENT_HIDE = "onHide";

    // 接口响应对应的错误码
    public static final int CODE_ON_LOAD = 1;// 请求广告成功
    public static final int CODE_ON_CLOSE = 2;// 广告关闭
    public static final int CODE_ON_ERROR = 3;// 广告播放失败
    public static final int CODE_ON_CLICK = 4;// 广告点击
    public static final int CODE_ON_SHOW = 5;// 广告展现
    public static final int CODE_ON_HIDE = 6;// 广告隐藏
    public static final int CODE_ON_AD_SHOW = 7;// ad().show展现成功

    public static final String ACTION_SHOW = "show";
    public static final String ACTION_LOAD = "load";
    public static final String ACTION_HIDE = "hide";

    public static final String IS_INTERSTITIAL_AD_SCREENED = "interstitialAd";
    public static final String IS_VIDEO_AD_SCREENED = "rewardedAd";
    public static final String IS_BANNER_AD_SCREENED = "bannerAd";
    public static final String IS_NATIVE_AD_SCREENED = "nativeAd";
    public static final String IS_NEW_NATIVE_AD_SCREENED = "newNativeAd";
    public static final String IS_CUSTOM_AD_SCREENED = "customAd";

    public static final String IS_BOX_BANNER_AD_SCREENED = "boxBannerAd";
    public static final String IS_BOX_PORTAL_AD_SCREENED = "boxPortalAd";

    protected static final String PARAM_KEY_ERRMSG = "errMsg";
    protected static final String PARAM_KEY_ERRCODE = "errCode";
    protected static final String PARAM_KEY_AD_UNITID = "adUnitId";
    protected static final String PARAM_KEY_POS_ID = "posId";
    protected static final String DEFAULT_POSID = "-1";
    protected static final int AD_STATUS_DEFAULT_LOADING = 0;// 默认正在加载
    protected static final int AD_STATUS_READY = 1;// 广告已经准备好
    protected static final int AD_STATUS_LOADED = 2;// 广告请求成功，但是视频或图片素材未缓存完毕
    protected static final int AD_STATUS_FAILED = -1;// 广告请求失败

    /**
     * Holds one of the AD_STATUS_* values. handleEventRequest replays a saved error only while
     * this is AD_STATUS_FAILED.
     */
    protected int mAdLoadStatus = AD_STATUS_DEFAULT_LOADING;
    /**
     * Set by handleAdThreadCallBack when an error could not be delivered. handleEventRequest
     * replays it and leaves it in place; handleAdControlError replays it and then clears it.
     */
    protected GameAdError mGameAdError;
    protected OnAdStatusListener mOnAdStatusListener;
    protected AdClickViewGroup mContainer;//包括广告上报容器和广告自身view
    protected boolean mAdHasReady;//广告是否显示过
    protected long mAdLoadStartTime;
    /**
     * 0 means the ad has not been shown. addClickRecord accepts a click only when this is a past
     * timestamp or mIsClickReported is set.
     */
    protected long mAdShowTime = 0L;
    protected Activity mActivity;
    //点击事件统计
    protected boolean mIsClickReported = false;
    /**
     * True while mLifeCycle is registered with the runtime. It guards against adding the listener
     * twice.
     */
    protected boolean mClicked = false;
    /**
     * Time of the latest accepted click. onStop measures the interval from here.
     */
    protected long mAdClickTime = 0L;
    /**
     * Set in onStop when the game leaves the foreground soon after a click. onStart reports the
     * time away from this value, and removeClickRecord does not reset it.
     */
    protected long mAdBackTime = 0L;

    public BaseGameAdFeature(String featureName) {
        super(featureName);
        // The activity is captured once at construction and used later for show counting and for
        // reports.
        mActivity = GameRuntime.getInstance().getOriginActivity();
    }

    /**
     * Treats the game leaving the foreground within 3000 ms of a click as a click-through.
     * Example: a click at t=1000 and a stop at t=2500 give an interval of 1500, so the click event
     * is reported and mAdBackTime becomes 2500. A start at t=9500 then reports a back interval of
     * 7000.
     */
    protected LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStart() {
            super.onStart();
            if (mClicked) {
                // The record is always dropped on return, whether or not an interval can be
                // reported.
                removeClickRecord();
                // Reports only when onStop stamped a back time in the past.
                if (mAdBackTime > 0 && mAdBackTime < System.currentTimeMillis()) {
                    long btInterval = System.currentTimeMillis() - mAdBackTime;
                    String adType = getAdTypeCode();
                    if (!TextUtils.isEmpty(adType)) {
                        reportAdClickBackInterval(adType, btInterval);
                    }
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (!mClicked) {
                return;
            }
            // A zero or negative interval, or one of 3000 ms or more, is treated as unrelated to
            // the click. The record is dropped and nothing is reported.
            long interval = System.currentTimeMillis() - mAdClickTime;
            if(interval > 0 && interval < 3000L){
                mAdBackTime = System.currentTimeMillis();
                String adType = getAdTypeCode();
                if (!TextUtils.isEmpty(adType)) {
                    reportAdClickEvent(adType);
                }
            }else {
                removeClickRecord();
            }
        }
    };
    /**
     * Repeated clicks only refresh mAdClickTime. The mClicked guard keeps the lifecycle listener
     * registered once.
     */
    protected void addClickRecord() {
        if ((mAdShowTime > 0L && mAdShowTime < System.currentTimeMillis()) || mIsClickReported) {
            if (!mClicked) {
                GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
                mClicked = true;
            }
            mAdClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Unregisters the listener and clears the click state, but keeps mAdBackTime.
     */
    private void removeClickRecord() {
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        mClicked = false;
        mAdClickTime = 0L;
    }

    /**
     * AdManager maps the screened type string to a report code. An empty result makes both
     * lifecycle reports skip.
     */
    private String getAdTypeCode() {
        return AdManager.getInstance().getAdTypeCode(this.getScreenedAdsType());
    }


    /**
     * 对应广告控制的广告类型
     */
    protected int getAdType() {
        // Maps the screened type string to the numeric type used by ad control; for example,
        // "rewardedAd" gives 3. Any unlisted type gives -1.
        switch (getScreenedAdsType()) {
            case IS_INTERSTITIAL_AD_SCREENED:
                return 1;
            case IS_BANNER_AD_SCREENED:
                return 2;
            case IS_CUSTOM_AD_SCREENED:
                return 6;
            case IS_VIDEO_AD_SCREENED:
                return 3;
            case IS_NATIVE_AD_SCREENED:
                return 4;
            case IS_NEW_NATIVE_AD_SCREENED:
                return 9;
            case IS_BOX_BANNER_AD_SCREENED:
                return 7;
            case IS_BOX_PORTAL_AD_SCREENED:
                return 8;
        }
        return -1;
    }

    protected void setAdControlCloseCount() {
        GameAdControlManager.getInstance().setAdControlCloseCount(getAdType());
    }

    protected void setAdControlShowCount() {
        GameAdControlManager.getInstance().setAdControlShowCount(mActivity, getAdType());
    }

    /**
     * After a failed load, an onError subscription with a saved error gets that error at once. The
     * subscription is registered in every case so that later events also reach it.
     */
    protected void handleEventRequest(Request request) {
        if (mAdLoadStatus == AD_STATUS_FAILED && TextUtils.equals(request.getAction(), EVENT_ERROR) && mGameAdError != null) {
            callbackError(request, mGameAdError.adErrorCode, mGameAdError.adErrorMsg);
        }
        putCallbackContext(new SubscribeCallbackContext(request));
    }

    /**
     * A null request returns false and does nothing else. Otherwise it answers the request with
     * errorCode and a body holding errMsg and errCode, tells AdManager the load failed, and fires
     * onError to the stored contexts. The result of that last step is returned.
     */
    protected boolean callbackError(Request request, int errorCode, String msg) {
        if (request == null) {
            return false;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(PARAM_KEY_ERRMSG, msg);
            jo.put(PARAM_KEY_ERRCODE, errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.getCallback().callback(new Response(errorCode, jo));
        AdManager.getInstance().loadAdFailed(getScreenedAdsType(), errorCode);
        return runCallbackContext(EVENT_ERROR, CODE_ON_ERROR, jo);
    }

    /**
     * Nothing in this class resets this flag, so handleAdControlError replays a saved error at
     * most once per instance.
     */
    private AtomicBoolean isHandleAdControlError = new AtomicBoolean(false);

    public void handleAdControlError(final Request request) {
        WorkerThread.runJSAssist(new Runnable() {
            @Override
            public void run() {
                // getAndSet makes the check and the claim one atomic step, so two queued runs
                // cannot both deliver the error.
                if (mGameAdError != null && TextUtils.equals(request.getAction(), EVENT_ERROR) && !isHandleAdControlError.getAndSet(true)) {
                    callbackError(request, mGameAdError.adErrorCode, mGameAdError.adErrorMsg);
                    mGameAdError = null;
                }
            }
        });
    }

    /**
     * With ad privilege or an active ad card, it sends the privilege error, reports the exemption
     * and returns true without consulting ad control. Otherwise it returns the result of
     * checkAdControl. Any triggered rule calls one listener method, which sends the matching
     * GameAdResponse code asynchronously through handleAdThreadCallBack.
     */
    protected boolean shouldControlAd(final Request request, ApplicationContext applicationContext, int adType) {
        if (GameAdPrivilegeManager.getInstance().isAdPrivilege() || GameAdCardManager.getInstance().isAdCardEffect()) {
            LogUtils.logInfo(TAG, " isAdPrivilege  is true ,  adType = " + adType);
            handleAdThreadCallBack(request, GameAdResponse.CODE_GAME_AD_PRIVILEGE, GameAdResponse.MSG_GAME_AD_PRIVILEGE);
            GameAdCardManager.getInstance().reportAdCardExemptEvent(adType, true,false,0, GameAdPrivilegeManager.getInstance().isAdPrivilege());
            return true;
        }
        String pkg = GameRuntime.getInstance().getAppId();
        IAdControlListener listener = new IAdControlListener() {

            @Override
            public void newUserControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_ADSTYPES_SCREENED_ERROR, GameAdResponse.MSG_ADSTYPES_SCREENED_ERROR);
            }

            @Override
            public void allAdControl() {
                // Unlike the other rules, this one uses the 1008 code rather than a 30000-range
                // code.
                handleAdThreadCallBack(request, GameAdResponse.CODE_AD_CLOSE, GameAdResponse.MSG_AD_CLOSE);
            }

            @Override
            public void frequencyControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_AD_CONTROL_FREQUENCY, GameAdResponse.MSG_AD_CONTROL_FREQUENCY);
            }

            @Override
            public void processTimeControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_AD_FIRST_TIME, GameAdResponse.MSG_AD_FIRST_TIME);
            }

            @Override
            public void processCountControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_AD_TIMES_LIMIT, GameAdResponse.MSG_AD_TIMES_LIMIT);
            }

            @Override
            public void dayDelayStartShowControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_DAY_DELAY_START_LIMIT, GameAdResponse.MSG_DAY_DELAY_START_LIMIT);
            }

            @Override
            public void startDelayShowControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_START_DELAY_SHOW_LIMIT, GameAdResponse.MSG_START_DELAY_SHOW_LIMIT);
            }

            @Override
            public void closeAdCountControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_AD_USER_CLOSE_TIMES_LIMIT, GameAdResponse.MSG_AD_USER_CLOSE_TIMES_LIMIT);
            }

            @Override
            public void dayMaxNumberShowControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_DAY_MAX_NUMBER_LIMIT, GameAdResponse.MSG_DAY_MAX_NUMBER_LIMIT);
            }

            @Override
            public void oneGameStartDelayShowControl() {
                handleAdThreadCallBack(request, GameAdResponse.CODE_ONE_GAME_START_LIMIT, GameAdResponse.MSG_ONE_GAME_START_LIMIT);
            }

        };
        // With no start source, the source package and type are passed as empty strings.
        Source s = GameRuntime.getInstance().getStartSource();
        String sourcePkg = s != null ? s.getPackageName() : "";
        String sourceType = s != null ? s.getType() : "";
        return GameAdControlManager.getInstance().checkAdControl(applicationContext, pkg, adType, GameRuntime.getInstance().getOpenMode(),
                sourcePkg, sourceType, listener);
    }

    protected boolean shouldControlAdClick(int adType) {
        return GameAdControlManager.getInstance().shouldControlAdClick(adType);
    }


    /**
     * Makes the same source lookup as shouldControlAd but passes no listener, so only the boolean
     * from checkVideoAd reaches the caller.
     */
    protected boolean shouldControlVideoAd(int adType) {
        String pkg = GameRuntime.getInstance().getAppId();
        String sourceType = "";
        String sourcePkg = "";
        Source s = GameRuntime.getInstance().getStartSource();
        if (s != null) {
            sourcePkg = s.getPackageName();
            sourceType = s.getType();
        }
        return GameAdControlManager.getInstance().checkVideoAd(pkg, adType, GameRuntime.getInstance().getOpenMode(), sourcePkg, sourceType);
    }

    protected void handleAdThreadCallBack(final Request request, final int code, final String msg) {
        // 在JS辅助线程回调错误，未能回调时先保存错误
        WorkerThread.runJSAssist(new Runnable() {
            @Override
            public void run() {
                // When callbackError returns false, the error is kept so that a later onError
                // subscription can still receive it. A newer failure overwrites any older saved
                // error.
                if (!callbackError(request, code, msg)) {
                    mGameAdError = new GameAdError(code, msg);
                }
            }
        });
    }

    /**
     * Should return one of the IS_*_SCREENED keys. It drives getAdType, getAdTypeCode and the
     * failure notice sent to AdManager.
     */
    protected abstract String getScreenedAdsType();

    /**
     * The listener is only stored here, for use by subclasses.
     */
    protected void setOnAdStatusListener(OnAdStatusListener onAdStatusListener) {
        this.mOnAdStatusListener = onAdStatusListener;
    }

    /**
     * Holds the request settings for an ad. adIntervals is the gap between ad requests.
     */
    public class AdParams {
        public String pkg;
        public String postId;
        public int adIntervals; //广告请求的间隔时间
        public int versionCode;
        public JSONObject styleParam;

    }

    public interface OnAdStatusListener {

        void onLoadSuccess();

        void onLoadFail(JSONObject jo);
    }

    /**
     * Wraps a subscription request so that runCallbackContext can reach it by its action name,
     * such as onError.
     */
    private class SubscribeCallbackContext extends GameCallbackContext {

        public SubscribeCallbackContext(Request request) {
            super(BaseGameAdFeature.this, request.getAction(), request, true);
        }

        @Override
        public void callback(int code, Object data) {
            // The code is ignored. Only data is wrapped in the Response sent back to the
            // subscriber.
            getRequest().getCallback().callback(new Response(data));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * 广告交互点击间隔广告行为上报
     */
    protected void reportAdExposureClickInterval(String type, long interval){

        // With no start source, the source fields are sent as empty strings. Only the type and
        // interval given by the caller vary between calls.
        Source s = GameRuntime.getInstance().getStartSource();
        Map<String, String> map = new HashMap();
        map.put("source_pkg", s != null ? s.getPackageName() : "");
        map.put("source_type", s != null ? s.getType() : "");
        map.put("package", GameRuntime.getInstance().getAppId());
        map.put("adType", type);
        map.put("interval", String.valueOf(interval));
        GameReportHelper.reportSingle(mActivity, "00135|068", map, false);
        UtilLog.logInfo(TAG, "reportAdClickWithInterval: " + type + ", " + interval);
    }

    /**
     * Called from onStop when a click is followed by leaving the game within 3000 ms. Unlike the
     * two interval reports, it writes no log line.
     */
    private void reportAdClickEvent(String type){
        Source s = GameRuntime.getInstance().getStartSource();
        Map<String, String> map = new HashMap();
        map.put("source_pkg", s != null ? s.getPackageName() : "");
        map.put("source_type", s != null ? s.getType() : "");
        map.put("package", GameRuntime.getInstance().getAppId());
        map.put("adType", type);
        GameReportHelper.reportSingle(mActivity, "00142|068", map, false);
    }

    private void reportAdClickBackInterval(String type, long interval){
        // onStart already checks for an empty type. This check repeats it so that other callers
        // cannot send an event with an empty type.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        Source s = GameRuntime.getInstance().getStartSource();
        Map<String, String> map = new HashMap();
        map.put("source_pkg", s != null ? s.getPackageName() : "");
        map.put("source_type", s != null ? s.getType() : "");
        map.put("package", GameRuntime.getInstance().getAppId());
        map.put("adType", type);
        map.put("interval", String.valueOf(interval));
        GameReportHelper.reportSingle(mActivity, "00149|068", map, false);
        UtilLog.logInfo(TAG, "reportAdClickBackWithInterval: " + type + ", " + interval);
    }
}
