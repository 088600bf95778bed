package org.dornetor.vivo.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner 广告参数实现类
 * 继承通用参数基类 {@link BaseParams}，专注于 Banner 广告专属参数的构建
 */
public class BannerParams extends BaseParams<BannerAdParams> {

    public BannerParams(BaseParams.Builder builder) {
        super(builder);
    }

    /**
     * 构建 BannerAdParams 参数（核心方法）
     * 外部调用该方法即可获取完整的 Banner 广告参数对象，用于发起广告请求
     */
    public BannerAdParams build() {
        // The entry package is set on the shared VivoAdManager instance, not on this request, so
        // the last build() of any ad type decides it.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        // 创建 BannerAdParams 的建造者实例（基于广告位 ID 初始化）
        BannerAdParams.Builder adParamsBuilder = new BannerAdParams.Builder(positionId);

        // 注入 Banner 广告专属配置（由广告 SDK 定义）：
        // 1. 广告场景
        adParamsBuilder.setScene(3);
        // 2. 游戏包名：使用基类构建的 gamePkgName
        adParamsBuilder.setRpkGamePkgName(gamePkgName);

        // 注入公共字段（如游戏版本号）
        // getGameVerCode() > 0：确保版本号有效（避免传入默认 -1 的无效值）
        if (getGameVerCode() > 0) {
            adParamsBuilder.setRpkGameVerCode(getGameVerCode());
        }

        if (!TextUtils.isEmpty(appChannel)) {
            // Extra params also go to the shared manager. An empty channel adds nothing, so a
            // value added by an earlier build stays in place.
            VivoAdManager.getInstance().addExtraParams("appChannel",
                appChannel);
        }

        // 运行时session信息
        String runTimeSession =
            System.getProperty("runtime.session");
        // The session id comes from the JVM system property "runtime.session" and is added only
        // when it is set and non-empty.
        if (!TextUtils.isEmpty(runTimeSession)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", runTimeSession);
        }

        // 额外参数：将跳转来源和类型封装为 JSON 格式传入广告 SDK
        Map<String, String> extraParams = new HashMap<>();
        // HashMap accepts null values, so these keys are added even when fromId or fromType were
        // never set.
        extraParams.put("fromid", fromId); // 跳转来源标识
        extraParams.put("fromtype", fromType); // 跳转类型标识
        extraParams.put("sence", "7000"); // 广告场景
        adParamsBuilder.setExtraParamsJSON(JsonMapUtils.mapToJson(extraParams));

        adParamsBuilder.setAdSource(3);

        // 构建并返回最终的 Banner 广告参数对象
        return adParamsBuilder.build();
    }
}
