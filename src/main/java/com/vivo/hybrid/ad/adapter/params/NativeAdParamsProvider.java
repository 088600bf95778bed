/*
 * Builds SDK native-ad parameters from the shared provider fields. On top of the common steps it
 * sends the floor price when floorPriceEnabled is set and the ad count when the Builder accepted
 * one. Channel and session extras are written into the shared VivoAdManager instance. The from
 * fields and a fixed "sence" value go into a JSON extra string.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.nativead.NativeAdParams;

import java.util.HashMap;
import java.util.Map;

public class NativeAdParamsProvider extends AdParamsProvider<NativeAdParams> {

    public NativeAdParamsProvider(AdParamsProvider.Builder builder) {
        super(builder);
    }

    public NativeAdParams buildParams() {
        // The manager's entry package follows the latest build of any provider type.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        NativeAdParams.Builder builder = new NativeAdParams.Builder(posId);
        builder.setScene(1);
        builder.setRpkGamePkgName(gamePkgName);
        // The floor price is sent only with the flag set.
        if (floorPriceEnabled) {
            builder.setFloorPrice(floorPrice);
        }
        // adCount is -1 unless setAdCount received a value from 1 to 3, so only 1, 2 or 3 ever
        // reach the SDK here.
        if (adCount != -1) {
            builder.setAdCount(adCount);
        }
        // Versions of 0 or below, such as the -1 default, are not sent.
        if (getVersionCode() > 0) {
            builder.setRpkGameVerCode(getVersionCode());
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        // The session id comes from a system property and is sent only when non-empty.
        String sessionID = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionID)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", sessionID);
        }
        // Extra values may be null when the Builder never got them.
        Map<String, String> extra = new HashMap<>();
        extra.put("fromid", fromId);
        extra.put("fromtype", fromType);
        extra.put("sence", "7000");
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(extra));
        return builder.build();
    }


}
