/*
 * Loads native ads for one position in two stages and reports the merged result to a
 * NativeAdExtListener. loadAd runs on TaskExecutor: it drops loaders from any earlier load and
 * checks that the AdType.VIVO config has a posId. It adds GDT tokens when allowed, schedules the
 * shared batchLoader as a delayed task, and calls requestAds. onAdsLoaded groups the returned
 * items by source type and creates one loader per type, all reporting into batchLoader.
 * batchLoader then hands the per-source results to loadCallback, which merges responses and
 * per-source errors and calls onADLoaded or onNoAD.
 */
package com.vivo.mobilead.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.unified.base.UnifiedBatchLoader;
import com.vivo.mobilead.util.AdModeUtils;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.GdtSdkHelper;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeAdLoader extends AdBase {
  /**
   * Loaders keyed by source type, at most one per type, filled in onAdsLoaded and released at the
   * start of each loadAd and in destroy.
   */
  private final HashMap<Integer, AdLoader> loaders;
  private final NativeAdParams adParams;
  /**
   * Read once in the constructor, so if it was null or empty there, every loadAd fails with 40212.
   */
  private final HashMap<Integer, AdSourceConfig> adConfigs;
  private final HashMap<Integer, String> adTokens;
  private final int adCount;
  private final UnifiedBatchLoader batchLoader;
  private final NativeAdExtListener extListener;
  /**
   * Token of the first non-null ad item in onAdsLoaded; it is cleared per load and attached to
   * no-ad errors and to every loader.
   */
  private String adToken;
  /**
   * Keeps onNoAD to at most one call per loadAd, although onLoadFailed and loadCallback can both
   * reach notifyNoAd.
   */
  private boolean noAdCallbackSent;

  public NativeAdLoader(
      final Context context, final NativeAdParams params, NativeAdExtListener listener) {
    super(context, params.getPositionId(), params);

    setRequestId(requestId);

    loaders = new HashMap<>(3);

    adParams = params;
    extListener = listener;
    adCount = params.getAdCount();

    adConfigs = AdConfigUtil.getAdSourceConfigs(positionId);
    adTokens = AdConfigUtil.getAdSourceNames();
    // One batch loader per NativeAdLoader, reused across loads; it is both the delayed task and
    // the sink that every source loader reports into.
    batchLoader = new UnifiedBatchLoader(requestId, positionId, adCount);

    // These go to a process-wide singleton, so the most recently constructed loader's values are
    // the ones in effect.
    RpkManager.getInstance().setRpkGameVerCode(params.getRpkGameVerCode());
    RpkManager.getInstance().setRpkGamePkgName(params.getRpkGamePkgName());
  }

  /** Requests ads from the primary source and, when allowed, from GDT; the batch loader enforces the timeout. */
  public void loadAd() {
    // Reset before the task is queued so a new load may deliver onNoAD again.
    noAdCallbackSent = false;
    TaskExecutor.submit(
        new SafeRunnable() {
          @Override
          public void safelyRun() {
            // Releases and drops loaders from an earlier load so they are neither counted nor
            // released twice.
            AdUtils2.releaseExcept(null, loaders);
            loaders.clear();
            adToken = null;

            if (adConfigs == null || adConfigs.isEmpty()) {
              notifyNoAd(
                  new AdError(
                      40212,
                      "\u5e7f\u544a\u914d\u7f6e\u672a\u83b7\u53d6\uff0c\u8bf7\u6740\u6389\u8fdb\u7a0b\u91cd\u65b0\u8fdb\u5e94\u7528\u5c1d\u8bd5",
                      null,
                      null));
              return;
            }

            AdSourceConfig vivoConfig = adConfigs.get(AdConstants.AdType.VIVO);
            if (vivoConfig == null || TextUtils.isEmpty(vivoConfig.posId)) {
              notifyNoAd(
                  new AdError(
                      40212,
                      "\u5e7f\u544a\u914d\u7f6e\u672a\u83b7\u53d6\uff0c\u8bf7\u6740\u6389\u8fdb\u7a0b\u91cd\u65b0\u8fdb\u5e94\u7528\u5c1d\u8bd5",
                      null,
                      null));
              return;
            }

            // Maps each requested source type, as a string, to its posId, e.g. the VIVO entry
            // alone or VIVO plus GDT; it is sent as JSON text in the request report.
            JSONObject reportAdPosId = new JSONObject();
            HashMap<String, Object> adGetParams = new HashMap<>();

            StringBuilder adSourceTypeBuilder = new StringBuilder();
            adSourceTypeBuilder.append(AdConstants.AdType.VIVO).append(",");
            JsonUtils.putSafely(
                reportAdPosId, String.valueOf(AdConstants.AdType.VIVO), vivoConfig.posId);
            AdSourceConfig gdtConfig = adConfigs.get(AdConstants.AdType.GDT);
            // GDT joins only when the ad source mode allows it, a GDT config exists and the native
            // SDK is present; createLoader repeats the same three checks later.
            if (AdModeUtils.isAllowedForStyleA(adParams.getAdSource())
                && gdtConfig != null
                && SdkAvailability.hasNativeSdk()) {
              Map<String, ?> gdtExtras = GdtSdkHelper.getAdTokens(gdtConfig.posId);
              adGetParams.putAll(gdtExtras);

              adSourceTypeBuilder.append(AdConstants.AdType.GDT).append(",");
              JsonUtils.putSafely(
                  reportAdPosId, String.valueOf(AdConstants.AdType.GDT), gdtConfig.posId);
            }
            // The callback is set before the delayed task is scheduled so that a delayed run
            // already has a target for its results.
            batchLoader.setCallback(loadCallback);

            TaskExecutor.submitDelayed(batchLoader, AdConfigUtil.getTimeoutMillis(5).longValue());
            requestAds(1, adGetParams);

            // Drops the trailing comma, e.g. "<vivo>," becomes "<vivo>" and "<vivo>,<gdt>,"
            // becomes "<vivo>,<gdt>"; the empty branch is unreachable because the VIVO type is
            // always appended.
            String adSourceType =
                adSourceTypeBuilder.length() <= 0
                    ? ""
                    : adSourceTypeBuilder.substring(0, adSourceTypeBuilder.length() - 1);
            AdReportUtil.reportRequest(
                "4",
                adSourceType,
                adParams.getPositionId(),
                adParams.getExtraParamsJSON(),
                adParams.getScene(),
                requestId,
                -1,
                reportAdPosId.toString(),
                adCount,
                true);
          }
        });
  }

  private void notifyAdsLoaded(List<NativeResponseExt> nativeAdItems) {
    if (extListener != null) {
      extListener.onADLoaded(nativeAdItems);
    }
  }

  /** Merges the results of all source loaders and notifies the listener. */
  private final UnifiedBatchLoader.BatchCallback loadCallback =
      new UnifiedBatchLoader.BatchCallback() {
        @Override
        public void onBatchResult(List<NativeAdParams2> results, AdSlotInfo slotInfo) {
          // Starts as the generic 40218 error and collects one error code and message per failed
          // source type.
          List<NativeResponseExt> allAds = new ArrayList<>();
          AdError error =
              new AdError(
                  40218, "没有广告，建议过一会儿重试", requestId, adToken, (int[]) null);
          if (results != null && !results.isEmpty()) {
            for (NativeAdParams2 result : results) {
              // A success with a null response list is handled as a failure; a success with an
              // empty list adds nothing but is not recorded as an error.
              if (result.isSuccess() && result.getResponses() != null) {
                allAds.addAll(result.getResponses());
                releaseAdToken(result.getSourceType());
              } else {
                // The failed source's loader leaves the map and is cancelled, so a later
                // releaseExcept in loadAd or destroy does not touch it again.
                AdLoadTask loader = (AdLoadTask) loaders.remove(result.getSourceType());
                destroyLoader(loader);
                error.addErrorCode(result.getSourceType(), result.getErrorCode());
                error.addErrorMsg(result.getSourceType(), result.getErrorMsg());
              }
            }
          }

          // Reports the winning slot's material, with adCount as requested and allAds.size() as
          // delivered.
          AdReportUtil.reportMaterialResult(
              "4",
              slotInfo.sourceType,
              slotInfo.positionId,
              slotInfo.positionId,
              slotInfo.adId,
              slotInfo.materialId,
              slotInfo.price,
              adParams.getExtraParamsJSON(),
              requestId,
              slotInfo.costTime,
              adCount,
              allAds.size(),
              true);

          // Every source failed or returned nothing, so the aggregated per-source error goes out;
          // notifyNoAd suppresses it if onNoAD was already sent.
          if (allAds.isEmpty()) {
            notifyNoAd(error);
            return;
          }

          notifyAdsLoaded(allAds);
        }
      };

  /**
   * Returns null for AdType.OTHER, for unknown types, for a missing config, or for GDT when it is
   * not allowed; onAdsLoaded then skips every ad of that type. Only the VIVO loader receives
   * adCount.
   */
  private AdLoader createLoader(int type) {
    if (type == AdConstants.AdType.VIVO.intValue()) {
      AdSourceConfig vivoConfig = adConfigs.get(AdConstants.AdType.VIVO);
      if (vivoConfig != null) {
        NativeAdParams.Builder builder = new NativeAdParams.Builder(vivoConfig.posId);
        builder.setAdParams(adParams);
        builder.setAdCount(adCount);
        return new ExtNativeAdLoader(context, builder.build(), extListener, 1);
      }

    } else if (type == AdConstants.AdType.OTHER.intValue()) {
      // No loader for this source.
    } else if (type == AdConstants.AdType.GDT.intValue()) {
      AdSourceConfig gdtConfig = adConfigs.get(AdConstants.AdType.GDT);
      if (gdtConfig != null
          && AdModeUtils.isAllowedForStyleA(adParams.getAdSource())
          && SdkAvailability.hasNativeSdk()) {
        NativeAdParams.Builder builder = new NativeAdParams.Builder(gdtConfig.posId);
        builder.setAdParams(adParams);
        return new NativeAdExtLoader(context, builder.build(), extListener);
      }
    }
    return null;
  }

  /**
   * Shows the adTokens entry for the source type as a toast; the entry is null when adTokens has
   * no such type.
   */
  private void releaseAdToken(int type) {
    if (adTokens != null) {
      ToastHelper.showToast(adTokens.get(type));
    }
  }

  @Override
  public void destroy() {
    // Cancels the pending batch task before releasing loaders; any exception from either step is
    // ignored.
    super.destroy();
    try {
      TaskExecutor.cancel(batchLoader);
      AdUtils2.releaseExcept(null, loaders);
    } catch (Exception e) {
    }
  }

  private void destroyLoader(AdLoadTask loader) {
    if (loader != null) {
      loader.cancel();
    }
  }

  @Override
  protected void onAdsLoaded(List<AdItem2> ads) {
    // Goes through onLoadFailed rather than notifyNoAd so the failure is also reported.
    if (ads == null || ads.isEmpty()) {
      onLoadFailed(
          new AdError(
              40218, "没有广告，建议过一会儿重试", requestId, adToken, (int[]) null));
      return;
    }
    // Groups the ads by source type and creates one loader per source.
    HashMap<Integer, ArrayList<AdItem2>> dispatched = new HashMap<>();
    for (AdItem2 ad : ads) {
      if (ad == null) {
        continue;
      }
      // Only the first non-null ad sets the token, so every loader in this load gets the same
      // token.
      if (adToken == null) {
        adToken = ad.getAdToken();
      }
      int type = ad.getSourceType();
      ArrayList<AdItem2> bucket = dispatched.get(type);
      if (bucket == null) {
        // Called on the first ad of each type; a null result leaves no bucket, so the next ad of
        // that type tries again. Example: types [GDT, VIVO, GDT] with GDT disallowed yield one
        // VIVO loader and one bucket.
        BaseAdWrap loader = createLoader(type);
        if (loader == null) {
          continue;
        }

        bucket = new ArrayList<>();
        dispatched.put(type, bucket);
        loader.setBatchLoader(batchLoader);
        loader.setLoadStartTime(loadStartTime);
        loader.setPositionId(adParams.getPositionId());
        loader.setRequestId(requestId);
        loader.setAdToken(adToken);
        loaders.put(type, (AdLoader) loader);
      }
      bucket.add(ad);
    }

    // Items were present but no source type had a loader.
    if (loaders.size() == 0) {
      onLoadFailed(
          new AdError(
              40218, "没有广告，建议过一会儿重试", requestId, adToken, (int[]) null));
      return;
    }

    // Set before any loader starts, because each loader reports into batchLoader as soon as it
    // finishes.
    batchLoader.setLoaderCount(loaders.size());

    AdReportUtil.reportAdsReceived(positionId, ads, adParams, getRenderType());

    // Each key of dispatched has a loader, since a bucket is created only after its loader is
    // stored.
    for (int type : dispatched.keySet()) {
      ArrayList<AdItem2> bucket = dispatched.get(type);
      AdLoader loader = loaders.get(type);
      if (loader != null) {
        loader.loadAds(bucket);
      }
    }
  }

  @Override
  protected void onLoadFailed(AdError error) {
    // Reports the error before notifying the listener.
    reportLoadError(error, 1, true);
    notifyNoAd(error);
  }

  private void notifyNoAd(AdError error) {
    if (extListener != null && !noAdCallbackSent) {
      noAdCallbackSent = true;
      extListener.onNoAD(error);
    }
  }

  /**
   * Fixed codes for this loader; "4" matches the report type that loadAd and loadCallback pass to
   * AdReportUtil.
   */
  @Override
  protected int getAdType() {
    return 5;
  }

  protected int getRenderType() {
    return 2;
  }

  @Override
  protected String getReportType() {
    return "4";
  }
}
