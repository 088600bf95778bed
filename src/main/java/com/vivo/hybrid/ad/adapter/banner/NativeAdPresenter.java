/*
 * Wraps one native ad SDK instance for an ad unit and relays its results to an app-list event
 * listener. createParams must run before createAdInstance, because the instance is built from
 * those params. load checks the whitelist and the popup time control before it requests ads. The
 * SDK answers through onADLoaded or onNoAD on this object. Loaded responses are cached, and
 * callers later name each ad by its list position, as a decimal string, when reporting clicks and
 * exposures.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.NativeAdParamsProvider;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.adapter.util.AdReportHelper;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdLoadReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.features.vivo.adapter.R;

/**
 * 原生广告管理类，公司sdk的广告实例、运行逻辑、回调都在这里
 */
public class NativeAdPresenter extends BaseAdPresenter<NativeAdParamsProvider> implements NativeAdListener {
    private static final String TAG = "NativeAdPresenter";
    private NativeAdParams adParams;
    private VivoNativeAd nativeAd;
    private AdEvent.AppListAdEvent adEvent;
    /**
     * Holds the responses from the latest load, and a reportAdClick or reportAdShow index is a
     * position in this list. A later load or onNoAD replaces or empties it, so old indices can
     * point at different ads or at nothing.
     */
    private List<NativeResponse> nativeResponses;

    public NativeAdPresenter(Activity activity, AdParamsProvider.Builder builder, AdEvent.AppListAdEvent iADEvent) {
        super(activity, builder, iADEvent);
    }


    @Override
    protected void setEvent(Object iEvent) {
        // Events of any other type are only logged, and adEvent keeps its previous value.
        if (iEvent instanceof AdEvent.AppListAdEvent) {
            this.adEvent = (AdEvent.AppListAdEvent) iEvent;
        } else {
            Logger.i(TAG, "iEvent is not instanceof IAdEvent.INativeAdEvent");
        }
    }

    @Override
    protected void createParams() {
        // Always starts a fresh empty list. When adUnit is null, adParams stays null and
        // createAdInstance returns without building an instance.
        nativeResponses = new ArrayList<>();
        if (adUnit != null) adParams = new NativeAdParamsProvider(adUnit).buildParams();
    }

    @Override
    protected void createAdInstance() {
        if (adParams == null) {
            Logger.i(TAG, "createAdInstance: mNativeAdParams is null");
            return;
        }
        // Returns early when an instance already exists, so repeated calls keep the first SDK
        // instance and do not reset the state to 0.
        if (nativeAd != null) return;
        setState(0);
        nativeAd = new VivoNativeAd(activity, adParams, this);
    }

    /**
     * Reports error code 1006 with a localized message; load calls this when the package is not in
     * the native ad whitelist.
     */
    private void notifyPermissionDenied() {
        adEvent.onError(1006,
                activity.getResources().getString(R.string.vivo_ad_native_ad_permission_denied_error_message));
    }

    /**
     * Reports error code 1007; load calls this when the popup time control blocks native ads.
     */
    private void notifyTimeControlError() {
        adEvent.onError(1007,
                activity.getResources().getString(R.string.popup_ad_time_control_native_error_message));
    }


    public void load() {
        if (nativeAd == null) {
            Logger.i(TAG, "mVivoNativeAd not init");
            AdErrorReporter.reportAdFailure(adUnit, "mVivoNativeAd not init", "4");
            return;
        }
        // The whitelist check runs before the time-control check. Each failing check reports,
        // notifies the listener with its own code and returns without loading.
        if (!AdRemoteControlUtils.isInNativeAdFeatureWhitelist(activity, adUnit.getPackageName())) {
            Logger.d(TAG, "load: fail, rpk is not in native ad whitelist.");
            AdErrorReporter.reportAdFailure(adUnit, "load: not in native ad whitelist", "4");
            notifyPermissionDenied();
            return;
        }
        if (AdRemoteControlUtils.checkPopupAdControl(activity, adUnit.getPackageName(),
                4)) {
            Logger.d(TAG,
                    "load: fail, native ads are not allowed to be displayed for a certain period of time after launched.");
            AdErrorReporter.reportAdFailure(adUnit, "load: popup ad control", "4");
            notifyTimeControlError();
            return;
        }

        // Results come back through onADLoaded or onNoAD, since this object was passed as the
        // listener when the instance was created.
        nativeAd.loadAd();
        markLoadStart();
        setState(6);
        AdErrorReporter.reportAdFailure(adUnit, "4");
    }

    public void reportAdClick(String adId) {
        if (destroyed) {
            AdLoadReporter.reportAdLoad(adUnit, "reportAdClick: mIsAdDestroy is true", "4");
            return;
        }
        int index;
        try {
            // adId is a decimal index into nativeResponses. For example, "1" selects the second
            // response, while "abc" fails to parse and is only reported.
            index = Integer.parseInt(adId);
        } catch (NumberFormatException e) {
            Logger.i(TAG, e.toString());
            AdLoadReporter.reportAdLoad(adUnit, "reportAdClick: e== " + e.getMessage(), "4");
            return;
        }

        try {
            if (nativeResponses == null) {
                Logger.i(TAG, "reportAdClick: mNativeResponses == null");
                AdLoadReporter.reportAdLoad(adUnit, "reportAdClick: mNativeResponses == null", "4");
                return;
            }
            // An index past the end, such as "5" with two responses, or a negative one, throws
            // IndexOutOfBoundsException, which the catch below reports.
            NativeResponse response = nativeResponses.get(index);
            if (response != null) {
                // Forwards the click to the SDK with zero coordinates.
                response.onClicked(0, 0);
                AdLoadReporter.reportAdLoad(adUnit, "4");
                AdModeReporter.reportMode(adUnit, "4", 0);
            } else {
                AdLoadReporter.reportAdLoad(adUnit, "reportAdClick: response == null", "4");
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, e.toString());
            AdLoadReporter.reportAdLoad(adUnit, "reportAdClick: e== " + e.getMessage(), "4");
        }
    }

    /**
     * Follows the same parse and lookup steps as reportAdClick, but it marks an exposure and
     * reports through AdEventReporter.
     */
    public void reportAdShow(String adId) {
        if (destroyed) {
            AdEventReporter.reportEvent(adUnit, "presenter:reportAdShow: ad is destroyed", "4");
            return;
        }
        int index;
        try {
            index = Integer.parseInt(adId);
        } catch (Exception e) {
            Logger.i(TAG, e.toString());
            AdEventReporter.reportEvent(adUnit, e.getMessage(), "4");
            return;
        }

        try {
            if (nativeResponses == null) {
                Logger.i(TAG, "reportAdShow: mNativeResponses == null");
                AdEventReporter.reportEvent(adUnit, "presenter:mNativeResponses == null", "4");
                return;
            }

            NativeResponse response = nativeResponses.get(index);
            if (response != null) {
                response.onExposure();
                AdEventReporter.reportSimpleEvent(adUnit, "4");
            } else {
                AdEventReporter.reportEvent(adUnit, "presenter:response == null", "4");
            }

        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, e.toString());
            AdEventReporter.reportEvent(adUnit, e.getMessage(), "4");
        }

    }

    /**
     * The destroyed flag makes repeat calls do nothing. A late onADLoaded still refills the list,
     * but its null check on adEvent keeps the results from reaching a listener.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        this.destroyed = true;
        adEvent = null;
        if (nativeResponses != null) nativeResponses.clear();
        release();
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        // Clears the existing list in place instead of replacing it, and creates one only if none
        // exists yet.
        if (nativeResponses != null) {
            nativeResponses.clear();
        } else {
            nativeResponses = new ArrayList<>();
        }

        // A null or empty result counts as a failed load and is reported with code 2000.
        if (list != null && list.size() > 0) {
            nativeResponses.addAll(list);
            setState(1);
            reportLoadSuccess("4");
            if (adEvent != null) {
                adEvent.onAdLoad(AdDataUtils.convertNativeResponses(list));
            } else {
                Logger.i(TAG, "onADLoaded: mINativeAdEvent == null");
            }
            AdReportHelper.reportAdRequest(activity, adUnit == null ? "" : adUnit.getPosId(), "nativeAd");
        } else {
            Logger.i(TAG, "onADLoaded: no data");
            setState(5);
            reportLoadErrorCode("4", 2000, "onADLoaded: no data");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Sets the same state (5) as an empty load. With a null adError, it only clears the cached
        // responses; it neither reports nor notifies the listener.
        setState(5);
        if (adError != null)
            reportLoadErrorCode("4", adError.getErrorCode(), adError.getErrorMsg());
        if (nativeResponses != null) {
            nativeResponses.clear();
        }
        if (adError == null) {
            return;
        }
        if (adEvent != null) {
            AdDataUtils.reportError(adError.getErrorCode(), adError.getErrorMsg(), adEvent, null);
        }
        AdReportHelper.reportAdRequestFailed(activity, adUnit == null ? "" : adUnit.getPosId(), "nativeAd",
                adError.getErrorCode(), adError.getErrorMsg());

    }

    @Override
    protected String getAdTypeCode() {
        return "4";
    }
}
