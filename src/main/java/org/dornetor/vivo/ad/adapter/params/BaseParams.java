package org.dornetor.vivo.ad.adapter.params;

import android.text.TextUtils;

import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.mobilead.BaseAdParams;

/**
 * 广告参数构建基类
 * 泛型T为具体的广告参数类型（BannerAdParams、InsertAdParams、VideoAdParams等）
 * 子类通过继承此基类，共用公共字段的处理逻辑
 */
public class BaseParams<T extends BaseAdParams> {

    // 激励视频：广告位Id
    // banner：广告位Id
    // 插屏：广告位Id
    /**
     * 广告单元ID（各类广告的唯一标识）
     * - Banner 广告：对应 BannerAdParams 的 adUnitId
     * - 插屏广告：对应 InsertAdParams 的 adUnitId
     * - 激励视频：对应 VideoAdParams 的 adUnitId
     */
    String positionId;

    // 游戏包名
    /**
     * 游戏包名（用于标识当前广告所属的游戏）
     * 由外部传入，通过 Builder 模式设置
     */
    String gamePkgName;

    // 游戏版本号
    /**
     * 游戏版本号（用于广告请求时携带版本信息）
     * 默认值为 -1（无效版本号，需外部显式传入有效值）
     * 由外部传入，通过 Builder 模式设置
     */
    int gameVerCode = -1;

    // 跳转类型、跳转来源
    /**
     * 跳转来源标识（同时作为入口包名传给广告SDK）
     * 由外部传入，通过 Builder 模式设置
     */
    String fromId;

    /**
     * 跳转类型标识
     * 由外部传入，通过 Builder 模式设置
     */
    String fromType;

    /**
     * 渠道号
     */
    String appChannel;

    /**
     * 构建者模式的基类构造方法（通过 Builder 封装属性赋值逻辑）
     * @param builder BaseParams 的建造者实例（包含需注入的属性值）
     */
    BaseParams(Builder builder) {

        // 调试环境：使用预设的游戏包名（AdHelper.debugPkgName）
        // 非调试环境：使用 Builder 中传入的游戏包名
        if (AdHelper.isDebugEnv()) {
            // In a debug environment the builder's package name is ignored and
            // AdHelper.debugPkgName is used instead, so setGamePkgName has no effect there.
            gamePkgName = AdHelper.debugPkgName;
        } else {
            gamePkgName = builder.gamePkgName;
        }
        positionId = builder.positionId;
        // Stays -1 unless the builder was given a version; the subclasses forward it to the SDK
        // only when it is greater than zero.
        gameVerCode = builder.gameVerCode;
        fromId = builder.fromId;
        fromType = builder.fromType;
        appChannel = builder.appChannel;
    }

    /**
     * 广告构建者类（用于逐步构建广告参数，支持链式调用）
     */
    public static final class Builder {

        /**
         * 渠道号
         */
        private String appChannel;

        /**
         * 广告单元ID
         */
        private String positionId;

        /**
         * 游戏包名
         */
        private String gamePkgName;

        /**
         * 游戏版本号（默认 -1 无效，需显式设置有效值）
         */
        private int gameVerCode = -1;

        /**
         * 跳转来源标识
         */
        private String fromId;

        /**
         * 跳转类型标识
         */
        private String fromType;

        /**
         * All setters return this for chaining. Only setFromId filters its input; the others store
         * null or empty values as given.
         */
        public Builder setGamePkgName(String gamePkgName) {
            this.gamePkgName = gamePkgName;
            return this;
        }

        public Builder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public Builder setGameVerCode(int gameVerCode) {
            this.gameVerCode = gameVerCode;
            return this;
        }

        public Builder setFromId(String fromId) {
            // A null or empty id is ignored and any earlier value is kept: setFromId("a") then
            // setFromId("") leaves "a".
            if (!TextUtils.isEmpty(fromId)) {
                this.fromId = fromId;
            }
            return this;
        }

        public Builder setFromType(String fromType) {
            this.fromType = fromType;
            return this;
        }

        /**
         * Lets presenters read the position id for reporting without keeping a built params
         * object.
         */
        public String getPositionId() {
            return positionId;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }
    }

    /**
     * 获取游戏版本号
     * @return 外部设置的游戏版本号（默认 -1 无效）
     */
    public int getGameVerCode() {
        return gameVerCode;
    }
}
