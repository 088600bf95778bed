/*
 * Reads display fields for ad views out of an AdItem2: its label, first image, material kind, icon
 * and action text, plus several texts taken from its video or material. Each getter is static and
 * keeps no state. Each checks for null along the way and returns "" (or -1 for the material kind)
 * instead of throwing when data is absent. Button text, title, description and image URL are
 * passed straight through to AdActionUtils.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.VideoInfo;

public class AdInfoUtil {

    public static String getAdDisplayText(Context context, AdItem2 ad) {
        return AdActionUtils.getButtonText(context, ad);
    }

    /**
     * 获取广告标识 adLabel
     */
    public static String getAdLabel(AdItem2 adData) {
        String adLabel = "";
        if (adData == null) {
            return adLabel;
        }

        // A set custom-label flag wins outright: if its text is empty the result stays "" and the
        // link info is never consulted.
        if (adData.hasCustomLabel()) {
            if (!TextUtils.isEmpty(adData.getCustomLabel())) {
                adLabel = adData.getCustomLabel();
            }
        } else if (adData.getAdType() == 2 ||
                adData.getAdType() == 5 ||
                adData.getAdType() == 6 ||
                adData.getAdType() == 9 ||
                adData.getAdType() == 12) {
            // Ad types 2, 5, 6, 9 and 12 take the label from the primary link info; any other type
            // apart from 8 returns "".
            AdLinkInfo linkInfo = adData.getLinkInfo();
            if (linkInfo != null) {
                if (!TextUtils.isEmpty(linkInfo.getLabel())) {
                    adLabel = linkInfo.getLabel();
                }
            }
        } else if (adData.getAdType() == 8) {
            // Type 8 alone reads the alternate link info instead.
            AdLinkInfo linkInfo = adData.getAlternateLinkInfo();
            if (linkInfo != null) {
                if (!TextUtils.isEmpty(linkInfo.getLabel())) {
                    adLabel = linkInfo.getLabel();
                }
            }
        }
        return adLabel;
    }

    /**
     * 广告素材图片url（取首张）
     */
    public static String getFirstImageUrl(AdItem2 adItem2) {
        // The material, its URL list and a non-empty list must all be present before index 0 is
        // read.
        if (adItem2 != null && adItem2.getMaterial() != null && adItem2.getMaterial().getImageUrls() != null && !adItem2.getMaterial().getImageUrls().isEmpty()) {
            return adItem2.getMaterial().getImageUrls().get(0);
        }
        return "";
    }

    /**
     * 广告素材类型
     *
     * @return 4：视频；1：多于两张图；2：首个尺寸值大于240；3：其它带尺寸的图；-1：其它
     */
    public static int getMaterialType(AdItem2 adItem2) {
        if (adItem2 == null) {
            return -1;
        }
        VideoInfo video = adItem2.getVideo();
        // A non-empty video URL outranks any images, so an ad with both is reported as 4.
        if (video != null && !TextUtils.isEmpty(video.getVideoUrl())) {
            return 4;
        }
        if (adItem2.getMaterial() != null && adItem2.getMaterial().getImageUrls() != null && adItem2.getMaterial().getImageUrls().size() > 0) {
            // Image count is checked before dimensions: three or more images give 1 whatever their
            // size.
            if (adItem2.getMaterial().getImageUrls().size() > 2) {
                return 1;
            }
            if (!TextUtils.isEmpty(adItem2.getMaterial().getDimensions()) && adItem2.getMaterial().getDimensions().contains("*")) {
                // Only the text before the first '*' is parsed as the width; dimensions "720*1280"
                // give width 720, which exceeds 240 and returns 2, while "240*400" returns 3.
                String widthStr = adItem2.getMaterial().getDimensions().split("\\*")[0];
                int width = StringNumberParser.parseInt(widthStr);
                if (width > 240) {
                    return 2;
                }
                return 3;
            }
        }
        // One or two images whose dimensions lack a '*', or no images at all, fall through to -1.
        return -1;
    }

    public static String getAppPackageName(AdItem2 adItem2) {
        if (adItem2 != null) {
            // The video's description is returned whenever a video object exists, even if empty;
            // the material is read only when there is no video.
            if (adItem2.getVideo() != null) {
                return adItem2.getVideo().getDesc();
            } else if (adItem2.getMaterial() != null) {
                return adItem2.getMaterial().getDesc();
            }
        }
        return "";
    }

    public static String getAdSourceName(AdItem2 adItem2) {
        if (adItem2 != null && adItem2.getAdSourceText() != null) {
            return adItem2.getAdSourceText();
        }
        return "";
    }

    public static String getVersionName(AdItem2 adItem2) {
        if (adItem2 != null) {
            // Same precedence as getAppPackageName, but it returns the title field.
            if (adItem2.getVideo() != null) {
                return adItem2.getVideo().getTitle();
            } else if (adItem2.getMaterial() != null) {
                return adItem2.getMaterial().getTitle();
            }
        }
        return "";
    }

    /**
     * 检查广告类型是否无效（不在 1~7 之间）
     */
    public static boolean isInvalidType(AdItem2 ad) {
        // Display types 1 through 7 are valid; 0 or 8, for example, count as invalid, as does a
        // null ad.
        return ad == null || ad.getDisplayType() < 1 || ad.getDisplayType() > 7;
    }

    public static String getActionText(AdItem2 adData) {
        if (adData != null && adData.getLinkInfo() != null) {
            // The ad's flag picks between the link info's alternate text and its normal action
            // text; neither is checked for empty.
            if (adData.useAlternateActionText()) {
                return adData.getLinkInfo().getAlternateText();
            } else {
                return adData.getLinkInfo().getActionText();
            }
        }
        return "";
    }

    /**
     * The icon of the ad's app, from its app info or else its material; "" with none.
     */
    public static String getIconUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        // The app info icon is used only when non-empty, whereas the material icon is accepted
        // even as an empty string as long as it is non-null.
        if (adItem.getAppInfo() != null && !TextUtils.isEmpty(adItem.getAppInfo().getIconUrl())) {
            return adItem.getAppInfo().getIconUrl();
        }
        if (adItem.getAdMaterial() != null && adItem.getAdMaterial().getIconUrl() != null) {
            return adItem.getAdMaterial().getIconUrl();
        }
        return "";
    }

    /**
     * Title, description and image URL are delegated unchanged to AdActionUtils.
     */
    public static String getTitle(AdItem2 adItem) {
        return AdActionUtils.getAppName(adItem);
    }

    public static String getDescription(AdItem2 adItem) {
        return AdActionUtils.getDescription(adItem);
    }

    public static String getImageUrl(AdItem2 adItem) {
        return AdActionUtils.getFirstMaterialUrl(adItem);
    }
}
