/*
 * Builds unified AdParams for full-screen requests from the shared provider fields. It also sets
 * orientation 1 on the request. The entry package, sessionID and appChannel go into the shared
 * VivoAdManager instance. The version is sent only when positive. The from fields and a fixed
 * "sence" value are packed into a JSON extra string.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.AdParams;

import java.util.HashMap;
import java.util.Map;

public class FullScreenAdParamsProvider extends AdParamsProvider<AdParams> {

    public FullScreenAdParamsProvider(Builder builder) {
        super(builder);
    }

    public AdParams buildParams() {
        // Written into the manager instance on each build, so it also affects requests built
        // afterwards.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        AdParams.Builder builder = new AdParams.Builder(posId);
        builder.setScene(1);
        builder.setRpkGamePkgName(gamePkgName);
        builder.setOrientation(1);
        // An unset version of -1 is not sent.
        if (getVersionCode() > 0) {
            builder.setRpkGameVerCode(getVersionCode());
        }
        // This and the channel check only add extras when the value is non-empty; otherwise any
        // extra added earlier stays in the manager.
        String sessionID = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionID)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", sessionID);
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        // fromid and fromtype may be null here when the Builder never received them.
        Map<String, String> extra = new HashMap<>();
        extra.put("fromid", fromId);
        extra.put("fromtype", fromType);
        extra.put("sence", "7000");
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(extra));
        return builder.build();
    }


}
