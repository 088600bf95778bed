/*
 * Turns the shared builder fields into the SDK's interstitial request object. The constructor lets
 * BaseParams copy the builder, using the debug package name in debug environments. build() then
 * fills a fresh InsertAdParams.Builder, while the entry package, channel and session go into the
 * VivoAdManager instance rather than the request, so they are shared with builds of the other ad
 * types.
 */
package org.dornetor.vivo.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏广告参数实现类
 * 继承通用参数基类 {@link BaseParams}，专注于插屏广告专属参数的构建
 */
public class InsertParams extends BaseParams<InsertAdParams> {

    public InsertParams(BaseParams.Builder builder) {
        super(builder);
    }

    /**
     * 构建 InsertAdParams 参数（核心方法）
     * 外部调用该方法即可获取完整的插屏广告参数对象，用于发起广告请求
     */
    public InsertAdParams build() {
        // fromId is null when the builder got an empty string, since setFromId ignores empty
        // values.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        // 创建 InsertAdParams 的建造者实例（基于广告位 ID 初始化）
        InsertAdParams.Builder adParamsBuilder = new InsertAdParams.Builder(positionId);

        // 注入插屏广告专属配置（由广告 SDK 定义）：
        // 1. 广告场景
        adParamsBuilder.setScene(3);
        // 2. 游戏包名：使用基类构建的 gamePkgName
        adParamsBuilder.setRpkGamePkgName(gamePkgName);

        // 注入公共字段（如游戏版本号）
        // getGameVerCode() > 0：确保版本号有效（避免传入默认 -1 的无效值）
        if (getGameVerCode() > 0) {
            // Only positive versions are sent; the default -1 and also 0 leave the field unset.
            adParamsBuilder.setRpkGameVerCode(getGameVerCode());
        }

        if (!TextUtils.isEmpty(appChannel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel",
                appChannel);
        }

        // Read on every build, so a session set after an earlier build is still picked up.
        String runTimeSession =
            System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(runTimeSession)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", runTimeSession);
        }

        // 额外参数：将跳转来源和类型封装为 JSON 格式传入广告 SDK
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("fromid", fromId); // 跳转来源标识
        extraParams.put("fromtype", fromType); // 跳转类型标识
        extraParams.put("sence", "7000"); // 广告场景
        adParamsBuilder.setExtraParamsJSON(JsonMapUtils.mapToJson(extraParams));

        adParamsBuilder.setAdSource(3);

        // 构建并返回最终的插屏广告参数对象
        return adParamsBuilder.build();
    }
}
