package org.dornetor.sdk.api;

import android.content.Context;
import android.content.Intent;

/**
 * startActivity 代理接口
 */
public interface ActivityProxy {

    /**
     * 开启 startActivity 代理调用方法
     * @param context quickapp 所在的上下文
     * @param intent 启动 quickapp 的 intent
     * @return 返回启动 quickapp 结果
     */
    boolean startActivity(Context context, Intent intent);

}
