/*
 * Builds VideoAdParams from the copied request fields, following the same steps as
 * InsertAdRequest. It writes the entry package and, when present, the channel onto the shared
 * VivoAdManager instance. Its extra JSON holds only fromid and fromtype.
 */
package com.vivo.chimera.webad.request;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.video.VideoAdParams;

import java.util.HashMap;
import java.util.Map;

public class VideoAdRequest extends BaseAdRequest<VideoAdParams> {

    public VideoAdRequest(AdRequestBuilder builder) {
        super(builder);
    }

    public VideoAdParams buildVideoAdParams() {
        // Written to the manager singleton rather than the params, so it holds whatever the most
        // recent request of either type set.
        VivoAdManager.getInstance().setEntryPackage(entryPackage);
        VideoAdParams.Builder builder = new VideoAdParams.Builder(adUnitId);
        builder.setScene(2);
        builder.setRpkGamePkgName(gamePackageName);
        // A version code of -1 (unset) or 0 is not passed to the builder.
        if (getGameVersionCode() > 0) {
            builder.setRpkGameVerCode(getGameVersionCode());
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel",
                    channel);
        }
        // entryPackage and fromType may be null when no launch source was parsed; they are put
        // into the map as they are.
        Map<String, String> params = new HashMap<>();
        params.put("fromid", entryPackage);
        params.put("fromtype", fromType);
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(params));
        builder.setAdSource(3);
        return builder.build();
    }

}
