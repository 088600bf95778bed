/*
 * Adapts the vivo native ad SDK to this adapter's event interface. Parameters built from the
 * builder create a single VivoNativeAd with this presenter as its listener, and loadAd asks it for
 * ads. onADLoaded stores the returned responses in a list and forwards converted data to the bound
 * event. Callers then report clicks and impressions by passing a list position as a decimal
 * string. destroy marks the presenter destroyed, drops the event and empties the list, after which
 * the report methods return at once.
 */
package org.dornetor.vivo.ad.adapter.presenter;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.params.NativeParams;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.data.AdReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * NativeAdPresenter
 *
 */
public class NativeAdPresenter extends BasePresenter<NativeParams> implements
    NativeAdListener {
  private static final String TAG = "NativeAdPresenter";

  private NativeAdParams adParams;
  private AdEvent.NativeAdEvent adEvent;
  private VivoNativeAd nativeAd;
  /**
   * Responses from the latest load callback, in the order received; the position strings given to
   * reportAdClick and reportAdShow index into this list.
   */
  private List<NativeResponse> nativeResponses;

  public NativeAdPresenter(Activity activity, BaseParams.Builder adParamsBuilder, AdEvent.NativeAdEvent iEvent) {
    super(activity, adParamsBuilder, iEvent);
  }

  @Override
  protected void bindEvent(Object iEvent) {
    if (iEvent instanceof AdEvent.NativeAdEvent) {
      adEvent = (AdEvent.NativeAdEvent) iEvent;
    } else {
      SdkLogger.debug(TAG, "iEvent is not instanceof IAdEvent.INativeAdEvent");
    }
  }

  @Override
  protected void buildAdParams() {
    // Creating the list here means a report before any load finds an empty list, so get throws
    // IndexOutOfBoundsException and the error is logged.
    nativeResponses = new ArrayList<>();

    if (adParamsBuilder != null) {
      adParams = new NativeParams(adParamsBuilder)
          .build();
    }
  }

  @Override
  protected void createAdInstance() {
    if (adParams == null) {
      SdkLogger.debug(TAG, "createAdInstance: mNativeAdParams is null");
      return;
    }

    // Only one SDK instance is kept per presenter; later calls keep the first.
    if (nativeAd != null) {
      return;
    }

    nativeAd = new VivoNativeAd(activity, adParams, this);
  }

  public void loadAd() {
    // Stays null when createAdInstance returned early for missing params, so loading only logs.
    if (nativeAd == null) {
      SdkLogger.debug(TAG, "mVivoNativeAd not init");

      return;
    }

    nativeAd.loadAd();
  }

  /**
   * 上报广告点击
   */
  public void reportAdClick(String index) {
    // 已经被销毁，不处理了
    if (destroyed) {
      return;
    }

    int positionInt;

    try {
      // For example "2" selects the third stored response, and "abc" or an empty string throws and
      // returns quietly; "-1" parses but fails in get and is logged below.
      positionInt = Integer.parseInt(index);
    } catch (NumberFormatException e) {
      SdkLogger.debug(TAG, e.toString());
      return;
    }

    try {
      if (nativeResponses == null) {
        SdkLogger.debug(TAG, "reportAdClick: mNativeResponses == null");
        return;
      }
      NativeResponse nativeResponse = nativeResponses.get(positionInt);

      if (nativeResponse != null) {
        nativeResponse.onClicked(0, 0);
      }
    } catch (IndexOutOfBoundsException e) {
      SdkLogger.error(TAG, e.toString());
    }
  }

  /**
   * 上报广告曝光
   */
  public void reportAdShow(String index) {
    // 已经被销毁，不处理了
    if (destroyed) {
      return;
    }

    int positionInt;

    try {
      positionInt = Integer.parseInt(index);
    } catch (NumberFormatException e) {
      SdkLogger.debug(TAG, e.toString());
      return;
    }

    try {
      if (nativeResponses == null) {
        SdkLogger.debug(TAG, "reportAdShow: mNativeResponses == null");
        return;
      }
      NativeResponse nativeResponse = nativeResponses.get(positionInt);

      if (nativeResponse != null) {
        nativeResponse.onExposure();
      }
    } catch (IndexOutOfBoundsException e) {
      SdkLogger.error(TAG, e.toString());
    }
  }

  /**
   * 销毁
   */
  public void destroy() {
    // 已经被销毁，不处理了
    if (destroyed) {
      return;
    }

    destroyed = true;

    adEvent = null;

    if (nativeResponses != null) {
      nativeResponses.clear();
    }

    release();
  }

  @Override
  public void onADLoaded(List<NativeResponse> responses) {
    // Emptying the list first means an empty or null result leaves no stale responses from a
    // previous load reachable by index.
    if (this.nativeResponses != null) {
      this.nativeResponses.clear();
    } else {
      this.nativeResponses = new ArrayList<>();
    }

    if (responses == null || responses.size() <= 0) {
      SdkLogger.debug(TAG, "onADLoaded: no data");

      return;
    }

    nativeResponses.addAll(responses);

    if (adEvent != null) {
      adEvent.onAdsLoaded(AdDataUtils.convertNativeResponses(responses));
    } else {
      SdkLogger.debug(TAG, "onADLoaded: mINativeAdEvent == null");
    }

    // A successful request is reported only when at least one response arrived; an empty position
    // id is sent when there is no builder.
    AdReportHelper.reportAdRequest(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(),
            "nativeAd");
  }

  @Override
  public void onNoAD(AdError adError) {
    if (nativeResponses != null) {
      nativeResponses.clear();
    }

    // A null error still clears the list but sends no callback and no report.
    if (adError == null) {
      return;
    }

    if (adEvent != null) {
      AdDataUtils.sendErrorCallback(adError.getErrorCode(), adError.getErrorMsg(), adEvent, null);
    }

    AdReportHelper.reportAdRequestFailed(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(),
            "nativeAd", adError.getErrorCode(), adError.getErrorMsg());
  }
}
