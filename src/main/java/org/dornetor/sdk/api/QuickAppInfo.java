package org.dornetor.sdk.api;

/**
 * Only the two String getters document null when absent. The int getters return plain values.
 */
public interface QuickAppInfo {

    /**
     * 获取版本名
     *
     * @return 版本名，若不存在则返回Null
     */
    String getRpkVersionName();

    /**
     * app 名称
     *
     * @return 名称，若不存在则返回Null
     */
    String getRpkName();

    /**
     * app 图标
     *
     * @return 图标
     */
    String getRpkIcon();

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    int getRpkVersionCode();

    /**
     * 获取最小平台版本
     *
     * @return 最小版本
     */
    int getMiniPlatformVersion();

}
