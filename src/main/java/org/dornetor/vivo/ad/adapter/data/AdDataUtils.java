/*
 * Helpers for the ad adapter. They turn native ad responses into the bridge's AdItem models, map
 * SDK error codes onto the bridge's own codes and deliver them to a callback and an event
 * listener, build the result for calls on a destroyed ad, and fit a developer-supplied banner
 * layout to the screen. Integer.MIN_VALUE marks an unset layout field: isValidAdConfig,
 * adjustAdConfigToScreen and its width and height helpers all read and return it. All methods are
 * static and keep no state.
 */
package org.dornetor.vivo.ad.adapter.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.nativead.NativeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.ApiResult;
import org.brivirel.common.utils.DisplayUtil;
import org.dornetor.features.ad.reward.AdLayoutModel;
import org.dornetor.features.ad.reward.AdModel;
import org.dornetor.features.vivo.adapter.R;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.events.AdEvent;

public class AdDataUtils {
    /**
     * 原生的原始数据对象和我们的包装数据对象做转换
     */
    public static List<AdModel.AdItem> convertNativeResponses(final List<NativeResponse> nativeResponses) {
        // Null or empty input yields null, not an empty list, so callers must null-check the
        // result.
        if (nativeResponses == null || nativeResponses.isEmpty()) {
            return null;
        }
        final List<AdModel.AdItem> adItemsResult = new ArrayList<>();
        int size = nativeResponses.size();
        for (int i = 0; i < size; i++) {
            NativeResponse response = nativeResponses.get(i);
            // Null entries are skipped but the index still advances, so ids follow input
            // positions: for [a, null, b] the items get ids "0" and "2".
            if (null != response) {
                AdModel.AdItem adItem = convertNativeResponse(response);
                adItem.setId("" + i);
                adItemsResult.add(adItem);
            }
        }
        return adItemsResult;
    }

    /**
     * Copies title, description, icon, ad type and the single image URL, wrapped in a one-element
     * list; source is always empty and flag always 0. The caller sets the id.
     */
    private static AdModel.AdItem convertNativeResponse(final NativeResponse response) {
        AdModel.AdItem adItem = new AdModel.AdItem();
        adItem.setTitle(response.getTitle());
        adItem.setDesc(response.getDesc());
        adItem.setIconUrl(response.getIconUrl());
        adItem.setImgUrls(Collections.singletonList(response.getImgUrl()));
        adItem.setSource("");
        adItem.setFlag(0);
        adItem.setAdType(response.getAdType());
        return adItem;
    }

    /**
     * Maps an SDK error code to a bridge code and reports it twice: as an errCode and errMsg JSON
     * payload to adCallback under CODE_GENERIC_ERROR, and as a plain code and message to adEvent.
     * Either receiver may be null.
     */
    public static void sendErrorCallback(int errorCode, String errorMessage, final AdEvent adEvent,
                                         final AdCallback adCallback) {
        //传入的错误码需要转换成标准的错误码
        int companion = 1003;
        switch (errorCode) {
            case -3:
                companion = 1100;
                break;
            case 101:
                companion = 1104;
                break;
            case 103:
                companion = 1000;
                break;
            case 106:
            case 107000:
                companion = 1001;
                break;
            case 1:
            case 4:
                companion = 1002;
                break;
            case 108:
            case 200000:
            case 201000:
                companion = 1004;
                break;
            case 105:
            case 107:
                companion = 1005;
                break;
            case 2:
                companion = 1007;
                break;
            case 3:
                companion = 1008;
                break;
            default:
                break;
        }
        String error;
        // The original code always stays visible in the text: code 106 with no message gives
        // "unknown reason, real errorCode: 106".
        if (TextUtils.isEmpty(errorMessage)) {
            error = "unknown reason, real errorCode: " + errorCode;
        } else {
            error = errorMessage + ", real errorCode: " + errorCode;
        }
        //回调的errorCode和errorMessage是包装过的
        if (adCallback != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("errCode", companion);
                obj.put("errMsg", error);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here also skips the adEvent notification below.
                return;
            }
            adCallback.callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, obj));
        }
        if (null != adEvent) {
            adEvent.onError(companion, error);
        }
    }

    /**
     * Builds a generic-error result with errCode 2000 and a localized message. If reading the
     * string fails, the error is logged and the result is still returned, holding whatever keys
     * were put before the failure.
     */
    public static ApiResult buildAdHasDestroyErrorResponse(Context context) {
        JSONObject error = new JSONObject();
        try {
            error.put("errCode", 2000);
            error.put("errMsg",
                    context.getResources().getString(R.string.dornetor_vivo_ad_destroy_status_error_message));
        } catch (Exception e) {
            SdkLogger.error("AdDataUtils", "buildAdHasDestroyErrorResponse", e);
        }
        return new ApiResult(ApiResult.CODE_GENERIC_ERROR, error);
    }

    /**
     * 将使用开发者设置的广告位置属性转换成我们适配 现在的广告 位置属性
     */
    public static AdLayoutModel.AdLayoutParams adjustAdConfigToScreen(final AdLayoutModel.AdLayoutParams config,
                                                                      final Activity activity) {
        // Returns null when no field is set or when there is no activity to measure the screen
        // from.
        if (!isValidAdConfig(config) || activity == null) {
            return null;
        }
        AdLayoutModel.AdLayoutParams newConfig = new AdLayoutModel.AdLayoutParams();
        // Left and top are copied unchanged, unset values included.
        newConfig.setLeft(echo(config.getLeft()));
        newConfig.setTop(passThrough(config.getTop()));

        final int width = config.getWidth();
        // Height is only considered once a width is set, and it is checked against the clamped
        // width rather than the requested one.
        if (width != Integer.MIN_VALUE) {
            final int screenWidth = clampToScreenWidth(width, activity);
            newConfig.setWidth(screenWidth);
            if (config.getHeight() != Integer.MIN_VALUE) {
                newConfig.setHeight(validateAspectRatio(screenWidth, config.getHeight(), activity));
            }
        }
        return newConfig;
    }

    public static int echo(final int value) {
        return value;
    }

    public static int passThrough(final int value) {
        return value;
    }

    /**
     * Returns MIN_VALUE without an activity; otherwise clamps the value into the range from half
     * to full screen width. On a 1080 px screen, 400 becomes 540, 800 stays 800 and 1200 becomes
     * 1080.
     */
    public static int clampToScreenWidth(final int value, final Activity activity) {
        if (activity == null) {
            return Integer.MIN_VALUE;
        }
        final int screenWidth = DisplayUtil.getScreenWidth(activity);
        if (value < screenWidth * 0.5f) {
            return screenWidth / 2;
        } else if (screenWidth * 0.5f <= value && value <= screenWidth) {
            return value;
        }
        return screenWidth;
    }

    /**
     * Keeps the height only when width/height falls between 6.28 and 6.42; any other height, or a
     * non-positive size, yields MIN_VALUE. With width 1080 the bounds are about 168.2 and 172.0,
     * so heights 169 to 171 pass.
     */
    public static int validateAspectRatio(final int width, final int height, final Activity activity) {
        if (height <= 0 || activity == null) {
            return Integer.MIN_VALUE;
        }
        if (width <= 0) {
            return Integer.MIN_VALUE;
        }
        if (height >= width / 6.42 && height <= width / 6.28) {
            return height;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * 开发者设置的广告尺寸、位置属性是否有效
     */
    public static boolean isValidAdConfig(final AdLayoutModel.AdLayoutParams config) {
        // True when any one of the four fields is set, so a config with only left given still
        // counts.
        return config != null && (
                config.getWidth() != Integer.MIN_VALUE
                        || config.getHeight() != Integer.MIN_VALUE
                        || config.getTop() != Integer.MIN_VALUE
                        || config.getLeft() != Integer.MIN_VALUE);
    }
}
