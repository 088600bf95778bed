/*
 * Adapts vendor native-ad data and errors for the bridge layer. It turns NativeResponse lists into
 * NativeAdEntity lists, maps vendor error codes to the bridge's own codes, reports them to a
 * FeatureCallback and an AdEvent, and builds JSON Responses. A second group checks a requested
 * banner BannerStyle against the screen of an Activity, using Integer.MIN_VALUE throughout as the
 * marker for an unset value. adaptSizeInfo drives hasValidSize, clampWidth and checkAspectRatio in
 * that order.
 */
package com.vivo.hybrid.ad.adapter.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brivirel.bridge.FeatureCallback;
import org.brivirel.bridge.Response;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDataUtils {
    /**
     * Returns null, not an empty list, for null or empty input. Null entries are skipped but still
     * use up an index, so [a, null, b] yields ids "0" and "2".
     */
    public static List<org.brivirel.a.NativeAdEntity> convertNativeResponses(List<NativeResponse> responseList) {
        if (responseList == null || responseList.isEmpty()) {
            return null;
        }
        List<org.brivirel.a.NativeAdEntity> result = new ArrayList<>();
        int count = responseList.size();
        for (int i = 0; i < count; i++) {
            NativeResponse response = responseList.get(i);
            if (response != null) {
                // the entry index serves as the ad id
                org.brivirel.a.NativeAdEntity nativeAdEntity = new org.brivirel.a.NativeAdEntity();
                nativeAdEntity.setAdId(String.valueOf(i));
                nativeAdEntity.setTitle(response.getTitle());
                nativeAdEntity.setDesc(response.getDesc());
                nativeAdEntity.setIcon(response.getIconUrl());
                // Each entity carries exactly one image URL, wrapped in an immutable
                // single-element list.
                nativeAdEntity.setImgUrlList(Collections.singletonList(response.getImgUrl()));
                nativeAdEntity.setSource("");
                nativeAdEntity.setFlag(0);
                nativeAdEntity.setAdType(response.getAdType());
                result.add(nativeAdEntity);
            }
        }
        return result;
    }

    /**
     * Converts the vendor code once and sends the same code and message to both receivers,
     * callback first; either receiver may be null. If filling the JSON throws, the method returns
     * before adEvent is told.
     */
    public static void reportError(int vendorErrorCode, String vendorErrorMessage, AdEvent adEvent,
                                   FeatureCallback callback) {
        ErrorInfo errorInfo = toErrorInfo(vendorErrorCode, vendorErrorMessage);
        if (callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("errCode", errorInfo.code);
                data.put("errMsg", errorInfo.message);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            callback.answer(new Response(Response.CODE_GENERIC_ERROR, data));
        }

        if (adEvent != null) {
            adEvent.onError(errorInfo.code, errorInfo.message);
        }
    }

    /**
     * Vendor codes without a case fall to 1003, and several vendor codes can share one result. The
     * vendor code is always appended to the message: (4, "timeout") gives 1002 with "timeout, real
     * errorCode: 4", while (4, null) gives "unknown reason, real errorCode: 4".
     */
    public static ErrorInfo toErrorInfo(int vendorErrorCode, String vendorErrorMessage) {
        int errorCode;
        switch (vendorErrorCode) {
            case 1:
            case 4:
                errorCode = 1002;
                break;

            case 2:
                errorCode = 1007;
                break;

            case 3:
                errorCode = 1008;
                break;

            case 103:
                errorCode = 1000;
                break;

            case 101:
                errorCode = 1104;
                break;

            case 105:
            case 107:
                errorCode = 1005;
                break;

            case 106:
            case 107000:
                errorCode = 1001;
                break;

            case 108:
            case 200000:
            case 201000:
                errorCode = 1004;
                break;

            case -3:
                errorCode = 1100;
                break;

            default:
                errorCode = 1003;
        }
        if (TextUtils.isEmpty(vendorErrorMessage)) {
            vendorErrorMessage = "unknown reason, real errorCode: " + vendorErrorCode;
        } else {
            vendorErrorMessage = vendorErrorMessage + ", real errorCode: " + vendorErrorCode;
        }
        return new ErrorInfo(errorCode, vendorErrorMessage);
    }

    public static Response buildDestroyedResponse(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // errCode is put before the string lookup, so if the lookup throws, the caught
            // exception still leaves a response that carries errCode 2000 but no errMsg.
            jsonObject.put("errCode", 2000);
            jsonObject.put("errMsg", context.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
        } catch (Exception e) {
            Logger.d("AdDataUtils", "buildAdHasDestroyErrorResponse", e);
        }
        return new Response(Response.CODE_GENERIC_ERROR, jsonObject);
    }

    public static Response buildResultResponse(int resultCode, String resultMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", resultCode);
            result.put("msg", resultMsg);
        } catch (JSONException e) {
            Logger.d("AdDataUtils", "buildNotificationResultResponse", e);
        }
        // resultCode is used both as the Response code and as the "code" field in the body.
        return new Response(resultCode, result);
    }

    public static boolean hasValidSize(org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle sizeInfo) {
        // True when at least one of the four fields is set, that is, differs from
        // Integer.MIN_VALUE; a null style counts as not set.
        return sizeInfo != null && (sizeInfo.getWidth() != Integer.MIN_VALUE ||
                sizeInfo.getHeight() != Integer.MIN_VALUE ||
                sizeInfo.getLeft() != Integer.MIN_VALUE ||
                sizeInfo.getTop() != Integer.MIN_VALUE
        );
    }

    public static int clampWidth(int width, Activity activity) {
        if (activity == null) {
            return Integer.MIN_VALUE;
        }
        int maxWidth = DisplayUtil.getScreenWidth(activity);
        // Pulls width into the range from half to full screen width. On a 1080-wide screen, 400
        // becomes 540, 800 stays and 1200 becomes 1080. On an odd width such as 1081, the half is
        // compared as 540.5 but set as 540 by integer division.
        if (width < maxWidth * 0.5f) {
            width = maxWidth / 2;
        } else if (maxWidth * 0.5f <= width && width <= maxWidth) {
            // already between half and full screen width
        } else {
            width = maxWidth;
        }
        return width;
    }

    public static int checkAspectRatio(int width, int height, Activity activity) {
        if (height <= 0 || activity == null || width <= 0) {
            return Integer.MIN_VALUE;
        }
        double heightValue = height;
        double widthValue = width;
        // Keeps height only within width/6.42 to width/6.28. For width 1080 that is about 168.2 to
        // 172.0, so heights 169 to 171 pass and 168 returns Integer.MIN_VALUE.
        if (heightValue < widthValue / 6.42 || heightValue > widthValue / 6.28) {
            return Integer.MIN_VALUE;
        }
        return height;
    }

    public static int identityInt(int value) {
        return value == Integer.MIN_VALUE ? Integer.MIN_VALUE : value;
    }

    public static int identityValue(int value) {
        return value == Integer.MIN_VALUE ? Integer.MIN_VALUE : value;
    }

    public static org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle adaptSizeInfo(org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle sizeInfo,
                                                                  Activity activity) {
        // Returns null when no field is set or there is no Activity; otherwise a new style is
        // built and the input is left untouched.
        if (!hasValidSize(sizeInfo) || activity == null) {
            return null;
        }
        org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle result = new org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle();
        // top and left are copied as given, unset markers included; only width and height are
        // checked against the screen.
        result.setTop(identityValue(sizeInfo.getTop()));
        result.setLeft(identityInt(sizeInfo.getLeft()));
        if (sizeInfo.getWidth() != Integer.MIN_VALUE) {
            int width = clampWidth(sizeInfo.getWidth(), activity);
            result.setWidth(width);
            // getHeight() is checked only when getWidth() is set, and against the clamped width
            // rather than the requested one.
            if (sizeInfo.getHeight() != Integer.MIN_VALUE) {
                result.setHeight(checkAspectRatio(width, sizeInfo.getHeight(), activity));
            }
        }
        return result;
    }

    public static class ErrorInfo {
        public int code;
        public String message;

        /**
         * Holds the mapped code and the message built by toErrorInfo; both fields are public and
         * can be changed after construction.
         */
        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
