/*
 * Builds unified AdParams for native express ads from the shared provider fields. Besides the
 * floor price and the common manager extras, it converts nativeWidth and nativeHeight from dp to
 * pixels with DensityUtil. Either size is skipped while it is still -1. The JSON extra is set
 * before the sizes, but all of them end up on the same builder.
 */
package com.vivo.hybrid.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.AdParams;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

public class NativeExpressAdParamsProvider extends AdParamsProvider<AdParams> {

    public NativeExpressAdParamsProvider(Builder builder) {
        super(builder);
    }

    public AdParams buildParams() {
        // Writes the entry package into the shared manager on every build.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        AdParams.Builder builder = new AdParams.Builder(posId);
        builder.setScene(1);
        builder.setRpkGamePkgName(gamePkgName);
        // Sent only when the Builder enabled the floor price.
        if (floorPriceEnabled) {
            builder.setFloorPrice(floorPrice);
        }
        // The -1 default and 0 are skipped.
        if (getVersionCode() > 0) {
            builder.setRpkGameVerCode(getVersionCode());
        }
        // The sessionID and appChannel extras are added only for non-empty values.
        String sessionID = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionID)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", sessionID);
        }
        if (!TextUtils.isEmpty(channel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel", channel);
        }
        // The from values are serialized as they are, including nulls.
        Map<String, String> extra = new HashMap<>();
        extra.put("fromid", fromId);
        extra.put("fromtype", fromType);
        extra.put("sence", "7000");
        builder.setExtraParamsJSON(JsonMapUtils.mapToJson(extra));
        // Only -1 is treated as unset; a -2 from a failed attribute read would still be converted
        // and sent.
        if (nativeHeight != -1) {
            builder.setNativeExpressHegiht(DensityUtil.dp2px(nativeHeight));
        }
        // Each size is independent, so a request can carry a width without a height.
        if (nativeWidth != -1) {
            builder.setNativeExpressWidth(DensityUtil.dp2px(nativeWidth));
        }
        return builder.build();

    }


}
