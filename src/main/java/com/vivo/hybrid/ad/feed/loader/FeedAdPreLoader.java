/*
 * Requests feed ads from the vivo SDK and uses only the first returned response, answering the JS
 * caller through FeatureCallback. loadAd builds the params, creates VivoNativeAdExt with an
 * anonymous listener, starts the load, then records the start time and reports the request. When
 * the ad arrives, it gets a fresh id stored in the adId field and is registered with the FeedAd
 * provider. JSON from toAdJson is then sent to JS, after which the app info is stored and the
 * download listener is bound. The later show, click and close callbacks reuse adId, so show and
 * close are ignored until a load has assigned it.
 */
package com.vivo.hybrid.ad.feed.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.NativeAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils.ErrorInfo;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.nativead.VivoNativeAdExt;

import java.util.List;
import java.util.UUID;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

/**
 * 信息流广告预加载类，默认只预加载1条
 */
public class FeedAdPreLoader {

    private static final String TAG = "FeedAdPreLoader";

    Activity activity;
    AdParamsProvider.Builder adRequest;
    FeatureCallback callback;
    long startTime;
    /**
     * adId is written in onADLoaded and read by the click, show and close callbacks. Each
     * successful load replaces it.
     */
    String adId;
    public FeedAdPreLoader(Activity activity, AdParamsProvider.Builder adRequest,
                           FeatureCallback callback) {
        this.activity = activity;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    public void loadAd() {
        // With no builder or activity, this reports a builder failure and returns without
        // answering the callback.
        if (adRequest == null || activity == null) {
            AdReporter.reportBuilderResult(activity, adRequest, "FeedAdPreLoader loadAd:Internal error");
            return;
        }
        AdReporter.reportBuilderSuccess(activity, adRequest);
        VivoNativeAdExt vivoNativeAd = new VivoNativeAdExt(activity,
                new NativeAdParamsProvider(adRequest).buildParams(),
                new NativeAdExtListener() {
                    @Override
                    public void onADLoaded(List<NativeResponseExt> list) {
                        Logger.debug(TAG, "onADLoaded");

                        // An empty result answers JS with error code 2000 and reports a request
                        // failure with the elapsed time.
                        if (list == null || list.size() <= 0) {
                            callbackError(2000, "nativeResponseExts is empty !");
                            AdReporter.reportAdRequestFail(activity, adRequest, "nativeResponseExts is empty",
                                    System.currentTimeMillis() - startTime);
                            return;
                        }

                        FeedAdData adData = new FeedAdData();
                        adData.setLoadTime(System.currentTimeMillis());
                        // Only the first response is used. Any further responses are not
                        // registered, not given a listener and not reported.
                        adData.setNativeResponse(list.get(0));
                        // The id is a UUID without hyphens, giving 32 hex characters.
                        adId = UUID.randomUUID().toString().replaceAll("-", "");
                        adData.setAdId(adId);
                        adData.setAdUnitId(adRequest.getPosId());
                        adData.setRequestId(adRequest.getRequestId());

                        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                ProviderManager.getDefault().getProvider("FeedAd");
                        if (dataProvider instanceof FeedAdDataProviderImpl) {
                            ((FeedAdDataProviderImpl) dataProvider).addAdData(adRequest.getPosId(), adData);
                        }

                        // JS is answered before the app info is stored and the download listener
                        // is bound, and both of those steps run even when the JSON build failed.
                        JSONObject jsonObject = FeedAdJsonBuilder.toAdJson(adData, activity);

                        if (jsonObject == null) {
                            callbackError(2000, "parse data error !");
                        } else {
                            callbackSuccess(jsonObject);
                        }

                        AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                        if (adDataProvider instanceof AdDataProviderImpl) {
                            adDataProvider.putAppInfo(adId, list.get(0).getAppInfo());
                        }
                        bindDownloadListener(list.get(0), adId);
                        // Reports only this single ad with the time elapsed since the load
                        // started.
                        AdReporter.reportSingleAdResult(activity, adRequest, adData,
                                System.currentTimeMillis() - startTime);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (adError == null) {
                            return;
                        }
                        // 该错误码交由 FeedAd provider 记录
                        if (402136 == adError.getErrorCode()) {
                            FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                    ProviderManager.getDefault().getProvider("FeedAd");
                            if (dataProvider instanceof FeedAdDataProviderImpl) {
                                ((FeedAdDataProviderImpl) dataProvider).setAdError(adError);
                                return;
                            }
                        }

                        String errorMsg = "errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg();
                        Logger.debug(TAG, "onNoAD, msg= " + errorMsg);

                        AdReporter.reportAdRequestFail(activity, adRequest, errorMsg,
                                System.currentTimeMillis() - startTime);

                        // 回传给js层错误信息
                        ErrorInfo errorInfo = AdDataUtils.toErrorInfo(adError.getErrorCode(), adError.getErrorMsg());
                        reportError(errorInfo);
                    }

                    @Override
                    public void onClick(NativeResponseExt nativeResponseExt, ClickInfo clickInfo) {
                        if (nativeResponseExt == null) {
                            return;
                        }
                        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                ProviderManager.getDefault().getProvider("FeedAd");
                        // Unlike the list loader, the click is reported by the adId field rather
                        // than by the response object.
                        if (dataProvider instanceof FeedAdDataProviderImpl) {
                            ((FeedAdDataProviderImpl) dataProvider)
                                    .reportClick(activity, adRequest, adId, clickInfo);
                        }
                    }

                    @Override
                    public void onAdShow(NativeResponseExt nativeResponseExt) {
                        // Show and close are ignored while adId is empty, that is, before any ad
                        // has been loaded.
                        if (nativeResponseExt == null || TextUtils.isEmpty(adId)) {
                            return;
                        }
                        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                ProviderManager.getDefault().getProvider("FeedAd");

                        if (dataProvider instanceof FeedAdDataProviderImpl) {
                            ((FeedAdDataProviderImpl) dataProvider).reportShow(activity, adRequest, adId);
                        }
                    }

                    @Override
                    public void onAdClose(NativeResponseExt nativeResponseExt) {
                        if (nativeResponseExt == null || TextUtils.isEmpty(adId)) {
                            return;
                        }
                        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                ProviderManager.getDefault().getProvider("FeedAd");
                        // Closing hands the response to the provider, which hides and releases
                        // that ad.
                        if (dataProvider instanceof FeedAdDataProviderImpl) {
                            ((FeedAdDataProviderImpl) dataProvider).hideAndReleaseAd(nativeResponseExt);
                        }
                    }
                });

        vivoNativeAd.loadAd();
        // startTime is set after loadAd() returns, and all elapsed times in the callbacks are
        // measured from it.
        startTime = System.currentTimeMillis();
        AdReporter.reportAdRequest(activity, adRequest);
    }

    private void reportError(ErrorInfo errorInfo) {
        callbackError(errorInfo.code, errorInfo.message);
    }

    /**
     * 回传给js的成功信息
     *
     * @param obj jsonobject数据
     */
    private void callbackSuccess(JSONObject obj) {
        if (callback != null) {
            callback.answer(new ActionResponse(obj));
        }
    }

    /**
     * 回传给js的失败信息
     *
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    private void callbackError(int errCode, String errMsg) {
        // Error payload is errCode plus errMsg under the generic error code. A failed put is
        // logged and the object is still sent.
        if (callback != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("errCode", errCode);
                obj.put("errMsg", errMsg);
            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
            callback.answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, obj));
        }
    }

    /**
     * 绑定下载状态监听，无应用信息时直接上报错误状态
     *
     * @param nativeResponseExt NativeResponse
     * @param adId 广告ID
     */
    private void bindDownloadListener(final NativeResponseExt nativeResponseExt, final String adId) {
        if (nativeResponseExt == null) {
            return;
        }

        // Without app info, one "ERROR" status is reported immediately and no listener is bound.
        if (nativeResponseExt.getAppInfo() == null) {
            reportStatus(adId, "ERROR");
            return;
        }
        // Each download or install event maps to a fixed status string reported under the captured
        // adId.
        nativeResponseExt.setDownloadListener(new AppDownloadListener() {
            @Override
            public void onDownloadStarted(AppInfo appInfo) {
                reportStatus(adId, "DOWNLOADING");
            }

            @Override
            public void onDownloadCancel(AppInfo appInfo) {
                reportStatus(adId, "DOWNLOADCANCEL");
            }

            @Override
            public void onDownloadFinished(AppInfo appInfo) {
                reportStatus(adId, "DOWNLOADED");
            }

            @Override
            public void onDownloadFailed(AppInfo appInfo) {
                reportStatus(adId, "DOWNLOADFAILED");
            }

            @Override
            public void onInstalled(AppInfo appInfo) {
                reportStatus(adId, "INSTALLED");
            }

            @Override
            public void onInstallFailed(AppInfo appInfo) {
                reportStatus(adId, "INSTALLFAILED");
            }
        });

    }

    /**
     * 上报app状态
     *
     * @param adId 广告ID
     * @param status 广告状态
     */
    private void reportStatus(String adId, String status) {
        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                ProviderManager.getDefault().getProvider("FeedAd");
        // If the provider is missing or of another type, the status is dropped silently.
        if (dataProvider instanceof FeedAdDataProviderImpl) {
            ((FeedAdDataProviderImpl) dataProvider).reportStatusClick(activity, adRequest, adId, status);
        }
    }
}
