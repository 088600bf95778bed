/*
 * Exposes the DNS service as static methods, each forwarding straight to the HttpDnsManager
 * singleton, so callers never hold the manager themselves. init should be called with a Context
 * before lookups. The collector, degradation filter and options can be set or replaced at any time
 * through the same singleton.
 */
package com.vivo.httpdns;

import android.content.Context;

import com.vivo.httpdns.core.HttpDnsManager;
import com.vivo.httpdns.test.ApiInterface;

/**
 * HTTPDNS服务,提供API接口
 */
public final class HttpDnsService {

    /**
     * 同步获取域名对应的IP列表
     */
    public static String[] getIpsByHostSync(String hostName) {
        return HttpDnsManager.getInstance().getIpsByHostSync(hostName);
    }

    /**
     * hostName:需要预解析的域名
     * callback:回调接口对象，用于通知外部dns解析结果
     */
    public static void getIpsByHostAsync(String hostName, Callback callback) {
        HttpDnsManager.getInstance().getIpsByHostAsync(hostName, callback);
    }

    /**
     * 初始化HTTPDNS服务
     *
     * @param context 上下文
     */
    public static boolean init(Context context) {
        // Passes null options, so any default handling is left to the manager.
        return init(context, null);
    }

    /**
     * 初始化HTTPDNS服务
     *
     * @param context       上下文
     * @param configOptions 初始化参数
     */
    public static boolean init(Context context, ConfigOptions configOptions) {
        // Returns exactly what the manager's init reports.
        return HttpDnsManager.getInstance().init(context, configOptions);
    }

    /**
     * 设置自定义服务类
     * @param apiInterface 定制服务
     */
    private static void setApiInterface(ApiInterface apiInterface) {
        HttpDnsManager.getInstance().setApiInterface(apiInterface);
    }

    /**
     * 设置自定义的监控插件，外部通过继承BaseCollector实现具体的上报，通知给外部
     * @param collector
     */
    public static void setCollector(BaseCollector collector) {
        HttpDnsManager.getInstance().setCollector(collector);
    }

    /**
     * 动态更新新的参数
     * @param configOptions 新的参数配置
     */
    public static void updateConfigOptions(ConfigOptions configOptions) {
        HttpDnsManager.getInstance().updateConfigOptions(configOptions);
    }

    /**
     * 设置自定义的降级策略
     * @param degradationFilter 自定义降级策略
     */
    public static void setDegradationFilter(DegradationFilter degradationFilter) {
        HttpDnsManager.getInstance().setDegradationFilter(degradationFilter);
    }

}
