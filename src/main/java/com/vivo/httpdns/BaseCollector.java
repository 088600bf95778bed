/*
 * Filters DNS monitoring events by configuration and random sampling, stamps them with common app
 * fields and the strategy, and hands their JSON to a subclass. The three-argument init must be
 * called first, because until a config is stored every event is dropped.
 */
package com.vivo.httpdns;

import android.content.Context;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.event.DnsEvent;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.params.CommonParams;

import java.util.Random;

/**
 * 数据上报收集类, 外部需要自行扩展实现具体的功能
 */
public abstract class BaseCollector {

    private static final String TAG = "BaseCollector";

    private Config mConfig;

    private CommonParams mCommParams;


    /**
     * 监控数据入口,负责处理一些基本的逻辑,具体的处理逻辑在onEvent函数中
     *
     * @param event
     */
    public void dealEvent(DnsEvent event) {
        if (mConfig == null) {
            if (HttpDnsLogger.debugEnabled) {
                HttpDnsLogger.debug(TAG, "monitor data is disabled for empty config!");
            }
            return;
        }

        if (!mConfig.isMonitorAvailable()) {
            if (HttpDnsLogger.debugEnabled) {
                HttpDnsLogger.debug(TAG, "monitor data is disabled by config!");
            }
            return;
        }
        // Draws a random value from 0 to 99. An event is kept when the value is at most the sample
        // ratio. A ratio of 30 keeps the values 0 to 30, about 31% of events. A ratio of 99 or
        // more keeps all of them, and a negative ratio keeps none.
        int random = new Random().nextInt(100);
        if (HttpDnsLogger.debugEnabled) {
            HttpDnsLogger
                .debug(TAG, "random:" + random + ", sample ratio:" + mConfig.getSampleRatio());
        }
        if (random > mConfig.getSampleRatio()) {
            if (HttpDnsLogger.debugEnabled) {
                HttpDnsLogger.debug(TAG, "this Event is out of sampling range");
            }
            return;
        }

        // Common params are optional. Without them, the event's app fields are left as they were.
        if (mCommParams != null) {
            event.setPackageName(mCommParams.getPackageName());
            event.setAppVersion(mCommParams.getAppVersion());
            event.setSdkVersion(mCommParams.getSdkVersion());
            event.setDeviceModel(mCommParams.getDeviceModel());
        }
        event.setStrategy(mConfig.getStrategy());

        onEvent(event.toJson());
    }

    /**
     * 初始化接口
     *
     * @param config
     */
    public void init(Context context, Config config, CommonParams commonParams) {
        // Both fields are set before the subclass's init runs. A later call replaces them.
        mConfig = config;
        mCommParams = commonParams;
        init(context);
    }

    /**
     * 初始化接口，可用于外层上下文传入
     * @param context
     */
    public abstract void init(Context context);


    /**
     * 需要外部子类实现具体的业务逻辑
     * 调用上达数据函数,外部需要自行扩展实现具体的功能
     *
     * @param json 需要上报的数据字符串
     */
    public abstract void onEvent(String json);

}
