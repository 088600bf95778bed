/*
 * Connects a browser-hosted native ad source to a game's script side. On construction, outside
 * card mode and only in browser mode, it reads the ad unit from the config JSON on the UI thread,
 * builds request parameters and starts a fetch. Fetched ads arrive in onADLoaded, which turns each
 * one into a JSON entry with a generated adId, stores the ad object under that id and emits
 * "onLoad". Failures go through onNoAD, either to "onError" or to a pending load listener. Script
 * calls to load, reportAdShow and reportAdClick refer back to those stored ads by adId, while
 * mAdLoadStatus, mAdShowTime and mIsClickReported, shared with the base class, track each load and
 * show cycle.
 */
package com.vivo.hybrid.game.feature.browserad;

import android.text.TextUtils;

import com.vivo.browser.ad.b.a_2;
import com.vivo.browser.ad.b.b_2;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNativeAdFeature extends BaseGameAdFeature implements a_2 {
    private static final String TAG = "GameBrowserNativeAdFeature";
    protected static final String FEATURE_NAME = "game.browsernativead";
    public static final String ACTION_REPORT_SHOW = "reportAdShow";
    public static final String ACTION_REPORT_CLICK = "reportAdClick";

    private static final String AD_LIST = "adList";
    private static final String AD_ID = "adId";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String ICON = "icon";
    private static final String CREATIVE_TYPE = "creativeType";
    private static final String IMG_URL_LIST = "imgUrlList";
    private static final String CLICK_BTN_TEXT = "clickBtnTxt";
    private static final String LOGO_URL = "logoUrl";
    private static final String INTERACTION_TYPE = "interactionType";

    /**
     * Suffix counter for generated adIds; it starts at 0, so the first id ends in 1.
     */
    private AtomicInteger mAdIDIndex = new AtomicInteger(0);
    /**
     * Maps each adId handed to the script to its ad object so reportAdShow and reportAdClick can
     * find it; this class never removes entries.
     */
    private HashMap<String, b_2> mNativeResponses = new HashMap<String, b_2>();
    /**
     * Built once in createNativeAd; while it is null, updateAd does nothing, so load never fetches
     * in card mode, in non-browser mode or after a bad config.
     */
    private com.vivo.browser.mobilead.f.a_2 mAdParams;

    public GameNativeAdFeature(final String data) {
        super(data);
        // Card mode and non-browser mode return before any ad setup, which leaves mAdParams null;
        // createNativeAd is posted to the UI thread, so the first fetch starts after the
        // constructor returns and only if an origin activity exists.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        com.vivo.d.a.a_2.b(TAG, "browser:" + getClass().getName());
        if (!GameRuntime.getInstance().isIsBrowser()) {
            return;
        }
        mActivity = GameRuntime.getInstance().getOriginActivity();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createNativeAd(data);
                }
            });
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Card and non-browser modes answer every action with an error on the callback. An
        // unrecognised action returns ERROR without calling the callback, and handled actions
        // return SUCCESS at once and report their results later.
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        if (!GameRuntime.getInstance().isIsBrowser()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        switch (action) {
            case ACTION_REPORT_SHOW:
                reportAdShow(request);
                break;
            case ACTION_REPORT_CLICK:
                reportAdClick(request);
                break;
            case "load":
                load(request);
                break;
            case "onLoad":
            case "onError":
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    private void createNativeAd(final String data) {
        try {
            AuditHelper.showAdType("nativeAd 原生");
            JSONObject object = new JSONObject(data);
            String unitId = object.optString("posId");
            // A present "adUnitId" key wins over "posId" even when its value is empty; for example
            // {"posId":"123","adUnitId":""} yields an empty id and aborts setup.
            if (object.has("adUnitId")) {
                unitId = object.optString("adUnitId");
            }
            if (TextUtils.isEmpty(unitId) || TextUtils.equals("-1", unitId)) {
                com.vivo.d.a.a_2.f(TAG, "adUnitId is empty");
                return;
            }
            AppInfo info = GameRuntime.getInstance().getAppInfo();
            if (info == null) {
                com.vivo.d.a.a_2.f(TAG, "appInfo == null");
                return;
            }
            int vc = info.getVersionCode();
            mActivity = GameRuntime.getInstance().getOriginActivity();
            if (mActivity == null) {
                return;
            }

            // The builder takes the unit id, app id, version code and start-source string; the
            // built parameters are reused by every later fetch.
            com.vivo.browser.mobilead.f.a_2.a_3 mAdParamsBuilder = new com.vivo.browser.mobilead.f.a_2.a_3(unitId);
            mAdParamsBuilder.a(GameRuntime.getInstance().getAppId());
            mAdParamsBuilder.a(vc);
            mAdParamsBuilder.b(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
            mAdParams = mAdParamsBuilder.a();
            // Starts the first fetch with no request, so shouldControlAd is evaluated without one.
            updateAd(null);
        }  catch (JSONException e) {
            com.vivo.d.a.a_2.f(TAG, "params error");
        }
    }


    private void updateAd(Request request) {
        if (mActivity == null || mAdParams == null) {
            return;
        }
        // 4 is the native ad type for ad control
        if (shouldControlAd(request, GameRuntime.getInstance().getApplicationContext(), 4)) {
            return;
        }
        // A fresh instance is created for each fetch, with this object as the third argument; no
        // reference to it is kept here.
        com.vivo.browser.mobilead.f.b_2 mNativeAdSdk = new com.vivo.browser.mobilead.f.b_2(mActivity, mAdParams, this);
        mNativeAdSdk.a();
    }

    private void load(final Request request) {
        // A status of 0 skips the fetch and only registers the listener, so the callback waits for
        // whichever of onADLoaded or onNoAD runs next; any other status (1 after a load, -1 after
        // a show, click or failure) starts a new fetch.
        if (mAdLoadStatus != 0) {
            updateAd(request);
        }

        // The listener is one-shot because each outcome clears mOnAdStatusListener before
        // answering. A failure answers with code 30002 and also fires "onError", which is why
        // onNoAD skips its own "onError" when a listener is set.
        setOnAdStatusListener(new OnAdStatusListener() {

            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                request.getCallback().callback(Response.SUCCESS);
            }

            @Override
            public void onLoadFail(JSONObject errorMsg) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, errorMsg));
                runCallbackContext("onError", 3, errorMsg);
            }
        });
    }

    private void reportAdShow(final Request request) {
        try {
            JSONObject params = request.getJSONParams();
            com.vivo.d.a.a_2.b(TAG, "reportAdShow params: " + params.toString());
            String id = params.optString(AD_ID);
            // An empty adId fails with 20000, while an id missing from mNativeResponses is ignored
            // silently and still resets the show state below.
            if (!TextUtils.isEmpty(id)) {
                b_2 response = mNativeResponses.get(id);
                if (response != null) {
                    response.f();
                }
            } else {
                callbackError(request, 20000, "params error");
                return;
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "reportAdShow Error", e);
            callbackError(request, 20000, "params error");
            return;
        }
        // Setting -1 makes the next load fetch again; the show time is stamped for the click
        // interval, and the show is counted for ad control.
        mAdLoadStatus = -1;
        mAdShowTime = System.currentTimeMillis();
        mIsClickReported = false;
        setAdControlShowCount();
    }

    private void reportAdClick(Request request) {
        // The click is counted before its parameters are checked, so a click with a missing adId
        // is still recorded.
        addClickRecord();
        try {
            JSONObject params = request.getJSONParams();
            com.vivo.d.a.a_2.b(TAG, "reportAdClick params: " + params.toString());
            String id = params.optString(AD_ID);
            if (!TextUtils.isEmpty(id)) {
                b_2 response = mNativeResponses.get(id);
                if (response != null) {
                    response.a(0, 0);
                }
            } else {
                callbackError(request, 20000, "params error");
                return;
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "reportAdClick Error", e);
            callbackError(request, 20000, "params error");
            return;
        }
        mAdLoadStatus = -1;
        // The interval is reported at most once per show because both mAdShowTime and
        // mIsClickReported are reset. For example, a show at t=1000 ms and a click at t=4000 ms
        // report a gap of 3000 under "5", and a second click finds mAdShowTime at 0 and reports
        // nothing.
        if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
            long gap = System.currentTimeMillis() - mAdShowTime;
            mAdShowTime = 0;
            mIsClickReported = true;
            reportAdExposureClickInterval("5", gap);
        }
    }

    @Override
    protected void handleEventRequest(Request request) {
        // Base handling runs first, then ad-control errors are handled for the same request.
        super.handleEventRequest(request);
        handleAdControlError(request);
    }

    @Override
    protected String getScreenedAdsType() {
        return "nativeAd";
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public void onADLoaded(List<b_2> adList) {
        // A null or empty list takes the same path as a load failure, with code 30002.
        if (adList == null || adList.size() == 0) {
            com.vivo.browser.ad.a.a_2 adError = new com.vivo.browser.ad.a.a_2(
                    30002, "ad load failed, please load again");
            onNoAD(adError);
            return;
        }

        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();

        try {
            for (b_2 ad : adList) {
                if (ad == null) {
                    continue;
                }
                JSONObject object = new JSONObject();
                // A random UUID plus the counter, e.g. "<uuid>1" for the first ad and "<uuid>2"
                // for the next.
                String id = UUID.randomUUID().toString().concat(String.valueOf(mAdIDIndex.incrementAndGet()));
                object.put(AD_ID, id);
                String title = ad.a();
                String description = ad.b();
                String iconUrl = ad.c();
                // Null text fields become "", so the script always receives strings.
                object.put(TITLE, title != null ? title : "");
                object.put(DESC, description != null ? description : "");
                object.put(ICON, iconUrl != null ? iconUrl : "");
                com.vivo.hybrid.game.jsruntime.e.AdImagePrefetcher.getInstance().prefetch(iconUrl);
                JSONArray imageUrlList = new JSONArray();
                // Always a one-element list holding ad.d(), so imgUrlList has exactly one entry
                // per ad.
                List imageList = Collections.singletonList(ad.d());
                if (imageList != null) {
                    for (String image : (List<String>) imageList) {
                        imageUrlList.put(image);
                        com.vivo.hybrid.game.jsruntime.e.AdImagePrefetcher.getInstance().prefetch(image);
                    }
                }
                object.put(IMG_URL_LIST, imageUrlList);
                // The logo, the empty button text and creativeType 0 are the same for every ad.
                object.put(LOGO_URL, AdUtils.GAME_NATIVE_LOGO_URL);
                object.put(CLICK_BTN_TEXT, "");
                object.put(CREATIVE_TYPE, 0);
                object.put(INTERACTION_TYPE, ad.e());
                list.put(object);
                // An ad is stored only after its entry is complete; if a JSONException occurs
                // later, ads stored earlier stay in the map even though onNoAD is reported.
                mNativeResponses.put(id, ad);
            }
            result.put(AD_LIST, list);
        } catch (JSONException e) {
            com.vivo.d.a.a_2.e(TAG, "failed to get native ad", e);
            onNoAD(new com.vivo.browser.ad.a.a_2(30002, "ad load failed, please load again"));
            return;
        }
        // The pending load callback is answered before the "onLoad" event, and the status becomes
        // 1 only after both.
        if (mOnAdStatusListener != null) {
            mOnAdStatusListener.onLoadSuccess();
        }
        runCallbackContext("onLoad", 1, result);
        mAdLoadStatus = 1;
    }

    @Override
    public void onNoAD(com.vivo.browser.ad.a.a_2 adError) {
        mAdLoadStatus = -1;
        JSONObject result = new JSONObject();
        try {
            // The error is rewrapped with b() as the first argument and a() as the second, then
            // mapped by AdUtils.getBrwAdError; the mapped a() supplies errMsg and b() supplies
            // errCode.
            com.vivo.browser.mobilead.e.a_2 adErrorNew = AdUtils.getBrwAdError(mActivity, new com.vivo.browser.mobilead.e.a_2(adError.b(), adError.a()));
            result.put("errMsg", adErrorNew.a());
            result.put("errCode", adErrorNew.b());
        } catch (JSONException e) {
            com.vivo.d.a.a_2.e(TAG, "failed to get native ad", e);
        }
        // Exactly one "onError" fires either way, since the listener's onLoadFail fires it itself.
        if (mOnAdStatusListener != null) {
            mOnAdStatusListener.onLoadFail(result);
        } else {
            runCallbackContext("onError", 3, result);
        }
    }

}
