/*
 * Turns the shared provider fields into SDK banner parameters. buildParams writes the entry
 * package and the appChannel and sessionID extras into the shared VivoAdManager instance, not into
 * the returned object. It then builds a BannerAdParams that carries the position id, package,
 * optional version and a JSON extra map.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.HashMap;
import java.util.Map;

public class BannerAdParamsProvider extends AdParamsProvider<BannerAdParams> {

    public BannerAdParamsProvider(Builder builder) {
        super(builder);
    }

    public BannerAdParams buildParams() {
        // Set on every call, so the most recent build decides the manager's entry package.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        BannerAdParams.Builder builder = new BannerAdParams.Builder(posId);
        builder.setScene(1);
        builder.setRpkGamePkgName(gamePkgName);
        // Skips the unset -1 and also 0.
        if (getVersionCode() > 0) {
            builder.setRpkGameVerCode(getVersionCode());
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        // Read from a system property at build time; absent or empty values add no sessionID
        // extra.
        String sessionID = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionID)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", sessionID);
        }
        // The fixed "sence" entry "7000" is sent with fromid and fromtype, which may be null.
        Map<String, String> extra = new HashMap<>();
        extra.put("fromid", fromId);
        extra.put("fromtype", fromType);
        extra.put("sence", "7000");
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(extra));
        return builder.build();
    }


}
