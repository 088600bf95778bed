/*
 * Integer result codes for the subscribe flow. 0 is success; 1001 to 1008 cover template, login,
 * request and parsing failures; and 1060 to 1062 cover user dismissals or refusal. 1090 to 1092
 * cover account, token and show-limit failures, 20010 means already subscribed, and 9999 is an
 * unknown error.
 */
package com.vivo.hybrid.game.feature.subscribe;

public interface GameSubscribeCode {

    /** 表示成功 */
    int SUBSCRIBE_SUCCESS_CODE = 0;
    /** 模板未勾选 */
    int TEMPLATES_IS_NOT_CHECKED_CODE = 1001;
    /** 获取openid失败 */
    int OPENID_GET_FAIL_ERROR_CODE = 1002;
    /** 请求失败 */
    int REQUEST_FAIL_ERROR_CODE = 1003;
    /** 解析请求响应结果失败 */
    int ON_RESPONSE_DATA_PARSE_FAIL_ERROR_CODE = 1004;
    /** 未登录 */
    int NOT_LOGIN_IN_ERROR_CODE = 1005;
    /** 页面已关闭 */
    int ACTIVITY_IS_FINISH_CODE = 1007;
    /** 模板校验失败 */
    int TEMPLATE_CHECK_FAILED_CODE = 1008;
    /** 已经订阅 */
    int IS_SUBSCRIBED = 20010;


    /** 用户通过点击弹窗的关闭按钮 */
    int USER_CANCEL_BY_CLICK_CLOSE_CODE = 1060;
    /** 用户通过点击弹窗的空白处 */
    int USER_CANCEL_BY_CLICK_BLANK_CODE = 1061;
    /** 用户点击允许但未勾选隐私 */
    int USER_CLICK_ALLOW_BUT_NOT_CHECK_PRIVACY_CODE = 1062;

    /** 获取帐号信息失败 */
    int GET_ACCOUNT_INFO_ERROR_CODE = 1090;
    /** 登录态校验失败 */
    int TOKEN_VERIFY_FAIL_CODE = 1091;
    /** 订阅已达弹窗上限 */
    int SUBSCRIBE_DIALOG_SHOW_TIMES_CODE = 1092;

    /** 未知异常 */
    int UNKNOWN_ERROR_CODE = 9999;


}
