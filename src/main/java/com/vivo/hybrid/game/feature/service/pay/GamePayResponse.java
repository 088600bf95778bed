/*
 * Error codes and messages returned to a game when a pay request cannot go ahead. Codes run from
 * 50000 to 50003, and 50000 is shared by the wrong-parameter and custom-error constants.
 */
package com.vivo.hybrid.game.feature.service.pay;

/**
 * 游戏接口拉起支付的回调消息，用于错误信息回调给游戏
 */
public class GamePayResponse {
    public static final int CODE_APPID_NULL = 50001;
    public static final int CODE_PLUGIN_NEED_UPGRADE = 50002;
    public static final int CODE_PAY_REPEAT = 50003;
    public static final int CODE_PARAM_WRONG = 50000;
    public static final int CODE_CUSTOM_ERROR = 50000;
    public static final String MSG_APPID_NULL = "pay appId is null!!!";
    public static final String MSG_PLUGIN_NEED_UPGRADE = "need to upgrade the Acme security service plugin";

    public static final String MSG_PAY_REPEAT = "reject repeat pay";
    public static final String MSG_PARAM_WRONG = "param is wrong!!!";

}
