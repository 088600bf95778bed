/*
 * Builds InsertAdParams for an interstitial ad from the copied request fields. It also writes the
 * entry package and, when present, the channel onto the shared VivoAdManager instance. The extra
 * JSON carries fromid, fromtype and a fixed sence value.
 */
package com.vivo.chimera.webad.request;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.HashMap;
import java.util.Map;

public class InsertAdRequest extends BaseAdRequest<InsertAdParams> {

    public InsertAdRequest(AdRequestBuilder builder) {
        super(builder);
    }


    public InsertAdParams buildInsertAdParams() {
        // Written to the manager singleton, not to the params being built, before the builder is
        // created.
        VivoAdManager.getInstance().setEntryPackage(entryPackage);
        InsertAdParams.Builder builder = new InsertAdParams.Builder(adUnitId);
        builder.setScene(2);
        builder.setRpkGamePkgName(gamePackageName);
        if (getGameVersionCode() > 0) {
            builder.setRpkGameVerCode(getGameVersionCode());
        }
        // With an empty channel this call adds no appChannel to the manager.
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel",
                    channel);
        }
        Map<String, String> params = new HashMap<>();
        params.put("fromid", entryPackage);
        params.put("fromtype", fromType);
        // This fixed entry is the only extra key VideoAdRequest does not send.
        params.put("sence", "7000");
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(params));
        builder.setAdSource(3);
        return builder.build();
    }
}
