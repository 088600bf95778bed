/*
 * Builds the string maps sent with ad reports. buildExposureParams copies the item's identity,
 * timing and render fields and merges in buildStyleParams. putSlidingParams adds gesture values to
 * an existing map or a new one.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.model.AdItem2;

import java.util.HashMap;
import java.util.Map;

public class ReportParamsBuilder {

    public static Map<String, String> buildStyleParams(String styleRank, int videoStyle) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("compntRank", styleRank);
        result.put("dynamicStyle", String.valueOf(videoStyle));
        return result;
    }

    /**
     * Writes into the caller's map and returns that same map; a null map is replaced by a new
     * HashMap. Numbers use Java's double formatting, so 12 becomes "12.0".
     */
    public static Map<String, String> putSlidingParams(double angle, double acceleration, double slideDistance, String url, Map<String, String> params) {
        Map<String, String> data = params;
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("sliding_distance", slideDistance + "");
        data.put("angle", angle + "");
        data.put("acceleration", acceleration + "");
        if (!TextUtils.isEmpty(url)) {
            // The URL is Base64-encoded from its bytes in the platform default charset, with
            // NO_WRAP keeping it on one line.
            String urlEncoder = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            data.put("button_url", urlEncoder);
        }
        return data;
    }

    /**
     * adItem must not be null; its getters are called without a check.
     */
    public static Map<String, String> buildExposureParams(AdItem2 adItem, int iconStatus, int source,
            int adStyle, String styleRank, int videoStyle, String detailUrl) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ptype", adItem.getPositionType());
        data.put("id", adItem.getAdId());
        data.put("material_style", String.valueOf(adStyle));
        data.put("token", adItem.getToken());
        data.put("dspid", String.valueOf(adItem.getDspId()));
        // Video ID is preferred; when neither video nor ad material exists, materialids is left
        // out.
        if (adItem.getVideo() != null) {
            data.put("materialids", adItem.getVideo().getVideoId());
        } else if (adItem.getAdMaterial() != null) {
            data.put("materialids", adItem.getAdMaterial().getMaterialIds());
        }
        // A missing render info is reported as -1.
        data.put("renderType",
                String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
        data.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK_TYPE));
        data.put("fst_scene", String.valueOf(source));
        data.put("status", String.valueOf(1));
        data.put("iconStatus", String.valueOf(iconStatus));
        data.put("file_flag", String.valueOf(adItem.getFileFlag()));
        long now =System.currentTimeMillis();
        // Both intervals are milliseconds counted back from the same moment, so timeInterval minus
        // expoTime equals load time minus request time.
        long timeInterval = now- adItem.getRequestTime();
        data.put("timeInterval", String.valueOf(timeInterval));
        long expoTime = now-adItem.getLoadTime();
        data.put("expoTime", String.valueOf(expoTime));
        if (!TextUtils.isEmpty(detailUrl)) {
            String detailUrlEncoder = Base64.encodeToString(detailUrl.getBytes(), Base64.NO_WRAP);
            data.put("button_url", detailUrlEncoder);
        }
        // Style params are added last, but their keys differ from those above, so nothing is
        // overwritten.
        data.putAll(ReportParamsBuilder.buildStyleParams(styleRank, videoStyle));
        data.put("floatShow", "1");
        return data;
    }


}
