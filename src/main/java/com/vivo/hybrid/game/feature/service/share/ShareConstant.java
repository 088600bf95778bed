/*
 * Fixed share settings: default QQ and WeChat app ids, and a share page URL whose %1$s slot takes
 * an app id.
 */
package com.vivo.hybrid.game.feature.service.share;

public class ShareConstant {
    public static final String DEFAULT_QQ_APPID = "YOUR_QQ_APP_ID";
    public static final String DEFAULT_WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String DEFAULT_SHARE_URL =
           "https://topic.example/tgc/TP3b7decitpxk0/index.html?appId=%1$s";
}
