/*
 * Turns the shared builder fields into the SDK's rewarded video request object, following the same
 * steps as the interstitial params. build() writes the entry package, channel and session into the
 * VivoAdManager instance rather than the request, so those values are shared with builds of the
 * other ad types. The request's extra JSON carries only fromid and fromtype, with no sence entry.
 */
package org.dornetor.vivo.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.video.VideoAdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频广告参数实现类
 * 继承通用参数基类 {@link BaseParams}，专注于激励视频广告参数的构建
 */
public class VideoParams extends BaseParams<VideoAdParams> {

    public VideoParams(BaseParams.Builder builder) {
        super(builder);
    }

    /**
     * 构建 VideoAdParams 参数（核心方法）
     * 外部调用该方法即可获取完整的激励视频广告参数对象，用于发起广告请求
     */
    public VideoAdParams build() {
        // Called on every build with fromId, even when it is null because setFromId ignored an
        // empty value.
        VivoAdManager.getInstance().setEntryPackage(fromId);
        // 创建 VideoAdParams 的建造者实例（基于广告位 ID 初始化）
        VideoAdParams.Builder adParamsBuilder = new VideoAdParams.Builder(positionId);

        // 注入激励视频广告专属配置（由广告 SDK 定义）：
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
            VivoAdManager.getInstance().addExtraParams("appChannel",
                appChannel);
        }

        String runTimeSession =
            System.getProperty("runtime.session");
        // An unset or empty runtime.session property simply adds no sessionID.
        if (!TextUtils.isEmpty(runTimeSession)) {
            VivoAdManager.getInstance().addExtraParams("sessionID", runTimeSession);
        }

        // 额外参数：将跳转来源和类型封装为 JSON 格式传入广告 SDK
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("fromid", fromId); // 跳转来源标识
        extraParams.put("fromtype", fromType); // 跳转类型标识
        adParamsBuilder.setExtraParamsJSON(JsonMapUtils.mapToJson(extraParams));

        adParamsBuilder.setAdSource(3);

        // 构建并返回最终的激励视频广告参数对象
        return adParamsBuilder.build();
    }
}
