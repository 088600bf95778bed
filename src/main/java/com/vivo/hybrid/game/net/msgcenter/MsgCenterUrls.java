/*
 * Holds the endpoint addresses for message-center requests as public string constants. Each
 * address is built from one shared host prefix plus a path, and the class only supplies these
 * strings; other code makes the requests.
 */
package com.vivo.hybrid.game.net.msgcenter;

/**
 * @Description: 消息中心相关接口
 */
public class MsgCenterUrls {
    /**
     * Shared prefix for every endpoint below. Each constant appends its path to it with concat
     * during class initialization, so changing this value moves all seven endpoints together.
     */
    private static final String MSG_CENTER_HOST = "https://messages.example";

    /**
     * 校验模板ID
     */
    public static final String CHECK_TEP_IDS_URL = MSG_CENTER_HOST.concat("/servicemes/checkTepIds");

    /**
     * 获取模板样例
     */
    public static final String TEMPLATE_SAMPLE_URL = MSG_CENTER_HOST.concat("/servicemes/template/sample");

    /**
     * 订阅接口
     */
    public static final String SUBSCRIBE_URL = MSG_CENTER_HOST.concat("/servicemes/subcribe");

    /**
     * 退订接口
     */
    public static final String UNSUBSCRIBE_URL = MSG_CENTER_HOST.concat("/servicemes/unsubcribe");

    /**
     * 判断对应关系是否存在
     */
    public static final String RELATION_EXIST_URL = MSG_CENTER_HOST.concat("/servicemes/relationExist");

    /**
     * 获取accessToken
     */
    public static final String OAUTH_TOKEN_URL = MSG_CENTER_HOST.concat("/openapi/oauth/token");

    /**
     * 发送消息
     */
    public static final String SEND_TEMPLATE_URL = MSG_CENTER_HOST.concat("/openapi/templete/subscribe/send");

}
