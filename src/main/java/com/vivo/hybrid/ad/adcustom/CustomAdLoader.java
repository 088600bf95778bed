/*
 * Requests one native express ad for the position described by the builder and routes every SDK
 * callback outward. loadAd builds the request, and its anonymous listener reports each lifecycle
 * event through CustomAdReporter. It forwards view events (show, click, close, download state) to
 * the "AdCustom" provider when that provider is a NativeExpressAdManager, and answers the feature
 * callback with either the ad id and price or an error. Views are matched to their page through
 * the tag_ref and tag_page_id tags, which this class only reads. loadStartTime is the clock shared
 * by the load and failure durations.
 */
package com.vivo.hybrid.ad.adcustom;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.NativeExpressAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.UUID;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;

public class CustomAdLoader {

    Activity activity;
    FeatureCallback callback;
    AdParamsProvider.Builder adInfo;
    /**
     * Set just after the load request is issued; onAdReady and onAdFailed subtract it from the
     * current time to get the duration they report. It stays 0 until loadAd runs.
     */
    private long loadStartTime = 0L;

    /**
     * Only stores its arguments; nothing is requested until loadAd is called.
     */
    public CustomAdLoader(Activity activity, AdParamsProvider.Builder builder, FeatureCallback callback) {
        this.activity = activity;
        this.adInfo = builder;
        this.callback = callback;
    }

    /**
     * Without a builder or an activity no request is made and the callback is never answered.
     */
    public void loadAd() {
        if (adInfo == null || activity == null) {
            return;
        }
        // NativeExpressAdParamsProvider turns the builder into SDK request parameters; the
        // listener below captures activity, adInfo and this loader.
        UnifiedVivoNativeExpressAd mNativeExpressView = new UnifiedVivoNativeExpressAd(activity,
                new NativeExpressAdParamsProvider(adInfo).buildParams(),
                new UnifiedVivoNativeExpressListener() {
                    @Override
                    public void onAdReady(final VivoNativeExpressView vivoNativeExpressView) {
                        // Measured from loadStartTime; e.g. a start of 1000 ms and a ready time of
                        // 1350 ms give a reported duration of 350.
                        final long loadDuration = System.currentTimeMillis() - loadStartTime;
                        if (vivoNativeExpressView != null) {
                            // Stamps the time the view became ready onto the view itself, under
                            // tag_load_time.
                            vivoNativeExpressView.setTag(R.id.tag_load_time, System.currentTimeMillis());
                            // A random UUID with its dashes stripped becomes a 32-character hex
                            // id. It ties together the cached view, the stored app info, the
                            // download events and the adid sent to the caller.
                            String requestId = UUID.randomUUID().toString().replaceAll("-", "");
                            CustomAdReporter.reportAdLoaded(activity, adInfo, loadDuration, "", requestId, vivoNativeExpressView.getPrice(), vivoNativeExpressView.getPriceLevel());
                            org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");

                            // Caching, app-info storage and download tracking happen only when the
                            // registered AdCustom provider is a NativeExpressAdManager; otherwise
                            // the id is still sent back but nothing holds the view.
                            if (adCustomProvider instanceof NativeExpressAdManager) {
                                ((NativeExpressAdManager) adCustomProvider).cacheView(adInfo.getPosId(), vivoNativeExpressView, requestId);
                                reportAppInfo(requestId, vivoNativeExpressView.getAppInfo());
                                bindDownloadListener(vivoNativeExpressView, requestId);
                            }
                            final int price = vivoNativeExpressView.getPrice();
                            final String priceLevel = vivoNativeExpressView.getPriceLevel();
                            // sendAdLoaded leaves out a price of 0 and an empty price level.
                            sendAdLoaded(requestId, price, priceLevel);
                        }
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        // A null error is dropped without answering the callback.
                        if (vivoAdError == null) {
                            return;
                        }
                        // For this SDK error code the error is handed to the manager and the
                        // caller gets no answer here. When no manager is registered, the code
                        // falls through to the normal failure path.
                        if (402136 == vivoAdError.getCode()) {
                            org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
                            if (adCustomProvider instanceof NativeExpressAdManager) {
                                ((NativeExpressAdManager) adCustomProvider).setAdError(vivoAdError);
                                return;
                            }
                        }
                        long loadDuration = System.currentTimeMillis() - loadStartTime;
                        // The reported reason joins code and message with no separator; e.g. code
                        // 100 and message "timeout" become "100timeout".
                        CustomAdReporter.reportAdFailed(activity, adInfo, vivoAdError.getCode() + "" + vivoAdError.getMsg(), loadDuration, "");
                        // AdDataUtils maps the SDK code and message to the code/message pair that
                        // reportError passes to sendError.
                        final AdDataUtils.ErrorInfo errorInfo = com.vivo.hybrid.ad.adapter.util.AdDataUtils.toErrorInfo(vivoAdError.getCode(), vivoAdError.getMsg());
                        reportError(errorInfo);
                    }

                    @Override
                    public void onAdClick(VivoNativeExpressView vivoNativeExpressView, ClickInfo clickInfo) {
                        if (vivoNativeExpressView == null) {
                            return;
                        }
                        // The ad id comes from the manager's cache key for this view and is null
                        // when the manager doesn't know the view.
                        CustomAdReporter.reportAdClick(activity, adInfo, getAdIdFromView(vivoNativeExpressView), clickInfo);
                        org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
                        if (adCustomProvider instanceof NativeExpressAdManager) {
                            Object refObject = vivoNativeExpressView.getTag(R.id.tag_ref);
                            Object pageObject = vivoNativeExpressView.getTag(R.id.tag_page_id);
                            // Both tags must be Integers for the event to reach the manager; a
                            // view missing either tag is still reported above.
                            if (refObject instanceof Integer && pageObject instanceof Integer) {
                                String adId = getAdIdFromView(vivoNativeExpressView);
                                ((NativeExpressAdManager) adCustomProvider).notifyClick(((Integer) refObject).intValue(), ((Integer) pageObject).intValue(), adId, clickInfo);
                            }
                        }
                    }

                    @Override
                    public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                        if (vivoNativeExpressView == null) {
                            return;
                        }
                        CustomAdReporter.reportAdShow(activity, adInfo, getAdIdFromView(vivoNativeExpressView));
                        org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
                        if (adCustomProvider instanceof NativeExpressAdManager) {
                            Object refObject = vivoNativeExpressView.getTag(R.id.tag_ref);
                            Object pageObject = vivoNativeExpressView.getTag(R.id.tag_page_id);
                            if (refObject instanceof Integer && pageObject instanceof Integer) {
                                ((NativeExpressAdManager) adCustomProvider).notifyShow(((Integer) refObject).intValue(), ((Integer) pageObject).intValue());
                            }
                        }
                    }

                    @Override
                    public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                        if (vivoNativeExpressView == null) {
                            return;
                        }
                        CustomAdReporter.reportAdClose(activity, adInfo, getAdIdFromView(vivoNativeExpressView));
                        org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
                        if (adCustomProvider instanceof NativeExpressAdManager) {
                            Object refObject = vivoNativeExpressView.getTag(R.id.tag_ref);
                            Object pageObject = vivoNativeExpressView.getTag(R.id.tag_page_id);
                            if (refObject instanceof Integer && pageObject instanceof Integer) {
                                NativeExpressAdManager nativeExpressAdManager = (NativeExpressAdManager) adCustomProvider;
                                // Before notifying close, the view's rendered cache key is added
                                // to the manager's pending keys; a null or empty key is skipped.
                                String cacheKey = nativeExpressAdManager.findRenderedKey(vivoNativeExpressView);
                                if (!TextUtils.isEmpty(cacheKey)) {
                                    nativeExpressAdManager.addPendingKey(cacheKey);
                                }
                                nativeExpressAdManager.notifyClose(((Integer) refObject).intValue(), ((Integer) pageObject).intValue());
                            }
                        }
                        // The view is destroyed on every non-null close, whether or not a manager
                        // was found.
                        vivoNativeExpressView.destroy();
                    }
                });
        // loadStartTime is set right after the request is issued, so durations are measured from
        // that point.
        mNativeExpressView.loadAd();
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Returns the part of the manager's cache key before the first '&'; e.g. key "abc&12" gives
     * "abc". Returns null with no manager, an empty key or a key without '&'.
     */
    private String getAdIdFromView(VivoNativeExpressView view) {
        org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
        if (!(adCustomProvider instanceof NativeExpressAdManager)) {
            return null;
        }
        String cacheKey = ((NativeExpressAdManager) adCustomProvider).findRenderedKey(view);
        if (!TextUtils.isEmpty(cacheKey) && cacheKey.contains("&")) {
            return cacheKey.substring(0, cacheKey.indexOf("&"));
        }
        return null;
    }

    private void reportError(AdDataUtils.ErrorInfo errorInfo) {
        sendError(errorInfo.code, errorInfo.message);
    }

    /**
     * Answers CODE_SUCCESS with adid always set; a price of 0 and an empty level are omitted. E.g.
     * price 0 with level "A" sends only adid and priceLevel.
     */
    private void sendAdLoaded(String id, int price, String priceLevel) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adid", id);
                if (price != 0) {
                    jsonObject.put("price", price);
                }
                if (!TextUtils.isEmpty(priceLevel)) {
                    jsonObject.put("priceLevel", priceLevel);
                }
            } catch (Exception e) {
                // A failed put is only logged; the callback is still answered with whatever fields
                // were added.
                Logger.e("CustomAdLoader", e.getMessage());
            }
            callback.answer(new ActionResponse(ActionResponse.CODE_SUCCESS, jsonObject));
        }
    }

    /**
     * Answers CODE_GENERIC_ERROR with errCode and errMsg; nothing is sent when there is no
     * callback.
     */
    private void sendError(int errCode, String errMessage) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errCode", errCode);
                jsonObject.put("errMsg", errMessage);
            } catch (Exception e) {
                Logger.e("CustomAdLoader", e.getMessage());
            }
            callback.answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, jsonObject));
        }
    }

    /**
     * When the view has no app info, no listener is attached and ERROR is pushed at once.
     * Otherwise each SDK download and install event maps to a fixed status string passed to
     * notifyDownloadState.
     */
    private void bindDownloadListener(final VivoNativeExpressView view, final String requestId) {
        if (view == null) {
            return;
        }
        if (view.getAppInfo() == null) {
            notifyDownloadState(view, requestId, "ERROR");
            return;
        }
        view.setDownloadListener(new AppDownloadListener() {
            public void onDownloadStarted(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "DOWNLOADING");
            }

            public void onDownloadCancel(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "DOWNLOADCANCEL");
            }

            public void onDownloadFinished(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "DOWNLOADED");
            }

            public void onDownloadFailed(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "DOWNLOADFAILED");
            }

            public void onInstalled(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "INSTALLED");
            }

            public void onInstallFailed(AppInfo downloadAppInfo) {
                CustomAdLoader.this.notifyDownloadState(view, requestId, "INSTALLFAILED");
            }
        });
    }

    /**
     * Forwards the status to the manager for the view's ref and page. When activity and builder
     * are present, it also reports the status with the manager's flag for that ref. Views lacking
     * either Integer tag are ignored entirely.
     */
    private void notifyDownloadState(VivoNativeExpressView view, String requestId, String status) {
        if (view == null) {
            return;
        }
        org.brivirel.widgets.adcustom.AdCustomViewProvider adCustomProvider = (org.brivirel.widgets.adcustom.AdCustomViewProvider) ProviderManager.getDefault().getProvider("AdCustom");
        if (adCustomProvider instanceof NativeExpressAdManager) {
            Object refObject = view.getTag(R.id.tag_ref);
            Object pageObject = view.getTag(R.id.tag_page_id);

            if (refObject instanceof Integer && pageObject instanceof Integer) {
                NativeExpressAdManager nativeExpressAdManager = (NativeExpressAdManager) adCustomProvider;
                int ref = (int) refObject;
                int pageId = (int) pageObject;
                nativeExpressAdManager.notifyStatusChanged(ref, pageId, requestId, status);
                if (this.activity != null && this.adInfo != null) {
                    boolean pageFlagged = nativeExpressAdManager.getPageFlag(ref);
                    AdReportHelper.reportAdStatus(this.activity, this.adInfo.getPackageName(), this.adInfo.getChannel(), status, "6",
                            pageFlagged);
                }
            }

        }
    }

    /**
     * Stores the app info under the request id, only when the AdDataProvider is an
     * AdDataProviderImpl.
     */
    private void reportAppInfo(String requestId, AppInfo appInfo) {
        AdDataProvider adDataProviderImpl = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        if (adDataProviderImpl instanceof AdDataProviderImpl) {
            ((AdDataProviderImpl) adDataProviderImpl).putAppInfo(requestId, appInfo);
        }
    }
}
