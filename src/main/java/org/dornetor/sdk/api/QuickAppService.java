package org.dornetor.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.listener.QuickAppInfoListener;
import org.dornetor.sdk.listener.QuickAppListener;

/**
 * quickapp sdk 服务类
 */
public interface QuickAppService {

    /**
     * 初始化SDK
     * @param context 应用上下文
     * @param appKey appKey
     */
    void init(Context context, String appKey);

    /**
     * 创建 quickapp 对象
     * @param activity 调用 quickapp 所在 activity 对象
     * @param context 调用 quickapp 所在的上下文
     * @param intent 启动 quickapp 的 intent
     * @param listener quickapp 回调事件监听
     */
    void createQuickApp(Activity activity, Context context, Intent intent, QuickAppListener listener);

    /**
     * 销毁 sdk
     */
    void destroy();

    /**
     * 创建 startActivity 代理
     * @param listener 代理接口监听
     */
    void createActivityProxy(ActivityProxyListener listener);

    /**
     * 获取quickapp 实体信息
     * @param rpkSource rpk  来源标识
     * @param listener 返回监听
     */
    void getQuickAppInfo(String rpkSource, QuickAppInfoListener listener);
}
