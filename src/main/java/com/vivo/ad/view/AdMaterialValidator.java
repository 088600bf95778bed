/*
 * Checks an ad's animated-material settings and reports problems through AdReportUtil; it also
 * serves as a LottieResultListener that reports failed animation loads. adType 3 reads the
 * AdContent inside the AdItem2, adType 4 reads the ShowAreaConfig, and other values do nothing.
 * Constructing an instance runs validateAd at once with the same arguments, and onFailed later
 * reuses the stored fields.
 */
package com.vivo.ad.view;

import android.text.TextUtils;

import com.vivo.ad.model.AdContent;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.ShowAreaConfig;
import com.vivo.ad.model.ViewRect;
import com.airbnb.lottie.LottieComposition;
import com.vivo.mobilead.util.AdReportUtil;

public class AdMaterialValidator implements LottieResultListener {
    private AdItem2 adData;
    private int adType;
    private String posId;
    private ShowAreaConfig adItem;


    public AdMaterialValidator(AdItem2 adData, ShowAreaConfig adItem, int adType, String posId) {
        this.adData = adData;
        this.adType = adType;
        this.posId = posId;
        this.adItem = adItem;
        validateAd(adData,adItem,adType,posId);
    }



    @Override
    public void onFailed(Throwable e) {
        // Reports code 6 with the material type, or with -1 when the AdContent or the config is
        // null.
        if(adType == 3) {
            AdContent adContent = adData.getAdContent();
            AdReportUtil.report(adData, posId, 6, 3, adContent != null ? adContent.getType() : -1);
        } else if(adType == 4) {
            AdReportUtil.report(adData, posId, 6, 4, adItem != null ? adItem.getType() : -1);
        }
    }

    @Override
    public void onLoaded(LottieComposition composition) {

    }

    /**
     * The third report argument is 3 for an empty material URL, 8 for missing or invalid sizes and
     * 7 when the animation is larger than the area (adType 4 only); the fourth repeats adType. It
     * returns without a report when the required object is null.
     */
    public static void validateAd(AdItem2 adData, ShowAreaConfig adItem, int adType, String posId) {
        boolean isLegal = false;
        if(adType == 3) {
            if(adData != null) {
                AdContent adContent = adData.getAdContent();
                if(adContent == null) {
                    return;
                }

                if(TextUtils.isEmpty(adContent.getMaterialUrl())) {
                    AdReportUtil.report(adData, posId, 3, 3, -1);
                } else {
                    ViewRect videoSize = adContent.getAnimationRect();
                    ViewRect bgSize = adContent.getBackgroundRect();
                    ViewRect iconSize = adContent.getIconRect();
                    // Types 0, 4 and 7 need valid animation and background rects; 1 and 2 need a
                    // valid animation rect plus any icon rect; 3, 5, 9 and 10 need a valid
                    // animation rect. Any other type passes, so type 6 with no rects produces no
                    // report.
                    if(adContent.getType() != 0 && adContent.getType() != 4 && adContent.getType() != 7) {
                        if(adContent.getType() == 1 || adContent.getType() == 2) {
                            if(videoSize != null && videoSize.isValid() && iconSize != null) {
                                isLegal = true;
                            }
                        } else if(adContent.getType() == 3 || adContent.getType() == 5) {
                            if(videoSize != null && videoSize.isValid()) {
                                isLegal = true;
                            }
                        } else if(adContent.getType() == 9 || adContent.getType() == 10) {
                            if(videoSize != null && videoSize.isValid()) {
                                isLegal = true;
                            }
                        } else {
                            isLegal = true;
                        }
                    } else if(videoSize != null && videoSize.isValid() && bgSize != null && bgSize.isValid()) {
                        isLegal = true;
                    }

                    if(!isLegal) {
                        AdReportUtil.report(adData, posId, 8, 3, adContent.getType());
                    }
                }
            }
        } else if(adType == 4 && adItem != null) {
            if(TextUtils.isEmpty(adItem.getMaterialUrl())) {
                AdReportUtil.report(adData, posId, 3, 4, -1);
            } else {
                ViewRect videoSize = adItem.getAnimationRect();
                ViewRect bgSize = adItem.getAreaRect();
                boolean isSizeLegal = false;
                // adType 4 uses isSizeValid and needs both rects; the area rect is checked only
                // after the animation rect passes, so a null animation rect stops the check there.
                if(videoSize != null) {
                    isSizeLegal = videoSize.isSizeValid();
                }

                if(isSizeLegal) {
                    isSizeLegal = bgSize != null && bgSize.isSizeValid();
                }

                if(!isSizeLegal) {
                    AdReportUtil.report(adData, posId, 8, 4, adItem.getType());
                } else {
                    boolean isOut = false;
                    // Example: an animation of 300x200 in an area of 280x400 exceeds the width and
                    // is reported with code 7; equal sizes pass.
                    if(videoSize.getWidth() > bgSize.getWidth()) {
                            isOut = true;
                    }

                    if(videoSize.getHeight() > bgSize.getHeight()) {
                        isOut = true;
                    }

                    if(isOut) {
                        AdReportUtil.report(adData, posId, 7, 4, adItem.getType());
                    }
                }
            }
        }

    }

    /**
     * Reports code 4 with -1 for adType 3 or 4; any other adType is ignored.
     */
    public static void reportError(AdItem2 adData, String posId, int adType) {
        if(adType == 3) {
            AdReportUtil.report(adData, posId, 4, 3, -1);
        } else if(adType == 4) {
            AdReportUtil.report(adData, posId, 4, 4, -1);
        }
    }
}
