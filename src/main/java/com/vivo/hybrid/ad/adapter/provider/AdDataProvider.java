package com.vivo.hybrid.ad.adapter.provider;

import com.vivo.hybrid.ad.adapter.state.AdReportState;
import com.vivo.mobilead.appstatus.AppInfo;

/**
 * 广告信息数据提供方
 */
public interface AdDataProvider {
    /**
     * 保存APP数据
     *
     * @param requestId 请求ID
     * @param appInfo   appInfo
     */
    void putAppInfo(String requestId, AppInfo appInfo);

    /**
     * 根据SDK请求ID查询保存时的请求ID
     *
     * @param requestId SDK请求ID
     * @return 保存时的请求ID
     */
    String getPackageByRequestId(String requestId);

    /**
     * 查询APP下载安装状态
     *
     * @param requestId 请求ID
     * @return 下载安装状态
     */
    String getAdStatus(String requestId);

    /**
     * 记录请求信息
     *
     * @param errorCode 错误码
     * @param state     状态值
     * @param errorMsg  错误信息
     */
    void recordReport(int errorCode, int state, String errorMsg);

    /**
     * 设置监控标记
     *
     * @param buildMonitor 是否监控
     */
    void setMonitorFlag(boolean buildMonitor);

    /**
     * 清除上一次记录的请求信息
     */
    void clearReport();

    /**
     * 获取上一次记录的保存信息
     *
     * @return 记录的信息
     */
    AdReportState getReportInfo();
}
