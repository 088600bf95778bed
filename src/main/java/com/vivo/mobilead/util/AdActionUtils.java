/*
 * Static helpers that read an AdItem2 and derive what an ad's UI and reports need: the button
 * label with its matching status code, guide-page URLs from the incentive text config, and names,
 * descriptions, images, deep links and package names chosen by material type. getButtonText and
 * getButtonStatus walk the same branches, so each label pairs with one code: install text 1,
 * "立即打开" 2, "查看详情" 3, "立即预约" 4. The material-type checks (1, 2, 5, 6, 8, 12, appointment) decide
 * whether app info, link info, the ad material or the item itself supplies a value.
 * getAvailability combines getAppName, getDescription and getDeepLinkUrl.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.GuideTextConfig;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.model.AdEventModel;

import java.util.Map;

public class AdActionUtils {

    /**
     * Ads with a function link or the view-detail flag get "查看详情" at once; other ads need app info
     * and are labelled by install state. Example: a non-appointment ad whose package is not
     * installed, on a device where SystemUtils.isVivoPhone() is true and whose config install text
     * is non-empty, returns that text; an empty or missing config text falls back to "点击安装". A
     * null context, item or app info gives "".
     */
    public static String getButtonText(Context context, AdItem2 adItem) {
        String ret = "";
        if (context == null || adItem == null) {
            return ret;
        }
        //功能链接存在，展示查看详情
        if (!adItem.hasFunctionLink()&&!adItem.isViewDetailAd()) {
            AdMaterial2 adMaterial = adItem.getAppInfo();
            if (adMaterial == null) {
                return ret;
            }
            //预约类广告
            if (adItem.isAppointmentAd()) {
                // Appointment ads test the appointment package, not the main package name, so an
                // installed main app alone does not switch the label to "立即打开".
                if (!AdShowChecker.isAppInstalled(context, adMaterial.getAppointmentPackage())) {
                    return "立即预约";
                }
                return "立即打开";
            }
            //其它行业类型
            if (!AdShowChecker.isAppInstalled(context, adMaterial.getPackageName())) {
                //vivo 默认展示
                if (SystemUtils.isVivoPhone()) {
                    AdConfig config = adItem.getAdConfig();
                    if (config != null) {
                        ret = config.getInstallButtonText();
                        if(!TextUtils.isEmpty(ret))
                            return ret;
                    }
                }
                return "点击安装";
            }
            // Reached only when the app is installed: a URL status of exactly 1 shows details,
            // while any other status or a null status shows the open label.
            UrlStatus urlStatus = adItem.getUrlStatus();
            if (urlStatus != null && 1 == urlStatus.getStatus()) {
                ret = "查看详情";
            } else {
                ret = "立即打开";
            }
            return ret;
        } else {
            ret = "查看详情";
        }

        return ret;
    }

    /**
     * Mirrors getButtonText branch for branch and returns a code in place of the label; keep the
     * two in step when changing either. It returns -1 for a null context, a null item or missing
     * app info.
     */
    public static int getButtonStatus(Context context, AdItem2 adItem) {
        int ret = -1;
        if (context == null || adItem == null) {
            return ret;
        }
        //功能链接存在，展示查看详情
        if (!adItem.hasFunctionLink()&&!adItem.isViewDetailAd()) {
            AdMaterial2 adMaterial = adItem.getAppInfo();
            if (adMaterial == null) {
                return ret;
            }
            //预约类广告
            if (adItem.isAppointmentAd()) {
                if (!AdShowChecker.isAppInstalled(context, adMaterial.getAppointmentPackage())) {
                    return 4;
                }
                return 2;
            }
            //其它行业类型
            if (!AdShowChecker.isAppInstalled(context, adMaterial.getPackageName())) {
                return 1;
            }
            UrlStatus urlStatus = adItem.getUrlStatus();
            if (urlStatus != null && 1 == urlStatus.getStatus()) {
                ret = 3;
            } else {
                ret = 2;
            }
            return ret;
        } else {
            ret = 3;
        }

        return ret;
    }

    /**
     * The five URL getters here and below all read the incentive text config. They return "" only
     * when the item, its config or the guide config is null; otherwise they pass on whatever the
     * guide config holds.
     */
    public static String getFunctionUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
            if (guideTextConfig != null) {
                return guideTextConfig.getFunctionUrl();
            }
        }

        return "";
    }

    public static String getPermissionUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
            if (guideTextConfig != null) {
                return guideTextConfig.getPermissionUrl();
            }
        }

        return "";
    }

    public static String getPrivacyUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
            if (guideTextConfig != null) {
                return guideTextConfig.getPrivacyUrl();
            }
        }

        return "";
    }

    public static String getAppDetailUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
            if (guideTextConfig != null) {
                return guideTextConfig.getAppDetailUrl();
            }
        }

        return "";
    }

    public static String getAppIconUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
            if (guideTextConfig != null) {
                return guideTextConfig.getAppIconUrl();
            }
        }

        return "";
    }

    /**
     * Returns 1 only when the app name, description and deep link are all non-empty, else 0. An
     * item with a title and description but no deep link for its material type still scores 0.
     */
    public static int getAvailability(AdItem2 adItem) {
        if (adItem == null) {
            return 0;
        }
        String appName = getAppName(adItem);
        String desc = getDescription(adItem);
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(desc)
                && !TextUtils.isEmpty(getDeepLinkUrl(adItem))) {
            return 1;
        }
        return 0;
    }

    /**
     * Only CLICK actions look anything up. The key is the click type's value as a string, so a
     * click type whose value is 3 reads the "3" entry; entries that are not Strings, and a null
     * click type, give "".
     */
    public static String getExtraValue(AdItem2 adItem, AdEventModel.ActionType actionType, AdEventModel.ClickType clickType) {
        if (actionType != AdEventModel.ActionType.CLICK) {
            return "";
        }
        if (adItem == null) {
            return "";
        }
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig != null) {
            Map<String, Object> map = adConfig.getTrigActionMap();
            if (map != null && clickType != null) {
                Object value = map.get(clickType.getValue() + "");
                if (value instanceof String) {
                    return value + "";
                }
            }
        }

        return "";
    }

    /**
     * Ad material wins over video whenever it exists, even if its description is empty; the video
     * description is used only when there is no ad material.
     */
    public static String getDescription(AdItem2 adItem) {
        if (adItem != null) {
            if (adItem.getAdMaterial() != null) {
                return adItem.getAdMaterial().getDescription();
            } else if (adItem.getVideo() != null) {
                return adItem.getVideo().getDesc();
            }
        }
        return "";
    }

    /**
     * An ad material with a null or empty image list falls through to the video preview image.
     */
    public static String getFirstMaterialUrl(AdItem2 adItem) {
        if (adItem != null) {
            if (adItem.getAdMaterial() != null && adItem.getAdMaterial().getImageUrls() != null
                    && !adItem.getAdMaterial().getImageUrls().isEmpty()) {
                return adItem.getAdMaterial().getImageUrls().get(0);
            } else if (adItem.getVideo() != null) {
                return adItem.getVideo().getPreviewImgUrl();
            }
        }
        return "";
    }

    /**
     * Returns the app info's package name rather than a display title.
     */
    public static String getTitle(AdItem2 adItem) {
        AdLinkInfo adMaterial = adItem.getAppInfo();
        if (adMaterial != null) {
            return adMaterial.getPackageName();
        }
        return "";
    }

    /**
     * App info's name is used when AdValidator.hasAppInfo passes; otherwise the material title,
     * then the video title.
     */
    public static String getAppName(AdItem2 adItem) {
        if (adItem != null) {
            if (AdValidator.hasAppInfo(adItem)) {
                AdMaterial2 adMaterial = adItem.getAppInfo();
                return adMaterial.getAppName();
            }
            if (adItem.getAdMaterial() != null) {
                return adItem.getAdMaterial().getTitle();
            } else if (adItem.getVideo() != null) {
                return adItem.getVideo().getTitle();
            }
        }
        return "";
    }

    /**
     * True only when the file flag is 45 and the card info carries a non-empty URL.
     */
    public static boolean isCardAd(AdItem2 adItem) {
        boolean result = false;
        if (adItem != null &&
                adItem.getFileFlag() == 45
                && adItem.getCardInfo() != null
                && !TextUtils.isEmpty(adItem.getCardInfo().getUrl())) {
            result = true;
        }
        return result;
    }

    /**
     * Every check runs and any failure makes the result false: the icon size must be positive, the
     * icon URL and app name non-empty, and the show timing exactly 1 or 2.
     */
    public static boolean isValidConfig(AdItem2 adItem) {
        boolean result = true;
        //判空
        if (adItem == null || adItem.getFloatIconConfig() == null) {
            return false;
        }
        //浮窗图标尺寸
        if (adItem.getFloatIconConfig().getIconSize() <= 0) {
            result = false;
        }
        //浮窗图标链接
        if (TextUtils.isEmpty(adItem.getFloatIconConfig().getIconUrl())) {
            result = false;
        }
        //app应用名称
        if (TextUtils.isEmpty(adItem.getFloatIconConfig().getAppName())) {
            result = false;
        }
        //浮窗显示时机
        if (adItem.getFloatIconConfig().getShowTiming() != 1
                && adItem.getFloatIconConfig().getShowTiming() != 2) {
            result = false;
        }
        return result;
    }

    /**
     * Returns a name, not a URL. Types 2, 5, 6, 12 and appointment ads use the app info name only
     * when it is non-empty; type 8 uses the link info name; type 1 uses the material title; any
     * other type takes the app info name as it is.
     */
    public static String getActionUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        String ret = "";
        if (adItem.getMaterialType() == 2
                || adItem.getMaterialType() == 5
                || adItem.getMaterialType() == 6
                || adItem.getMaterialType() == 12
                || adItem.isAppointmentAd()) {
            AdMaterial2 adMaterial = adItem.getAppInfo();
            if (adMaterial != null) {
                if (!TextUtils.isEmpty(adMaterial.getAppName())) {
                    ret = adMaterial.getAppName();
                }
            }

        } else if (adItem.getMaterialType() == 8) {
            AdLinkInfo adLinkInfo = adItem.getLinkInfo();
            if (adLinkInfo != null && !TextUtils.isEmpty(adLinkInfo.getAppName())) {
                ret = adLinkInfo.getAppName();
            }

        } else if (adItem.getMaterialType() == 1) {
            AdMaterial adMaterial = adItem.getAdMaterial();
            if (adMaterial != null) {
                ret = adMaterial.getTitle();
            }

        } else {
            //默认获取数据
            AdMaterial2 adMaterial = adItem.getAppInfo();
            if (adMaterial != null) {
                ret = adMaterial.getAppName();
            }
        }
        return ret;
    }

    /**
     * The url of the item's extra material link; "" when it has none.
     */
    public static String getExtraMaterialUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        AdLinkInfo extraLink = adItem.getExtraLink();
        if (extraLink != null && !TextUtils.isEmpty(extraLink.getUrl())) {
            return extraLink.getUrl();
        }
        return "";
    }

    /**
     * Types 2 and 12, appointment ads and app deep-link ads read the app info deep link; type 8
     * reads the link info; any other type uses the item's own deep link URL. Each branch returns
     * "" when its source is missing or empty.
     */
    public static String getDeepLinkUrl(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        String ret = "";
        if (adItem.getMaterialType() == 2
                || adItem.getMaterialType() == 12
                || adItem.isAppointmentAd()
                || adItem.isAppDeepLinkAd()) {
            AdLinkInfo adLinkInfo = adItem.getAppInfo();
            if (adLinkInfo != null && !TextUtils.isEmpty(adLinkInfo.getDeepLink())) {
                ret = adLinkInfo.getDeepLink();
            }
        } else if (adItem.getMaterialType() == 8) {
            AdLinkInfo adLinkInfo = adItem.getLinkInfo();
            if (adLinkInfo != null && !TextUtils.isEmpty(adLinkInfo.getDeepLink())) {
                ret = adLinkInfo.getDeepLink();
            }

        } else {
            //默认获取数据
            if (!TextUtils.isEmpty(adItem.getDeepLinkUrl())) {
                ret = adItem.getDeepLinkUrl();
            }
        }
        return ret;
    }

    /**
     * Appointment ads prefer a non-empty appointment package and otherwise fall back to the
     * package name; type 8 uses the link info. Every type outside these branches gets "".
     */
    public static String getPackageName(AdItem2 adItem) {
        if (adItem == null) {
            return "";
        }
        String ret = "";
        if (adItem.getMaterialType() == 2
                || adItem.getMaterialType() == 12
                || adItem.isAppointmentAd()) {
            AdMaterial2 adMaterial = adItem.getAppInfo();
            if (adMaterial != null) {
                if (adItem.isAppointmentAd()&&!TextUtils.isEmpty(adMaterial.getAppointmentPackage())) {
                    ret = adMaterial.getAppointmentPackage();
                } else {
                    if (!TextUtils.isEmpty(adMaterial.getPackageName())) {
                        ret = adMaterial.getPackageName();
                    }
                }

            }
        } else if (adItem.getMaterialType() == 8) {
            AdLinkInfo adLinkInfo = adItem.getLinkInfo();
            if (adLinkInfo != null && !TextUtils.isEmpty(adLinkInfo.getPackageName())) {
                ret = adLinkInfo.getPackageName();
            }

        }
        return ret;
    }

    /**
     * True only for material type 12 with a non-empty video URL.
     */
    public static boolean hasVideoUrl(AdItem2 adItem2) {
        boolean result = false;
        if (adItem2 != null && adItem2.getMaterialType() == 12 && !TextUtils.isEmpty(adItem2.getVideoUrl())) {
            return true;
        }
        return result;
    }

    public static String getIconUrl(AdItem2 adItem) {
        return AdInfoUtil.getIconUrl(adItem);
    }

    public static String getDesc(AdItem2 adItem) {
        return getDescription(adItem);
    }

    public static String getImageUrl(AdItem2 adItem) {
        return getFirstMaterialUrl(adItem);
    }

    public static String getSourceName(AdItem2 adItem) {
        return AdInfoUtil.getAdSourceName(adItem);
    }

    /**
     * An interactive ad carries the page of its interaction.
     */
    public static boolean isInteractiveAd(AdItem2 adItem) {
        return adItem != null && adItem.getInteractiveInfo() != null
                && !TextUtils.isEmpty(adItem.getInteractiveInfo().getUrl());
    }
}
