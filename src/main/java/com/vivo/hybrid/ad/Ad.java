/*
 * Serves the script-facing ad feature. invokeInner routes each request by action name to a query,
 * notification or preload handler, or builds an ad instance of the requested kind and registers it
 * with InstanceManager. Instance ids are kept per page in two maps: singleton ids keyed by ad unit
 * id, and multiton ids grouped under "insertAd" or "rewardedVideoAd". These maps let a repeated
 * singleton create return the existing instance and let win/loss notifications find a presenter. A
 * PageRemoveListener, attached on the first tracked create, destroys the instances of a removed
 * page or of every page, and preload requests answer only through the request callback.
 */
package com.vivo.hybrid.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.adapter.state.AdReportState;
import com.vivo.hybrid.ad.adapter.banner.InsertAdPresenter;
import com.vivo.hybrid.ad.adapter.banner.RewardedVideoAdPrePresenter;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.instance.BannerAdInstance;
import com.vivo.hybrid.ad.instance.InsertAdInstance;
import com.vivo.hybrid.ad.instance.InsertAdInstance2;
import com.vivo.hybrid.ad.instance.NativeAdInstance;
import com.vivo.hybrid.ad.instance.RewardedVideoAdInstance;
import com.vivo.hybrid.ad.instance.RewardedVideoAdInstance2;
import com.vivo.hybrid.ad.interstitial.InterstitialAdDataProviderImpl;
import com.vivo.hybrid.ad.interstitial.InterstitialAdPreLoader;
import com.vivo.hybrid.ad.interstitial.InterstitialDataProvider;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdDataProviderImpl;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdPreLoader;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdProvider;
import com.vivo.hybrid.ad.report2.AdPageTracker;
import com.vivo.hybrid.ad.report2.AdReportBase;
import com.vivo.hybrid.ad.report2.AdShowReporter;
import com.vivo.hybrid.ad.feed.FeedAdInstance;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProvider;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProviderImpl;
import com.vivo.hybrid.ad.feed.loader.FeedAdListPreLoader;
import com.vivo.hybrid.ad.feed.loader.FeedAdPreLoader;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.ad.insertclickeyead.InsertClickEyeAdImpl;
import com.vivo.hybrid.ad.adcustom.CustomAdLoader;
import com.vivo.hybrid.ad.adcustom.NativeExpressAdManager;
import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.InstanceManager;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.NativeObjects;
import org.brivirel.features.ad.b.BannerAdFeatureInstance;
import org.brivirel.features.ad.b.AdFeatureInstance;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.ConfigInfo;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.render.jsruntime.a.JsResultObject;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.adcustom.AdCustomViewProvider;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the bridge's base ad feature and overrides invokeInner, getProvider and preloadAd;
 * everything else is private helpers or protected factories.
 */
public class Ad extends org.brivirel.features.ad.Ad {

    /**
     * Page id to a map from "insertAd" or "rewardedVideoAd" to the instance ids created with
     * multiton true, in creation order. invokeInner writes it, the presenter lookups read it, and
     * releaseInstances empties it.
     */
    private Map<Integer, ConcurrentHashMap<String, ArrayList<Integer>>> multitonInstIds =
            new ConcurrentHashMap<>();
    /**
     * Page id to a map from adUnitId to the instance id of the singleton ad created for that unit
     * on that page. A later create for the same unit on the same page overwrites the entry, which
     * is how a stale id left by a destroyed instance is replaced.
     */
    private Map<Integer, ConcurrentHashMap<String, Integer>> singletonInstIds =
            new ConcurrentHashMap<>();

    /**
     * Non-null while a listener is attached to a RootView, so invokeInner attaches at most one.
     * releaseInstances sets it back to null when it returns true, and the next tracked create then
     * attaches a new one.
     */
    private PageRemoveListener pageRemoveListener;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // A null request is answered with Response.ERROR before any field of it is read.
        if (request == null) {
            return Response.ERROR;
        }
        String action = request.getAction();

        Logger.i("ad", "invokeInner action= " + action);
        // These two queries are answered before the device check, so they work on every device
        // type, including ones where ads are refused.
        if ("getProvider".equals(action)) {
            return getProvider();
        }
        if ("isCanPersonalRecommend".equals(action)) {
            return isCanPersonalRecommend(request);
        }
        // 当前设备不支持广告时直接返回
        if (!AdRemoteControlUtils.isPhoneDeviceType()) {
            // On an unsupported device preloadAd also gets the error through its callback, because
            // its caller waits there. canIUse answers plain false instead of an error, and every
            // other action gets the feature error as its direct answer.
            if ("preloadAd".equals(action)) {
                request.getCallback().callback(new Response(Response.CODE_FEATURE_ERROR, "ad is not supported on current device"));
            } else if ("canIUse".equals(action)) {
                return new Response(false);
            }

            return new Response(Response.CODE_FEATURE_ERROR, "ad is not supported on current device");
        }
        // Filled in step by step and sent to reportAdEvent for most create outcomes. A missing
        // appInfo and an unknown action return without any report.
        AdReportBase.AdReportParams adReportParams = new AdReportBase.AdReportParams();
        // Results come later through the callback; the direct answer is always Response.SUCCESS.
        if ("preloadAd".equals(action)) {
            preloadAd(request);
            return Response.SUCCESS;
        } else if ("canIUse".equals(action)) {
            return canIUse(request);
        } else if ("createInsertClickEyeAd".equals(action)) {
            return createInsertClickEyeAd(request);
        } else if ("setVideoPolicy".equals(action)) {
            setVideoPolicy(request);
            return Response.SUCCESS;
        } else if ("getAppStatus".equals(action)) {
            return getAppStatus(request);
        } else if ("sendWinNotification".equals(action)) {
            return sendWinNotification(request);
        } else if ("sendLossNotification".equals(action)) {
            return sendLossNotification(request);
        } else if ("splashAdSwitch".equals(action)) {
            return getSplashAdSwitch(request);
        } else if ("setSplashedSwitch".equals(action)) {
            setSplashedSwitch(request);
            return Response.SUCCESS;
        } else if ("getSplashAdInfo".equals(action)) {
            getSplashAdInfo(request);
            return Response.SUCCESS;
        } else if ("onStatusChanged".equals(action)) {
            onStatusChanged(request);
            return Response.SUCCESS;
        } else if ("offStatusChanged".equals(action)) {
            offStatusChanged();
            return Response.SUCCESS;
        }

        // Everything below handles the create actions; the actions that answer directly have all
        // returned by this point.
        org.brivirel.model.AppInfo appInfo = null;
        JSONObject jsonParams = request.getJSONParams();
        appInfo = request.getApplicationContext().getAppInfo();

        // These adType strings only label the report. createNativeComponentAd and unknown actions
        // leave adType unset.
        if ("createInterstitialAd".equals(action)) {
            adReportParams.adType = "2";
        } else if ("createBannerAd".equals(action)) {
            adReportParams.adType = "1";
        } else if ("createNativeAd".equals(action)) {
            adReportParams.adType = "4";
        } else if ("createRewardedVideoAd".equals(action)) {
            adReportParams.adType = "3";
        } else if ("createFeedAd".equals(action)) {
            adReportParams.adType = "5";
        }
        // A missing appInfo is answered directly with CODE_GENERIC_ERROR and is not reported,
        // unlike the later checks that go through buildAdResult.
        if (appInfo == null) {
            adReportParams.result = "1";
            adReportParams.failureMsg = "appInfo is unavailable";
            return new Response(Response.CODE_GENERIC_ERROR, "appInfo is unavailable");
        }
        adReportParams.packageName = appInfo.getPackage();

        // Missing params are reported with code 202 and answered with the same code and message
        // through buildAdResult.
        if (jsonParams == null) {
            adReportParams.result = "1";
            adReportParams.code = 202;
            adReportParams.failureMsg = "request params can not be null";
            return buildAdResult(adReportParams);
        }
        // multiton defaults to false. optString yields an empty string when adUnitId is absent, so
        // a multiton create without a unit id passes an empty posId to the builder.
        boolean multiton = jsonParams.optBoolean("multiton", false);
        String adUnitId = jsonParams.optString("adUnitId");
        // Only singleton creates need a unit id, because the unit id is the key of the per-page
        // duplicate check below.
        if (true != multiton) {
            // create singleton ad instance, must have adUnitId field
            if (TextUtils.isEmpty(adUnitId)) {
                adReportParams.result = "1";
                adReportParams.code = 202;
                adReportParams.failureMsg = "adUnitId can not be empty";
                return buildAdResult(adReportParams);
            }
            adReportParams.adId = adUnitId;
        }

        // channel is passed through to the ad params as is, empty when absent.
        String channel = jsonParams.optString("channel");
        Activity activity = request.getNativeInterface().getActivity();
        HybridManager hybridManager = request.getView().getHybridManager();
        RootView rootView = (RootView) request.getView().getWebView();
        // page stays null when there is no RootView or it has no current page. In that case the
        // duplicate check is skipped and the new instance's id is stored in neither map.
        Page page = null;
        if (rootView != null) {
            page = rootView.getCurrentPage();
            if (page != null) {
                adReportParams.pagePath = page.getPath();
            }
        } else {
            Logger.d("ad", "rootView is null");
        }
        AdFeatureInstance adInstance = null;

        // 只处理创建实例的duplicated request
        if (!("createNativeAd".equals(action)
                        || (("createRewardedVideoAd".equals(action)
                                        || "createInterstitialAd".equals(action))
                                && true == multiton))
                && page != null) {
            // not multiton insert or rewarded video or native ad, only support one ad instance of
            // which adUnitId is only
            ConcurrentHashMap<String, Integer> adUnitInstidMap =
                    singletonInstIds.get(page.pageId);
            // Example: a second createBannerAd with adUnitId "u1" on page 7 finds
            // singletonInstIds[7]["u1"]. If that instance is still registered, its handle is
            // returned and the attempt is reported as failed with "adUnitId existed", so no second
            // banner is built. If the id is stale, creation goes on and the later put replaces the
            // stale id.
            if (adUnitInstidMap != null) {
                Integer instId = adUnitInstidMap.get(adUnitId);
                if (instId != null) {
                    adInstance =
                            (AdFeatureInstance) InstanceManager.getInstance().getInstance(instId);
                    if (adInstance != null) {
                        Logger.d("ad", "return exist adInstance of which adUnitId is " + adUnitId);
                        adReportParams.failureMsg = "adUnitId existed";
                        adReportParams.result = "1";
                        reportAdEvent(adReportParams);
                        // The duplicate answer carries a handle built by buildInstanceInfo from
                        // the existing instance's feature name and id.
                        return new Response(buildInstanceInfo(adInstance.getFeature(), instId));
                    } else {
                        Logger.d("ad", "adInstance is null");
                    }
                } else {
                    Logger.d("ad", "instId is null");
                }

            } else {
                Logger.d("ad", "adUnitInstidMap is null");
            }
        }

        // The builder collects the ad request parameters. The instance factories receive the
        // builder itself, so anything set on it below still reaches the instance.
        AdParamsProvider.Builder builder =
                new AdParamsProvider.Builder()
                        .setPackageName(appInfo.getPackage())
                        .setVersionCode(appInfo.getVersionCode())
                        .setPosId(adUnitId)
                        .setChannel(channel);
        // Page path and page id are added only when a page is known; otherwise the builder keeps
        // whatever default it has.
        if (page != null) {
            builder.setPagePath(page.getPath());
            builder.setPageId(String.valueOf(page.getPageId()));
        }

        // The launch source is parsed from the runtime.source system property. When it parses to
        // null, from id and from type are left unset.
        org.brivirel.e.LaunchSource appSource =
                org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        if (appSource != null) {
            builder.setFromId(appSource.getPackageName()).setFromType(appSource.getType());
        }

        // The multiton flag picks between the two interstitial instance classes: InsertAdInstance2
        // for multiton and InsertAdInstance for singleton.
        if ("createInterstitialAd".equals(action)) {
            if (true == multiton) {
                adInstance = createInterstitialAdInstance(activity, builder, true);
            } else {
                adInstance = createInterstitialAdInstance(activity, builder);
            }
        } else if ("createBannerAd".equals(action)) {
            // Banner creation needs the app's ConfigInfo for its design width. Without a
            // ConfigInfo the create fails with code 200 through buildAdResult.
            ConfigInfo appConfigInfo = appInfo.getConfigInfo();
            if (appConfigInfo == null) {
                adReportParams.result = "1";
                adReportParams.code = 200;
                adReportParams.failureMsg = "configInfo is unavailable";
                return buildAdResult(adReportParams);
            }
            int deviceWidth = appConfigInfo.getDesignWidth();
            // The design width is used twice: to parse the optional style object and by the banner
            // instance. No style object gives a null style.
            JSONObject styleObj = jsonParams.optJSONObject("style");
            BannerAdFeatureInstance.BannerStyle adStyle =
                    styleObj != null ? BannerAdFeatureInstance.parseStyle(styleObj, deviceWidth) : null;
            adInstance =
                    createBannerAdInstance(request.getNativeInterface(), activity, adStyle, builder, deviceWidth);
        } else if ("createNativeAd".equals(action)) {
            adInstance = createNativeAdInstance(activity, builder);
        } else if ("createRewardedVideoAd".equals(action)) {
            // Like the interstitial case, multiton selects RewardedVideoAdInstance2 and otherwise
            // RewardedVideoAdInstance.
            if (true == multiton) {
                adInstance =
                        createRewardedVideoAdInstance(request.getNativeInterface(), activity, builder, true);
            } else {
                adInstance = createRewardedVideoAdInstance(request.getNativeInterface(), activity, builder);
            }
        } else if ("createNativeComponentAd".equals(action)) {
            // The native component instance always gets multiton true. Its id is still stored by
            // the multiton flag read from the params, so with the default false it goes into the
            // singleton map.
            adInstance = createNativeComponentAdInstance(activity, builder, true);
        } else if ("createFeedAd".equals(action)) {
            // has() is used rather than a default value, so an explicit floorPrice of 0 still
            // enables the floor. optInt turns a non-numeric value into 0.
            if (jsonParams.has("floorPrice")) {
                builder.setFloorPrice(jsonParams.optInt("floorPrice"));
                builder.setFloorPriceEnabled(true);
            } else {
                builder.setFloorPriceEnabled(false);
            }
            adInstance = createFeedAdInstance(activity, builder);
        } else {
            Logger.d("ad", "unknown action, action= " + action);
        }

        // Only a built instance goes past this point. An unknown action leaves adInstance null and
        // falls through to Response.NO_ACTION.
        if (adInstance != null) {
            // Registering the instance yields the handle for the script; its instId field is the
            // id stored in the page maps below.
            JsResultObject jsResult =
                    InstanceManager.getInstance().createInstance(hybridManager, adInstance);
            if (jsResult != null) {
                if (rootView != null) {
                    // The listener is attached only when the field is null. After releaseInstances
                    // clears the field, the next tracked create attaches a new one.
                    if (pageRemoveListener == null) {
                        rootView.addPageRemoveActionListener(
                                (pageRemoveListener = new PageRemoveListener()));
                    } else {
                        Logger.d("ad", "myPageRemoveActionListener is attached");
                    }
                } else {
                    Logger.d("ad", "rootView is null");
                }

                if (page != null) {
                    if (true == multiton) {
                        if (multitonInstIds == null) {
                            multitonInstIds = new ConcurrentHashMap<>();
                        }
                        // Gets or creates this page's multiton map. The map is created for any
                        // multiton create, even when the action stores no id in it.
                        ConcurrentHashMap<String, ArrayList<Integer>> adidlist =
                                null;
                        if (multitonInstIds.get(page.pageId) != null) {
                            adidlist = multitonInstIds.get(page.pageId);
                        } else {
                            adidlist = new ConcurrentHashMap<String, ArrayList<Integer>>();
                            multitonInstIds.put(page.pageId, adidlist);
                        }

                        // multiton
                        if ("createInterstitialAd".equals(action)) {
                            // Multiton interstitial ids go under "insertAd" and rewarded video ids
                            // under "rewardedVideoAd". Both presenter lookups walk every list of
                            // the page, so the key only groups the ids.
                            ArrayList<Integer> instIdList = adidlist.get("insertAd");
                            if (instIdList == null) {
                                instIdList = new ArrayList<Integer>();
                                adidlist.put("insertAd", instIdList);
                            }
                            instIdList.add(jsResult.getIntOrZero("instId"));
                        } else if ("createRewardedVideoAd".equals(action)) {
                            ArrayList<Integer> instIdList = adidlist.get("rewardedVideoAd");
                            if (instIdList == null) {
                                instIdList = new ArrayList<Integer>();
                                adidlist.put("rewardedVideoAd", instIdList);
                            }
                            instIdList.add(jsResult.getIntOrZero("instId"));
                        }

                    } else {
                        // singleton
                        ConcurrentHashMap<String, Integer> adUnitInstanceIdMap =
                                singletonInstIds.get(page.pageId);
                        // put overwrites any earlier id for this unit on the same page, which
                        // replaces a stale id left behind by an instance that was destroyed.
                        if (adUnitInstanceIdMap != null) {
                            adUnitInstanceIdMap.put(adUnitId, jsResult.getIntOrZero("instId"));
                        } else {
                            ConcurrentHashMap<String, Integer> instids =
                                    new ConcurrentHashMap<>(1);
                            instids.put(adUnitId, jsResult.getIntOrZero("instId"));
                            singletonInstIds.put(page.pageId, instids);
                        }
                    }
                } else {
                    Logger.d("ad", "page is null");
                }

            } else {
                Logger.d("ad", "instance is null");
            }
            // The report marks success even when createInstance returned no handle; the response
            // then wraps that null result.
            adReportParams.result = "0";
            // preloading becomes the string "true" only for multiton creates; singleton creates
            // keep the default.
            if (multiton) {
                adReportParams.preloading = String.valueOf(multiton);
            }
            reportAdEvent(adReportParams);
            return new Response(jsResult);
        }
        // Unknown actions that got past the param checks are answered with Response.NO_ACTION.
        return Response.NO_ACTION;
    }

    /**
     * Builds the click-eye interstitial without the param checks, duplicate check and report of
     * the other creates. Its id is stored in neither page map, so page removal does not release
     * it. Missing params throw, and invokeInner passes the exception up.
     */
    private Response createInsertClickEyeAd(Request request) throws Exception {
        Logger.i("ad", "createInsertClickEyeAd");
        JSONObject params = request.getJSONParams();
        String channel = params.optString("channel");
        InsertClickEyeAdImpl insertClickEyeAd = new InsertClickEyeAdImpl(channel);
        HybridManager hybridManager = request.getView().getHybridManager();
        JsResultObject jsResult = InstanceManager.getInstance().createInstance(hybridManager, insertClickEyeAd);
        Response ret = new Response(jsResult);
        return ret;
    }

    /**
     * Types are matched ignoring case. native, custom, feedMultiAd, splashAd, the ad logo, the
     * show event and the close button answer true. The app-info and privacy areas answer what the
     * remote-control settings say. Any other type, missing params, or an exception answers false.
     */
    private Response canIUse(Request request) {
        try {
            JSONObject json = request.getJSONParams();
            String type = json.optString("type");
            if ("native".equalsIgnoreCase(type)
                    || "custom".equalsIgnoreCase(type)
                    || "feedMultiAd".equalsIgnoreCase(type)
                    || "splashAd".equalsIgnoreCase(type)) {
                return new Response(true);
            } else if ("nativeadlogo".equalsIgnoreCase(type)
                    || "nativeadshowevent".equalsIgnoreCase(type)) {
                return new Response(true);
            } else if ("nativeadCloseBtn".equalsIgnoreCase(type)) {
                return new Response(true);
            } else if ("nativeadAppInfoArea".equalsIgnoreCase(type)) {
                boolean result =
                        AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(request.getApplicationContext().getContext());
                return new Response(result);
            } else if ("nativeadPrivacyArea".equalsIgnoreCase(type)) {
                boolean result =
                        AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(request.getApplicationContext().getContext());
                return new Response(result);
            }
        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
        }
        return new Response(false);
    }

    /**
     * Answers "DOWNLOAD" unless the registered AdDataProvider is an AdDataProviderImpl, whose
     * status for the given adid is then answered unchanged. Missing params throw inside the try
     * and also end in the default.
     */
    private Response getAppStatus(Request request) {
        String defaultValue = "DOWNLOAD";

        try {
            JSONObject json = request.getJSONParams();
            String adid = json.optString("adid");
            AdDataProvider provider =
                    (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
            if (provider != null && provider instanceof AdDataProviderImpl) {
                return new Response(((AdDataProviderImpl) provider).getAdStatus(adid));
            }
        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
        }
        return new Response(defaultValue);
    }

    /**
     * Policy "1" sets video policy 0 and "2" sets 2. Other values leave the policy unchanged but
     * are still reported. Errors are only logged, and the action still answers Response.SUCCESS.
     */
    private void setVideoPolicy(Request request) {
        try {
            JSONObject json = request.getJSONParams();
            String policy = json.optString("policy");

            // The policy values are compared as strings ignoring case, so a numeric 1 in the JSON,
            // read through optString, still matches "1".
            if ("1".equalsIgnoreCase(policy)) {
                VivoAdManager.getInstance().setVideoPolicy(0);
            } else if ("2".equalsIgnoreCase(policy)) {
                VivoAdManager.getInstance().setVideoPolicy(2);
            }

            if (request == null) {
                return;
            }
            ApplicationContext applicationContext = request.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            org.brivirel.model.AppInfo appInfo = applicationContext.getAppInfo();

            AdReportHelper.reportRpkInfo(applicationContext.getContext(), appInfo, policy);
            return;
        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
        }
    }

    /**
     * Sends the win for one ad to the component that holds it: the feed provider for native, a
     * page-scoped presenter for rewardedVideoAd and insertAd, and the custom express manager for
     * custom. A missing holder answers 1003 "internal error" and an empty type answers 202. A
     * RootView and a current page are required even for native and custom, which do not use the
     * page.
     */
    private Response sendWinNotification(Request request) {
        try {
            JSONObject json = request.getJSONParams();
            String type = json.optString("adType");
            String adid = json.optString("adid");
            // optInt yields 0 when price is absent or not numeric, and 0 is then passed on as the
            // winning price.
            int highestPrice = json.optInt("price");
            int currentAdType = 0;
            RootView rootView = (RootView) request.getView().getWebView();
            if (rootView == null) {
                return AdDataUtils.buildResultResponse(1003, "internal error");
            }

            Page page = rootView.getCurrentPage();
            if (page == null) {
                return AdDataUtils.buildResultResponse(1003, "internal error");
            }
            if (TextUtils.isEmpty(type)) {
                return AdDataUtils.buildResultResponse(202, "sendWinNotification type is null");
            }

            // A String switch matches case-sensitively, so "Native" maps to -1 and gets the 202
            // answer, unlike canIUse and preloadAd, which ignore case.
            switch (type) {
                case "native":
                    currentAdType = 0;
                    break;

                case "rewardedVideoAd":
                    currentAdType = 1;
                    break;

                case "custom":
                    currentAdType = 2;
                    break;

                case "insertAd":
                    currentAdType = 3;
                    break;

                default:
                    currentAdType = -1;
                    break;
            }
            // Each case returns the owner's own Response. Only case -1 reaches the 202 answer
            // after the switch.
            switch (currentAdType) {
                case 0:
                    {
                        FeedAdDataProviderImpl feedLoader = getFeedAdProvider();
                        if (feedLoader == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return feedLoader.sendWinNotification(adid, highestPrice);
                    }

                case 1:
                    {
                        RewardedVideoAdPrePresenter presenter = getRewardedVideoAd(page, adid);
                        if (presenter == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return presenter.sendWinNotification(highestPrice);
                    }

                case 2:
                    {
                        NativeExpressAdManager nativeExpressAdManager = getCustomAdProvider();
                        if (nativeExpressAdManager == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return nativeExpressAdManager.sendWinNotification(adid, highestPrice);
                    }

                case 3:
                    {
                        InsertAdPresenter presenter = getInterstitialAd(page, adid);
                        if (presenter == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return presenter.notifyWin(highestPrice);
                    }

                default:
                    break;
            }
            return AdDataUtils.buildResultResponse(
                    202, "adType must be custom or native or rewardedVideoAd or insertAd");

        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
            return AdDataUtils.buildResultResponse(
                    1003, "sendWinNotification fail,JSONException occurred");
        }
    }

    /**
     * Same lookup and answers as sendWinNotification, with the loss reason passed along as well.
     * reason and price default to 0 when absent or not numeric.
     */
    private Response sendLossNotification(Request request) {
        try {
            JSONObject json = request.getJSONParams();
            String type = json.optString("adType");
            String adid = json.optString("adid");
            int reason = json.optInt("reason");
            int highestPrice = json.optInt("price");
            int currentAdType = 0;
            RootView rootView = (RootView) request.getView().getWebView();
            if (rootView == null) {
                return AdDataUtils.buildResultResponse(1003, "internal error");
            }

            Page page = rootView.getCurrentPage();
            if (page == null) {
                return AdDataUtils.buildResultResponse(1003, "internal error");
            }

            if (TextUtils.isEmpty(type)) {
                return AdDataUtils.buildResultResponse(202, "sendLossNotification type is null");
            }
            // Same case-sensitive mapping as in sendWinNotification, so the same type strings are
            // accepted by both calls.
            switch (type) {
                case "native":
                    currentAdType = 0;
                    break;

                case "rewardedVideoAd":
                    currentAdType = 1;
                    break;

                case "custom":
                    currentAdType = 2;
                    break;

                case "insertAd":
                    currentAdType = 3;
                    break;

                default:
                    currentAdType = -1;
                    break;
            }

            switch (currentAdType) {
                case 0:
                    {
                        FeedAdDataProviderImpl feedLoader = getFeedAdProvider();
                        if (feedLoader == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return feedLoader.sendLossNotification(adid, reason, highestPrice);
                    }

                case 1:
                    {
                        RewardedVideoAdPrePresenter presenter = getRewardedVideoAd(page, adid);
                        if (presenter == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return presenter.sendLossNotification(reason, highestPrice);
                    }

                case 2:
                    {
                        NativeExpressAdManager nativeExpressAdManager = getCustomAdProvider();
                        if (nativeExpressAdManager == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return nativeExpressAdManager.sendLossNotification(adid, reason, highestPrice);
                    }

                case 3:
                    {
                        InsertAdPresenter presenter = getInterstitialAd(page, adid);
                        if (presenter == null) {
                            return AdDataUtils.buildResultResponse(1003, "internal error");
                        }

                        return presenter.notifyLoss(reason, highestPrice);
                    }

                default:
                    break;
            }
            return AdDataUtils.buildResultResponse(
                    202, "adType must be custom or native or rewardedVideoAd or insertAd");

        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
            return AdDataUtils.buildResultResponse(
                    1003, "sendLossNotification fail,JSONException occurred");
        }
    }

    /**
     * Returns null unless the provider registered under "FeedAd" is the concrete
     * FeedAdDataProviderImpl; instanceof is also false for a missing provider.
     */
    private FeedAdDataProviderImpl getFeedAdProvider() {
        FeedAdDataProviderImpl retFeedAdDataProvider = null;
        FeedAdDataProvider feedProvider =
                (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
        if (feedProvider instanceof FeedAdDataProviderImpl) {
            retFeedAdDataProvider = (FeedAdDataProviderImpl) feedProvider;
        }
        return retFeedAdDataProvider;
    }

    /**
     * Searches the page's multiton instances first, in map order and then list order, and asks
     * each RewardedVideoAdInstance2 for a presenter of this unit; the first non-null presenter
     * wins. If none is found, the app-wide rewarded video provider's findAd is tried. A null page
     * or an empty unit id answers null.
     */
    private RewardedVideoAdPrePresenter getRewardedVideoAd(Page page, String adUnitID) {
        if (page != null && !TextUtils.isEmpty(adUnitID)) {
            ConcurrentHashMap<String, ArrayList<Integer>> adidlist =
                    null;
            if (multitonInstIds.get(page.pageId) != null) {
                adidlist = multitonInstIds.get(page.pageId);
            }

            // adidlist is null when this page never created a multiton ad; the search then goes
            // straight to the provider fallback.
            if (adidlist != null) {
                Iterator<ArrayList<Integer>>
                        it = adidlist.values().iterator();
                while (it.hasNext()) {
                    ArrayList<Integer> instidlist = it.next();
                    Iterator<Integer> idIterator = instidlist.iterator();
                    while (idIterator.hasNext()) {
                        Integer instid = idIterator.next();
                        if (instid != null) {
                            // 同一页面的列表里也有插屏实例，只取激励视频实例
                            Object instance = InstanceManager.getInstance().getInstance(instid);
                            if (instance instanceof RewardedVideoAdInstance2) {
                                RewardedVideoAdPrePresenter presenter =
                                        ((RewardedVideoAdInstance2) instance).findPresenter(adUnitID);
                                if (presenter != null) {
                                    return presenter;
                                }
                            }
                        }
                    }
                }
            }

            // The fallback covers rewarded videos loaded through preloadAd, which are not in the
            // page maps.
            RewardedVideoAdProvider Provider =
                    (RewardedVideoAdProvider)
                            ProviderManager.getDefault()
                                    .getProvider("RewardedVideoAdDataProvider");
            if (Provider instanceof RewardedVideoAdDataProviderImpl) {
                return ((RewardedVideoAdDataProviderImpl) Provider).findAd(adUnitID);
            }
        }

        return null;
    }

    /**
     * Returns null unless the provider registered under "AdCustom" is a NativeExpressAdManager.
     */
    private NativeExpressAdManager getCustomAdProvider() {
        NativeExpressAdManager adCustomExpressAdManager = null;
        AdCustomViewProvider provider =
                (AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
        if (provider instanceof NativeExpressAdManager) {
            adCustomExpressAdManager = (NativeExpressAdManager) provider;
        }
        return adCustomExpressAdManager;
    }

    /**
     * Mirrors getRewardedVideoAd for interstitials: InsertAdInstance2 presenters of the page are
     * searched first, then the interstitial provider's getAd for this unit.
     */
    private InsertAdPresenter getInterstitialAd(Page page, String adUnitID) {
        if (page != null && !TextUtils.isEmpty(adUnitID)) {
            ConcurrentHashMap<String, ArrayList<Integer>> adidlist =
                    null;
            if (multitonInstIds.get(page.pageId) != null) {
                adidlist = multitonInstIds.get(page.pageId);
            }

            if (adidlist != null) {
                Iterator<ArrayList<Integer>>
                        it = adidlist.values().iterator();
                while (it.hasNext()) {
                    ArrayList<Integer> instidlist = it.next();
                    Iterator<Integer> idIterator = instidlist.iterator();
                    while (idIterator.hasNext()) {
                        Integer instid = idIterator.next();
                        if (instid != null) {
                            // 同一页面的列表里也有激励视频实例，只取插屏实例
                            Object instance = InstanceManager.getInstance().getInstance(instid);
                            if (instance instanceof InsertAdInstance2) {
                                InsertAdPresenter presenter =
                                        ((InsertAdInstance2) instance).findPresenter(adUnitID);
                                if (presenter != null) {
                                    return presenter;
                                }
                            }
                        }
                    }
                }
            }

            // The fallback covers interstitials preloaded through preloadAd, which are not in the
            // page maps.
            InterstitialDataProvider Provider =
                    (InterstitialDataProvider)
                            ProviderManager.getDefault()
                                    .getProvider("InterstitialDataProvider");
            if (Provider instanceof InterstitialAdDataProviderImpl) {
                return ((InterstitialAdDataProviderImpl) Provider).getAd(adUnitID);
            }
        }

        return null;
    }

    /**
     * Answers true when the application context, appInfo, context or package name is missing.
     * Otherwise AdHelper decides for this app's package.
     */
    private Response isCanPersonalRecommend(Request request) {
        ApplicationContext applicationContext = request.getApplicationContext();
        if (applicationContext != null) {

            org.brivirel.model.AppInfo appInfo = applicationContext.getAppInfo();
            Context context = applicationContext.getContext();

            if (appInfo != null && context != null) {
                String pkg = appInfo.getPackage();
                if (!TextUtils.isEmpty(pkg)) {
                    return new Response(
                            AdHelper.canPersonalRecommend(context, pkg));
                }
            }
        }
        return new Response(true);
    }

    /**
     * Installs one global download listener on the shared download state manager. Each event sends
     * the same request callback a status string and the matching adid. The listener keeps this
     * request's callback until offStatusChanged passes null to the same setter.
     */
    private void onStatusChanged(Request request) {
        final Callback callback = request.getCallback();
        AppDownloadStateManager appDownloadStateManager = AppDownloadStateManager.getInstance();
        appDownloadStateManager.setGlobalDownloadListener(
                new AppDownloadListener() {
                    @Override
                    public void onDownloadStarted(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "DOWNLOADING");
                    }

                    @Override
                    public void onDownloadCancel(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "DOWNLOADCANCEL");
                    }

                    @Override
                    public void onDownloadFinished(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "DOWNLOADED");
                    }

                    @Override
                    public void onDownloadFailed(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "DOWNLOADFAILED");
                    }

                    @Override
                    public void onInstalled(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "INSTALLED");
                    }

                    @Override
                    public void onInstallFailed(AppInfo appInfo) {
                        notifyDownloadStatus(callback, appInfo, "INSTALLFAILED");
                    }
                });
    }

    private void offStatusChanged() {
        AppDownloadStateManager appDownloadStateManager = AppDownloadStateManager.getInstance();
        appDownloadStateManager.setGlobalDownloadListener(null);
    }

    /**
     * org.json removes a key whose value is null, so the adid field is left out when getAdId finds
     * no provider or id. A JSONException is rethrown unchecked to whoever raised the download
     * event.
     */
    private void notifyDownloadStatus(Callback callback, AppInfo appInfo, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("adid", getAdId(appInfo));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        callback.callback(new Response(jsonObject));
    }

    /**
     * Looks up the ad id for a download from its request id through AdDataProviderImpl. Returns
     * null when that provider is not registered.
     */
    private String getAdId(AppInfo appInfo) {
        AdDataProvider provider =
                (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        if (provider instanceof AdDataProviderImpl) {
            return provider.getPackageByRequestId(appInfo.getRequestId());
        }
        return null;
    }

    /**
     * Reports the failure, then answers with its errorCode and message. A null argument answers
     * Response.NO_ACTION without a report.
     */
    private Response buildAdResult(AdReportBase.AdReportParams adReportParams) {
        if (adReportParams == null) {
            return Response.NO_ACTION;
        }

        reportAdEvent(adReportParams);

        return new Response(adReportParams.code, adReportParams.failureMsg);
    }

    /**
     * The single reporting point for create outcomes; every report in this class goes through
     * AdShowReporter.
     */
    private void reportAdEvent(AdReportBase.AdReportParams adReportParams) {
        AdShowReporter.reportAdShow(adReportParams);
    }

    /**
     * Builds a handle to an existing instance for the duplicate-create answer. It holds the
     * feature name, the id, the INSTANCE ordinal as _nativeType, and an InstanceHandler bound to
     * that id.
     */
    private JsResultObject buildInstanceInfo(String name, int instId) {
        JsResultObject jsResult = new JsResultObject();
        jsResult.putText("name", name);
        jsResult.putInt("instId", instId);
        jsResult.putInt("_nativeType", NativeObjects.NativeObjectType.INSTANCE.ordinal());
        jsResult.putValue("instHandler", new InstanceManager.InstanceHandler(instId));
        return jsResult;
    }

    /**
     * The create factories are protected, so a subclass can return other instance types while
     * invokeInner keeps its checks and id tracking.
     */
    protected AdFeatureInstance createBannerAdInstance(
            NativeInterface activityContext,
            Activity activity,
            BannerAdFeatureInstance.BannerStyle adStyle,
            AdParamsProvider.Builder builder,
            int deviceWidth) {
        return new BannerAdInstance(
                activityContext,
                activity,
                adStyle,
                builder,
                deviceWidth);
    }

    /**
     * Singleton interstitial factory, used when multiton is false.
     */
    protected AdFeatureInstance createInterstitialAdInstance(
            Activity activity, AdParamsProvider.Builder builder) {
        return new InsertAdInstance(activity, builder);
    }

    /**
     * Multiton interstitial factory. The getInterstitialAd lookup only recognises instances of the
     * InsertAdInstance2 type built here.
     */
    protected AdFeatureInstance createInterstitialAdInstance(
            Activity activity, AdParamsProvider.Builder builder, boolean multiton) {
        return new InsertAdInstance2(
                activity, builder, multiton);
    }

    protected AdFeatureInstance createNativeAdInstance(
            Activity activity, AdParamsProvider.Builder builder) {
        return new NativeAdInstance(
                activity, builder);
    }

    /**
     * Singleton rewarded video factory, used when multiton is false.
     */
    protected AdFeatureInstance createRewardedVideoAdInstance(
            NativeInterface activityContext, Activity activity, AdParamsProvider.Builder builder) {
        return new RewardedVideoAdInstance(activityContext, activity, builder);
    }

    /**
     * Multiton rewarded video factory. The getRewardedVideoAd lookup only recognises instances of
     * the RewardedVideoAdInstance2 type built here.
     */
    protected AdFeatureInstance createRewardedVideoAdInstance(
            NativeInterface activityContext,
            Activity activity,
            AdParamsProvider.Builder builder,
            boolean multiton) {
        return new RewardedVideoAdInstance2(
                activityContext,
                activity,
                builder,
                multiton);
    }

    protected AdFeatureInstance createNativeComponentAdInstance(
            Activity activity, AdParamsProvider.Builder builder, boolean multiton) {
        return new NativeComponentAd.NativeComponentAdInstance(activity, builder, multiton);
    }

    /**
     * The builder given here already carries the floor price settings chosen in invokeInner.
     */
    protected AdFeatureInstance createFeedAdInstance(
            Activity activity, AdParamsProvider.Builder builder) {
        return new FeedAdInstance(activity, builder);
    }

    @Override
    protected Response getProvider() {
        // Answers the brand string from Brand, unchanged.
        return new Response(Brand.getBrand());
    }

    protected Response getSplashAdSwitch(Request request) {
        // Reads the stored splash switch from this app's preferences, the same preferences that
        // setSplashedSwitch writes.
        boolean splashAdSwitch =
                AppPrefs.isSplashAdSwitch(request.getApplicationContext().preferences());
        return new Response(splashAdSwitch);
    }

    /**
     * Answers through the callback. show and click are always sent; code, price and errorMsg are
     * sent only once the splash ad was shown. A null state reads as a fresh AdReportState. An
     * absent provider or a JSON failure answers Response.ERROR.
     */
    protected void getSplashAdInfo(Request request) {
        // instanceof is false for a missing provider, so the separate null test adds nothing to
        // it.
        AdDataProvider adDataProvider =
                (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        if (adDataProvider != null && adDataProvider instanceof AdDataProviderImpl) {
            AdReportState adReportState = adDataProvider.getReportInfo();
            if (adReportState == null) {
                adReportState = new AdReportState();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("show", adReportState.isShown());
                jsonObject.put("click", adReportState.isMonitored());
                if (adReportState.isShown()) {
                    jsonObject.put("code", adReportState.getErrorCode());
                    jsonObject.put("price", adReportState.getErrorType());
                    jsonObject.put("errorMsg", adReportState.getErrorMsg());
                }
                request.getCallback().callback(new Response(jsonObject));
                return;
            } catch (JSONException e) {
                Logger.e("ad", e.getMessage());
            }
        }
        request.getCallback().callback(Response.ERROR);
    }

    /**
     * Stores the splash switch in this app's preferences; a missing switch key stores true.
     * Missing params throw, are logged, and store nothing, while invokeInner still answers
     * Response.SUCCESS.
     */
    protected void setSplashedSwitch(Request request) {
        try {
            JSONObject json = request.getJSONParams();
            boolean isSwitch = json.optBoolean("switch", true);
            AppPrefs.setSplashAdSwitch(
                    request.getApplicationContext().preferences(), isSwitch);
            return;
        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
        }
    }

    /**
     * Preload answers only through the request callback, since invokeInner has already returned
     * Response.SUCCESS. The checks run in this order: params, then appInfo and activity, then adUnitId,
     * then the per-type remote switch and quota, then the loader. Each refusal calls back once and
     * returns.
     */
    @Override
    protected void preloadAd(Request request) {
        ApplicationContext applicationContext = request.getApplicationContext();
        // appInfo may still be null here. It is only checked after the params check, and the
        // params-failure report receives it as it is.
        org.brivirel.model.AppInfo appInfo = applicationContext.getAppInfo();
        Context context = applicationContext.getContext();
        Page page;
        org.brivirel.e.LaunchSource appSource =
                org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        // The page is resolved first so every failure report can carry a page path; the path is an
        // empty string when there is no page.
        page = getCurrentPage(request);
        String pagePath = getPagePath(page);
        JSONObject jsonParams = null;
        try {
            jsonParams = request.getJSONParams();
        } catch (Exception e) {
            Logger.e("ad", e.getMessage());
        }
        if (jsonParams == null) {
            Logger.e("ad", "preloadAd error:jsonParams == null");
            AdReporter.reportPathResult(
                    context,
                    pagePath,
                    appInfo,
                    appSource,
                    null,
                    "Ad preloadAd:" + "ad params can not be empty");

            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "ad params can not be empty"));
            return;
        }
        Activity activity = request.getNativeInterface().getActivity();

        // An activity is needed because each loader and the quota-answer JSON builders take it.
        if (appInfo == null || activity == null) {
            request.getCallback()
                    .callback(
                            new Response(
                                    Response.CODE_GENERIC_ERROR,
                                    "Ad preloadAd:" + "appInfo or activity is unavailable"));
            AdReporter.reportPathResult(
                    context,
                    pagePath,
                    appInfo,
                    appSource,
                    null,
                    "appInfo or activity is unavailable");

            return;
        }
        String adUnitId = jsonParams.optString("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            // The empty-unit report is sent only for the native type, but the callback error goes
            // out for every type.
            if ("native".equalsIgnoreCase(jsonParams.optString("type"))) {

                AdReporter.reportPathResult(
                        context,
                        pagePath,
                        appInfo,
                        appSource,
                        null,
                        "Ad preloadAd:" + "adUnitId can not be empty");
            }

            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "adUnitId can not be empty"));
            return;
        } else {
            String adType = jsonParams.optString("type");
            // For custom ads, expired views of this unit are dropped before canCache is asked, so
            // they do not count against the limit. A refusal here is answered but not reported,
            // unlike the native path.
            if ("custom".equalsIgnoreCase(adType)) {
                AdCustomViewProvider gdtProvider =
                        (AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
                if (gdtProvider instanceof NativeExpressAdManager) {
                    NativeExpressAdManager customAdProvider =
                            (NativeExpressAdManager) gdtProvider;
                    customAdProvider.removeExpiredViews(adUnitId);

                    if (!customAdProvider.canCache(adUnitId)) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "exceeding quantity limit"));
                        return;
                    }
                }
            } else {
                if ("native".equalsIgnoreCase(adType)) {
                    // A package on the feed blacklist is refused with code 1006 and a localized
                    // message, and the refusal is reported with the same text.
                    if (AdRemoteControlUtils.isInFeedAdBlacklist(
                            activity, appInfo.getPackage())) {
                        AdReporter.reportPathResult(
                                context,
                                pagePath,
                                appInfo,
                                appSource,
                                adUnitId,
                                context.getResources()
                                        .getString(
                                                R.string
                                                        .vivo_ad_feed_ad_permission_denied_error_message));
                        request.getCallback()
                                .callback(
                                        new Response(
                                                1006,
                                                request.getApplicationContext()
                                                        .getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string
                                                                        .vivo_ad_feed_ad_permission_denied_error_message)));
                        return;
                    }
                    // Any adCount key, even a JSON null (JSONObject.NULL is a non-null object),
                    // sends the request to the list preload. That path accepts only an Integer
                    // from 1 to 3, so a null or string count fails there with "adCount type
                    // error".
                    Object adCountObj = jsonParams.opt("adCount");
                    if (adCountObj != null) {
                        // native multi ad
                        preloadAdList(request, jsonParams, appInfo, activity, adUnitId, adCountObj);
                        return;
                    }

                    FeedAdDataProvider provider =
                            (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
                    // When the FeedAd provider is not the concrete impl, the quota check is
                    // skipped and the load below still runs.
                    if (provider instanceof FeedAdDataProviderImpl) {
                        FeedAdDataProviderImpl feedLoader = (FeedAdDataProviderImpl) provider;

                        // Expired ads are released before hasQueueCapacity is asked, so only live
                        // ads count against the unit's quota.
                        feedLoader.releaseExpiredAds(adUnitId);

                        // When the feed quota refuses, the callback gets 205 with the provider's
                        // error JSON, or Response.ERROR when none is built. The page event is reported
                        // either way.
                        if (!feedLoader.hasQueueCapacity(adUnitId)) {
                            JSONObject adErrorJson =
                                    feedLoader.getAdsJson(
                                            adUnitId,
                                            activity,
                                            3);
                            AdReporter.reportPathResult(
                                    context,
                                    pagePath,
                                    appInfo,
                                    appSource,
                                    adUnitId,
                                    "Ad preloadAd:" + "code too many request");

                            if (adErrorJson != null) {
                                request.getCallback().callback(new Response(Response.CODE_TOO_MANY_REQUEST, adErrorJson));
                            } else {
                                request.getCallback().callback(Response.ERROR);
                            }
                            return;
                        }
                    }
                } else if ("insertAd".equalsIgnoreCase(adType)) {
                    // The interstitial and rewarded video refusals reuse the feed permission
                    // message with code 1006. Unlike the feed refusal, they are not reported.
                    if (AdRemoteControlUtils.isInInsertAdPreLoadControl(
                            activity, appInfo.getPackage())) {
                        request.getCallback()
                                .callback(
                                        new Response(
                                                1006,
                                                request.getApplicationContext()
                                                        .getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string
                                                                        .vivo_ad_feed_ad_permission_denied_error_message)));
                        return;
                    }
                    InterstitialDataProvider insertDataProvider =
                            (InterstitialDataProvider)
                                    ProviderManager.getDefault()
                                            .getProvider("InterstitialDataProvider");
                    // The view is bound to the provider before the capacity check, so the provider
                    // has it even when the preload is refused.
                    if (insertDataProvider instanceof InterstitialAdDataProviderImpl) {
                        insertDataProvider.bindView(request.getView());
                        InterstitialAdDataProviderImpl insertLoader =
                                (InterstitialAdDataProviderImpl) insertDataProvider;
                        if (!insertLoader.hasCapacity(adUnitId)) {
                            JSONObject tooManyQuestJson =
                                    insertLoader.buildAdListJson(
                                            adUnitId,
                                            activity,
                                            3);
                            if (tooManyQuestJson != null) {
                                request.getCallback().callback(new Response(Response.CODE_TOO_MANY_REQUEST, tooManyQuestJson));
                            } else {
                                request.getCallback().callback(Response.ERROR);
                            }
                            return;
                        }
                    }
                } else if ("rewardedVideoAd".equalsIgnoreCase(adType)) {
                    if (AdRemoteControlUtils.isInRewardedVideoAdPreLoadControl(
                            activity, appInfo.getPackage())) {
                        request.getCallback()
                                .callback(
                                        new Response(
                                                1006,
                                                request.getApplicationContext()
                                                        .getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string
                                                                        .vivo_ad_feed_ad_permission_denied_error_message)));
                        return;
                    }
                    RewardedVideoAdProvider provider =
                            (RewardedVideoAdProvider)
                                    ProviderManager.getDefault()
                                            .getProvider("RewardedVideoAdDataProvider");
                    // attach gives the provider the request's view before the capacity check, as
                    // bindView does for interstitials.
                    if (provider instanceof RewardedVideoAdDataProviderImpl) {
                        provider.attach(request.getView());

                        RewardedVideoAdDataProviderImpl rweLoader =
                                (RewardedVideoAdDataProviderImpl) provider;
                        // When the unit cannot load more, the callback gets CODE_TOO_MANY_REQUEST
                        // with the provider's list JSON, or Response.ERROR when that JSON is null.
                        if (!rweLoader.canLoadMore(adUnitId)) {
                            JSONObject tooManyQuestJson =
                                    rweLoader.buildAdListJson(
                                            adUnitId,
                                            activity,
                                            3);
                            if (tooManyQuestJson != null) {
                                request.getCallback().callback(new Response(Response.CODE_TOO_MANY_REQUEST, tooManyQuestJson));
                            } else {
                                request.getCallback().callback(Response.ERROR);
                            }
                            return;
                        }
                    }
                } else {
                    // Reached only for a type other than custom, native, insertAd and
                    // rewardedVideoAd, matched ignoring case; the request is reported and refused
                    // with CODE_ILLEGAL_ARGUMENT.
                    AdReporter.reportPathResult(
                            context,
                            pagePath,
                            appInfo,
                            appSource,
                            adUnitId,
                            "Ad preloadAd:"
                                    + "type must be custom or native or rewardedVideoAd or insertad");
                    request.getCallback()
                            .callback(
                                    new Response(
                                            Response.CODE_ILLEGAL_ARGUMENT,
                                            "type must be custom or native or rewardedVideoAd or insertad"));
                    return;
                }
            }

            // Only requests that passed every check above reach the builder, and from here on the
            // request always ends in a loader call.
            String channel = jsonParams.optString("channel");
            AdParamsProvider.Builder builder =
                    new AdParamsProvider.Builder()
                            .setPackageName(appInfo.getPackage())
                            .setVersionCode(appInfo.getVersionCode())
                            .setPosId(adUnitId)
                            .setChannel(channel);

            if (page != null) {
                builder.setPagePath(page.getPath());
                builder.setPageId(String.valueOf(page.getPageId()));
            }
            if (appSource != null) {
                builder.setFromId(appSource.getPackageName()).setFromType(appSource.getType());
            }

            // Unlike invokeInner, where only createFeedAd reads floorPrice, the preload path
            // applies it to every ad type.
            if (jsonParams.has("floorPrice")) {
                builder.setFloorPrice(jsonParams.optInt("floorPrice"));
                builder.setFloorPriceEnabled(true);
            } else {
                builder.setFloorPriceEnabled(false);
            }

            // Engine and custom size are set only when a hybrid manager and engine exist. Without
            // them the custom loader still runs, without the engine, width or height.
            if ("custom".equalsIgnoreCase(adType)) {
                // 自定义广告
                HybridManager hybridManager = request.getView().getHybridManager();
                if (hybridManager != null) {
                    HapEngine engine = hybridManager.getHapEngine();
                    if (engine != null) {
                        builder.setEngine(engine);

                        String customAdWidth = jsonParams.optString("customAdWidth");
                        if (!TextUtils.isEmpty(customAdWidth)) {
                            builder.setNativeWidth(customAdWidth);
                        }
                        String customAdHeight = jsonParams.optString("customAdHeight");
                        if (!TextUtils.isEmpty(customAdHeight)) {
                            builder.setNativeHeight(customAdHeight);
                        }
                    }
                }
                // From here the loader owns the request callback and answers it with the load
                // result; preloadAd itself sends nothing more.
                new CustomAdLoader(activity, builder, request.getCallback()).loadAd();
            } else if ("native".equalsIgnoreCase(adType)) {
                // 信息流广告
                new FeedAdPreLoader(activity, builder, request.getCallback()).loadAd();
            } else if ("insertAd".equalsIgnoreCase(adType)) {
                // 插屏广告
                new InterstitialAdPreLoader(activity, builder, request.getCallback()).preload();
            } else if ("rewardedVideoAd".equalsIgnoreCase(adType)) {
                // 激励视频
                new RewardedVideoAdPreLoader(activity, builder, request.getCallback()).loadAd();
            }
        }
    }

    /**
     * Preloads several feed ads for one unit. adCount must come from the JSON as an Integer from 1
     * to 3. Example: 4 is reported and refused with CODE_ILLEGAL_ARGUMENT; "2" as a string, or
     * 2.0, is refused as "adCount type error".
     */
    private void preloadAdList(
            Request request,
            JSONObject jsonParams,
            org.brivirel.model.AppInfo appInfo,
            Activity activity,
            String adUnitId,
            Object adCountObj) {
        Page page = getCurrentPage(request);
        String pagePath = getPagePath(page);
        org.brivirel.e.LaunchSource appSource =
                org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));

        if (adCountObj instanceof Integer) {
            // The unboxing cast is sound because the instanceof test above admits only Integer.
            int adCount = (int) adCountObj;
            if (adCount < 1 || adCount > 3) {
                AdReporter.reportPathResult(
                        activity,
                        pagePath,
                        appInfo,
                        appSource,
                        adUnitId,
                        "Ad preloadAdList:" + "adCount can only be one of 1, 2, 3");
                request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "adCount can only be one of 1, 2, 3"));
                return;
            }

            FeedAdDataProvider provider =
                    (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
            if (provider instanceof FeedAdDataProviderImpl) {
                FeedAdDataProviderImpl feedLoader = (FeedAdDataProviderImpl) provider;

                feedLoader.releaseExpiredAds(adUnitId);
                // The capacity check takes the requested count, so a unit that still has room for
                // one ad can refuse a request for three.
                boolean isLoadedAd = feedLoader.hasCapacityFor(adUnitId, adCount);

                // A refusal is reported first, then answered with CODE_TOO_MANY_REQUEST and the
                // provider's ad JSON, or Response.ERROR when that JSON is null.
                if (!isLoadedAd) {
                    AdReporter.reportPathResult(
                            activity,
                            pagePath,
                            appInfo,
                            appSource,
                            adUnitId,
                            "Ad preloadAdList:" + "code too many request");

                    JSONObject adErrorJson =
                            feedLoader.getAdsJson(adUnitId, activity, 3);
                    if (adErrorJson != null) {
                        request.getCallback().callback(new Response(Response.CODE_TOO_MANY_REQUEST, adErrorJson));
                    } else {
                        request.getCallback().callback(Response.ERROR);
                    }
                    return;
                }
            }

            String channel = jsonParams.optString("channel");
            // adCount goes into the builder so the list loader asks for that many ads. Unlike the
            // single preload, this builder gets no floor price.
            AdParamsProvider.Builder builder =
                    new AdParamsProvider.Builder()
                            .setPackageName(appInfo.getPackage())
                            .setVersionCode(appInfo.getVersionCode())
                            .setPosId(adUnitId)
                            .setChannel(channel)
                            .setAdCount(adCount);

            if (page != null) {
                builder.setPagePath(page.getPath());
                builder.setPageId(String.valueOf(page.getPageId()));
            }
            if (appSource != null) {
                builder.setFromId(appSource.getPackageName()).setFromType(appSource.getType());
            }

            // The list loader answers the request callback itself, as the single-ad loaders do.
            new FeedAdListPreLoader(activity, builder, request.getCallback()).loadAdList();
        } else {
            AdReporter.reportPathResult(
                    activity,
                    pagePath,
                    appInfo,
                    appSource,
                    adUnitId,
                    "Ad preloadAdList:" + "adCount type error");
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "adCount type error"));
        }
    }

    /**
     * Returns null when the view has no RootView or the RootView has no current page. Callers
     * treat null as an unknown page.
     */
    private Page getCurrentPage(Request request) {
        Page page = null;

        RootView rootView = (RootView) request.getView().getWebView();
        if (rootView != null) {
            page = rootView.getCurrentPage();
        } else {
            Logger.d("ad", "rootView is null");
        }
        return page;
    }

    private String getPagePath(Page page) {
        // A null page becomes an empty path, so reports never carry a null path.
        return page != null ? page.getPath() : "";
    }

    /**
     * Releases every tracked instance of every page, then finishes all pages in AdPageTracker.
     * This runs when all pages are removed.
     */
    private void release() {
        releaseInstances(-1, true);
        AdPageTracker.getInstance().finishAll();
    }

    /**
     * When releaseApp is true, pageId is ignored and both maps are emptied after their instances
     * are destroyed. Otherwise only this page's entries are removed and released; an unknown page
     * id gives null, which both release helpers ignore. The method returns false only while both
     * maps still hold entries; otherwise it forgets the listener and returns true.
     */
    private boolean releaseInstances(int pageId, boolean releaseApp) {
        // Each map is touched only when it has entries, so releasing an app with no tracked ads
        // skips straight to the final check.
        if (multitonInstIds != null && multitonInstIds.size() > 0) {
            if (releaseApp) {
                Iterator<ConcurrentHashMap<String, ArrayList<Integer>>> it =
                        multitonInstIds.values().iterator();
                while (it.hasNext()) {
                    ConcurrentHashMap<String, ArrayList<Integer>> adidMap = it.next();
                    if (adidMap != null) {
                        releaseMultitonInstances(adidMap);
                    }
                }
                // Clearing after the walk leaves the outer map empty, so releaseInstances' final
                // check sees it as empty.
                multitonInstIds.clear();
            } else {
                ConcurrentHashMap<String, ArrayList<Integer>>
                        adidMap =
                                multitonInstIds.remove(pageId);
                // remove detaches the page's map before its instances are destroyed, so later
                // lookups for this page find nothing.
                releaseMultitonInstances(adidMap);
            }
        }

        if (singletonInstIds != null && singletonInstIds.size() > 0) {
            if (releaseApp) {
                Iterator<ConcurrentHashMap<String, Integer>>
                        it =
                        singletonInstIds.values().iterator();
                while (it.hasNext()) {
                    ConcurrentHashMap<String, Integer> instids = it.next();
                    if (instids != null) {
                        releaseSingletonInstances(instids);
                    }
                }
                singletonInstIds.clear();
            } else {
                ConcurrentHashMap<String, Integer> instids =
                        singletonInstIds.remove(pageId);
                // Like the multiton branch, the page's map is removed first and its instances are
                // destroyed afterwards.
                releaseSingletonInstances(instids);
            }
        }

        // The result goes back to RootView through onPageRemoved.
        if (singletonInstIds != null && singletonInstIds.size() > 0
                && multitonInstIds != null && multitonInstIds.size() > 0) {
            return false;
        }
        pageRemoveListener = null;
        return true;
    }

    /**
     * Each live instance is released through destroyInstance() and then removed from
     * InstanceManager; ids already gone are skipped. The map is cleared afterwards, so a second
     * walk finds nothing.
     */
    public void releaseMultitonInstances(ConcurrentHashMap<String, ArrayList<Integer>> adidMap) {
        if (adidMap != null) {
            Iterator<ArrayList<Integer>>
                    it = adidMap.values().iterator();
            while (it.hasNext()) {
                ArrayList<Integer> instids = it.next();
                // Walks every id list of the page, both the interstitial and the rewarded video
                // ids.
                Iterator<Integer> idIterator = instids.iterator();
                while (idIterator.hasNext()) {
                    Integer insid = idIterator.next();
                    if (insid != null) {
                        AdFeatureInstance adInstance =
                                (AdFeatureInstance) InstanceManager.getInstance().getInstance(insid);
                        if (adInstance != null) {
                            // Each instance is destroyed while it is still registered and only
                            // then removed from InstanceManager.
                            adInstance.destroyInstance();
                            InstanceManager.getInstance().removeInstance(insid);
                        }
                    }
                }
            }
            adidMap.clear();
        }
    }

    /**
     * Destroys each still-registered instance of one page's unit map and removes it from
     * InstanceManager. Unlike the multiton helper it leaves the map's entries in place, because
     * every caller has already removed that map or clears the outer map next.
     */
    public void releaseSingletonInstances(ConcurrentHashMap<String, Integer> instids) {
        if (instids != null) {
            Iterator<Integer> it = instids.values().iterator();
            while (it.hasNext()) {
                Integer insid = it.next();
                if (insid != null) {
                    AdFeatureInstance insertAdInstance =
                            (AdFeatureInstance) InstanceManager.getInstance().getInstance(insid);
                    if (insertAdInstance != null) {
                        insertAdInstance.destroyInstance();
                        InstanceManager.getInstance().removeInstance(insid);
                    }
                }
            }
        }
    }

    /**
     * onPageRemoved(int) releases one removed page; onAllPagesRemoved() releases everything.
     */
    private class PageRemoveListener implements RootView.OnPageRemoveListener {
        private PageRemoveListener() {}

        @Override
        public boolean onPageRemoved(int pageId) {
            // Releases only the removed page's instances and returns releaseInstances' result to
            // RootView.
            return releaseInstances(pageId, false);
        }

        @Override
        public void onAllPagesRemoved() {
            // Releases the instances of every page and finishes all tracked pages through
            // release().
            release();
        }
    }
}
