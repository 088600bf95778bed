/*
 * Plain data holder for one ad source's settings, filled through its public fields and read back
 * by callers.
 */
package com.vivo.ad.model;

/**
 * 后台返回的广告平台配置信息
 * 根据下面的信息加载广告平台广告
 */
public class AdSourceConfig
{
    /*** 广告类型 */
    public int sourceType;
    /*** 广告商的广告位ID */
    public String posId;
    /*** 广告优先级 */
    public int priority = 0;
    /*** 广告请求概率 */
    public double requestPr = 0;
    /*** 网络展示概率 */
    public float showFactor = 0;
    /*** 1 表示当前广告可用，其他表示不可用 */
    public int sourceStatus = -1;

    public boolean isSourceReady()
    {
        // Only status 1 counts as ready, so the default of -1 keeps a fresh entry unusable until a
        // caller sets the status.
        return sourceStatus == 1;
    }

    @Override
    public String toString()
    {
        return "{sourceType=" + sourceType + ",posId=" + posId + ",priority=" + priority + ",requestPr=" + requestPr
                + ",showFactor=" + showFactor + "}";
    }

}
