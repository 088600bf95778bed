/*
 * Converts vivo native ad responses held in FeedAdData into the JSON handed back to the JS layer.
 * The result is always an object whose "adList" array holds the ads. toAdJson builds a one-entry
 * list, while toAdListJson walks a queue and stops once shouldShowNum ads are built. Both fill the
 * same per-ad fields through the shared private helpers below. Both also write the button text,
 * privacy flag and dynamic-effect flag back onto each FeedAdData, so later code can read them
 * without the JSON. Any exception while building discards the whole result and returns null
 * instead of a partial list.
 */
package com.vivo.hybrid.ad.feed.loader;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.model.Permission;
import com.vivo.ad.nativead.NativeResponseExt;

import java.util.List;
import java.util.Queue;

import com.vivo.hybrid.log.Logger;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息流广告 json 构造工具
 */
public class FeedAdJsonBuilder {

    /**
     * 构造单条 json
     *
     * @param adData 广告数据
     * @param context 上下文
     * @return json
     */
    public static JSONObject toAdJson(FeedAdData adData, Context context) {
        // A null FeedAdData or a missing native response yields null, not an empty list, so
        // callers treat it as a build failure.
        if (adData == null || adData.getNativeResponse() == null) {
            return null;
        }
        JSONObject adDataJSON = new JSONObject();
        JSONArray adArray = new JSONArray();
        try {
            NativeResponseExt nativeResponseExt = adData.getNativeResponse();
            // The array is attached before it is filled, because JSONObject keeps the array
            // reference and the later adArray.put still shows up in the output.
            adDataJSON.put("adList", adArray);
            JSONObject adJSON = new JSONObject();
            adJSON.put("adId", adData.getAdId());
            adJSON.put("title", nativeResponseExt.getTitle());
            adJSON.put("desc", nativeResponseExt.getDesc());
            adJSON.put("icon", nativeResponseExt.getIconUrl());
            // A price of 0 is treated as absent, so the "price" key is left out rather than
            // written as 0.
            if (nativeResponseExt.getPrice() != 0) {
                adJSON.put("price", nativeResponseExt.getPrice());
            }
            if (!TextUtils.isEmpty(nativeResponseExt.getPriceLevel())) {
                adJSON.put("priceLevel", nativeResponseExt.getPriceLevel());
            }
            List<String> imageUrls = nativeResponseExt.getImgUrls();
            // A null image list leaves out "imgUrlList", while an empty list still produces an
            // empty array.
            if (imageUrls != null) {
                JSONArray picJSON = new JSONArray();
                for (String url : imageUrls) {
                    picJSON.put(url);
                }
                adJSON.put("imgUrlList", picJSON);
            }
            String clickBtnTxt = getButtonText(nativeResponseExt, context);
            // The button text is stored on the FeedAdData as well as in the JSON, so it can be
            // read later without rebuilding it.
            adData.setClickBtnText(clickBtnTxt);
            adJSON.put("clickBtnTxt", clickBtnTxt);

            // 创意类型，描述广告的物料创意形式
            adJSON.put("creativeType", toCreativeType(nativeResponseExt.getMaterialMode()));

            // 交互类型
            adJSON.put("interactionType", toInteractionType(nativeResponseExt.getAdType()));

            // build应用详情页面所需要的信息
            JSONObject appInfoJSON = buildAppInfoJson(nativeResponseExt);

            // "appInfo" is present exactly when "hasPrivacy" is true, and that happens only if
            // buildAppInfoJson found every required app field.
            if (appInfoJSON == null) {
                adJSON.put("hasPrivacy", false);
                adData.setHasPrivacy(false);
            } else {
                adJSON.put("hasPrivacy", true);
                adData.setHasPrivacy(true);
                adJSON.put("appInfo", appInfoJSON);
            }

            // 是否包含动态效果的动作按钮
            boolean hasDynamicEffect = hasDynamicEffect(nativeResponseExt);
            adData.setDynamicEffect(hasDynamicEffect);
            adJSON.put("dynamicEffect", hasDynamicEffect);

            // This only checks that the app element exists, so it can be true while "hasPrivacy"
            // is false because some app field was missing.
            adJSON.put("hasAppMiitInfo", nativeResponseExt.getAppMiitInfo() != null);

            adArray.put(adJSON);

        } catch (Exception ex) {
            // Any failure nulls the whole object, so the caller never receives a half-filled ad
            // entry.
            Logger.e("FeedAdEntity", ex.getMessage());
            adDataJSON = null;
        }

        return adDataJSON;
    }

    /**
     * 构造信息流广告列表的 json
     *
     * @param feedAdDataList 广告数据队列 (当有多条广告时使用，只构造shouldShowNum的广告数)
     * @param context 上下文
     * @param shouldShowNum 最多构造的广告数
     * @return json
     */
    public static JSONObject toAdListJson(Queue<FeedAdData> feedAdDataList, Context context,
                                          int shouldShowNum) {
        // A null or empty queue returns null before any JSON is created.
        if (feedAdDataList == null || feedAdDataList.size() <= 0) {
            return null;
        }
        int count = 0;
        JSONObject adDataJSON = new JSONObject();
        JSONArray adArray = new JSONArray();
        try {
            adDataJSON.put("adList", adArray);
            // Iterating the queue does not remove entries, so every FeedAdData stays in the
            // caller's queue after building.
            for (FeedAdData adData : feedAdDataList) {
                // Skipped entries do not count toward shouldShowNum, so a null entry does not use
                // up a display slot.
                if (adData == null || adData.getNativeResponse() == null) {
                    continue;
                }
                NativeResponseExt nativeResponseExt = adData.getNativeResponse();
                JSONObject adJSON = new JSONObject();
                adJSON.put("adId", adData.getAdId());
                adJSON.put("title", nativeResponseExt.getTitle());
                adJSON.put("desc", nativeResponseExt.getDesc());
                adJSON.put("icon", nativeResponseExt.getIconUrl());
                if (nativeResponseExt.getPrice() != 0) {
                    adJSON.put("price", nativeResponseExt.getPrice());
                }
                if (!TextUtils.isEmpty(nativeResponseExt.getPriceLevel())) {
                    adJSON.put("priceLevel", nativeResponseExt.getPriceLevel());
                }
                List<String> imageUrls = nativeResponseExt.getImgUrls();
                if (imageUrls != null) {
                    JSONArray picJSON = new JSONArray();
                    for (String url : imageUrls) {
                        picJSON.put(url);
                    }
                    adJSON.put("imgUrlList", picJSON);
                }
                String clickBtnTxt = getButtonText(nativeResponseExt, context);
                adData.setClickBtnText(clickBtnTxt);
                adJSON.put("clickBtnTxt", clickBtnTxt);

                // 创意类型，描述广告的物料创意形式
                adJSON.put("creativeType", toCreativeType(nativeResponseExt.getMaterialMode()));

                // 交互类型
                adJSON.put("interactionType", toInteractionType(nativeResponseExt.getAdType()));

                // build应用详情页面所需要的信息
                JSONObject appInfoJSON = buildAppInfoJson(nativeResponseExt);

                if (appInfoJSON == null) {
                    adJSON.put("hasPrivacy", false);
                    adData.setHasPrivacy(false);
                } else {
                    adJSON.put("hasPrivacy", true);
                    adData.setHasPrivacy(true);
                    adJSON.put("appInfo", appInfoJSON);
                }

                // 是否包含动态效果的动作按钮
                boolean hasDynamicEffect = hasDynamicEffect(nativeResponseExt);
                adData.setDynamicEffect(hasDynamicEffect);
                adJSON.put("dynamicEffect", hasDynamicEffect);

                adJSON.put("hasAppMiitInfo", nativeResponseExt.getAppMiitInfo() != null);

                adArray.put(adJSON);

                // The count is checked only after an ad is added. With shouldShowNum 3 and five
                // valid entries, the first three are built. With shouldShowNum 0, one ad is still
                // built, because count is 1 before the first comparison.
                count++;
                if (count >= shouldShowNum) {
                    // 当前已构造完应该展示数量的广告
                    break;
                }
            }

        } catch (Exception ex) {
            // An exception on any entry discards every entry built so far, not just the one that
            // failed.
            Logger.e("FeedAdEntity", ex.getMessage());
            adDataJSON = null;
        }
        return adDataJSON;
    }

    /**
     * FeedAd信息流中添加了原生交互组件，即动作按钮，则该值为true
     *
     * @param nativeResponseExt VivoNativeExt
     * @return true 有动作按钮，false 无动作按钮
     */
    private static boolean hasDynamicEffect(NativeResponseExt nativeResponseExt) {
        // A null response counts as having no action data, so this never throws.
        return nativeResponseExt != null && nativeResponseExt.hasActionData();
    }

    /**
     * 填充应用详情页面信息
     *
     * @param nativeResponseExt VivoNativeExt
     * @return 应用详情页面信息的json
     */
    private static JSONObject buildAppInfoJson(NativeResponseExt nativeResponseExt) {
        // Returns null unless all of these are present: a privacy policy URL, a non-empty
        // permission list, a name, a version, a positive size, a developer and a description. The
        // URL and the permissions are required but are not copied into the JSON.
        try {
            if (nativeResponseExt == null) {
                return null;
            }
            AppElement appElement = nativeResponseExt.getAppMiitInfo();
            if (appElement == null) {
                return null;
            }
            if (TextUtils.isEmpty(appElement.getPrivacyPolicyUrl())) {
                return null;
            }
            List<Permission> permissions = appElement.getPermissionList();
            if (permissions == null || permissions.isEmpty()) {
                return null;
            }
            JSONObject appInfoJson = new JSONObject();
            String appName = appElement.getName();
            if (TextUtils.isEmpty(appName)) {
                return null;
            } else {
                appInfoJson.put("appName", appName);
            }
            String appVersion = appElement.getVersionName();
            if (TextUtils.isEmpty(appVersion)) {
                return null;
            } else {
                appInfoJson.put("appVersion", appVersion);
            }
            long appSize = appElement.getSize();
            // A size of 0 or less counts as missing and drops the whole app info, not just this
            // field.
            if (appSize <= 0) {
                return null;
            } else {
                appInfoJson.put("appSize", appSize);
            }
            String developer = appElement.getDeveloper();
            if (TextUtils.isEmpty(developer)) {
                return null;
            } else {
                appInfoJson.put("developer", developer);
            }
            String describe = appElement.getDescription();
            if (TextUtils.isEmpty(describe)) {
                return null;
            } else {
                appInfoJson.put("appDesc", describe);
            }
            return appInfoJson;

        } catch (Exception ex) {
            // Exceptions are logged only at debug level and are treated like missing app info,
            // which gives hasPrivacy false.
            Logger.debug("FeedAdEntity", ex.getMessage());
        }
        return null;
    }

    /**
     * 获取按钮文本
     *
     * @param nativeResponseExt vivo sdk 广告数据
     * @param context 上下文
     * @return 按钮文案
     */
    private static String getButtonText(NativeResponseExt nativeResponseExt, Context context) {
        // Text supplied by the SDK wins. Otherwise the app status picks a resource string: 0 gives
        // ad_install, 1 gives ad_show, and any other value gives ad_detail. The context is used
        // only when the SDK text is empty.
        if (!TextUtils.isEmpty(nativeResponseExt.getBtnText())) {
            return nativeResponseExt.getBtnText();
        } else {
            int appStatus = nativeResponseExt.getAPPStatus();
            switch (appStatus) {
                case 0:
                    return context.getResources().getString(R.string.ad_install);
                case 1:
                    return context.getResources().getString(R.string.ad_show);
                default:
                    return context.getResources().getString(R.string.ad_detail);
            }
        }
    }

    /**
     * 交互类型
     *
     * @param adMode 动作类型
     * @return 交互类型
     */
    private static int toInteractionType(int adMode) {
        // Maps the SDK ad type to the interaction type sent to JS. 0, 1 and 2 pass through
        // unchanged, 8 becomes 3, and any other value falls back to 0.
        if (adMode == 0) {
            return 0;
        } else if (adMode == 1) {
            return 1;
        } else if (adMode == 2) {
            return 2;
        } else if (adMode == 8) {
            return 3;
        }

        return 0;
    }

    /**
     * 创意类型，描述广告的物料创意形式
     *
     * @param materialMode 描述广告的物料创意形式
     * @return 创意形式
     */
    private static int toCreativeType(int materialMode) {
        // Maps the material mode to the creative type. -1 becomes 0, 1 becomes 3, and 2, 4, 5 and
        // 6 keep their value. Any other value, including 0 and 3, becomes 1.
        if (materialMode == -1) {
            return 0;
        } else if (materialMode == 1) {
            return 3;
        } else if (materialMode == 2) {
            return 2;
        } else if (materialMode == 4) {
            return 4;
        } else if (materialMode == 5) {
            return 5;
        } else if (materialMode == 6) {
            return 6;
        }

        return 1;
    }
}
