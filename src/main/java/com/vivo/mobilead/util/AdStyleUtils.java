/*
 * Maps an ad from any of three sources to one shared style code: the SDK's own AdItem2, a
 * TTFeedAd, or a NativeUnifiedADData. In the codes used, 4 is a video with width at least its
 * height, 5 a taller video, 1 the multi-image case, 6 an image taller than wide, 2 a wider image
 * and 3 the remaining image case. -1 means the style could not be determined.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;

/**
 * 获取广告类型
 */
public class AdStyleUtils {

    /**
     * Video takes priority over images when its URL is non-empty. With 1 or 2 materials the
     * dimension string "w*h" decides: "720*1280" gives 6 because 720 > 240 and 720 < 1280,
     * "1280*720" gives 2, and "200*200" gives 3. A dimension without "*" returns -1.
     */
    public static int getAdStyle(AdItem2 adItem) {
        if (adItem == null) {
            return -1;
        }
        VideoInfo videoInfo = adItem.getVideo();
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            if (videoInfo.getWidth() >= videoInfo.getHeight()) {
                return 4;
            } else {
                return 5;
            }
        }
        if (adItem.getAdMaterial() != null
                && adItem.getAdMaterial().getMaterials() != null
                && adItem.getAdMaterial().getMaterials().size() > 0) {
            int size = adItem.getAdMaterial().getMaterials().size();
            if (size > 2) {//组图
                return 1;
            } else if (!TextUtils.isEmpty(adItem.getAdMaterial().getDimension()) && adItem.getAdMaterial().getDimension().contains("*")) {
                String[] strs = adItem.getAdMaterial().getDimension().split("\\*");
                if (StringNumberParser.parseInt(strs[0]) > 240) {
                    if (StringNumberParser.parseInt(strs[0]) < StringNumberParser.parseInt(strs[1])) {
                        return 6;
                    } else {
                        return 2;
                    }
                } else {
                    return 3;
                }
            }
        }

        return -1;
    }

    public static int getTTFeedStyle(TTFeedAd ttFeedAd) {
        if (ttFeedAd == null) {
            return -1;
        }
        // Translates the feed ad's image mode into the shared codes; any mode not listed gives -1.
        switch (ttFeedAd.getImageMode()) {
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            case 5:
                return 4;
            case 15:
                return 5;
            case 16:
                return 6;
        }

        return -1;
    }

    public static int getNativeAdStyle(NativeUnifiedADData nativeUnifiedADData) {
        if (nativeUnifiedADData != null) {
            // Pattern type 1 is an image and 2 a video, each split by orientation; type 3 maps to
            // the multi-image code 1 and type 4 to 3.
            switch (nativeUnifiedADData.getAdPatternType()) {
                case 1: {
                    if (nativeUnifiedADData.getPictureWidth() < nativeUnifiedADData.getPictureHeight()) {
                        return 6;
                    } else {
                        return 2;
                    }
                }
                case 2: {
                    if (nativeUnifiedADData.getPictureWidth() < nativeUnifiedADData.getPictureHeight()) {
                        return 5;
                    } else {
                        return 4;
                    }
                }
                case 3:
                    return 1;
                case 4:
                    return 3;
            }
        }
        return -1;
    }
}
