/*
 * Exposes one interstitial ad per feature instance to script calls. The constructor parses the ad
 * unit id and, unless card mode or frequency control stops it, builds the SDK ad and starts
 * loading it. Script actions enter through invokeInner and route to load, show, destroy or event
 * registration. SDK callbacks in mIAdListener update mAdLoadStatus, fire script events and
 * complete the one-shot load and show listeners. A process-wide manager holds the latest ad
 * record, so a new instance closes the previous ad and checks its playing flag before loading or
 * showing, and destroy clears that record only when this instance owns it.
 */
package com.vivo.hybrid.game.feature.ad;

import android.text.TextUtils;

import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.offscreen.OffscreenAdListener;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.ad.utils.GameInterstitialAdManager;
import com.vivo.hybrid.game.feature.ad.utils.GameInterstitialAdManager.VivoInterstitialAdInfo;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInterstitialAdFeature extends BaseGameAdFeature implements OffscreenAdListener {

    /**
     * Feature name for RPK
     */
    public static final String FEATURE_NAME = "game.interstitialad";

    private static final String TAG = "GameInterstitialAdFeature";

    /**
     * Null when parsing failed, in game-card mode, or when app info or the activity was missing;
     * invokeInner then rejects every action with ERROR.
     */
    private AdParams mAdParams;

    /**
     * Set true only by destroyAd after it clears the ad, and back to false when creatVideoAd
     * builds a new SDK ad; the deferred show does nothing while it is true.
     */
    private boolean mIsDestroyed;

    /**
     * Built lazily by creatVideoAd and kept until destroyAd nulls it, so the next load or show
     * builds a fresh one.
     */
    private VivoInsertAd insertAd;

    /**
     * This instance's record of its ad, also published to the shared manager; its playing flag is
     * what blocks a second show.
     */
    private GameInterstitialAdManager.VivoInterstitialAdInfo interstitialAdInfo;

    public GameInterstitialAdFeature(String url) {
        super(url);
        // In card mode mAdParams stays null, so every later action fails.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        mIsDestroyed = false;
        try {
            mAdParams = initAdParams(url);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
            return;
        }
        if (null == mAdParams) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;

        }
        // Frequency control can veto creating the ad up front, but the parsed params are kept, so
        // a later load or show still creates it.
        boolean skipCreateAd = GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId);
        if (skipCreateAd) {
            return;
        }
        try {
            creatVideoAd(mAdParams, true, false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "creatInterstitialAd error", e);
        }
    }

    private void creatVideoAd(AdParams adParams, boolean isLoadAd, boolean isEmbedAd) {
        if (null == adParams) {
            LogUtils.logWtf(TAG, "creatInterstitialAd params error");
            return;
        }
        InsertAdParams.Builder builder = new InsertAdParams.Builder(adParams.postId);
        // In the ad test environment the request carries the fixed test package instead of the
        // game's own package.
        String testPkgName = AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : adParams.pkg;
        builder.setRpkGamePkgName(testPkgName);
        builder.setRpkGameVerCode(adParams.versionCode);
        // Offscreen render mode and normal mode send different scene and ad source values to the
        // SDK.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder.setScene(5);
            builder.setAdSource(3);
        } else {
            builder.setScene(4);
            builder.setAdSource(AdManager.AD_SOURCE_TYPE);
        }
        // A failure here is only logged, and the ad is built without the extra params.
        try {
            builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "creatInterstitialAd json error");
        }
        InsertAdParams insertAdParams = builder.build();

        // A new SDK ad is built only when none exists, and building one clears the destroyed flag
        // so a later show is not skipped.
        if (insertAd == null) {
            insertAd = new VivoInsertAd(mActivity, insertAdParams, mIAdListener);
            mIsDestroyed = false;
        }
        // The manager's current ad, which may belong to another instance, is closed on the main
        // thread before this one loads, so an earlier interstitial does not stay open next to the
        // new one.
        VivoInterstitialAdInfo temp = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
        if (temp != null && temp.getVivoInsertAd() != null) {
            VivoInsertAd vivoInsertAd = temp.getVivoInsertAd();
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    vivoInsertAd.close();
                }
            });
        }
        // The record is created and published only once per SDK ad, and it replaces whatever entry
        // the manager held.
        if (interstitialAdInfo == null) {
            interstitialAdInfo = new VivoInterstitialAdInfo();
            interstitialAdInfo.setPostId(adParams.postId);
            interstitialAdInfo.setVivoInsertAd(insertAd);
            GameInterstitialAdManager.getInstance().setInterstitialAdInfo(interstitialAdInfo);
        }
        // Status 2 marks a load in flight: showInterstitialAd checks it so it does not start a
        // second load, and onAdReady later sets 1 while onAdFailed sets -1.
        mAdLoadStatus = 2;
        // The SDK load runs on a background executor, and the start time stored here is what
        // onAdReady measures load latency from.
        ExecutorThread.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    insertAd.load();
                    LogUtils.logInfo(TAG, "createAd load...");
                    mAdLoadStartTime = System.currentTimeMillis();
                    AdManager.getInstance().loadAd("interstitialAd");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "creatVideoAd failed", e);
                }
            }
        });
    }

    /**
     * SDK callbacks, each forwarding an event code to script through runCallbackContext while
     * updating load status, the shared playing flag and reports.
     */
    private IAdListener mIAdListener = new IAdListener() {

        @Override
        public void onAdShow() {
            // The task is enqueued under the same name that onAdClosed completes.
            TaskQueue.getInstance().enqueue("InterstitialAd", 0, false, null);
            // Resetting the show time and the click-reported flag lets onAdClick report at most
            // one show-to-click interval per show.
            mAdShowTime = System.currentTimeMillis();
            mIsClickReported = false;
            runCallbackContext("show", 5, null);
            Map<String, String> map = new HashMap<>();
            map.put("dt", AdUtils.getTodayDate());
            map.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
            GameReportHelper.reportSingle(mActivity, "00031|068", map, false);
            // The playing flag is set only when the record still carries this feature's ad unit
            // id.
            if (interstitialAdInfo != null && TextUtils.equals(mAdParams.postId, interstitialAdInfo.getPostId())) {
                interstitialAdInfo.setPlaying(true);
                GameInterstitialAdManager.getInstance().setInterstitialAdInfo(interstitialAdInfo);
            }
            setAdControlShowCount();
            AdManager.getInstance().showAd("interstitialAd");
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // Status -1 makes a later load call load on the existing ad again, and a later show
            // answer with error 30002.
            mAdLoadStatus = -1;
            JSONObject errorJsonObject = new JSONObject();
            try {
                // The SDK error is mapped through AdUtils; if anything here throws,
                // errorJsonObject may stay incomplete, but the callbacks below still fire.
                mGameAdError = AdUtils.getAdError(mActivity, new GameAdError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg()));
                errorJsonObject.put("errMsg", mGameAdError.getErrorMsg());
                errorJsonObject.put("errCode", mGameAdError.getErrorCode());
                AdManager.getInstance().loadAdFailed("interstitialAd", mGameAdError.getErrorCode());
                LogUtils.logInfo(TAG, " errormsg = " + mGameAdError.getErrorMsg() + " code = " + mGameAdError.getErrorCode());
            } catch (Exception e) {
                LogUtils.logError(TAG, " onAdFailed is error ", e);
            }
            runCallbackContext("onError", 3, errorJsonObject);
            // Each pending one-shot listener clears itself and answers its own request with code
            // 30002.
            if (null != mOnAdStatusListener) {
                mOnAdStatusListener.onLoadFail(errorJsonObject);
            }
            if (null != mOnAdLoadListener) {
                mOnAdLoadListener.onLoadFail(errorJsonObject);
            }
            if (interstitialAdInfo != null && TextUtils.equals(mAdParams.postId, interstitialAdInfo.getPostId())) {
                interstitialAdInfo.setPlaying(false);
            }
        }

        @Override
        public void onAdReady() {
            // Latency is reported only on the first ready; every ready still sets status 1, fires
            // onLoad and notifies the listeners.
            if (!mAdHasReady) {
                mAdHasReady = true;
                AdManager.getInstance().loadAdReady("interstitialAd", System.currentTimeMillis() - mAdLoadStartTime);
            }
            mAdLoadStatus = 1;
            runCallbackContext("onLoad", 1, null);
            // A pending show listener reacts to this by showing the ad at once.
            if (null != mOnAdStatusListener) {
                mOnAdStatusListener.onLoadSuccess();
            }
            if (null != mOnAdLoadListener) {
                mOnAdLoadListener.onLoadSuccess();
            }

        }

        @Override
        public void onAdClick(ClickInfo clickInfo) {
            runCallbackContext("onClick", 4, null);
            LogUtils.logInfo(TAG, "onAdClick :" + (clickInfo != null ? clickInfo.getClickArea() : 0));
            addClickRecord();
            // Example: shown at 10000 ms and clicked at 12500 ms gives an interval of 2500;
            // zeroing mAdShowTime and setting the flag makes a second click report nothing.
            if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                long interval = System.currentTimeMillis() - mAdShowTime;
                mAdShowTime = 0;
                mIsClickReported = true;
                reportAdExposureClickInterval("2", interval);
            }
            AdManager.getInstance().clickAd("interstitialAd");
        }

        @Override
        public void onAdClosed() {
            TaskQueue.getInstance().complete("InterstitialAd");
            // A recorded click also detaches the pause listener.
            if (mClicked) {
                mClicked = false;
                GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            }

            runCallbackContext("onClose", 2, null);
            // Closing destroys the ad, so the next load or show builds a new one through
            // creatVideoAd.
            destroyAd();
            setAdControlCloseCount();
        }

    };

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Frequency control is consulted only when params exist, and it can absorb a request while
        // still returning SUCCESS.
        boolean skipInvokeAd = mAdParams != null
                && GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId);
        if (skipInvokeAd) {
            return Response.SUCCESS;
        }
        // Here the callback receives ERROR directly; the missing-activity case below only returns
        // it.
        if (GameRuntime.getInstance().isGameCard() || null == mAdParams) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }
        // show registers the request's event handler before trying to show, and the four event
        // names only register handlers.
        switch (action) {
            case "load":
                load(request);
                break;
            case "show":
                handleEventRequest(request);
                showInterstitialAd(request);
                break;
            case "destroy":
                destroyAd();
                break;
            case "onLoad":
            case "onClick":
            case "onClose":
            case "onError":
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    private AdParams initAdParams(String data) throws JSONException {
        AuditHelper.showAdType("interstitialAd \u63d2\u5c4f");
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // adUnitId wins when both keys are present, so {"posId":"a","adUnitId":"b"} yields "b"; an
        // empty id or "-1" disables the feature.
        JSONObject paramData = new JSONObject(data);
        String posId = paramData.optString("posId");
        if (paramData.has("adUnitId")) {
            posId = paramData.optString("adUnitId");
        }
        if (TextUtils.isEmpty(posId) || TextUtils.equals("-1", posId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }
        String pkgName = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (null == appInfo) {
            return null;
        }
        int versionCode = appInfo.getVersionCode();
        // No params are returned without an activity, because the SDK ad is built against
        // mActivity.
        if (null == mActivity) {
            return null;
        }
        AdParams adParams = new AdParams();
        adParams.postId = posId;
        adParams.pkg = pkgName;
        adParams.versionCode = versionCode;
        return adParams;
    }

    /**
     * One-shot listener for a pending load request; it clears itself when it fires.
     */
    private OnAdLoadListener mOnAdLoadListener;

    /**
     * Answers from the current state: if an ad is playing it fails with 200; if ready it succeeds
     * at once and refires onLoad; if failed it reloads the existing ad and leaves the listener to
     * answer. With no ad yet it creates one, and while a load is in flight the listener waits for
     * the SDK callback.
     */
    private void load(final Request request) {
        if (null == mAdParams) {
            callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
            return;
        }
        mOnAdLoadListener = new OnAdLoadListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdLoadListener = null;
                request.getCallback().callback(Response.SUCCESS);
            }

            @Override
            public void onLoadFail(JSONObject jsonObject) {
                mOnAdLoadListener = null;
                request.getCallback().callback(new Response(30002, jsonObject));
            }
        };

        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();

        if (interstitialAdInfo != null && interstitialAdInfo.getVivoInsertAd() != null) {
            if (vivoInterstitialAdInfo != null && vivoInterstitialAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
                // The listener is dropped because this request has already been answered.
                mOnAdLoadListener = null;
            } else if (mAdLoadStatus == 1) {
                request.getCallback().callback(Response.SUCCESS);
                runCallbackContext("onLoad", 1, null);
                mOnAdLoadListener = null;
            } else if (mAdLoadStatus == -1) {
                interstitialAdInfo.getVivoInsertAd().load();
            }
        } else {
            mAdLoadStatus = 0;
            creatVideoAd(mAdParams, true, false);
        }
    }

    public interface OnAdLoadListener {
        void onLoadSuccess();

        void onLoadFail(JSONObject jsonObject);
    }

    /**
     * Keeps the pause listener from being registered twice across repeated shows.
     */
    private final AtomicBoolean mIsAdded = new AtomicBoolean(false);

    private void addListener() {
        if (mIsAdded.getAndSet(true)) {
            return;
        }
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
    }

    /**
     * The guard is cleared first, then the manager's current ad is closed and the listener
     * detached; this runs on pause and at the start of every destroy.
     */
    private void removeListener() {
        mIsAdded.set(false);
        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();

        if (vivoInterstitialAdInfo != null && vivoInterstitialAdInfo.getVivoInsertAd() != null) {
            vivoInterstitialAdInfo.getVivoInsertAd().close();
        }
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    /**
     * Pausing the game closes the shown ad instead of leaving it over a backgrounded game.
     */
    protected LifecycleListener mLifeCycle = new LifecycleListener() {

        @Override
        public void onPause() {
            removeListener();
        }
    };

    private void showInterstitialAd(final Request request) {
        // Frequency checks, missing params and an already visible task each end the request before
        // any listener is set.
        if (shouldControlAd(request, request.getApplicationContext(), 1)) {
            return;
        }
        if (null == mAdParams) {
            callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
            return;
        }

        if (TaskQueue.getInstance().hasVisibleTask()) {
            callbackError(request, 1003, "\u53c2\u6570\u9519\u8bef");
            return;
        }

        // A load that completes later shows the ad automatically, unless the record is already
        // marked playing or carries another unit id.
        setOnAdStatusListener(new OnAdStatusListener() {

            @Override
            public void onLoadSuccess() {
                if (interstitialAdInfo != null && interstitialAdInfo.getVivoInsertAd() != null &&
                        TextUtils.equals(mAdParams.postId, interstitialAdInfo.getPostId()) && !interstitialAdInfo.isPlaying()) {
                    mOnAdStatusListener = null;
                    showInterstitialAd();
                }
            }

            @Override
            public void onLoadFail(JSONObject jsonObject) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, jsonObject));
            }

        });

        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();

        // When this instance's ad exists and either matches the unit id or is marked playing, the
        // load status decides; with status 0 or 2 nothing happens and the listener above waits.
        // With no ad, one is created unless a load is already in flight.
        if (interstitialAdInfo != null && interstitialAdInfo.getVivoInsertAd() != null &&
                (TextUtils.equals(interstitialAdInfo.getPostId(), mAdParams.postId) || interstitialAdInfo.isPlaying())) {
            if (vivoInterstitialAdInfo != null && vivoInterstitialAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mAdLoadStatus == 1) {
                showInterstitialAd();
            } else if (mAdLoadStatus == -1) {
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } else {
            if (mAdLoadStatus != 2) {
                mAdLoadStatus = 0;
                creatVideoAd(mAdParams, false, true);
            }
        }

    }

    /**
     * Runs on the UI thread and does nothing when the game is not in front or the ad has been
     * destroyed; after showAd it marks the record playing and republishes it.
     */
    private void showInterstitialAd() {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!GameRuntime.getInstance().isGameFrontRunning() || isDestroyed()) {
                    return;
                }
                // The pause listener is attached before showing, so sending the game to the
                // background closes the ad.
                addListener();
                insertAd.showAd(mActivity);
                LogUtils.logInfo(TAG, "showAdView...");
                interstitialAdInfo.setPlaying(true);
                GameInterstitialAdManager.getInstance().setInterstitialAdInfo(interstitialAdInfo);
            }
        });
    }

    @Override
    public void onOffscreenInsertAdShowNotInit() {
        // Reports error 30000 to the script's onError handler.
        runCallbackContext("onError", 30000, "ad object has not been init, please init again");
    }

    /**
     * Always detaches the listener and closes the manager's current ad, even after an earlier
     * destroy; only the first call after a creation clears the fields, resets status to 0 and sets
     * the destroyed flag.
     */
    private void destroyAd() {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    removeListener();
                    // Repeated destroys, and instances that never had params, stop here after the
                    // listener cleanup.
                    if (isDestroyed() || null == mAdParams || TextUtils.isEmpty(mAdParams.postId)) {
                        LogUtils.logInfo(TAG, "ad destroyed.");
                        return;
                    }
                    insertAd = null;
                    interstitialAdInfo = null;
                    mAdLoadStatus = 0;
                    mIsDestroyed = true;
                    LogUtils.logInfo(TAG, "removeAdView...");
                    if (null != mActivity) {
                        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
                        // The shared entry is cleared only when checkAdInfo accepts it, so another
                        // instance's record is left in place.
                        if (vivoInterstitialAdInfo != null && TextUtils.equals(mAdParams.postId, vivoInterstitialAdInfo.getPostId()) && checkAdInfo(vivoInterstitialAdInfo)) {
                            GameInterstitialAdManager.getInstance().setInterstitialAdInfo(null);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "destroyAd failed", e);
                }
            }
        });
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Owner id 0 means unclaimed. Example: an entry with owner 0 and the same unit id passes; one
     * with owner 7 passes only for the instance whose Java object id is 7. A different unit id
     * always fails.
     */
    private boolean checkAdInfo(VivoInterstitialAdInfo vivoInterstitialAdInfo) {
        if (vivoInterstitialAdInfo != null && mAdParams != null && TextUtils.equals(mAdParams.postId, vivoInterstitialAdInfo.getPostId())) {
            return vivoInterstitialAdInfo.getjObjectId() == 0
                    || vivoInterstitialAdInfo.getjObjectId() == getJavaObjectId();
        }
        return false;
    }

    @Override
    public void dispose() {
        // The ad is torn down before the container reference is dropped and the base class
        // disposes.
        destroyAd();
        mContainer = null;
        super.dispose();
    }

    @Override
    public void setJavaObjectId(int jObjectId) {
        super.setJavaObjectId(jObjectId);
        // The id is stamped on the info the manager holds only when checkAdInfo accepts it.
        // checkAdInfo later compares against it.
        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
        if (checkAdInfo(vivoInterstitialAdInfo)) {
            vivoInterstitialAdInfo.setjObjectId(jObjectId);
            GameInterstitialAdManager.getInstance().setInterstitialAdInfo(vivoInterstitialAdInfo);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        // Passed to the frequency manager as this feature's ad type.
        return "interstitialAd";
    }
}
