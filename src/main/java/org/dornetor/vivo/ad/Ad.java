/*
 * Serves ad API requests from the hybrid runtime on phone devices: it creates banner,
 * interstitial, native and rewarded-video ad instances and tracks them per page. invokeInner
 * answers getProvider and isCanPersonalRecommend directly. Other actions need an adUnitId; they
 * reuse an instance already registered for the same page and ad unit (native ads excepted), or
 * build a new one from the app's package, version, channel and launch source. New instances go
 * into InstanceRegistry and pageAdUnits, and a PageRemoveListener on the RootView releases a
 * page's instances when that page goes, or all of them when every page does. On non-phone devices
 * every request is passed to the base class.
 */
package org.dornetor.vivo.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.ad.AdHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.dornetor.bridge.ApiConstants;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.AppDataPaths;
import org.brivirel.bridge.HybridManager;
import org.dornetor.bridge.InstanceRegistry;
import org.brivirel.bridge.NativeInterface;
import org.dornetor.features.ad.reward.AdLayoutUtils;
import org.dornetor.features.ad.reward.RewardedVideoListener;
import org.brivirel.model.AppInfo;
import org.brivirel.model.ConfigInfo;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.instance.BannerAdInstance;
import org.dornetor.vivo.ad.instance.InsertAdInstance;
import org.dornetor.vivo.ad.instance.NativeAdInstance;
import org.dornetor.vivo.ad.instance.RewardedVideoAdInstance;

public class Ad extends org.brivirel.features.ad.Ad {
    // page id -> (adUnitId -> instance id)
    private Map<Integer, ConcurrentHashMap<String, Integer>> pageAdUnits;
    /**
     * Created and attached to the RootView on the first tracked creation; releaseAds sets it back
     * to null once pageAdUnits is empty, so the next creation attaches a new one.
     */
    private PageRemoveListener pageRemoveListener;

    public Ad() {
        this.pageAdUnits = new ConcurrentHashMap<>();
    }

    @Override
    protected ApiResult invokeInner(ApiRequest request) throws Exception {
        if (request == null) {
            return new ApiResult(ApiResult.CODE_GENERIC_ERROR, "native error, for request can not be null");
        } else if (!AdRemoteControlUtils.isPhoneDeviceType()) {
            return super.invokeInner(request);
        } else {
            String action = request.getAction();
            if ("getProvider".equals(action)) {
                return this.getProvider();
            } else if ("isCanPersonalRecommend".equals(action)) {
                return this.checkPersonalRecommend(request);
            } else {
                JSONObject params = request.getJSONParams();
                if (params == null) {
                    return new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "request params can not be null");
                } else {
                    String adUnitId = params.optString("adUnitId");
                    if (TextUtils.isEmpty(adUnitId)) {
                        return new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "adUnitId can not be empty");
                    } else {
                        String channel = params.optString("channel");
                        // The cast assumes the view's web view is a RootView; a null rootView only
                        // disables page tracking and listener setup further down.
                        Activity activity = request.getNativeInterface().getActivity();
                        HybridManager hybridManager = request.getView().getHybridManager();
                        RootView rootView = (RootView) request.getView().getWebView();
                        Page currentPage = null;
                        Integer instId = null;
                        if (rootView != null) {
                            currentPage = rootView.getCurrentPage();
                        } else {
                            SdkLogger.warn("ad", "rootView is null");
                        }

                        RewardedVideoListener adInstance = null;
                        ConcurrentHashMap<String, Integer> adUnitInstIdMap;
                        // Native ads are never reused, so each createNativeAd call builds a fresh
                        // instance. Other actions first look up this page's adUnitId; with no
                        // current page there is nothing to look up and a new instance is built.
                        if (!"createNativeAd".equals(action) && currentPage != null) {
                            adUnitInstIdMap = this.pageAdUnits.get(currentPage.pageId);
                            if (adUnitInstIdMap != null) {
                                instId = adUnitInstIdMap.get(adUnitId);
                                if (instId != null) {
                                    // The map can still hold an id the registry has dropped; in
                                    // that case control falls through to creation, and the new id
                                    // overwrites the old one in the page map.
                                    adInstance = (RewardedVideoListener) InstanceRegistry.getInstance().get(instId);
                                    if (adInstance != null) {
                                        SdkLogger.warn("ad", "return exist adInstance of which adUnitId is " + adUnitId);
                                        // Reuse hands back an object shaped like the registration
                                        // result, built by buildAdInstanceInfo, so the caller gets
                                        // a handle to the existing instance.
                                        return new ApiResult(this.buildAdInstanceInfo(adInstance.getName(), instId.intValue()));
                                    }

                                    SdkLogger.warn("ad", "adInstance is null");
                                } else {
                                    SdkLogger.warn("ad", "instId is null");
                                }
                            } else {
                                SdkLogger.warn("ad", "adUnitInstidMap is null");
                            }
                        }

                        AppInfo appInfo = request.getAppDataPaths().getAppInfo();
                        if (appInfo != null) {
                            // The builder carries the requesting app's identity and is passed
                            // unbuilt to every instance constructor.
                            BaseParams.Builder builder = (new BaseParams.Builder()).setPackageName(appInfo.getPackage())
                                    .setVersionCode(appInfo.getVersionCode()).setAdUnitId(adUnitId).setChannel(channel);
                            SourceInfo sourceInfo = SourceInfo.parse(System.getProperty("runtime.source"));
                            // Source package and type are set only when runtime.source parses;
                            // otherwise the builder goes without them.
                            if (sourceInfo != null) {
                                builder.setSourcePackage(sourceInfo.getPackageName()).setSourceType(sourceInfo.getType());
                            }

                            // adInstance is always null here, because a found instance has already
                            // returned.
                            if (adInstance == null) {
                                if ("createInterstitialAd".equals(action)) {
                                    adInstance = this.createInterstitialAd(activity, builder);
                                } else if ("createBannerAd".equals(action)) {
                                    ConfigInfo configInfo = appInfo.getConfigInfo();
                                    // A banner needs the manifest's design width to size itself,
                                    // so the request fails if there is no config.
                                    if (configInfo == null) {
                                        return new ApiResult(ApiResult.CODE_GENERIC_ERROR, "configInfo is unavailable");
                                    }

                                    int designWidth = configInfo.getDesignWidth();
                                    JSONObject style = params.optJSONObject("style");
                                    AdLayoutUtils.AdLayoutParams layoutParams = null;
                                    // Without a style object, layoutParams stays null and the
                                    // banner is created with null layout params.
                                    if (style != null) {
                                        layoutParams = AdLayoutUtils.parseLayoutParams(style, designWidth);
                                    }

                                    adInstance = this.createBannerAd(request.getNativeInterface(), activity, layoutParams, builder, designWidth);
                                } else if ("createNativeAd".equals(action)) {
                                    adInstance = this.createNativeAd(activity, builder);
                                } else if ("createRewardedVideoAd".equals(action)) {
                                    adInstance = this.createRewardedVideoAd(request.getNativeInterface(), activity, builder);
                                } else {
                                    // Unknown actions create nothing and end in NO_ACTION.
                                    SdkLogger.warn("ad", "unknow action, action= " + action);
                                }
                            }

                            if (adInstance != null) {
                                // The returned JS object's "instId" is the key later used for
                                // reuse lookups and release.
                                JsObject instance = InstanceRegistry.getInstance().register(hybridManager, adInstance);
                                if (instance != null) {
                                    if (rootView != null) {
                                        // Only one listener exists at a time, attached to
                                        // whichever root view was present when it was created.
                                        if (this.pageRemoveListener == null) {
                                            this.pageRemoveListener = new PageRemoveListener();
                                            rootView.addPageRemoveActionListener(this.pageRemoveListener);
                                        } else {
                                            SdkLogger.warn("ad", "myPageRemoveActionListener is attached");
                                        }
                                    } else {
                                        SdkLogger.warn("ad", "rootView is null");
                                    }

                                    // Without a current page the instance is registered but not
                                    // tracked, so this class never reuses it or releases it on
                                    // page removal.
                                    if (currentPage != null) {
                                        adUnitInstIdMap = this.pageAdUnits.get(currentPage.pageId);
                                        if (adUnitInstIdMap != null) {
                                            adUnitInstIdMap.put(adUnitId, instance.getInt("instId"));
                                        } else {
                                            adUnitInstIdMap = new ConcurrentHashMap<>(1);
                                            adUnitInstIdMap.put(adUnitId, instance.getInt("instId"));
                                            this.pageAdUnits.put(currentPage.pageId, adUnitInstIdMap);
                                        }
                                    } else {
                                        SdkLogger.warn("ad", "page is null");
                                    }
                                } else {
                                    SdkLogger.warn("ad", "instance is null");
                                }

                                // If registration returned null, the result wraps null.
                                return new ApiResult(instance);
                            } else {
                                return ApiResult.NO_ACTION;
                            }
                        } else {
                            return new ApiResult(ApiResult.CODE_GENERIC_ERROR, "appInfo is unavailable");
                        }
                    }
                }
            }
        }
    }

    /**
     * _nativeType is the ordinal of NativeType.INSTANCE, and instHandler routes later calls to the
     * instance with this id.
     */
    private JsObject buildAdInstanceInfo(String name, int instId) {
        JsObject info = new JsObject();
        info.put("name", name);
        info.put("instId", instId);
        info.put("_nativeType", ApiConstants.NativeType.INSTANCE.ordinal());
        info.putHandler("instHandler", new InstanceRegistry.InstanceHandler(instId));
        return info;
    }

    /**
     * The four protected factories can be overridden to return other instance types while keeping
     * the registration and tracking flow.
     */
    protected RewardedVideoListener createBannerAd(NativeInterface lifecycleRegistry, Activity activity, AdLayoutUtils.AdLayoutParams layoutParams, BaseParams.Builder builder, int designWidth) {
        return new BannerAdInstance(lifecycleRegistry, activity, layoutParams, builder, designWidth);
    }

    protected RewardedVideoListener createInterstitialAd(Activity activity, BaseParams.Builder builder) {
        return new InsertAdInstance(activity, builder);
    }

    protected RewardedVideoListener createNativeAd(Activity activity, BaseParams.Builder builder) {
        return new NativeAdInstance(activity, builder);
    }

    protected RewardedVideoListener createRewardedVideoAd(NativeInterface lifecycleRegistry, Activity activity, BaseParams.Builder builder) {
        return new RewardedVideoAdInstance(lifecycleRegistry, activity, builder);
    }

    @Override
    protected ApiResult getProvider() {
        return new ApiResult(Brand.getBrand());
    }

    /**
     * Returns true whenever paths, app info, context or package name is missing; only a complete
     * set is passed to AdHelper.
     */
    private ApiResult checkPersonalRecommend(ApiRequest request) {
        AppDataPaths appDataPaths = request.getAppDataPaths();
        if (appDataPaths != null) {
            AppInfo appInfo = appDataPaths.getAppInfo();
            Context context = appDataPaths.getContext();
            if (appInfo != null && context != null) {
                String packageName = appInfo.getPackage();
                if (!TextUtils.isEmpty(packageName)) {
                    boolean canRecommend = AdHelper.canPersonalRecommend(context, packageName);
                    return new ApiResult(Boolean.valueOf(canRecommend));
                }
            }
        }

        return new ApiResult(Boolean.valueOf(true));
    }

    private void releaseAllAds() {
        // When releaseAll is true the pageId is not used, so -1 is only a filler.
        this.releaseAds(-1, true);
    }

    /**
     * Returns true when nothing is tracked any more, and drops the listener at that point. With
     * two pages tracked, removing one returns false and removing the other returns true.
     */
    private boolean releaseAds(int pageId, boolean releaseAll) {
        if (this.pageAdUnits != null && this.pageAdUnits.size() > 0) {
            if (releaseAll) {
                for (ConcurrentHashMap<String, Integer> adUnitInstIds : this.pageAdUnits.values()) {
                    if (adUnitInstIds != null) {
                        this.releaseInstances(adUnitInstIds);
                    }
                }

                this.pageAdUnits.clear();
            } else {
                // remove returns null for a page that had no ads, which releaseInstances accepts.
                this.releaseInstances(this.pageAdUnits.remove(Integer.valueOf(pageId)));
            }
        }

        if (this.pageAdUnits != null && this.pageAdUnits.size() > 0) {
            return false;
        } else {
            this.pageRemoveListener = null;
            return true;
        }
    }

    /**
     * Each id still in the registry gets notifyReady and is then removed from the registry; ids
     * the registry no longer holds are skipped, and the passed map itself is left as it is.
     */
    public void releaseInstances(ConcurrentHashMap<String, Integer> adUnitInstIds) {
        if (adUnitInstIds != null) {
            for (Integer instId : adUnitInstIds.values()) {
                if (instId != null) {
                    RewardedVideoListener adInstance = (RewardedVideoListener) InstanceRegistry.getInstance().get(instId);
                    if (adInstance != null) {
                        adInstance.notifyReady();
                        InstanceRegistry.getInstance().remove(instId.intValue());
                    }
                }
            }
        }

    }

    private class PageRemoveListener implements RootView.OnPageRemoveListener {
        private PageRemoveListener() {
        }

        @Override
        public boolean onPageRemoved(int pageId) {
            // The boolean goes back to RootView and is true once no page has ads left.
            return Ad.this.releaseAds(pageId, false);
        }

        @Override
        public void onAllPagesRemoved() {
            Ad.this.releaseAllAds();
        }
    }
}
