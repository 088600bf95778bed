package org.dornetor.vivo.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.nativead.NativeAdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Native 广告参数实现类
 * 继承通用参数基类 {@link BaseParams}，专注于 Native 广告专属参数的构建
 */
public class NativeParams extends BaseParams<NativeAdParams> {

    public NativeParams(BaseParams.Builder builder) {
        super(builder);
    }

    /**
     * 构建 NativeAdParams 参数（核心方法）
     * 外部调用该方法即可获取完整的 Native 广告参数对象，用于发起广告请求
     */
    public NativeAdParams build() {
        // This sets the singleton's entry package. Whichever ad type builds last determines the
        // value the manager holds.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        // 创建 NativeAdParams 的建造者实例（基于广告位 ID 初始化）
        NativeAdParams.Builder adParamsBuilder = new NativeAdParams.Builder(positionId);

        // 注入 Native 广告专属配置（由广告 SDK 定义）：
        // 1. 广告场景
        adParamsBuilder.setScene(3);
        // 2. 游戏包名：使用基类构建的 gamePkgName
        adParamsBuilder.setRpkGamePkgName(gamePkgName);

        // 注入公共字段（如游戏版本号）
        // getGameVerCode() > 0：确保版本号有效（避免传入默认 -1 的无效值）
        if (getGameVerCode() > 0) {
            adParamsBuilder.setRpkGameVerCode(getGameVerCode());
        }

        // Extra params live on the shared manager. Skipping an empty channel leaves a value from a
        // previous build in effect.
        if (!TextUtils.isEmpty(appChannel)) {
            VivoAdManager.getInstance().addExtraParams("appChannel",
                appChannel);
        }

        String runTimeSession =
            System.getProperty("runtime.session");
        // The session id is read from the system property on every build, so a later change is
        // picked up by the next build.
        if (!TextUtils.isEmpty(runTimeSession)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", runTimeSession);
        }

        // 额外参数：将跳转来源和类型封装为 JSON 格式传入广告 SDK
        Map<String, String> extraParams = new HashMap<>();
        // The entries go into a fresh map for each build. Null fromId or fromType values are still
        // stored under their keys.
        extraParams.put("fromid", fromId); // 跳转来源标识
        extraParams.put("fromtype", fromType); // 跳转类型标识
        extraParams.put("sence", "7000"); // 广告场景
        adParamsBuilder.setExtraParamsJSON(JsonMapUtils.mapToJson(extraParams));

        adParamsBuilder.setAdSource(3);

        // 构建并返回最终的 Native 广告参数对象
        return adParamsBuilder.build();
    }
}
