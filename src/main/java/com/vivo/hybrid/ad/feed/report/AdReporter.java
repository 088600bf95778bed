/*
 * Turns feed-ad events into flat string maps and hands each map to StatisticsReporter. The events
 * are ad requests, load results, binds, displays, clicks, ad word changes, and path and builder
 * checks. Every public method follows the same path: it copies values from the host app info,
 * launch source, request builder or loaded FeedAdData into a fresh ReportParams, converts that
 * with buildParams, may add extra keys to the map, then calls report. buildParams drops every null
 * or empty field and always adds a session id, so callers may leave fields unset. Nothing is
 * shared between calls, and a null Context makes every reporting method return without sending
 * anything.
 */
package com.vivo.hybrid.ad.feed.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.feed.loader.FeedAdData;
import com.vivo.hybrid.ad.feed.widget.Ad;
import com.vivo.hybrid.ad.feed.widget.AdInstallArea;
import com.vivo.hybrid.ad.feed.widget.view.AppInfoView;
import com.vivo.hybrid.ad.feed.widget.view.FeedAdContainer;
import com.vivo.hybrid.ad.feed.widget.view.PrivacyView;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.mobilead.listener.ClickInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.brivirel.component.Component;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;

/**
 * 信息流广告统计上报
 */
public class AdReporter {

    /**
     * Reports a basic ad event with the host package and version name, the launch source, the
     * loaded ad's ids and material type, and the component's page path. Any of these inputs may be
     * null; its fields are then left out of the map. Unlike the detail and click reports, it sends
     * no price, channel or layout keys.
     */
    public static void reportAd(Context context, Component minCard, BaseAppInfo appInfo,
                                LaunchSource source, FeedAdData feedAdData) {
        // A null context sends nothing; every reporting method in this class opens with this same
        // check.
        if (context == null) {
            return;
        }
        // A new holder per call, so values from one event never leak into the next.
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        if (feedAdData != null) {
            reportParams.feedAdId = feedAdData.getFeedAdId();
            reportParams.adId = feedAdData.getAdId();
            // The material type needs the native response; without it the ad_type key is simply
            // absent.
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParams.adType = getMaterialType(nativeResponseExt.getMaterialMode());
            }
        }
        // getPage() is checked so that a component not yet attached to a page still reports, just
        // without page_path.
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }

        // All fields fit in ReportParams here, so the built map is sent unchanged.
        report(context, buildParams(reportParams), "");
    }



    /**
     * Sends the same base fields as reportAd plus channel, GIF icon flag and price. It then adds
     * keys describing how the ad was drawn: the dynamic effect and privacy flags from FeedAdData
     * and, when the component is an Ad, the install button's style values and the remote
     * force-show switches for the app info and privacy areas.
     */
    public static void reportAdDetail(Context context, Component minCard,
                                      BaseAppInfo appInfo, LaunchSource source, FeedAdData feedAdData) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        if (feedAdData != null) {
            reportParams.feedAdId = feedAdData.getFeedAdId();
            reportParams.adId = feedAdData.getAdId();
            // Channel is copied as it is; an empty channel is dropped later by buildParams.
            reportParams.channel = feedAdData.getChannel();
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParams.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                reportParams.isAdIconGif = String.valueOf(nativeResponseExt.isGifIconUrl());
                fillPrice(nativeResponseExt, reportParams);
            }
        }
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }

        // The layout keys are put into the built map because ReportParams has no fields for them.
        // buildParams must run first, since it creates a new map and would not carry earlier puts.
        Map<String, String> params = buildParams(reportParams);
        if (feedAdData != null) {
            // Each flag is sent through String.valueOf, so booleans become "true" or "false".
            params.put("get_dynamicEffect", String.valueOf(feedAdData.getDynamicEffect()));
            params.put("get_Privacy", String.valueOf(feedAdData.getPrivacy()));
            params.put("use_dynamicEffect", String.valueOf(feedAdData.isUseDynamicEffect()));
            params.put("use_Privacy", String.valueOf(feedAdData.isUsePrivacy()));
            // Layout keys come from the component passed in here. The click and builder reports
            // take the Ad from feedAdData.getAd() instead.
            if (minCard instanceof Ad) {
                Ad minCardAd = (Ad) minCard;
                Component ad = minCardAd.installArea;
                if (ad != null) {
                    // The install area is cast without a type check, so a non-null installArea
                    // must be an AdInstallArea or this throws ClassCastException.
                    AdInstallArea adView = (AdInstallArea) ad;
                    params.put("button_size", adView.getSizeValue());
                    params.put("design_width", adView.getDesignWidthValue());
                    params.put("font_size", adView.getFontSizeValue());
                    params.put("border_color", adView.getBorderColorValue());
                    params.put("color_similarity", adView.getContrastRatio());
                }
                // The host view must likewise be a FeedAdContainer or null. This report sends only
                // the remote force-show switches, not whether the areas are actually shown.
                FeedAdContainer feedAdContainer = (FeedAdContainer) minCardAd.getHostView();
                if (feedAdContainer != null) {
                    params.put("get_description", String.valueOf(AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(context)));
                    params.put("get_sys_privacy", String.valueOf(AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(context)));
                }
            }
        }
        report(context, params, "");
    }

    /**
     * Reports a click on a feed ad. On top of the detail fields it records the ad word, the
     * response type and a click info string. For the Ad held by feedAdData it also reports whether
     * the app info and privacy areas are actually shown. Optional strings that are null or empty
     * are skipped, so they never add a key with an empty value.
     */
    public static void reportAdClick(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, FeedAdData feedAdData, String adWord, String responseType, String clickInfo) {
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (appInfo != null) {
            reportParam.rpkPackage = appInfo.getPackage();
            reportParam.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParam.sourcePkg = source.getPackageName();
            reportParam.sourceType = source.getType();
        }
        if (feedAdData != null) {
            reportParam.feedAdId = feedAdData.getFeedAdId();
            reportParam.adId = feedAdData.getAdId();
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParam.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                reportParam.isAdIconGif = String.valueOf(nativeResponseExt.isGifIconUrl());
                fillPrice(nativeResponseExt, reportParam);
            }
            // The non-empty check leaves the field null; buildParams would drop an empty value
            // anyway, so both paths give the same map.
            if (!TextUtils.isEmpty(feedAdData.getChannel())) {
                reportParam.channel = feedAdData.getChannel();
            }
        }
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParam.pagePath = minCard.getPage().getPath();
        }
        if (!TextUtils.isEmpty(adWord)) {
            reportParam.adWord = adWord;
        }
        if (!TextUtils.isEmpty(responseType)) {
            reportParam.responseType = responseType;
        }

        Map<String, String> params = buildParams(reportParam);
        // clickInfo arrives here as a string. reportAdClickWithBuilder instead derives it from
        // ClickInfo.getClickArea.
        if (!TextUtils.isEmpty(clickInfo)) {
            params.put("clickInfo", clickInfo);
        }
        if (feedAdData != null) {
            params.put("get_dynamicEffect", String.valueOf(feedAdData.getDynamicEffect()));
            params.put("get_Privacy", String.valueOf(feedAdData.getPrivacy()));
            params.put("use_dynamicEffect", String.valueOf(feedAdData.isUseDynamicEffect()));
            params.put("use_Privacy", String.valueOf(feedAdData.isUsePrivacy()));
            // The Ad comes from feedAdData, so in this method the component argument supplies only
            // the page path.
            Ad minCardAd = feedAdData.getAd();
            if (minCardAd != null) {
                Component ad = minCardAd.installArea;
                if (ad != null) {
                    AdInstallArea adView = (AdInstallArea) ad;
                    params.put("button_size", adView.getSizeValue());
                    params.put("design_width", adView.getDesignWidthValue());
                    params.put("font_size", adView.getFontSizeValue());
                    params.put("border_color", adView.getBorderColorValue());
                    params.put("color_similarity", adView.getContrastRatio());
                }
                FeedAdContainer feedAdContainer = (FeedAdContainer) minCardAd.getHostView();
                if (feedAdContainer != null) {
                    // Whenever the container exists, getAppInfoArea and getPrivacyArea must return
                    // non-null views, because their show state is read without a check.
                    AppInfoView appInfoView = feedAdContainer.getAppInfoArea();
                    params.put("get_description", String.valueOf(AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(context)));
                    params.put("show_description", String.valueOf(appInfoView.getViewShowState()));

                    PrivacyView privacyView = feedAdContainer.getPrivacyArea();
                    params.put("get_sys_privacy", String.valueOf(AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(context)));
                    params.put("show_sys_privacy", String.valueOf(privacyView.getViewShowState()));
                }

            }
        }

        report(context, params, "");
    }

    /**
     * Click report for callers that hold the request builder instead of app info and a launch
     * source. The builder must be non-null, since it is read without a check. Package, version
     * code, source type, source id and page path come from the builder, each only when set. The ad
     * fields come from feedAdData, and the map gets the same layout keys as reportAdClick.
     */
    public static void reportAdClickWithBuilder(Context context, AdParamsProvider.Builder builder, FeedAdData feedAdData, ClickInfo clickInfo) {
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        // A version code of -1 or lower counts as unset. Zero or above is sent as its decimal
        // string, so 1020 gives "1020".
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (feedAdData != null) {
            reportParam.feedAdId = feedAdData.getFeedAdId();
            reportParam.adId = feedAdData.getAdId();
            // When the ad data carries its own page path it overrides the builder's, so the path
            // where the ad was loaded wins.
            if (!TextUtils.isEmpty(feedAdData.getPagePath())) {
                reportParam.pagePath = feedAdData.getPagePath();
            }
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParam.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                reportParam.isAdIconGif = String.valueOf(nativeResponseExt.isGifIconUrl());
                fillPrice(nativeResponseExt, reportParam);
            }

        }
        // Channel comes only from the builder here; the channel held by FeedAdData is not read.
        if (!TextUtils.isEmpty(builder.getChannel())) {
            reportParam.channel = builder.getChannel();
        }
        Map<String, String> params = buildParams(reportParam);
        if (clickInfo != null) {
            // Only the click area is sent, converted with String.valueOf.
            params.put("clickInfo", String.valueOf(clickInfo.getClickArea()));
        }

        if (feedAdData != null) {
            params.put("get_dynamicEffect", String.valueOf(feedAdData.getDynamicEffect()));
            params.put("get_Privacy", String.valueOf(feedAdData.getPrivacy()));
            params.put("use_dynamicEffect", String.valueOf(feedAdData.isUseDynamicEffect()));
            params.put("use_Privacy", String.valueOf(feedAdData.isUsePrivacy()));
            Ad minCardAd = feedAdData.getAd();
            if (minCardAd != null) {
                Component ad = minCardAd.installArea;
                if (ad != null) {
                    AdInstallArea adView = (AdInstallArea) ad;
                    params.put("button_size", adView.getSizeValue());
                    params.put("design_width", adView.getDesignWidthValue());
                    params.put("font_size", adView.getFontSizeValue());
                    params.put("border_color", adView.getBorderColorValue());
                    params.put("color_similarity", adView.getContrastRatio());
                }
                FeedAdContainer feedAdContainer = (FeedAdContainer) minCardAd.getHostView();
                if (feedAdContainer != null) {
                    AppInfoView appInfoView = feedAdContainer.getAppInfoArea();
                    params.put("get_description", String.valueOf(AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(context)));
                    params.put("show_description", String.valueOf(appInfoView.getViewShowState()));

                    PrivacyView privacyView = feedAdContainer.getPrivacyArea();
                    params.put("get_sys_privacy", String.valueOf(AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(context)));
                    params.put("show_sys_privacy", String.valueOf(privacyView.getViewShowState()));
                }

            }
        }
        report(context, params, "");
    }

    /**
     * Reports a component event with just the host, source and page path, and no ad fields.
     */
    public static void reportComponent(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }

        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }
        report(context, buildParams(reportParams), "");
    }

    /**
     * Reports an outgoing ad request from its builder, including the position id from getPosId as
     * the ad id and the number of ads asked for. The builder must be non-null.
     */
    public static void reportAdRequest(Context context, AdParamsProvider.Builder builder) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParams.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParams.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParams.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParams.pagePath = builder.getPagePath();
        }
        if (!TextUtils.isEmpty(builder.getPosId())) {
            reportParams.adId = builder.getPosId();
        }
        // An ad count of -1 marks a single-ad request and is sent as ad_count "1" with is_multi_ad
        // "false". Any other value is sent as given with "true", so 3 gives "3" and "true"; a
        // count of 0 would also be marked multi.
        int feedNum = builder.getAdCount();
        if (feedNum != -1) {
            reportParams.adCount = String.valueOf(feedNum);
            reportParams.isMultiAd = "true";
        } else {
            reportParams.adCount = String.valueOf(1);
            reportParams.isMultiAd = "false";
        }
        report(context, buildParams(reportParams), "");
    }

    /**
     * 请求单个广告结果上报
     */
    public static void reportSingleAdResult(Context context, AdParamsProvider.Builder builder, FeedAdData feedAdData, long time) {
        // The builder must be non-null. The ad id comes from the loaded data here, not from
        // getPosId.
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (!TextUtils.isEmpty(builder.getChannel())) {
            reportParam.channel = builder.getChannel();
        }
        if (feedAdData != null) {
            reportParam.feedAdId = feedAdData.getFeedAdId();
            reportParam.adId = feedAdData.getAdId();
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParam.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                fillPrice(nativeResponseExt, reportParam);
            }
            // The returned ad count is 1 when feedAdData is present and 0 when it is null.
            // return_result stays "success" in both cases.
            reportParam.returnAdCount = String.valueOf(1);
        } else {
            reportParam.returnAdCount = String.valueOf(0);
        }
        // The time is sent as its decimal string, e.g. 350 becomes "350"; the unit is whatever the
        // caller measured.
        reportParam.requestTime = String.valueOf(time);
        reportParam.isMultiAd = "false";
        reportParam.returnResult = "success";
        report(context, buildParams(reportParam), "");
    }

    /**
     * 请求多个广告结果上报
     */
    public static void reportMultiAdResult(Context context, AdParamsProvider.Builder builder, Queue<FeedAdData> queue, long time) {
        // Multi-ad result report. The builder must be non-null, and every builder field is copied
        // only when set.
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (!TextUtils.isEmpty(builder.getChannel())) {
            reportParam.channel = builder.getChannel();
        }
        // return_ad_count is the queue size, so three queued ads give "3". Ids, material type and
        // price come only from the head element.
        if (queue != null && queue.size() > 0) {
            reportParam.returnAdCount = String.valueOf(queue.size());
            // peek reads the head without removing it, so the caller's queue keeps all its ads.
            FeedAdData feedAdData = queue.peek();
            if (feedAdData != null) {
                reportParam.feedAdId = feedAdData.getFeedAdId();
                reportParam.adId = feedAdData.getAdId();
                NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
                if (nativeResponseExt != null) {
                    reportParam.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                    fillPrice(nativeResponseExt, reportParam);
                }
            }
        } else {
            reportParam.returnAdCount = String.valueOf(0);
        }
        // The same -1 rule as reportAdRequest decides ad_count and is_multi_ad, independent of how
        // many ads came back.
        int feedNum = builder.getAdCount();
        if (feedNum != -1) {
            reportParam.adCount = String.valueOf(feedNum);
            reportParam.isMultiAd = "true";
        } else {
            reportParam.adCount = String.valueOf(1);
            reportParam.isMultiAd = "false";
        }
        reportParam.requestTime = String.valueOf(time);
        reportParam.returnResult = "success";
        report(context, buildParams(reportParam), "");

    }

    /**
     * 请求广告失败上报
     */
    public static void reportAdRequestFail(Context context, AdParamsProvider.Builder builder, String errorMeaage, long time) {
        // Failure report for a request. The ad id comes from getPosId because no ad was loaded.
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (!TextUtils.isEmpty(builder.getPosId())) {
            reportParam.adId = builder.getPosId();
        }

        if (!TextUtils.isEmpty(builder.getChannel())) {
            reportParam.channel = builder.getChannel();
        }
        int feedNum = builder.getAdCount();
        if (feedNum != -1) {
            reportParam.adCount = String.valueOf(feedNum);
            reportParam.isMultiAd = "true";
        } else {
            reportParam.adCount = String.valueOf(1);
            reportParam.isMultiAd = "false";
        }
        reportParam.requestTime = String.valueOf(time);
        // A failed request always reports zero returned ads with return_result "fail".
        reportParam.returnAdCount = String.valueOf(0);
        reportParam.returnResult = "fail";
        // The message is stored as is; buildParams leaves out failureMsg when it is null or empty.
        reportParam.failureMsg = errorMeaage;
        report(context, buildParams(reportParam), "");
    }

    /**
     * Reports whether the ad word shown for an ad was replaced. is_change is always written, as
     * "true" or "false". ad_word_changed is added only for a change with a non-empty new word.
     */
    public static void reportAdWordChange(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, FeedAdData feedAdData, String adWord, boolean isChange, String adWordChange, String textSourceType) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        if (feedAdData != null) {
            reportParams.adId = feedAdData.getAdId();
            reportParams.feedAdId = feedAdData.getFeedAdId();
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParams.adType = getMaterialType(nativeResponseExt.getMaterialMode());
            }
        }
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }
        if (!TextUtils.isEmpty(adWord)) {
            reportParams.adWord = adWord;
        }

        Map<String, String> params = buildParams(reportParams);
        if (isChange) {
            params.put("is_change", "true");
            if (!TextUtils.isEmpty(adWordChange)) {
                params.put("ad_word_changed", adWordChange);
            }
        } else {
            params.put("is_change", "false");
        }
        // text_source_type is put unconditionally, so a null argument gives a key with a null
        // value, which HashMap allows.
        params.put("text_source_type", textSourceType);
        report(context, params, "");
    }

    /**
     * Builder-based display report. It matches reportAdClickWithBuilder without the click info and
     * without letting feedAdData's page path override the builder's.
     */
    public static void reportAdWithBuilder(Context context, AdParamsProvider.Builder builder, FeedAdData feedAdData) {
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (feedAdData != null) {
            reportParam.feedAdId = feedAdData.getFeedAdId();
            reportParam.adId = feedAdData.getAdId();
            NativeResponseExt nativeResponseExt = feedAdData.getNativeResponse();
            if (nativeResponseExt != null) {
                reportParam.adType = getMaterialType(nativeResponseExt.getMaterialMode());
                reportParam.isAdIconGif = String.valueOf(nativeResponseExt.isGifIconUrl());
                fillPrice(nativeResponseExt, reportParam);
            }
        }
        if (!TextUtils.isEmpty(builder.getChannel())) {
            reportParam.channel = builder.getChannel();
        }
        Map<String, String> params = buildParams(reportParam);
        if (feedAdData != null) {
            params.put("get_dynamicEffect", String.valueOf(feedAdData.getDynamicEffect()));
            params.put("get_Privacy", String.valueOf(feedAdData.getPrivacy()));
            params.put("use_dynamicEffect", String.valueOf(feedAdData.isUseDynamicEffect()));
            params.put("use_Privacy", String.valueOf(feedAdData.isUsePrivacy()));
            Ad minCardAd = feedAdData.getAd();
            if (minCardAd != null) {
                Component ad = minCardAd.installArea;
                if (ad != null) {
                    AdInstallArea adView = (AdInstallArea) ad;
                    params.put("button_size", adView.getSizeValue());
                    params.put("design_width", adView.getDesignWidthValue());
                    params.put("font_size", adView.getFontSizeValue());
                    params.put("border_color", adView.getBorderColorValue());
                    params.put("color_similarity", adView.getContrastRatio());
                }
                FeedAdContainer feedAdContainer = (FeedAdContainer) minCardAd.getHostView();
                if (feedAdContainer != null) {
                    AppInfoView appInfoView = feedAdContainer.getAppInfoArea();
                    params.put("get_description", String.valueOf(AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(context)));
                    params.put("show_description", String.valueOf(appInfoView.getViewShowState()));

                    PrivacyView privacyView = feedAdContainer.getPrivacyArea();
                    params.put("get_sys_privacy", String.valueOf(AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(context)));
                    params.put("show_sys_privacy", String.valueOf(privacyView.getViewShowState()));
                }

            }
        }
        report(context, params, "");
    }

    /**
     * Reports a mistake type for a component.
     */
    public static void reportMistake(Context context, Component minCard, BaseAppInfo appInfo,
                                     LaunchSource source, String mistakeType) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        Map<String, String> params = buildParams(reportParams);
        if ((minCard != null) && (minCard.getPage() != null)) {
            // The page path goes in under "path", not "page_path", because it is put into the map
            // after buildParams.
            params.put("path", minCard.getPage().getPath());
        }
        // mistake_type is put even when null.
        params.put("mistake_type", mistakeType);
        report(context, params, "");
    }

    /**
     * Reports an ad id seen for a component. As in reportMistake, the page path is sent under
     * "path" rather than "page_path".
     */
    public static void reportAdId(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, String adId) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        if (!TextUtils.isEmpty(adId)) {
            reportParams.adId = adId;
        }
        Map<String, String> params = buildParams(reportParams);
        if ((minCard != null) && (minCard.getPage() != null)) {
            params.put("path", minCard.getPage().getPath());
        }
        report(context, params, "");
    }

    /**
     * Public entry point that passes its arguments unchanged to doReportPathResult.
     */
    public static void reportPathResult(Context context, String path, BaseAppInfo appInfo, LaunchSource source, String adId, String errorMessage) {
        doReportPathResult(context, path, appInfo, source, adId, errorMessage);
    }

    /**
     * 有错误信息时结果为 fail，否则为 success
     */
    private static void doReportPathResult(Context context, String path, BaseAppInfo appInfo, LaunchSource source, String adId, String errorMessage) {
        // The given path string is reported as page_path directly, with no component lookup.
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        if (appInfo != null) {
            reportParam.rpkPackage = appInfo.getPackage();
            reportParam.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParam.sourcePkg = source.getPackageName();
            reportParam.sourceType = source.getType();
        }
        if (!TextUtils.isEmpty(adId)) {
            reportParam.adId = adId;
        }
        if (!TextUtils.isEmpty(path)) {
            reportParam.pagePath = path;
        }
        // A non-empty message sets result "fail", so "timeout" gives result fail and failureMsg
        // timeout. A null or empty message gives "success".
        if (!TextUtils.isEmpty(errorMessage)) {
            reportParam.failureMsg = errorMessage;
            reportParam.result = "fail";
        } else {
            reportParam.result = "success";
        }
        report(context, buildParams(reportParam), "");
    }

    /**
     * Passes a null message, so the result is "success" whenever a builder is given.
     */
    public static void reportBuilderSuccess(Context context, AdParamsProvider.Builder builder) {
        doReportBuilderResult(context, builder, null);
    }

    /**
     * Any non-empty message makes this report a failure carrying that message.
     */
    public static void reportBuilderResult(Context context, AdParamsProvider.Builder builder, String errorMeaage) {
        doReportBuilderResult(context, builder, errorMeaage);
    }

    /**
     * 有错误信息时结果为 fail，否则为 success
     */
    private static void doReportBuilderResult(Context context, AdParamsProvider.Builder builder, String errorMeaage) {
        // Unlike the other builder-based methods, this one accepts a null builder.
        if (context == null) {
            return;
        }
        ReportParams reportParam = new ReportParams();
        // With a null builder the report carries only the session id plus, when a message is
        // given, failureMsg and result "fail". With no message it sends no result key at all,
        // unlike the non-null path below, which falls back to "success".
        if (builder == null) {
            if (!TextUtils.isEmpty(errorMeaage)) {
                reportParam.failureMsg = errorMeaage;
                reportParam.result = "fail";
            }
            report(context, buildParams(reportParam), "");
            return;
        }
        if (!TextUtils.isEmpty(builder.getPackageName())) {
            reportParam.rpkPackage = builder.getPackageName();
        }
        if (builder.getVersionCode() > -1) {
            reportParam.rpkVersion = String.valueOf(builder.getVersionCode());
        }
        if (!TextUtils.isEmpty(builder.getFromType())) {
            reportParam.sourceType = builder.getFromType();
        }
        if (!TextUtils.isEmpty(builder.getFromId())) {
            reportParam.sourcePkg = builder.getFromId();
        }
        if (!TextUtils.isEmpty(builder.getPagePath())) {
            reportParam.pagePath = builder.getPagePath();
        }
        if (!TextUtils.isEmpty(builder.getPosId())) {
            // The position id is reported as the ad id, as in reportAdRequest.
            reportParam.adId = builder.getPosId();
        }
        if (!TextUtils.isEmpty(errorMeaage)) {
            reportParam.failureMsg = errorMeaage;
            reportParam.result = "fail";
        } else {
            reportParam.result = "success";
        }
        report(context, buildParams(reportParam), "");
    }

    /**
     * Passes an empty message, which doReportAdResult treats as success.
     */
    public static void reportAdResult(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, String adId, String feedAdId) {
        doReportAdResult(context, minCard, appInfo, source, adId, feedAdId, "");
    }

    /**
     * A non-empty message makes this a failure; an empty or null message still ends as "success".
     */
    public static void reportAdResultWithError(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, String adId, String feedAdId, String errorMeaage) {
        doReportAdResult(context, minCard, appInfo, source, adId, feedAdId, errorMeaage);
    }

    /**
     * A feed ad component's failure to bind its data: the ad unit, style, material and request of
     * the component, result fail with the message.
     */
    public static void reportError(Context context, Component minCard, String adUnitId, String adStyle,
                                   String materialId, String requestId, String errorMessage) {
        // The result is fixed to "fail" whatever the message, so an empty message still sends
        // fail, just without failureMsg.
        doReportBind(context, minCard, adUnitId, adStyle, materialId, requestId, "fail", errorMessage);
    }

    /**
     * A feed ad component found no loaded data for its ad id.
     */
    public static void reportNoData(Context context, Component minCard, String adUnitId, String adStyle) {
        // Material and request ids are null, so neither material_id nor feed_ad_id appears; the
        // result is "no_data".
        doReportBind(context, minCard, adUnitId, adStyle, null, null, "no_data", null);
    }

    public static void reportBindSuccess(Context context, Component minCard, String adUnitId, String adStyle,
                                         String materialId, String requestId) {
        // The result is "success" with no failure message; material and request ids are sent when
        // non-empty.
        doReportBind(context, minCard, adUnitId, adStyle, materialId, requestId, "success", null);
    }

    /**
     * Shared body of the bind reports. No host or source fields are set, only ad unit, style,
     * request id, result, message and page path.
     */
    private static void doReportBind(Context context, Component minCard, String adUnitId, String adStyle,
                                     String materialId, String requestId, String result, String errorMessage) {
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        // The fields are assigned without empty checks because buildParams removes empty ones.
        reportParams.adId = adUnitId;
        // adStyle is sent under ad_type as given, not mapped through getMaterialType.
        reportParams.adType = adStyle;
        // The request id is stored in feedAdId, so it is sent under feed_ad_id.
        reportParams.feedAdId = requestId;
        reportParams.result = result;
        reportParams.failureMsg = errorMessage;
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }
        Map<String, String> params = buildParams(reportParams);
        // material_id has no ReportParams field, so it is added to the built map.
        if (!TextUtils.isEmpty(materialId)) {
            params.put("material_id", materialId);
        }
        report(context, params, "");
    }

    /**
     * 有错误信息时结果为 fail，否则为 success
     */
    private static void doReportAdResult(Context context, Component minCard, BaseAppInfo appInfo, LaunchSource source, String adId, String feedAdId, String errorMeaage) {
        // Shared body of the ad result reports. The ad id and feed ad id are each sent only when
        // non-empty.
        if (context == null) {
            return;
        }
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.rpkPackage = appInfo.getPackage();
            reportParams.rpkVersion = appInfo.getVersionName();
        }
        if (source != null) {
            reportParams.sourcePkg = source.getPackageName();
            reportParams.sourceType = source.getType();
        }
        if (!TextUtils.isEmpty(adId)) {
            reportParams.adId = adId;
        }
        if (!TextUtils.isEmpty(feedAdId)) {
            reportParams.feedAdId = feedAdId;
        }
        if ((minCard != null) && (minCard.getPage() != null)) {
            reportParams.pagePath = minCard.getPage().getPath();
        }
        // A non-empty message makes the result "fail" and fills failureMsg; otherwise the result
        // is "success".
        if (!TextUtils.isEmpty(errorMeaage)) {
            reportParams.failureMsg = errorMeaage;
            reportParams.result = "fail";
        } else {
            reportParams.result = "success";
        }
        report(context, buildParams(reportParams), "");
    }

    /**
     * Copies price information from the native response into the holder; both null arguments are
     * tolerated.
     */
    private static void fillPrice(NativeResponseExt responseExt, ReportParams params) {
        if (responseExt == null || params == null) {
            return;
        }
        // A price of 0 is treated as absent and left out. Any other value is sent as its string,
        // so 150 becomes "150".
        if (responseExt.getPrice() != 0) {
            params.price = String.valueOf(responseExt.getPrice());
        }
        // The price level becomes label only when non-empty.
        if (!TextUtils.isEmpty(responseExt.getPriceLevel())) {
            params.label = responseExt.getPriceLevel();
        }
    }

    /**
     * Last step of every report: the map goes to StatisticsReporter with the given app id and a
     * true flag.
     */
    private static void report(Context context, Map<String, String> params, String appId) {
        // buildParams never returns null, so this check only matters for maps built elsewhere.
        if (params == null) {
            return;
        }
        StatisticsReporter.report(context, appId, params, true);
    }

    /**
     * Maps ReportParams fields to report keys and returns a new HashMap on each call, so callers
     * may add keys to it. Each field is added only when non-empty, so null and "" both mean
     * absent.
     */
    protected static Map<String, String> buildParams(ReportParams reportParams) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(reportParams.rpkPackage)) {
            params.put("rpk_package", reportParams.rpkPackage);
        }
        if (!TextUtils.isEmpty(reportParams.rpkVersion)) {
            params.put("rpk_version", reportParams.rpkVersion);
        }
        if (!TextUtils.isEmpty(reportParams.adId)) {
            params.put("", reportParams.adId);
        }
        if (!TextUtils.isEmpty(reportParams.feedAdId)) {
            params.put("feed_ad_id", reportParams.feedAdId);
        }
        if (!TextUtils.isEmpty(reportParams.adType)) {
            params.put("ad_type", reportParams.adType);
        }
        if (!TextUtils.isEmpty(reportParams.pagePath)) {
            params.put("page_path", reportParams.pagePath);
        }
        if (!TextUtils.isEmpty(reportParams.responseType)) {
            params.put("response_type", reportParams.responseType);
        }
        if (!TextUtils.isEmpty(reportParams.adWord)) {
            params.put("ad_word", reportParams.adWord);
        }
        if (!TextUtils.isEmpty(reportParams.sourcePkg)) {
            params.put("source_pkg", reportParams.sourcePkg);
        }
        if (!TextUtils.isEmpty(reportParams.sourceType)) {
            params.put("source_type", reportParams.sourceType);
        }
        if (!TextUtils.isEmpty(reportParams.returnResult)) {
            params.put("return_result", reportParams.returnResult);
        }
        if (!TextUtils.isEmpty(reportParams.failureMsg)) {
            params.put("failureMsg", reportParams.failureMsg);
        }
        if (!TextUtils.isEmpty(reportParams.channel)) {
            params.put("channel", reportParams.channel);
        }
        if (!TextUtils.isEmpty(reportParams.adCount)) {
            params.put("ad_count", reportParams.adCount);
        }
        if (!TextUtils.isEmpty(reportParams.returnAdCount)) {
            params.put("return_ad_count", reportParams.returnAdCount);
        }

        if (!TextUtils.isEmpty(reportParams.isMultiAd)) {
            params.put("is_multi_ad", reportParams.isMultiAd);
        }

        if (!TextUtils.isEmpty(reportParams.requestTime)) {
            params.put("request_time", reportParams.requestTime);
        }
        if (!TextUtils.isEmpty(reportParams.isAdIconGif)) {
            params.put("is_adicon_gif", reportParams.isAdIconGif);
        }
        if (!TextUtils.isEmpty(reportParams.label)) {
            params.put("label", reportParams.label);
        }
        if (!TextUtils.isEmpty(reportParams.price)) {
            params.put("price", reportParams.price);
        }
        if (!TextUtils.isEmpty(reportParams.result)) {
            params.put("result", reportParams.result);
        }
        // sessionID is always put. Its value is read from the runtime.session system property and
        // is null when that property is unset, which HashMap accepts.
        params.put("sessionID", System.getProperty("runtime.session"));
        return params;
    }

    /**
     * Maps the SDK material mode to the ad_type label. Modes 4 and 5 give "video" and "video_ver".
     * Modes -1, 1, 2 and 6 give an empty string, which buildParams then leaves out. Any other
     * mode, such as 0 or 3, keeps the default "small_pic".
     */
    private static String getMaterialType(int materialMode) {
        String type = "small_pic";
        if (materialMode == -1) {
            type = "";
        } else if (materialMode == 1) {
            type = "";
        } else if (materialMode == 2) {
            type = "";
        } else if (materialMode == 4) {
            type = "video";
        } else if (materialMode == 5) {
            type = "video_ver";
        } else if (materialMode == 6) {
            type = "";
        }
        return type;

    }

    /**
     * Mutable holder for one report's values; every field is a string and stays null until set.
     * Only buildParams reads it, and fields left null are omitted. result and returnResult go
     * under separate keys. result is used by the bind, path, builder and ad result reports;
     * returnResult is used by the request result reports.
     */
    public static class ReportParams {
        public String returnResult;
        public String failureMsg;
        public String adId;
        public String feedAdId;
        public String adType;
        public String rpkPackage;
        public String rpkVersion;
        public String pagePath;
        public String adWord;
        public String responseType;
        public String sourcePkg;
        public String sourceType;
        public String channel;
        public String adCount;//请求广告个数
        public String returnAdCount;//返回广告个数
        public String isMultiAd;//是否多广告
        public String requestTime;//广告请求时间
        public String isAdIconGif;
        public String label;
        public String price;
        public String result;

    }
}
