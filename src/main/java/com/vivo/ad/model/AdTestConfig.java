/*
 * Plain data holder pairing a source type with its enable flag, app ID and test toast text, and
 * toString prints all four fields.
 */
package com.vivo.ad.model;

/**
 * 广告上报配置
 */
public class AdTestConfig
{
    /*** 加载应用商的类型 */
    public int sourceType;
    /*** 应用商是否启用 */
    public int enable;
    /*** 应用商的应用ID */
    public String appId;
    /*** 测试期间在上报点弹toast */
    public String testToast;

    @Override
    public String toString() {
        return "{sourceType=" + sourceType + ",enable=" + enable + ",appId=" + appId + ",testToast=" + testToast + "}";
    }
}
