/*
 * Requests a batch of feed ads from the vivo SDK for one request builder and answers the JS caller
 * through FeatureCallback. loadAdList builds the SDK params and creates VivoNativeAdExt with an
 * anonymous listener. It starts the load, then records the start time and reports the request.
 * When ads arrive, each response becomes a FeedAdData with a fresh id. Each one is registered with
 * the "FeedAd" and "AdDataProvider" providers and given a download listener, and at most three go
 * into the JSON answer. Show, click, close and download events are forwarded to the FeedAd
 * provider, by response object or by ad id.
 */
package com.vivo.hybrid.ad.feed.loader;

import android.app.Activity;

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
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

/**
 * 信息流广告预加载类，支持多条
 */
public class FeedAdListPreLoader {

    private static final String TAG = "FeedAdListPreLoader";

    /**
     * These fields are set once by the constructor, except startTime, which loadAdList writes and
     * the listener callbacks read to compute elapsed time.
     */
    Activity activity;
    AdParamsProvider.Builder adRequest;
    FeatureCallback callback;
    long startTime;
    public FeedAdListPreLoader(Activity activity, AdParamsProvider.Builder adRequest,
                               FeatureCallback callback) {
        this.activity = activity;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    public void loadAdList() {
        // With no builder or activity, this reports a builder failure and returns without calling
        // the callback or contacting the SDK.
        if (adRequest == null || activity == null) {
            AdReporter.reportBuilderResult(activity, adRequest, "FeedAdListPreLoader loadAdList:internal error");
            return;
        }

        AdReporter.reportBuilderSuccess(activity, adRequest);

        VivoNativeAdExt vivoNativeAd =
                new VivoNativeAdExt(
                        activity,
                        new NativeAdParamsProvider(adRequest).buildParams(),
                        new NativeAdExtListener() {
                            @Override
                            public void onADLoaded(List<NativeResponseExt> list) {
                                // An empty result answers JS with error code 2000 and reports a
                                // request failure with the elapsed time.
                                if (list == null || list.size() <= 0) {
                                    callbackError(2000, "nativeResponseExts is empty !");
                                    AdReporter.reportAdRequestFail(activity, adRequest, "nativeResponseExts is empty",
                                            System.currentTimeMillis() - startTime);
                                    return;
                                }

                                // A FIFO queue keeps the SDK's order, so the first responses are
                                // the ones that fill the three JSON slots.
                                Queue<FeedAdData> feedAdDataList = new LinkedBlockingQueue<>();
                                for (NativeResponseExt nativeResponseExt : list) {
                                    FeedAdData adData = new FeedAdData();
                                    adData.setLoadTime(System.currentTimeMillis());
                                    adData.setNativeResponse(nativeResponseExt);
                                    // The ad id is a random UUID with its hyphens removed, so a
                                    // 36-character UUID becomes a 32-character hex string. This id
                                    // keys later status reports and the stored app info.
                                    String adId = UUID.randomUUID().toString().replaceAll("-", "");
                                    adData.setAdId(adId);
                                    adData.setAdUnitId(adRequest.getPosId());
                                    adData.setRequestId(adRequest.getRequestId());
                                    FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                            ProviderManager.getDefault().getProvider("FeedAd");

                                    // The instanceof checks are false for a null provider or
                                    // another implementation, and registration is then skipped
                                    // without error.
                                    if (dataProvider instanceof FeedAdDataProviderImpl) {
                                        ((FeedAdDataProviderImpl) dataProvider)
                                                .addAdData(adRequest.getPosId(), adData);
                                    }
                                    AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                                    if (adDataProvider instanceof AdDataProviderImpl) {
                                        // App info is stored under the same ad id that the
                                        // download listener reports with, which links the two
                                        // records.
                                        adDataProvider.putAppInfo(adId, nativeResponseExt.getAppInfo());
                                    }
                                    feedAdDataList.offer(adData);

                                    // Every response gets a download listener, including responses
                                    // that do not fit into the three returned ads.
                                    bindDownloadListener(nativeResponseExt, adId);
                                }

                                // Only the first three valid entries go into the JSON, but all
                                // entries were registered above and all are passed to the report
                                // below. With five ads, JS sees three while the provider and the
                                // report see five.
                                JSONObject jsonObject = FeedAdJsonBuilder.toAdListJson(feedAdDataList, activity, 3);

                                if (jsonObject == null) {
                                    callbackError(2000, "parse data error !");
                                } else {
                                    callbackSuccess(jsonObject);
                                }

                                // 上报
                                AdReporter.reportMultiAdResult(activity, adRequest, feedAdDataList,
                                        System.currentTimeMillis() - startTime);
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                // A null error is ignored, and the callback gets no answer.
                                if (adError == null) {
                                    return;
                                }
                                // 该错误码交由 FeedAd provider 记录
                                if (402136 == adError.getErrorCode()) {
                                    // Error 402136 is handed to the FeedAd provider and the method
                                    // returns with no callback answer or failure report. This
                                    // happens only when the provider is FeedAdDataProviderImpl;
                                    // otherwise the normal error path below runs.
                                    FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                            ProviderManager.getDefault().getProvider("FeedAd");

                                    if (dataProvider instanceof FeedAdDataProviderImpl) {
                                        ((FeedAdDataProviderImpl) dataProvider).setAdError(adError);
                                        return;
                                    }
                                }

                                AdReporter.reportAdRequestFail(activity, adRequest, "errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg(),
                                        System.currentTimeMillis() - startTime);

                                // The SDK code and message are translated by AdDataUtils into the
                                // code and message sent to JS.
                                ErrorInfo errorInfo = AdDataUtils.toErrorInfo(adError.getErrorCode(), adError.getErrorMsg());
                                reportError(errorInfo);
                            }

                            @Override
                            public void onClick(NativeResponseExt nativeResponseExt,
                                                ClickInfo clickInfo) {
                                if (nativeResponseExt == null) {
                                    return;
                                }
                                FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                        ProviderManager.getDefault().getProvider("FeedAd");

                                // Many ads share this listener and no single ad id is in scope, so
                                // clicks are reported by the response object.
                                if (dataProvider instanceof FeedAdDataProviderImpl) {
                                    ((FeedAdDataProviderImpl) dataProvider)
                                            .reportClickByResponse(activity, adRequest,
                                                    nativeResponseExt, clickInfo);
                                }
                            }

                            @Override
                            public void onAdShow(NativeResponseExt nativeResponseExt) {
                                if (nativeResponseExt == null) {
                                    return;
                                }
                                FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                        ProviderManager.getDefault().getProvider("FeedAd");

                                // Impressions are also matched by the response object, for the
                                // same reason as clicks.
                                if (dataProvider instanceof FeedAdDataProviderImpl) {
                                    ((FeedAdDataProviderImpl) dataProvider)
                                            .reportShowByResponse(activity, adRequest, nativeResponseExt);
                                }
                            }

                            @Override
                            public void onAdClose(NativeResponseExt nativeResponseExt) {
                                if (nativeResponseExt == null) {
                                    return;
                                }
                                FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                                        ProviderManager.getDefault().getProvider("FeedAd");
                                // Closing hands the response to the provider, which hides and
                                // releases that ad.
                                if (dataProvider instanceof FeedAdDataProviderImpl) {
                                    ((FeedAdDataProviderImpl) dataProvider).hideAndReleaseAd(nativeResponseExt);
                                }

                            }
                        });
        vivoNativeAd.loadAd();
        // startTime is recorded after loadAd() returns, and every elapsed time in the callbacks is
        // measured from this value.
        startTime = System.currentTimeMillis();
        AdReporter.reportAdRequest(activity, adRequest);
    }

    private void reportError(ErrorInfo errorInfo) {
        // Passes only the translated code and message on to JS.
        callbackError(errorInfo.code, errorInfo.message);
    }

    private void callbackSuccess(JSONObject obj) {
        if (callback != null) {
            // A null callback makes every answer a no-op.
            callback.answer(new ActionResponse(obj));
        }
    }

    /**
     * The error payload carries errCode and errMsg under the generic error code. If a put fails,
     * the log entry is written and the object is still sent with whatever fields were set.
     */
    private void callbackError(int errCode, String errMsg) {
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
     * @param nativeResponseExt NativeResponse
     * @param adId adid
     */
    private void bindDownloadListener(NativeResponseExt nativeResponseExt, final String adId) {
        // With no app info there is nothing to download, so one "ERROR" status is reported at once
        // and no listener is bound.
        if (nativeResponseExt == null) {
            return;
        }

        if (nativeResponseExt.getAppInfo() == null) {
            reportStatus(adId, "ERROR");
            return;
        }

        // Each download or install event is reported as a fixed status string under the captured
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
     * @param adId adId
     * @param status status
     */
    private void reportStatus(String adId, String status) {
        // The provider is looked up again on each status, so a provider that is missing or of
        // another type turns reporting into a no-op.
        FeedAdDataProvider dataProvider = (FeedAdDataProvider)
                ProviderManager.getDefault().getProvider("FeedAd");
        if (dataProvider instanceof FeedAdDataProviderImpl) {
            ((FeedAdDataProviderImpl) dataProvider).reportStatusClick(activity, adRequest, adId, status);
        }
    }
}
