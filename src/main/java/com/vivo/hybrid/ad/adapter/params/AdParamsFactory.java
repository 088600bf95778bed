/*
 * Builds the SDK's unified AdParams from the source id, game package and channel held by the
 * AdParamsProvider base class. Session and channel go to the shared ad manager singleton, while
 * fromid, fromtype and the scene value go into the params' extra JSON.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.AdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数工厂类
 */
public class AdParamsFactory extends AdParamsProvider<AdParams> {

    /**
     * Instantiates a new Params provider.
     *
     * @param builder the builder
     */
    public AdParamsFactory(Builder builder) {
        super(builder);
    }

    public AdParams createAdParams(View bottomView) {
        // The entry package is set on the singleton, so it applies beyond this one AdParams
        // object.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        AdParams.Builder adParamsBuilder = new AdParams.Builder();
        adParamsBuilder.setScene(1);
        adParamsBuilder.setRpkGamePkgName(gamePkgName);
        adParamsBuilder.setBottomView(bottomView);
        adParamsBuilder.setOrientation(1);
        String session = System.getProperty("runtime.session");
        // An empty or missing session or channel value is skipped rather than sent.
        if (!TextUtils.isEmpty(session)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", session);
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        Map<String, String> extraParamMap = new HashMap<>();
        extraParamMap.put("fromid", fromId);
        extraParamMap.put("fromtype", fromType);
        extraParamMap.put("sence", String.valueOf(7000));
        String extraParamsJSON = JsonMapUtils.mapToJson(extraParamMap);
        adParamsBuilder.setExtraParamsJSON(extraParamsJSON);
        return adParamsBuilder.build();
    }
}
