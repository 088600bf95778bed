package org.dornetor.sdk.listener;

import org.dornetor.sdk.api.ActivityProxy;

/**
 * 创建ActivityProxy自定义回调的抽象
 */
public interface ActivityProxyListener {

    /**
     * Activity代理初始化失败错误码
     */
    public static final int INIT_ERROR_CODE = 1;


    /**
     * 创建Activity代理失败错误码
     */
    public static final int CREATE_ERROR_CODE = 2;


    /**
     * 创建Activity代理成功回调
     *
     * @param activityProxy Activity代理对象
     */
    void onSuccess(ActivityProxy activityProxy);

    /**
     * 创建Activity代理失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);
}
