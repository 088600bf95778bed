/*
 * Builds SDK video-ad parameters from the shared provider fields. It sends the floor price when
 * enabled and the version when positive. It writes the channel and session extras into the shared
 * VivoAdManager instance. Unlike the other providers, its JSON extra holds only fromid and
 * fromtype, with no "sence" entry.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.video.VideoAdParams;

import java.util.HashMap;
import java.util.Map;

public class VideoAdParamsProvider extends AdParamsProvider<VideoAdParams> {

    public VideoAdParamsProvider(Builder builder) {
        super(builder);
    }

    public VideoAdParams buildParams() {
        // The entry package is written into the shared manager on every build.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        VideoAdParams.Builder builder = new VideoAdParams.Builder(posId);
        builder.setScene(1);
        builder.setRpkGamePkgName(gamePkgName);
        // The floor price is sent only when the Builder enabled it.
        if (floorPriceEnabled) {
            builder.setFloorPrice(floorPrice);
        }
        // Values of 0 or below, such as the -1 default, are skipped.
        if (getVersionCode() > 0) {
            builder.setRpkGameVerCode(getVersionCode());
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        // A missing or empty runtime.session property adds no extra.
        String sessionID = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionID)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", sessionID);
        }
        // Only the two from fields are sent; either may be null.
        Map<String, String> extra = new HashMap<>();
        extra.put("fromid", fromId);
        extra.put("fromtype", fromType);
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(extra));
        return builder.build();
    }


}
