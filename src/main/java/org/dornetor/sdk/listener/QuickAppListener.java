/*
 * Defines the callback contract for creating a quick app: onPreloadFinish delivers the preloaded
 * instance, and onFailure delivers one of the integer codes declared here along with a message.
 * Codes from zero up describe local outcomes, and the negative codes describe server-side package
 * states.
 */
package org.dornetor.sdk.listener;

import org.dornetor.sdk.api.QuickApp;

/**
 * 自定义回调的抽象
 */
public interface QuickAppListener {

    /**
     * The first and third constants hold the names of the two callback methods below as strings.
     * FAIL_CODE is a string key, separate from the integer error codes.
     */
    public static final String METHOD_ONFAILURE = "onFailure";
    public static final String FAIL_CODE = "fail_code";
    public static final String METHOD_ON_PRELOAD_FINISH = "onPreloadFinish";

    /**
     * 成功错误码
     */
    public static final int SUCCESS_CODE = 0;
    /**
     * 超时错误码
     */
    public static final int TIMEOUT_ERROR_CODE = 1;


    /**
     * 参数错误码
     */
    public static final int PARAM_ERROR_CODE = 2;

    /**
     * 创建快应用时异常错误码
     */
    public static final int ERROR_CODE = 3;


    /**
     * 创建快应用时其他错误码
     */
    public static final int OTHER_ERROR_CODE = 4;

    /**
     * 轻应用被下架
     */
    public static final int SERVER_STATUS_SOLDOUT = -1;

    /**
     * 轻应用系统版本不满足
     */
    public static final int SERVER_STATUS_COMPAT = -2;


    /**
     * 轻应用不存在
     */
    public static final int SERVER_PACKAGE_NOT_EXIST = -3;


    /**
     * url错误
     */
    public static final int ERROR_URL = 6;

    /**
     * 拒绝混合隐私错误码
     */
    public static final int REFUSE_TO_HYBRID_PRIVACY = 7;


    /**
     * 预加载成功回调
     *
     * @param quickapp 预加载后的快应用实例对象
     */
    void onPreloadFinish(QuickApp quickapp);

    /**
     * 快应用创建失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);

}
